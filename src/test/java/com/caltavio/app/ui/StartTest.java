/*
 * Drives the app's start-up screens under Robolectric against the harness server that setUp starts
 * before each test. It covers the guide pager, the four home tabs and the back-to-exit rule, the
 * start-up notice, the ad feed and topic list, logout on a stale stored token, a view link into a
 * product, and the city switch offered from a located fix. Each screen is built, then the main
 * looper is idled so posted work runs before checks. Navigation is checked through the intents
 * nextStarted hands back. ShanghaiGeocoder is installed only for the city test, through that
 * test's Config annotation.
 */
package com.caltavio.app.ui;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltavio.app.AppConfig;
import com.caltavio.app.Harness;
import com.caltavio.app.R;
import com.caltavio.app.model.Ads;
import com.caltavio.app.model.City;
import com.caltavio.app.model.User;
import com.caltavio.app.model.UserToken;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cn.blankapp.widget.SlidingTabLayout;
import de.greenrobot.event.EventBus;
import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.caltavio.app.Harness.nextStarted;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start of the app: the guide, the home screen with its tabs, and what the home screen does by itself. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Called before every test so that each one runs against the harness server; the returned
        // value is not needed here.
        Harness.server();
    }

    /**
     * setup() takes the activity through create, start and resume; idling the main looper
     * afterwards runs work posted during start-up before the caller looks at the screen.
     */
    private static HomeActivity launchHome(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /**
     * Fails the test with a clear message rather than returning null, so later calls on the feed
     * never hit a bare NullPointerException.
     */
    private static _HomeFragment homeFeed(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof _HomeFragment) return (_HomeFragment) fragment;
        }
        throw new AssertionError("no home feed");
    }

    /**
     * Yields the latest dialog only while it is a SweetAlertDialog that is still showing, so
     * polling treats dismissed dialogs and other dialog kinds as no alert.
     */
    private static SweetAlertDialog shownAlert() {
        return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (SweetAlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void guidePagesLeadToHome() {
        // pages that the system re-creates keep their images and buttons
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().recreate().get();
        ViewPager pager = guide.findViewById(R.id.pager);
        // On each of the three pages, the fragment whose menu is visible is taken as the page on
        // screen; its button is clicked, and the next round expects the pager to have moved by
        // one.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            for (Fragment fragment : guide.getSupportFragmentManager().getFragments()) {
                if (fragment.isMenuVisible()) {
                    fragment.getView().findViewById(R.id.button).performClick();
                    break;
                }
            }
            // Lets the page change posted by the click land before the next round checks
            // getCurrentItem.
            shadowOf(getMainLooper()).idle();
        }
        // After the third page's button, the guide starts the home screen and finishes itself.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void fourTabsSwitchAndBackTwiceWithinTwoSecondsExits() {
        HomeActivity home = launchHome(new Intent());
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The SlidingTabLayout's first child is the strip, holding one view per tab.
        LinearLayout strip = (LinearLayout) ((SlidingTabLayout) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(4, strip.getChildCount());
        // Walks from the last tab down to the first, so every click moves the pager away from the
        // tab the previous click chose.
        for (int tab = 3; tab >= 0; tab--) {
            strip.getChildAt(tab).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(tab, pager.getCurrentItem());
        }

        // a new intent to the running screen switches to its tab; destroyed, it leaves the event bus
        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        // Pausing before newIntent and resuming after follows the order Android uses for a running
        // activity; tab_id names the tab to switch to.
        again.pause().newIntent(new Intent().putExtra("tab_id", HomeActivity.TAB_ME)).resume();
        assertEquals(HomeActivity.TAB_ME, ((ViewPager) again.get().findViewById(R.id.viewpager)).getCurrentItem());
        again.destroy();
        assertFalse(EventBus.getDefault().isRegistered(again.get()));

        // The first back press only shows the exit warning toast. Idling 2100 ms moves just past
        // the two-second window, so the next press starts a new window and warns again; a third
        // press inside that window finishes.
        home.onBackPressed();
        assertEquals(home.getString(R.string.app_exit_warning), ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse("a second back after 2 s only warns again", home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void noticeShowsUntilConfirmed() {
        launchHome(new Intent());
        // First launch: waits for the notice alert. Cancelling leaves notice_id at its default of
        // 0.
        Harness.until(() -> shownAlert() != null);
        shownAlert().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertEquals(0L, AppConfig.getLong("notice_id", 0L));

        // Reset so that shownAlert cannot pick up the previous launch's dialog.
        ShadowDialog.reset();
        launchHome(new Intent());
        Harness.until(() -> shownAlert() != null);
        shownAlert().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming stores a positive notice_id.
        assertTrue(AppConfig.getLong("notice_id", 0L) > 0);

        ShadowDialog.reset();
        HomeActivity third = launchHome(new Intent());
        // Rows in the feed show that start-up loading has finished; the extra wait gives any alert
        // queued after it a chance to appear before asserting that none did.
        Harness.until(() -> homeFeed(third).getItemCount() > 0);
        Harness.until(() -> true);
        assertNull(shownAlert());
    }

    @Test
    public void homeFeedShowsAdsAndATapOpensItsTarget() throws Exception {
        // an ad of a type that the app doesn't know gets an empty row
        List<JsonObject> ads = Harness.serverRows("ads");
        // A copy of the first ad with position 99 and the unknown type video is added to the
        // server's rows before the feed loads.
        JsonObject unknown = ads.get(0).deepCopy();
        unknown.addProperty("position", 99);
        unknown.addProperty("type", "video");
        ads.add(unknown);
        HomeActivity home = launchHome(new Intent());
        _HomeFragment feed = homeFeed(home);
        Harness.until(() -> feed.getItemCount() > 0);
        // Taken out again once the feed has loaded; the feed keeps what it already fetched.
        ads.remove(unknown);
        ListView list = feed.getListView();
        // Building every row's view, the unknown type included, must not throw.
        for (int row = 0; row < list.getAdapter().getCount(); row++) list.getAdapter().getView(row, null, list);

        // A pid jump parses its target string, here 3, as the product id in the detail intent.
        Ads product = new Ads();
        product.setJump_type("pid");
        product.setTarget("3");
        feed.onClickAd(product);
        Intent opened = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("extra_product_id", 0));

        // A tag jump opens the product list with the target, here 2, as the tag id.
        Ads tag = new Ads();
        tag.setJump_type("tag");
        tag.setTarget("2");
        tag.setTitle("国产鲜果");
        feed.onClickAd(tag);
        opened = nextStarted();
        assertEquals(ProductListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("extra_tag_id", 0));

        // A url jump passes the target to the browser unchanged.
        Ads url = new Ads();
        url.setJump_type("url");
        url.setTarget("/Pages/about.html");
        feed.onClickAd(url);
        opened = nextStarted();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("/Pages/about.html", opened.getStringExtra("extra_url"));
    }

    @Test
    public void topicTabListsTagsAndOpensATagsProducts() {
        HomeActivity home = launchHome(new Intent());
        _TopicFragment topics = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof _TopicFragment) topics = (_TopicFragment) fragment;
        }
        final _TopicFragment tab = topics;
        Harness.until(() -> tab.getItemCount() > 0);
        ListView list = tab.getListView();
        // The first data row sits after any list headers, so its position equals the header count
        // and it maps to item 0.
        int position = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Intent opened = nextStarted();
        assertEquals(ProductListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(tab.getItem(0).getId_(), opened.getIntExtra("extra_tag_id", 0));
    }

    @Test
    public void staleStoredTokenSendsToLogin() {
        UserToken token = new UserToken();
        token.setUid(1);
        token.setToken("stale-token");
        UserToken.setCurrentUserToken(token);
        User user = new User();
        user.setUid(1);
        User.setCurrentUser(user);

        launchHome(new Intent());
        // Waits until the app has cleared the token, then drains every started intent, because the
        // login screen need not be the first one started.
        Harness.until(() -> UserToken.getCurrentUserToken() == null);
        boolean loginOpened = false;
        for (Intent started; (started = nextStarted()) != null; ) {
            loginOpened |= LoginActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(loginOpened);
        // The stored user is cleared along with the token.
        assertNull(User.getCurrentUser());
    }

    @Test
    public void viewLinkToProductOpensThatProduct() {
        // The product id 5 comes from the last path segment of the view link.
        launchHome(new Intent(Intent.ACTION_VIEW, Uri.parse("caltavio://product/detail/5")));
        Intent opened = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.getIntExtra("extra_product_id", 0));
    }

    /** Robolectric keeps Geocoder results per instance; the location stand-in makes its own. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        /**
         * Reports a geocoder as present so the app goes on to geocode the fix.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Answers one Address with locality 上海市 whatever coordinates or maxResults are given.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("上海市");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void locatedCityOtherThanCurrentOffersTheSwitch() {
        // A last known network fix, together with both location permissions granted, gives the
        // home screen a location to read at start.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The current city starts as region 4035, so a different located city makes the switch
        // alert appear.
        assertEquals(4035, City.getCurrentCity().getRegion_id());

        HomeActivity home = launchHome(new Intent());
        // Waits for the alert titled 城市切换 specifically, since the notice alert may show first.
        Harness.until(() -> shownAlert() != null && "城市切换".equals(
                ((TextView) shownAlert().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString()));
        shownAlert().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming makes region 6633 current and puts 上海 on the city label; the city name is set
        // as well.
        assertEquals(6633, City.getCurrentCity().getRegion_id());
        assertEquals("上海", ((TextView) home.findViewById(R.id.select_city)).getText().toString());
        assertNotNull(City.getCurrentCity().getName());
    }
}
