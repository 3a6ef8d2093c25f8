/*
 * Robolectric tests drive the shop's browsing screens against the server that Harness.server()
 * sets up before each test: picking a city, sorting and adding from a tag's product list, keyword
 * search, product detail with its stock limits and load error, per-star review counts, and
 * following a product. Each test builds real activities, clicks their views, and polls with
 * Harness.until for asynchronous answers before asserting on views, toasts, started intents or the
 * cart that ShoppingCartLogic holds. Robolectric only records started intents, so a test that
 * needs the next screen rebuilds it from nextStarted(). Tests that need a user call login() first,
 * which returns only once a current user exists.
 */
package com.caltavio.app.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltavio.app.Harness;
import com.caltavio.app.R;
import com.caltavio.app.event.ShoppingCartChangeEvent;
import com.caltavio.app.logic.ShoppingCartLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.City;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.User;
import com.caltavio.app.ui.widget.ScrollViewContainer;
import com.caltavio.app.ui.widget.SideBar;
import com.caltavio.app.util.ViewUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cn.blankapp.widget.SlidingTabLayout;
import cn.pedant.SweetAlert.SweetAlertDialog;
import de.greenrobot.event.EventBus;

import static com.caltavio.app.Harness.nextStarted;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the shop: city, a tag's products, search, product detail, reviews and follows. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test reaches the Harness server; the returned value is
        // not kept here.
        Harness.server();
    }

    /**
     * Login answers asynchronously and gets no callback here, so the method polls until
     * User.getCurrentUser() is set; callers may rely on a signed-in user once it returns.
     */
    private static void login() {
        UserLogic.login("13800138000", "123456", null);
        Harness.until(() -> User.getCurrentUser() != null);
    }

    /**
     * Casts the found view to TextView, so an id that is missing under root or is not a TextView
     * throws rather than returning empty text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of an adapter view whose view holds the given text, made as the list makes it. */
    private static View row(AdapterView<?> list, String shown) {
        // Drains pending main-looper work first, so the adapter already holds data that was posted
        // but not yet applied.
        shadowOf(getMainLooper()).idle();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds a fresh view with no convertView, so the returned view is not one the list
            // itself shows; tests click it directly.
            View v = adapter.getView(i, null, list);
            // Product rows carry their label as R.id.name, detail-style rows as R.id.display_name;
            // rows with neither are skipped rather than failing.
            TextView name = v.findViewById(R.id.name) != null ? v.findViewById(R.id.name) : v.findViewById(R.id.display_name);
            if (name != null && shown.equals(name.getText().toString())) return v;
        }
        // No matching row fails the test instead of returning null.
        throw new AssertionError("no row " + shown);
    }

    /**
     * Counts units, not lines: two of one product add 2. The cart body is read again on each call,
     * so polling this sees the latest cart ShoppingCartLogic holds.
     */
    private static int cartCount() {
        int n = 0;
        for (Product p : ShoppingCartLogic.getShoppingCartList().getBody().getProduct_list()) n += p.getGoods_number();
        return n;
    }

    @Test
    public void chosenCityBecomesCurrentAndOthersAreRefused() {
        // Clicking select_city only records the intent; the next line replays it into a real
        // SelectCityActivity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.select_city).performClick();
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, nextStarted()).setup().get();
        // More than 12 items must exist for indices 0, 1 and 12; the list holds the current entry
        // first, hot entries next, and letter groups from index 12 on.
        Harness.until(() -> select.getItemCount() > 12);
        assertEquals("Current", select.getItem(0).getFirstLetter());
        assertEquals("Hot", select.getItem(1).getFirstLetter());
        assertEquals("A", select.getItem(12).getFirstLetter());
        // From the A group on, first letters must not decrease in String order: A, A, B passes, B
        // then A fails.
        for (int i = 13; i < select.getItemCount(); i++) {
            assertTrue(select.getItem(i - 1).getFirstLetter().compareTo(select.getItem(i).getFirstLetter()) <= 0);
        }
        AdapterView<?> grid = select.findViewById(R.id.list);

        // Without a location fix the current entry has no region: it is refused.
        row(grid, select.getItem(0).getCity().getName()).findViewById(R.id.city_item).performClick();
        assertEquals("不能选择该城市！", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());

        // Touching S on the side bar brings the S cities into view.
        SideBar bar = select.findViewById(R.id.sidrbar);
        long now = SystemClock.uptimeMillis();
        // 18.5/27 of the bar's height is the middle of slot 18 when the bar is cut into 27 equal
        // slots; the assertion below expects that slot to be S.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 18.5f / 27, 0));
        // Lets the side bar's touch handling scroll the grid and show the letter overlay before
        // either is read.
        shadowOf(getMainLooper()).idle();
        // The letter overlay is looked up from the window's decor view, not from the grid.
        assertEquals("S", text(select.getWindow().getDecorView(), R.id.dialog));
        boolean shown = false;
        // Only positions the grid reports as visible are checked; one CityGroup with first letter
        // S among them proves the jump.
        for (int i = grid.getFirstVisiblePosition(); i <= grid.getLastVisiblePosition(); i++) {
            Object city = grid.getAdapter().getItem(i);
            shown |= city instanceof SelectCityActivity.CityGroup && "S".equals(((SelectCityActivity.CityGroup) city).getFirstLetter());
        }
        assertTrue(shown);

        EditText search = select.findViewById(R.id.search);
        // Typing filters the items; a city that does not match the filter must no longer be among
        // them.
        search.setText("sh");
        boolean beijing = false;
        for (int i = 0; i < select.getItemCount(); i++) beijing |= "北京".equals(select.getItem(i).getCity().getName());
        assertFalse(beijing);
        // Picking a city that has a region finishes the selection screen, makes it City's current
        // city and updates the home screen's select_city label.
        row(grid, "上海").findViewById(R.id.city_item).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(select.isFinishing());
        assertEquals(6633, City.getCurrentCity().getRegion_id());
        assertEquals("上海", text(home.getWindow().getDecorView(), R.id.select_city));
    }

    /**
     * Searches the fragments the FragmentManager holds now, so after recreation it finds the
     * restored instances, not the earlier ones.
     */
    private static ProductListFragment tab(ProductListActivity list, int orderBy) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProductListFragment && ((ProductListFragment) f).getOrderBy() == orderBy) return (ProductListFragment) f;
        }
        throw new AssertionError("no tab " + orderBy);
    }

    /**
     * setup() runs create, start and resume, so the tabs and the first fragment exist when this
     * returns; the extras carry the tag id and the name shown.
     */
    private static ActivityController<ProductListActivity> productList(int tagId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
                .putExtra("extra_tag_id", tagId).putExtra("extra_tag_name", "国产鲜果");
        return Robolectric.buildActivity(ProductListActivity.class, intent).setup();
    }

    private static View priceTab(ProductListActivity list) {
        // Reaches the tab strip as child 0 of SlidingTabLayout, the third tab inside it, then that
        // tab's first child; this depends on the price tab being third and on the layout's
        // nesting.
        return ((ViewGroup) ((LinearLayout) ((SlidingTabLayout) list.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(2)).getChildAt(0);
    }

    @Test
    public void priceTabSortsAscendingThenDescendingOnASecondTap() {
        ProductListActivity list = productList(2).get();
        View priceTab = priceTab(list);
        priceTab.performClick();
        // Lets the pager attach the price fragment before tab() searches for it.
        shadowOf(getMainLooper()).idle();
        // The first tap shows the ORDER_BY_1 fragment, whose prices must be non-decreasing, e.g.
        // 5, 5, 8.
        ProductListFragment price = tab(list, ProductListFragment.ORDER_BY_1);
        Harness.until(() -> price.getItemCount() > 1);
        for (int i = 1; i < price.getItemCount(); i++) {
            assertTrue(price.getItem(i - 1).getStock_price() <= price.getItem(i).getStock_price());
        }
        priceTab.performClick();
        // The second tap on the same tab switches that very fragment to ORDER_BY_2 instead of
        // adding another tab, and its reloaded prices must not increase.
        assertEquals(ProductListFragment.ORDER_BY_2, price.getOrderBy());
        Harness.until(() -> price.getItemCount() > 1);
        for (int i = 1; i < price.getItemCount(); i++) {
            assertTrue(price.getItem(i - 1).getStock_price() >= price.getItem(i).getStock_price());
        }
    }

    @Test
    public void recreatedListKeepsItsTabsAndTheShownPriceTabSorts() {
        // recreate() destroys and rebuilds the activity from saved state, so the tab view and the
        // fragment are taken from the new instance.
        ProductListActivity list = productList(2).recreate().get();
        View priceTab = priceTab(list);
        priceTab.performClick();
        ProductListFragment price = tab(list, ProductListFragment.ORDER_BY_1);
        Harness.until(() -> price.getItemCount() > 1);
        priceTab.performClick();
        assertEquals(ProductListFragment.ORDER_BY_2, price.getOrderBy());
    }

    @Test
    public void tagProductsListAndPlusAddsToCartAfterLogin() {
        ProductListActivity list = productList(2).get();
        // ORDER_BY_4 is the tab whose fragment the list shows at start here.
        ProductListFragment hot = tab(list, ProductListFragment.ORDER_BY_4);
        Harness.until(() -> hot.getItemCount() > 0);
        ListView rows = hot.getListView();
        assertTrue("the products show under the tabs", rows.getChildCount() > 0);
        String name = null;
        // Picks the first product whose keep_number is above zero, one the plus button can add.
        for (int i = 0; name == null; i++) if (hot.getItem(i).getKeep_number() > 0) name = hot.getItem(i).getDisplay_name();
        row(rows, name).findViewById(R.id.add_to_shopping_cart).performClick();
        // Signed out, the plus button starts login instead of adding.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login();
        int before = cartCount();
        // The row is built again after login; the same click now adds one unit to the cart.
        row(rows, name).findViewById(R.id.add_to_shopping_cart).performClick();
        Harness.until(() -> cartCount() == before + 1);
        // Advances main-looper time by one second, then waits for the shopping_cart_num badge to
        // show the new unit total.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Harness.until(() -> String.valueOf(before + 1).equals(text(list.getWindow().getDecorView(), R.id.shopping_cart_num)));

        // Emptied elsewhere, the cart's next change clears the badge.
        ShoppingCartLogic.clearShoppingCart(new ShoppingCartLogic.ClearShoppingCartCallback() {
            // Only a successful clear posts ShoppingCartChangeEvent; the open list reacts to it by
            // hiding the badge.
            @Override public void onClearShoppingCartSuccess() { EventBus.getDefault().post(new ShoppingCartChangeEvent()); }
            @Override public void onClearShoppingCartFailure(int code, String msg) { }
            @Override public void onClearShoppingCartError(Exception e) { }
        });
        Harness.until(() -> list.findViewById(R.id.shopping_cart_num).getVisibility() == View.INVISIBLE);

        // A second list for another tag id must also fill its ORDER_BY_4 tab.
        ProductListFragment liked = tab(productList(1000).get(), ProductListFragment.ORDER_BY_4);
        Harness.until(() -> liked.getItemCount() > 0);
    }

    @Test
    public void leavingTheListBeforeTheCartAnswersStillAdds() {
        login();
        ActivityController<ProductListActivity> list = productList(2);
        ProductListFragment hot = tab(list.get(), ProductListFragment.ORDER_BY_4);
        Harness.until(() -> hot.getItemCount() > 0);
        int before = cartCount();
        String name = null;
        for (int i = 0; name == null; i++) if (hot.getItem(i).getKeep_number() > 0) name = hot.getItem(i).getDisplay_name();
        row(hot.getListView(), name).findViewById(R.id.add_to_shopping_cart).performClick();
        // Tears the activity down while the add request may still be in flight.
        list.pause().stop().destroy();
        // Reads the fragment's private processing flag by reflection and waits for it to drop,
        // then checks that the add still reached the cart.
        Harness.until(() -> !(Boolean) ReflectionHelpers.getField(hot, "processing"));
        assertEquals(before + 1, cartCount());
    }

    @Test
    public void searchShowsKeywordsFindsProductsAndKeepsHistory() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup hot = search.findViewById(R.id.hot_keywords_layout);
        // Waits for the hot keywords to arrive before the box is used.
        Harness.until(() -> hot.getChildCount() > 0);
        EditText box = search.findViewById(R.id.search);
        View go = search.findViewById(R.id.bt_search);
        // An empty box sets an error on the field instead of searching.
        go.performClick();
        assertEquals("请输入水果名", String.valueOf(box.getError()));

        box.setText("苹果");
        go.performClick();
        Harness.until(() -> search.getItemCount() > 0);
        // Every result's display name must contain the keyword.
        for (Product p : search.getData()) assertTrue(p.getDisplay_name().contains("苹果"));
        // The first back press clears the box and keeps the screen, with the keyword now at the
        // top of history; only the second press finishes.
        search.onBackPressed();
        assertEquals("", box.getText().toString());
        assertFalse(search.isFinishing());
        ViewGroup history = search.findViewById(R.id.history_keywords_layout);
        assertEquals("苹果", text(history.getChildAt(0), R.id.keyword));
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    /**
     * Waits for either outcome, front_layout gone or the error view shown, so callers get a
     * settled screen whether the load worked or failed.
     */
    private static ProductDetailActivity detail(int pid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("extra_product_id", pid);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        View front = detail.findViewById(R.id.front_layout);
        Harness.until(() -> front.getVisibility() == View.GONE || detail.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void detailShowsProductReviewsDescriptionAndGuessYouLike() {
        ProductDetailActivity detail = detail(1);
        View root = detail.getWindow().getDecorView();
        assertEquals("智利车厘子", text(root, R.id.display_name));
        assertEquals("69.9元", text(root, R.id.stock_price));
        // An empty no_stock text means the product has stock in the current city.
        assertEquals("", text(root, R.id.no_stock));
        Harness.until(() -> root.findViewById(R.id.evalute_layout2).getVisibility() == View.VISIBLE);
        assertFalse(text(root, R.id.content2).isEmpty());

        AdapterView<?> guess = root.findViewById(R.id.grid);
        Harness.until(() -> guess.getAdapter() != null && guess.getAdapter().getCount() > 0);
        // Clicking a guess-you-like cell starts another product detail.
        guess.performItemClick(guess.getAdapter().getView(0, null, guess), 0, 0);
        assertEquals(ProductDetailActivity.class.getName(), nextStarted().getComponent().getClassName());

        ((View) root.findViewById(R.id.comment_count).getParent()).performClick();
        Intent reviews = nextStarted();
        assertEquals(ProductEvaluateActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals(1001, reviews.getIntExtra("extra_goods_id", 0));

        // Pulling up at the end of the first page shows the description page.
        ScrollView first = root.findViewById(R.id.scrollview);
        // Scrolling far past the end leaves the first page at its bottom; the drag on the
        // container then goes from y 300 to y 50, an upward pull of 250 pixels.
        first.scrollTo(0, 100000);
        ScrollViewContainer pages = root.findViewById(R.id.scroll_view_container);
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 50, 0));
        WebView page = root.findViewById(R.id.website);
        // The description reaches the WebView through loadDataWithBaseURL, so the check reads the
        // data last handed to it.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("产自智利中部山谷"));
    }

    @Test
    public void anAbsoluteSecureImageUrlIsLoadedAsGiven() {
        // A one-element array lets the anonymous listener record the URI it is given at load
        // start.
        String[] asked = {null};
        ViewUtils.setImageUrl("https://img.example/apple.png", new ImageView(RuntimeEnvironment.getApplication()), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) { asked[0] = imageUri; }
        });
        assertEquals("https://img.example/apple.png", asked[0]);
    }

    @Test
    public void quantityStaysWithinStockAndNoneIsShownWhereNotStocked() {
        // Product 5 allows at most 3 here: typing 9 becomes 3, plus at 3 stays 3, typing 0 becomes
        // 1, and minus at 1 stays 1.
        ProductDetailActivity durian = detail(5);
        EditText quantity = durian.findViewById(R.id.cart_quantity);
        quantity.setText("9");
        assertEquals("3", quantity.getText().toString());
        durian.findViewById(R.id.cart_quantity_plus).performClick();
        assertEquals("3", quantity.getText().toString());
        quantity.setText("0");
        assertEquals("1", quantity.getText().toString());
        durian.findViewById(R.id.cart_quantity_minus).performClick();
        assertEquals("1", quantity.getText().toString());

        // Shijiazhuang has no warehouse: the same product has no stock there.
        City.setCurrentCity(new City(com.caltavio.app.model.HgsRegion.getRegionById(35)));
        ProductDetailActivity cherry = detail(1);
        assertEquals("暂无库存", text(cherry.getWindow().getDecorView(), R.id.no_stock));
        // Without stock the quantity shows 0 and put_in_cart is disabled.
        assertEquals("0", ((EditText) cherry.findViewById(R.id.cart_quantity)).getText().toString());
        assertFalse(cherry.findViewById(R.id.put_in_cart).isEnabled());
    }

    @Test
    public void failedLoadShowsErrorThatReloadsOnTap() {
        // Product 11 ends in the error view with the server's message; tapping it shows
        // loading_gif again, and the retry ends in the error once more.
        ProductDetailActivity detail = detail(11);
        TextView error = detail.findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("商品不存在或已下架", error.getText().toString());
        error.performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.loading_gif).getVisibility());
        Harness.until(() -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void allReviewsWithTheCountPerStar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductEvaluateActivity.class)
                .putExtra("extra_product_id", 1).putExtra("extra_goods_id", 1001);
        ProductEvaluateActivity reviews = Robolectric.buildActivity(ProductEvaluateActivity.class, intent).setup().get();
        Harness.until(() -> reviews.getItemCount() > 0);
        // rank1 to rank5 show the counts for one to five stars; each must equal the tally over
        // loaded items, e.g. three 5-star reviews show "3" in rank5.
        int[] ranks = {R.id.rank1, R.id.rank2, R.id.rank3, R.id.rank4, R.id.rank5};
        for (int star = 1; star <= 5; star++) {
            int n = 0;
            for (int i = 0; i < reviews.getItemCount(); i++) if (reviews.getItem(i).getRank() == star) n++;
            assertEquals(String.valueOf(n), text(reviews.getWindow().getDecorView(), ranks[star - 1]));
        }
        // a row of a named review with a reply, reused for an anonymous one without, shows neither
        int named = 0, anonymous = 0;
        for (int i = 0; i < reviews.getItemCount(); i++) {
            // Keeps the last review of content_type 0 with a reply username and the last of
            // content_type 1 without one; either stays 0 if none matches.
            if (reviews.getItem(i).getContent_type() == 0 && !reviews.getItem(i).getRe_username().isEmpty()) named = i;
            if (reviews.getItem(i).getContent_type() == 1 && reviews.getItem(i).getRe_username().isEmpty()) anonymous = i;
        }
        ListView list = reviews.getListView();
        // Header views shift adapter positions, so review i sits at position top + i.
        int top = list.getHeaderViewsCount();
        // Builds the named row first and passes it as convertView for the anonymous one, so
        // leftovers from the reused view would show.
        View reused = list.getAdapter().getView(top + anonymous, list.getAdapter().getView(top + named, null, list), list);
        assertEquals("", text(reused, R.id.product_evaluate_username));
        assertEquals(View.GONE, reused.findViewById(R.id.product_evaluate_reply_content).getVisibility());
    }

    @Test
    public void followFromDetailThenMyFollowingListsAndUnfollows() {
        ProductDetailActivity detail = detail(6);
        CheckBox follow = detail.findViewById(R.id.follow);
        // Signed out, tapping follow starts login and leaves the box unchecked.
        follow.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(follow.isChecked());

        login();
        follow.performClick();
        // Both checked and enabled must hold before the toast is read.
        Harness.until(() -> follow.isChecked() && follow.isEnabled());
        assertEquals("已关注", ShadowToast.getTextOfLatestToast());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Reaches My following through the _MeFragment held by home's fragment manager.
            if (f instanceof _MeFragment) f.getView().findViewById(R.id.my_following).performClick();
        }
        MyFollowingActivity following = Robolectric.buildActivity(MyFollowingActivity.class, nextStarted()).setup().get();
        Harness.until(() -> following.getItemCount() > 0);
        ListView list = following.getListView();
        int at = -1;
        // Takes the last position whose pid is 6; -1 means the follow did not arrive.
        for (int i = 0; i < following.getItemCount(); i++) if (following.getItem(i).getPid() == 6) at = i;
        assertTrue(at >= 0);
        View row = list.getAdapter().getView(at, null, list);
        // Clicking the row opens the detail for that same pid.
        list.performItemClick(row, at, 0);
        assertEquals(6, nextStarted().getIntExtra("extra_product_id", 0));

        int count = following.getItemCount();
        // The long-click listener is called directly and shows a SweetAlertDialog; confirming it
        // removes the follow, the list drops one item and no pid 6 remains.
        list.getOnItemLongClickListener().onItemLongClick(list, row, at, 0);
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Harness.until(() -> following.getItemCount() == count - 1);
        for (Product p : following.getData()) assertFalse(p.getPid() == 6);
    }
}
