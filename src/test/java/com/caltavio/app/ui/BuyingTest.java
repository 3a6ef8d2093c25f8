/*
 * Drives the app's buying screens under Robolectric, from putting goods in the cart through
 * checkout, payment results, the order lists, order detail, tracking and evaluation. Each test
 * first gets a logged-in user through the logic classes, whose asynchronous answers a dynamic
 * proxy records into a list that await polls. Screens are built with Robolectric, and
 * Harness.until polls each condition until the asynchronous work has landed. The intent a screen
 * starts is read back through nextStarted and used to build the next screen, and activity results
 * are handed back by hand with receiveResult. The current user and city are static, so every test
 * sets them before it opens a screen.
 */
package com.caltavio.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.caltavio.app.Harness;
import com.caltavio.app.R;
import com.caltavio.app.logic.AddressLogic;
import com.caltavio.app.logic.OrderLogic;
import com.caltavio.app.logic.ShoppingCartLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.City;
import com.caltavio.app.model.Order;
import com.caltavio.app.model.User;
import com.caltavio.billing.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import cn.blankapp.widget.SlidingTabLayout;
import cn.pedant.SweetAlert.SweetAlertDialog;
import de.greenrobot.event.EventBus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cart, checkout, payment, my orders, order detail, tracking and evaluation, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BuyingTest {

    @Before
    public void setUp() {
        // Called first so each test works against the object that login later asks for SMS codes.
        Harness.server();
        // a user's taps put the screen in touch mode: buttons take no focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    // ---- helpers ----

    /** A callback of any logic interface that records the name of the method called and its arguments. */
    @SuppressWarnings("unchecked")
    private static <T> T callback(Class<T> type, List<Object[]> calls) {
        // Each call on the proxy is stored as an array: the method name first, then its arguments
        // in order. For example, onLoginSuccess(user) is stored as {"onLoginSuccess", user}. The
        // proxy returns null, which suits callbacks declared void.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            // Object methods are not recorded, so a list only ever holds calls the logic made.
            // hashCode answers 0 and the others answer null.
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("hashCode") ? 0 : null;
            Object[] call = new Object[1 + (args == null ? 0 : args.length)];
            call[0] = method.getName();
            if (args != null) System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
            return null;
        });
    }

    private static Object[] await(List<Object[]> calls) {
        // Blocks until the logic has answered at least once. Because only the first entry is
        // returned, a caller that reuses a list must clear it first.
        Harness.until(() -> !calls.isEmpty());
        return calls.get(0);
    }

    private static User login(String mobile, String password) {
        List<Object[]> calls = new ArrayList<>();
        // A null password selects the SMS route: ask for a code, then log in with the code the
        // server side reports for that mobile.
        if (password != null) {
            UserLogic.login(mobile, password, callback(UserLogic.LoginCallback.class, calls));
        } else {
            UserLogic.getVerifyCode(mobile, callback(UserLogic.GetVerifyCallback.class, calls));
            await(calls);
            // Cleared so the second await sees the login answer and not the verify-code answer.
            calls.clear();
            UserLogic.loginByVerifyCode(mobile, Harness.server().getSmsCode(mobile), callback(UserLogic.LoginCallback.class, calls));
        }
        // Any other first callback, such as a failure, fails the test here. The current user is
        // read only after success.
        assertEquals("onLoginSuccess", await(calls)[0]);
        return User.getCurrentUser();
    }

    /** Registers a fresh user by SMS code, with a default address in Beijing (served by warehouse 15). */
    private static User freshUser() {
        // The random number is zero-padded to eight digits, so nextInt 42 gives "13600000042" and
        // every mobile has eleven digits.
        String mobile = "136" + String.format("%08d", new Random().nextInt(100000000));
        User user = login(mobile, null);
        List<Object[]> calls = new ArrayList<>();
        // The last argument 1 asks for this address to be the default. On success the callback's
        // first argument is the new address id, read below as an Integer.
        AddressLogic.addAddress(1, 4035, 420, "学院路1号", "王小二", mobile, 1, callback(AddressLogic.AddAddressbackCallback.class, calls));
        assertEquals("onAddAddressSuccess", await(calls)[0]);
        // The id is written back into the user and stored again with setCurrentUser, so checkout
        // screens find the default address.
        user.setDefault_addr((Integer) calls.get(0)[1]);
        User.setCurrentUser(user);
        AddressLogic.getAddressList(); // kept on the device, as the address screens leave it
        return user;
    }

    private static Intent nextStarted(Class<?> screen) {
        // Takes started intents off the queue until one names the wanted activity class. Intents
        // for other screens queued before it are consumed and dropped, and an empty queue fails
        // the test.
        for (Intent started; (started = Harness.nextStarted()) != null; ) {
            if (started.getComponent().getClassName().equals(screen.getName())) return started;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private static SweetAlertDialog alert(String title) {
        // Matches on the title text, so a dialog left over from an earlier step only matches if it
        // still shows the same title.
        Harness.until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString()));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(String title) {
        alert(title).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Runs the work the confirm button posted to the main looper before the caller goes on to
        // check results.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static double amount(Activity activity, int id) {
        // Strips the currency suffix, so "58.8元" parses as 58.8.
        return Double.parseDouble(text(activity, id).replace("元", ""));
    }

    private static View row(ListView list, int position) {
        // Builds a new view for the position with no recycled view, so the adapter binds that
        // row's click listeners. Callers add the header count themselves.
        return list.getAdapter().getView(position, null, list);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type, int index) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A negative index accepts the first fragment of the type. Otherwise the fragment's
            // private mOrderType field must equal the index, which picks one order tab out of
            // several of the same class.
            if (type.isInstance(f) && (index < 0 || (Integer) ReflectionHelpers.getField(f, "mOrderType") == index)) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs the lifecycle up to resume, and the idle then runs anything the screen posted
        // while starting.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Buy now from the product page: the confirm screen's intent. */
    private static Intent buyNow(int pid, int number) {
        ProductDetailActivity detail = start(ProductDetailActivity.class,
                new Intent().putExtra("extra_product_id", pid));
        // Both the enabled button and a loaded name are awaited, so the product data has arrived
        // before any clicks.
        Harness.until(() -> detail.findViewById(R.id.buy_now).isEnabled() && text(detail, R.id.display_name).length() > 0);
        // The quantity starts at one, so number 2 means one click on plus.
        for (int k = 1; k < number; k++) detail.findViewById(R.id.cart_quantity_plus).performClick();
        detail.findViewById(R.id.buy_now).performClick();
        // Waits for a started intent that names a component, since an intent without one cannot be
        // matched by class.
        Harness.until(() -> shadowOf(detail).peekNextStartedActivity() != null
                && shadowOf(detail).peekNextStartedActivity().getComponent() != null);
        return nextStarted(ConfirmOrderActivity.class);
    }

    private static ConfirmOrderActivity confirmScreen(Intent intent) {
        ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, intent);
        // The sum only ends in the currency suffix once the totals have been computed, so the
        // screen is ready to use.
        Harness.until(() -> confirm.findViewById(R.id.submit).isEnabled() && text(confirm, R.id.sum).endsWith("元"));
        return confirm;
    }

    // ---- cart ----

    @Test
    public void addFromProductPageThenEditDeleteAndClearTheCartTab() {
        freshUser();
        ProductDetailActivity detail = start(ProductDetailActivity.class, new Intent().putExtra("extra_product_id", 3));
        // Waits for the product name so the product is loaded before it goes into the cart.
        Harness.until(() -> text(detail, R.id.display_name).length() > 0);
        detail.findViewById(R.id.put_in_cart).performClick();
        Harness.until(() -> "已加入购物车".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // and from a web page's link
        BrowserActivity page = start(BrowserActivity.class, new Intent().putExtra("extra_url", "/Pages/about.html"));
        shadowOf(page.getWebView()).getWebViewClient().shouldOverrideUrlLoading(page.getWebView(), "app://addtoshoppingcart?pid=12");
        Harness.until(() -> "已加入购物车!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        HomeActivity home = start(HomeActivity.class, new Intent());
        ((LinearLayout) ((SlidingTabLayout) home.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(2).performClick();
        _ShoppingCartFragment cart = fragment(home, _ShoppingCartFragment.class, -1);
        // Two goods were added, one from each route.
        Harness.until(() -> cart.getItemCount() >= 2);
        // an apple box 36.8 and bananas 12, and 10 shipping under 99
        assertEquals("58.8元", text(home, R.id.sum_pay));
        TextView badge = ReflectionHelpers.getField(home, "shopping_cart_num");
        assertEquals("2", badge.getText().toString());

        ListView list = cart.getListView();
        int first = 0;
        while (cart.getItem(first).getItemType() != 1) first++;
        row(list, list.getHeaderViewsCount() + first).findViewById(R.id.count_plus).performClick();
        // One more apple box: 36.8 × 2 + 12 + 10 = 95.6. The badge counts pieces, so it goes from
        // 2 to 3.
        Harness.until(() -> "95.6元".equals(text(home, R.id.sum_pay)));
        assertEquals("3", badge.getText().toString());

        // The long click is sent to the item position and not to the list position, which counts
        // header views.
        list.getOnItemLongClickListener().onItemLongClick(list, null, first, 0);
        confirm("删除商品");
        // Deleting the apple row leaves 12 + 10 = 22.0, and the badge shows the single bag of
        // bananas.
        Harness.until(() -> "22.0元".equals(text(home, R.id.sum_pay)));
        assertEquals("1", badge.getText().toString());

        shadowOf(home).clickMenuItem(R.id.action_clear);
        confirm("清空购物车");
        Harness.until(() -> cart.getItemCount() == 0);
        // An empty cart hides the badge instead of showing 0.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void cartCallsWithNoCityChosenGiveNoResultOrAFailure() {
        login("demo", "123456");
        // With no current city, the cart logic has nothing to price against.
        City.setCurrentCity(null);
        assertNull(ShoppingCartLogic.getShoppingCartList());
        assertNull(ShoppingCartLogic.updateShoppingCartMessage("[{\"pid\":3,\"goods_number\":1}]", ""));
        List<Object[]> calls = new ArrayList<>();
        ShoppingCartLogic.getActivityOnProduct("3", callback(ShoppingCartLogic.GetActivityOnProductCallback.class, calls));
        // Read without await: the failure is expected to arrive before getActivityOnProduct
        // returns.
        assertEquals("onGetActivityOnProductFailure", calls.get(0)[0]);
    }

    // ---- checkout ----

    @Test
    public void checkoutTotalsWithCouponGiftCardAndCredits() {
        login("demo", "123456");
        // two boxes of cherries, 139.8, ship free; the 满100减10 coupon, a gift card and 100 credits
        ConfirmOrderActivity confirm = confirmScreen(buyNow(1, 2));
        confirm.findViewById(R.id.use_coupon).performClick();
        ListView coupons = confirm.findViewById(R.id.coupon_list);
        Harness.until(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() > 0);
        // Both coupons must be laid out and the second must end inside the list's height, so
        // neither is clipped.
        assertTrue("demo's two coupons show whole", coupons.getChildCount() == 2
                && coupons.getChildAt(1).getBottom() <= coupons.getHeight());
        // The coupon is found by its text and not by its position, so the order of the list does
        // not matter.
        for (int k = 0; k < coupons.getAdapter().getCount(); k++) {
            View coupon = row(coupons, k);
            if (((TextView) coupon.findViewById(R.id.coupon_information)).getText().toString().contains("满100减10")) {
                coupon.findViewById(R.id.coupon_item).performClick();
                break;
            }
        }
        // The credit box is awaited as well, so the coupon has been applied before the gift card
        // changes the totals again.
        Harness.until(() -> amount(confirm, R.id.favorable_coupon) == 10.0 && confirm.findViewById(R.id.use_credit).isEnabled());
        confirm.findViewById(R.id.use_giftcard).performClick();
        ListView cards = confirm.findViewById(R.id.giftcard_list);
        Harness.until(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
        row(cards, 0).findViewById(R.id.giftcard_item).performClick();
        Harness.until(() -> amount(confirm, R.id.favorable_cart) > 0);

        ((android.widget.CheckBox) confirm.findViewById(R.id.use_credit)).setChecked(true);
        ((TextView) confirm.findViewById(R.id.credit_content)).setText("100");
        confirm.findViewById(R.id.exchange_credit).performClick();
        // Here 100 credits are expected to take exactly 1.0 off.
        Harness.until(() -> amount(confirm, R.id.favorable_credit) == 1.0);

        double order = amount(confirm, R.id.money), coupon = amount(confirm, R.id.favorable_coupon),
                card = amount(confirm, R.id.favorable_cart);
        assertEquals(139.8, order, 0.001);
        assertEquals(10.0, coupon, 0.001);
        // The sum is expected to be the order less every discount, rounded to cents. With a card
        // worth 20: 139.8 − 10 − 1 − 20 = 108.8.
        assertEquals(Math.round((order - coupon - 1 - card) * 100) / 100.0, amount(confirm, R.id.sum), 0.001);
    }

    @Test
    public void checkoutFromCartSubmitsAndTheUnpaidAnswerKeepsThePayScreen() {
        User user = freshUser();
        List<Object[]> calls = new ArrayList<>();
        ShoppingCartLogic.addToShoppingCart(2, 1, callback(ShoppingCartLogic.AddToShoppingCartCallback.class, calls));
        await(calls);
        // tab_id 2 opens the home screen on the cart tab directly.
        HomeActivity home = start(HomeActivity.class, new Intent().putExtra("tab_id", 2));
        _ShoppingCartFragment cart = fragment(home, _ShoppingCartFragment.class, -1);
        Harness.until(() -> cart.getItemCount() > 0);
        // The cart's checkout button starts the confirm screen, which is read back from the queue
        // below.
        home.findViewById(R.id.shopping_cart_check).performClick();

        ConfirmOrderActivity confirm = confirmScreen(nextStarted(ConfirmOrderActivity.class));
        assertEquals("王小二", text(confirm, R.id.consignee));
        // Every product row must be laid out as a child, so none is hidden by the list's height.
        assertEquals("the product row shows", confirm.getItemCount(), confirm.getListView().getChildCount());
        assertEquals(55.0, amount(confirm, R.id.sum), 0.001);
        confirm.findViewById(R.id.submit).performClick();
        // Submitting closes the confirm screen, and the pay screen it started is picked up next.
        Harness.until(confirm::isFinishing);

        Intent toPay = nextStarted(OrderToPayActivity.class);
        // The extra tells the pay screen it was opened from checkout.
        assertEquals("from_confirm_order", toPay.getStringExtra("extra_from"));
        OrderToPayActivity pay = start(OrderToPayActivity.class, toPay);
        assertEquals("55.0元", text(pay, R.id.final_amount));
        pay.findViewById(R.id.pay).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each read takes one started-for-result intent off the queue, so entries that are not the
        // payment screen are skipped until it comes.
        Harness.until(() -> (started[0] = shadowOf(pay).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent() != null // the home screen's permission request is no screen
                && started[0].intent.getComponent().getClassName().equals(PaymentActivity.class.getName()));
        ShadowActivity.IntentForResult forResult = started[0];
        Intent charge = forResult.intent;
        assertEquals(OrderToPayActivity.REQUEST_CODE_PAYMENT, forResult.requestCode);
        // The charge carries the fee with two decimals, so 55.0 is sent as "55.00".
        assertTrue(charge.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("total_fee=\"55.00\""));

        // the billing stand-in answers unpaid
        PaymentActivity billing = Robolectric.buildActivity(PaymentActivity.class, charge).create().get();
        shadowOf(pay).receiveResult(charge, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        assertEquals("支付服务不可用，订单未支付", ShadowToast.getTextOfLatestToast());
        // An unpaid answer leaves the pay screen open so the user can try again.
        assertFalse(pay.isFinishing());

        // a paid answer leads to the success screen
        shadowOf(pay).receiveResult(charge, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        Intent success = nextStarted(SuccessfulPaymentActivity.class);
        // The success screen gets the whole order as JSON, and its osn must be the one the pay
        // screen showed.
        assertEquals(text(pay, R.id.osn), Order.parseObject(success.getStringExtra("order_success")).getOsn());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void zeroAmountOrderGoesStraightToSuccess() {
        freshUser();
        ConfirmOrderActivity confirm = confirmScreen(buyNow(12, 1));
        confirm.findViewById(R.id.use_giftcard).performClick();
        ((TextView) confirm.findViewById(R.id.exchange_giftcard_content)).setText("GC7D2E9C40");
        confirm.findViewById(R.id.exchange_giftcard).performClick();
        ListView cards = confirm.findViewById(R.id.giftcard_list);
        Harness.until(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
        row(cards, 0).findViewById(R.id.giftcard_item).performClick();
        // The card covers the whole order, so the payable sum drops to 0.
        Harness.until(() -> amount(confirm, R.id.sum) == 0 && confirm.findViewById(R.id.submit).isEnabled());
        confirm.findViewById(R.id.submit).performClick();
        // With nothing to pay, submitting skips the pay screen and starts the success screen
        // straight away.
        Harness.until(confirm::isFinishing);
        Intent success = nextStarted(SuccessfulPaymentActivity.class);
        assertEquals(0f, Order.parseObject(success.getStringExtra("order_success")).getFinal_amount(), 0.001f);
        // recreate rebuilds the activity as a rotation would, while the fragment manager keeps the
        // fragments it already has.
        SuccessfulPaymentActivity done = Robolectric.buildActivity(SuccessfulPaymentActivity.class, success).setup().recreate().get();
        int suggestions = 0;
        for (Fragment f : done.getSupportFragmentManager().getFragments()) if (f instanceof GuessYouLikeFragment) suggestions++;
        // A second list would mean the activity adds the fragment again on a rebuild.
        assertEquals("one suggestions list after a rotation", 1, suggestions);
        // The view argument is not needed, so null is passed.
        done.onClickCheckOrderDetail(null);
        assertNotNull(nextStarted(OrderDetailActivity.class).getStringExtra("order_detail"));
    }

    @Test
    public void pickAnotherAddressAtCheckout() {
        User user = freshUser();
        List<Object[]> calls = new ArrayList<>();
        // The 0 keeps this second address from becoming the default, so checkout still starts on
        // the first one.
        AddressLogic.addAddress(2, 6653, 431, "南京路2号", "赵六", user.getMobile(), 0, callback(AddressLogic.AddAddressbackCallback.class, calls));
        await(calls);
        Intent order = buyNow(3, 1);
        ConfirmOrderActivity confirm = confirmScreen(order);
        confirm.findViewById(R.id.show_address).performClick();
        Intent pickIntent = nextStarted(PickAddressActivity.class);
        // The picker is told which address is shown now, as the JSON in pick_address.
        assertNotNull(pickIntent.getStringExtra("pick_address"));
        PickAddressActivity pick = start(PickAddressActivity.class, pickIntent);
        Harness.until(() -> pick.getItemCount() == 2);
        ListView list = pick.getListView();
        int second = -1;
        for (int k = 0; k < pick.getItemCount(); k++) if ("赵六".equals(pick.getItem(k).getConsignee())) second = k;
        // A tap on a row closes the picker, and the confirm screen is expected to pick up the
        // choice while it is still open.
        row(list, list.getHeaderViewsCount() + second).findViewById(R.id.pick_address_item).performClick();
        assertTrue(pick.isFinishing());
        Harness.until(() -> "赵六".equals(text(confirm, R.id.consignee)));

        // The add action on the picker opens the address form.
        shadowOf(pick).clickMenuItem(R.id.action_add);
        assertNotNull(nextStarted(EditAddressActivity.class));

        // a checkout left is sent no more address changes
        ActivityController<ConfirmOrderActivity> left = Robolectric.buildActivity(ConfirmOrderActivity.class, order).setup();
        Harness.until(() -> left.get().findViewById(R.id.submit).isEnabled());
        assertFalse(EventBus.getDefault().isRegistered(left.destroy().get()));
    }

    @Test
    public void firstAddressAddedAtCheckoutEnablesSubmit() {
        // The 135 prefix gives a new account with no address at all.
        String mobile = "135" + String.format("%08d", new Random().nextInt(100000000));
        login(mobile, null);
        // Started directly instead of through confirmScreen, because submit stays disabled while
        // there is no address.
        ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, buyNow(3, 1));
        Harness.until(() -> "没有收货地址!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // With no address saved, the address button opens the form itself instead of the picker.
        confirm.findViewById(R.id.show_address).performClick();
        EditAddressActivity form = start(EditAddressActivity.class, nextStarted(EditAddressActivity.class));
        WalletTest.fill(form, "王小二", mobile, "学院路1号");
        WalletTest.pickRegion(form, 0);
        // Cleared so that the check at the end only sees toasts shown after the form is sent.
        ShadowToast.reset();
        form.findViewById(R.id.sure).performClick();
        // the order is recalculated once the new address is in, whichever reply comes first
        Harness.until(() -> confirm.findViewById(R.id.submit).isEnabled() && "王小二".equals(text(confirm, R.id.consignee)));
        assertFalse(ShadowToast.showedToast("没有收货地址!"));
    }

    // ---- orders ----

    @Test
    public void shortStockBlocksCheckoutAndPayAgainThenCancelMovesTheOrder() {
        User buyer = freshUser();
        // Reads how many of product 5 are left in warehouse 15, asking for only the three listed
        // fields.
        int stock = OrderLogic.productStockList("5", 15, "pid,display_name,keep_number").getBody().get(0).getKeep_number();
        List<Object[]> calls = new ArrayList<>();
        ShoppingCartLogic.addToShoppingCart(5, 1, callback(ShoppingCartLogic.AddToShoppingCartCallback.class, calls));
        assertEquals("onAddToShoppingCartSuccess", await(calls)[0]);

        // another user orders what is left and does not pay yet
        User other = freshUser();
        calls.clear();
        // The other user's order takes the whole stock, so nothing is left for anyone else.
        OrderLogic.submitOrderNoActivity("[{\"pid\":5,\"goods_number\":" + stock + "}]",
                "{\"uid\":" + other.getUid() + ",\"address_id\":" + other.getDefault_addr() + ",\"bonus\":0,\"points\":0}",
                callback(OrderLogic.SubmitOrderCallback.class, calls));
        assertEquals("onSubmitOrderSuccess", await(calls)[0]);
        // On success, the callback's first argument is the new Order.
        int oid = ((Order) calls.get(0)[1]).getOid();
        // nothing left to add: the server's DATABASE_OPERATION_FAIL in the app's words
        calls.clear();
        ShoppingCartLogic.addToShoppingCart(5, 1, callback(ShoppingCartLogic.AddToShoppingCartCallback.class, calls));
        // Index 2 is the failure callback's second argument, the message shown to the user.
        assertEquals("稍等啊，我还在计算价格-_-#", await(calls)[2]);

        // the first buyer's cart checkout is stopped by the stock check
        login(buyer.getMobile(), null);
        // Reloads the buyer's addresses after switching user, as freshUser does, so checkout has
        // the buyer's default address.
        AddressLogic.getAddressList();
        ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, new Intent().putExtra("confirm_order",
                ShoppingCartLogic.getShoppingCartList().getBody().toJSONString()));
        alert("库存不足");
        assertFalse(confirm.findViewById(R.id.submit).isEnabled());
        // Dismissed and reset, so the next wait for the same title cannot match this old dialog.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();

        // the other user's pay again is stopped too; then the order is cancelled
        login(other.getMobile(), null);
        MyOrdersActivity orders = start(MyOrdersActivity.class, new Intent());
        // The to-pay tab is picked by its order type, because every tab uses the same fragment
        // class.
        MyOrdersFragment toPay = fragment(orders, MyOrdersFragment.class, MyOrdersFragment.ORDERS_TYPE_TO_PAY);
        Harness.until(() -> toPay.getItemCount() > 0);
        ListView list = toPay.getListView();
        int footer = 0;
        while (toPay.getItem(footer).getDataType() != 2) footer++;
        row(list, list.getHeaderViewsCount() + footer).findViewById(R.id.pay_now).performClick();
        // Paying again runs the same stock check as checkout and is refused the same way.
        alert("库存不足").dismiss();

        row(list, list.getHeaderViewsCount() + footer).findViewById(R.id.cancel_order).performClick();
        confirm("取消订单");
        Harness.until(() -> "取消订单成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Once the order is cancelled, the to-pay tab is empty. The order should then appear first
        // in the cancelled tab.
        assertEquals(0, toPay.getItemCount());
        MyOrdersFragment cancelled = fragment(orders, MyOrdersFragment.class, MyOrdersFragment.ORDERS_TYPE_CANCELLED);
        Harness.until(() -> cancelled.getItemCount() > 0 && cancelled.getItem(0).getOrder().getOid() == oid);
    }

    @Test
    public void ordersScreenRecreatedKeepsItsTabsAndPaysAnOrderWithoutGoodsList() {
        login("demo", "123456");
        // Recreated before use, so the tabs rebuilt by the fragment manager must still load and
        // answer taps.
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().recreate().get();
        MyOrdersFragment toPay = fragment(orders, MyOrdersFragment.class, MyOrdersFragment.ORDERS_TYPE_TO_PAY);
        Harness.until(() -> toPay.getItemCount() > 0);
        ListView list = toPay.getListView();
        int footer = 0;
        while (toPay.getItem(footer).getDataType() != 2) footer++;
        // The order's goods list is removed on the device before the tap, and paying must still
        // start the pay screen.
        toPay.getItem(footer).getOrder().setGoodslist(null);
        row(list, list.getHeaderViewsCount() + footer).findViewById(R.id.pay_now).performClick();
        Harness.until(() -> shadowOf(orders).peekNextStartedActivity() != null);
        assertNotNull(nextStarted(OrderToPayActivity.class));
    }

    @Test
    public void orderDetailOffersTheButtonsOfItsStatus() {
        login("demo", "123456");
        Order toPay = null, toReceive = null, done = null;
        // Each loop keeps the last order of its list. The list is fetched again for each status.
        for (Order o : OrderLogic.getUserOrderList().getBody().getOrders_to_pay()) toPay = o;
        for (Order o : OrderLogic.getUserOrderList().getBody().getOrders_to_receive()) toReceive = o;
        for (Order o : OrderLogic.getUserOrderList().getBody().getOrders_done()) done = o;
        // Row k lists the two buttons expected to be visible for orders[k]. Each of the five
        // buttons is checked against it.
        int[][] shown = {{R.id.pay_now, R.id.cancel_order}, {R.id.see_logistics, R.id.share_now}, {R.id.share_now, R.id.evaluate_now}};
        Order[] orders = {toPay, toReceive, done};
        for (int k = 0; k < 3; k++) {
            OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("order_detail", orders[k].toJSONString()));
            Harness.until(() -> text(detail, R.id.osn).length() > 0);
            for (int id : new int[]{R.id.pay_now, R.id.cancel_order, R.id.see_logistics, R.id.share_now, R.id.evaluate_now}) {
                boolean expected = id == shown[k][0] || id == shown[k][1];
                // The message names the status index and the button's resource name, so a failure
                // shows which case broke.
                assertEquals(k + ":" + detail.getResources().getResourceEntryName(id), expected, detail.findViewById(id).getVisibility() == View.VISIBLE);
            }
            // a good's price keeps its fraction (29.9 yuan in the order to pay)
            ListView goods = detail.getListView();
            Harness.until(() -> detail.getItemCount() > 0);
            // The expected text is the price followed by the currency suffix, so a price of 29.9
            // must appear as "29.9元" and not rounded.
            assertEquals(orders[k].getGoodslist().get(0).getPrice() + "元", ((TextView) row(goods, goods.getHeaderViewsCount()).findViewById(R.id.stock_price)).getText().toString());
        }
    }

    @Test
    public void trackingShowsTheTimelineOrTheStatusMessage() {
        login("demo", "123456");
        Order shipped = null;
        for (Order o : OrderLogic.getUserOrderList().getBody().getOrders_to_receive()) {
            // The order is chosen by its invoice number, the one the tracking check below expects
            // three steps for.
            if ("YD3100000002".equals(o.getInvoice_no())) shipped = o;
        }
        MyOrdersActivity orders = start(MyOrdersActivity.class, new Intent());
        MyOrdersFragment toReceive = fragment(orders, MyOrdersFragment.class, MyOrdersFragment.ORDERS_TYPE_TO_RECEIVE);
        Harness.until(() -> toReceive.getItemCount() > 0);
        ListView list = toReceive.getListView();
        for (int k = 0; k < toReceive.getItemCount(); k++) {
            // Only the order's footer row (data type 2) has the share and logistics buttons.
            if (toReceive.getItem(k).getDataType() == 2 && toReceive.getItem(k).getOrder().getOid() == shipped.getOid()) {
                View footer = row(list, list.getHeaderViewsCount() + k);
                footer.findViewById(R.id.share_now).performClick();
                // Sharing from an order sends share type 3.
                assertEquals(3, nextStarted(ShareToMyFriendActivity.class).getIntExtra("extra_share_type", 0));
                footer.findViewById(R.id.see_logistics).performClick();
            }
        }
        ShippingDetailActivity tracking = start(ShippingDetailActivity.class, nextStarted(ShippingDetailActivity.class));
        // shipped a day ago: three of its four steps have happened
        Harness.until(() -> tracking.getItemCount() == 3);

        // With no invoice number but a shipped status, the screen has no tracking to show and
        // displays its status message instead.
        shipped.setInvoice_no("");
        shipped.setSp_status(3);
        ShippingDetailActivity none = start(ShippingDetailActivity.class, new Intent().putExtra("shipping", shipped.toJSONString()));
        Harness.until(() -> "都发货啦，物流暂未刷新，稍后再点我试试。".equals(text(none, R.id.empty)));
    }

    @Test
    public void evaluateBoughtGoodsFromTheMeTab() {
        login("demo", "123456");
        HomeActivity home = start(HomeActivity.class, new Intent());
        // The Me tab's button opens the screen of orders waiting for evaluation.
        fragment(home, _MeFragment.class, -1).getView().findViewById(R.id.wait_evaluate).performClick();
        WaitEvaluate2Activity waiting = start(WaitEvaluate2Activity.class, nextStarted(WaitEvaluate2Activity.class));
        MyOrdersFragment orders = fragment(waiting, MyOrdersFragment.class, -1);
        Harness.until(() -> orders.getItemCount() > 0);
        ListView list = orders.getListView();
        int footer = -1;
        // The loop keeps the last footer row, whose evaluate button is pressed.
        for (int k = 0; k < orders.getItemCount(); k++) if (orders.getItem(k).getDataType() == 2) footer = k;
        row(list, list.getHeaderViewsCount() + footer).findViewById(R.id.evaluate_now).performClick();

        WaitEvaluateProductListActivity goods = start(WaitEvaluateProductListActivity.class, nextStarted(WaitEvaluateProductListActivity.class));
        // Lets the main looper run work delayed by up to 300 ms before polling the list.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Harness.until(() -> {
            // Waits until no row is marked as already commented and the list is not empty.
            for (int k = 0; k < goods.getItemCount(); k++) if (goods.getItem(k).getIs_commented() == 1) return false;
            return goods.getItemCount() > 0;
        });
        while (goods.getItemCount() > 0) {
            ListView rows = goods.getListView();
            // Always the first product row, since each product evaluated is removed from the list.
            rows.performItemClick(row(rows, rows.getHeaderViewsCount()), rows.getHeaderViewsCount(), 0);
            Intent publishIntent = nextStarted(PublishEvaluateActivity.class);
            PublishEvaluateActivity publish = start(PublishEvaluateActivity.class, publishIntent);
            ShadowToast.reset();
            shadowOf(publish).clickMenuItem(R.id.action_ok);
            // An empty rating is refused first, with a toast.
            assertEquals("请选择评分", ShadowToast.getTextOfLatestToast());
            ((RatingBar) publish.findViewById(R.id.rank_bar)).setRating(5);
            shadowOf(publish).clickMenuItem(R.id.action_ok);
            // With a rating, an empty text is refused next, as an error on the text field.
            assertEquals("请输入评价内容", String.valueOf(((TextView) publish.findViewById(R.id.evaluate_content)).getError()));
            ((TextView) publish.findViewById(R.id.evaluate_content)).setText("很甜，很新鲜");
            shadowOf(publish).clickMenuItem(R.id.action_ok);
            Harness.until(publish::isFinishing);
            int before = goods.getItemCount();
            // The publish screen's result is handed back to the list, which must then drop the
            // product it evaluated.
            shadowOf(goods).receiveResult(publishIntent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
            assertTrue(goods.getItemCount() < before);
        }
        // When the last product is gone, the list shows this toast and closes itself.
        assertEquals("所有商品都评价过啦！", ShadowToast.getTextOfLatestToast());
        assertTrue(goods.isFinishing());
    }
}
