/*
 * Exercises the address book and the wallet screens of a logged-in user: addresses with their
 * region picker and form checks, coupons, gift cards, credits, the credit-mall link, campaigns and
 * redeeming a coupon at checkout. Most tests first register a fresh user through newUser, or log
 * in to an existing account. They then reach a screen the way the user does: open reads the next
 * started intent, checks its target class and builds that screen from it. Waiting goes through the
 * local until, which also advances the main looper clock so the screens' delayed reloads fire.
 * Results are read from list rows, field errors and toasts.
 */
package com.caltavio.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltavio.app.Harness;
import com.caltavio.app.R;
import com.caltavio.app.logic.AddressLogic;
import com.caltavio.app.logic.ShoppingCartLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.Address;
import com.caltavio.app.model.Ads;
import com.caltavio.app.model.City;
import com.caltavio.app.model.HgsRegion;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.UpdateShoppingCartList;
import com.caltavio.app.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;
import de.greenrobot.event.EventBus;

import static com.caltavio.app.Harness.nextStarted;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Addresses and wallet: addresses, coupons, gift cards, credits, the credit mall and campaigns. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() {
        // Called before every test so each one runs against the harness server that newUser later
        // asks for SMS codes.
        Harness.server();
    }

    /** Registers a new user through the SMS-code login, so that no other test shares its state. */
    private static User newUser() {
        // 137 followed by eight zero-padded digits from 0 to 99999999 makes an 11-digit number;
        // for example, nextInt returning 4521 gives 13700004521.
        final String mobile = "137" + String.format("%08d", new Random().nextInt(100000000));
        // A one-element array gives the anonymous callback a flag it can set and the lambda can
        // read, since captured locals must be effectively final.
        final boolean[] sent = {false};
        UserLogic.getVerifyCode(mobile, new UserLogic.GetVerifyCallback() {
            public void onGetVerifySuccess(Result<String> verifyCode) { sent[0] = true; }
            public void onGetVerifyFailure(int errorCode, String errorDesc) { }
            public void onGetVerifyError(Exception ex) { }
        });
        Harness.until(() -> sent[0]);
        // Logs in with the code the harness server holds for that number; LOGIN ignores every
        // outcome, so success is detected by the current user appearing.
        UserLogic.loginByVerifyCode(mobile, Harness.server().getSmsCode(mobile), LOGIN);
        Harness.until(() -> User.getCurrentUser() != null);
        return User.getCurrentUser();
    }

    /**
     * Shared by every login in this class; each method is empty because tests wait on
     * User.getCurrentUser instead.
     */
    private static final UserLogic.LoginCallback LOGIN = new UserLogic.LoginCallback() {
        public void onLoginStart() { }
        public void onLoginSuccess(User user) { }
        public void onLoginFailure(int errorCode, String errorDesc) { }
        public void onLoginError(String error) { }
    };

    /** Waits as Harness.until does, letting the screens' delayed reloads (300 ms) come due. */
    private static void until(Callable<Boolean> condition) {
        // Every poll first moves the main looper clock by 50 ms, so a reload delayed 300 ms comes
        // due after about six polls.
        Harness.until(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /**
     * The screen is built from the started intent itself, so its extras reach the new activity.
     */
    private static <A extends Activity> A open(Class<A> screen) {
        Intent started = nextStarted();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static void tap(ListView list, int row, boolean longPress) {
        // Row indexes count data rows only; with one header, row 0 is adapter position 1. A long
        // press calls the listener directly, while a short press goes through performItemClick.
        int position = row + list.getHeaderViewsCount();
        View view = list.getAdapter().getView(position, null, list);
        if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, view, position, 0);
        else list.performItemClick(view, position, 0);
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The error the form shows on a field as it starts to shake it (the shake clears it). */
    private static CharSequence errorAfterSave(EditAddressActivity form, int field) {
        form.findViewById(R.id.sure).performClick();
        CharSequence error = ((TextView) form.findViewById(field)).getError();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return error;
    }

    static void fill(Activity form, String consignee, String mobile, String detail) {
        ((TextView) form.findViewById(R.id.consignee)).setText(consignee);
        ((TextView) form.findViewById(R.id.mobile)).setText(mobile);
        ((TextView) form.findViewById(R.id.address)).setText(detail);
    }

    /** Picks a region in the picker: the province at that row, its first city and district. */
    static void pickRegion(EditAddressActivity form, int province) {
        // Clicking region opens the picker dialog. Each idle lets the spinners follow the
        // selection before the positive button confirms the chain.
        form.findViewById(R.id.region).performClick();
        shadowOf(getMainLooper()).idle();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.province)).setSelection(province);
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Opens a screen from the Me tab of the home screen, as the user does. */
    private static <A extends Activity> A fromMeTab(int entry, Class<A> screen) {
        // Index 3 is the Me tab, the last of four. Intents the home screen started on its own are
        // drained so that open sees only the one the entry click starts.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(3);
        shadowOf(getMainLooper()).idle();
        while (nextStarted() != null) ;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof _MeFragment) fragment.getView().findViewById(entry).performClick();
        }
        return open(screen);
    }

    private static <F extends Fragment> F shownTab(FragmentActivity screen, int position) {
        // Looks up the fragment FragmentPagerAdapter attached under its android:switcher:<pager
        // id>:<position> tag. That is the instance on screen, which tests need after a
        // re-creation.
        return (F) screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private static <F extends Fragment> F tab(Activity screen, int position) {
        // Returns whatever the pager adapter's getItem gives for that position.
        return (F) ((FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter()).getItem(position);
    }

    private static String rowText(ListView list, int row, int id) {
        // Headers shift the adapter position as in tap; the row view is built fresh, not taken
        // from the list.
        View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types a code, taps the button and waits for the toast that answers. */
    private static String redeem(Activity screen, int field, int button, String code) {
        // Clearing toasts first means the wait ends on the toast this code caused, even when the
        // answer repeats an earlier text.
        ShadowToast.reset();
        ((TextView) screen.findViewById(field)).setText(code);
        screen.findViewById(button).performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addressesAddEditAndDeleteWithTheDefaultFirst() {
        // A fresh user has no addresses, so the manager first shows its empty view.
        newUser();
        ModifyProfileActivity profile = Robolectric.buildActivity(ModifyProfileActivity.class).setup().get();
        profile.onClickAddressManager(null);
        AddressManagerActivity manager = open(AddressManagerActivity.class);
        until(() -> manager.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        manager.findViewById(R.id.add_address).performClick();
        EditAddressActivity form = open(EditAddressActivity.class);
        fill(form, "王小明", "13912345678", "幸福路1号");
        pickRegion(form, 0);
        // The region text is read before saving and later compared with the saved province, city
        // and district names joined by single spaces.
        String region = text(form, R.id.region_detail);
        form.findViewById(R.id.sure).performClick();
        until(() -> manager.getItemCount() == 1);
        assertTrue(form.isFinishing());
        Address added = manager.getItem(0);
        assertEquals(region, HgsRegion.getRegionById(added.getProvince()).getRegion_name() + " "
                + HgsRegion.getRegionById(added.getCity()).getRegion_name() + " "
                + HgsRegion.getRegionById(added.getDistrict()).getRegion_name());

        // The second address goes through the menu action instead of the add button.
        shadowOf(manager).clickMenuItem(R.id.action_add);
        EditAddressActivity second = open(EditAddressActivity.class);
        fill(second, "李四", "13700001111", "和平路2号");
        pickRegion(second, 1);
        // Province row 1 must give a different province from row 0.
        assertTrue(!text(second, R.id.region_detail).startsWith(region.split(" ")[0] + " "));
        // Marked as default, the new address must come first in the list even though it was added
        // last.
        second.findViewById(R.id.isdefault).performClick();
        second.findViewById(R.id.sure).performClick();
        until(() -> manager.getItemCount() == 2);
        assertEquals("李四", manager.getItem(0).getConsignee());
        assertEquals(1, manager.getItem(0).getIsdefault());
        Address other = manager.getItem(0);
        // City-to-province and district-to-city parents must match, so the picker saved one
        // consistent chain.
        assertEquals(other.getProvince(), HgsRegion.getRegionById(other.getCity()).getParent());
        assertEquals(other.getCity(), HgsRegion.getRegionById(other.getDistrict()).getParent());

        // The checkout asks for the default address the same way.
        final Address[] atCheckout = {null};
        // Fetching by id returns the full address, detail included.
        AddressLogic.getAddress(manager.getItem(0).getAdr_id(), new AddressLogic.GetAddressCallback() {
            public void onGetAddressSuccess(Address address) { atCheckout[0] = address; }
            public void onGetAddressFailure(int errorCode, String errorMessage) { }
            public void onGetAddressError(Exception e) { }
        });
        until(() -> atCheckout[0] != null);
        assertEquals("和平路2号", atCheckout[0].getAddress());

        // The first address is now row 1, behind the default, and the edit form opens filled with
        // its values.
        tap(manager.getListView(), 1, false);
        EditAddressActivity edit = open(EditAddressActivity.class);
        assertEquals("王小明", text(edit, R.id.consignee));
        ((TextView) edit.findViewById(R.id.consignee)).setText("王大明");
        edit.findViewById(R.id.sure).performClick();
        // The count stays at 2 after an edit, so the wait also checks the new name.
        until(() -> manager.getItemCount() == 2 && "王大明".equals(manager.getItem(1).getConsignee()));

        // A long press on the default row asks to delete; confirming leaves only the other
        // address.
        tap(manager.getListView(), 0, true);
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        until(() -> manager.getItemCount() == 1);
        assertEquals("王大明", manager.getItem(0).getConsignee());

        // a closed list is sent no more address changes
        ActivityController<AddressManagerActivity> closed = Robolectric.buildActivity(AddressManagerActivity.class).setup();
        // Waiting for the load first makes sure the screen is fully running before it is
        // destroyed.
        until(() -> closed.get().getItemCount() == 1);
        assertFalse(EventBus.getDefault().isRegistered(closed.destroy().get()));
    }

    @Test
    public void addressFormNamesEachMissingOrWrongField() {
        newUser();
        EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
        // Fields are checked in order: consignee, mobile present, region, detail, then mobile
        // format. 12345 passes the presence check and is refused only once every other field is
        // filled.
        assertEquals("请输入收件人姓名", String.valueOf(errorAfterSave(form, R.id.consignee)));
        fill(form, "王小明", "", "");
        assertEquals("请输入手机号", String.valueOf(errorAfterSave(form, R.id.mobile)));
        fill(form, "王小明", "12345", "");
        assertEquals("请选择区域", String.valueOf(errorAfterSave(form, R.id.region_detail)));
        pickRegion(form, 0);
        assertEquals("请输入详细地址", String.valueOf(errorAfterSave(form, R.id.address)));
        fill(form, "王小明", "12345", "幸福路1号");
        assertEquals("请输入正确的手机号", String.valueOf(errorAfterSave(form, R.id.mobile)));
        // A form with errors stays open.
        assertTrue(!form.isFinishing());
    }

    @Test
    public void regionPickerConfirmsTheCityShownAndNoDistrictOfAnotherCity() {
        // No login is needed for the picker alone.
        EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
        form.findViewById(R.id.region).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner province = picker.findViewById(R.id.province), city = picker.findViewById(R.id.city);
        // the third city of 河北, then 河南, whose 济源 has no districts
        province.setSelection(2);
        shadowOf(getMainLooper()).idle();
        city.setSelection(2);
        shadowOf(getMainLooper()).idle();
        // After city index 2 of the third province is chosen, switching to province 15 must
        // refresh the city spinner. The confirmed text must then name the city shown now, not the
        // earlier one.
        province.setSelection(15);
        shadowOf(getMainLooper()).idle();
        String shown = ((HgsRegion) city.getSelectedItem()).getRegion_name();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // region_detail is province, city and district separated by spaces, so index 1 is the
        // city.
        assertEquals(shown, text(form, R.id.region_detail).split(" ")[1]);

        form.findViewById(R.id.region).performClick();
        shadowOf(getMainLooper()).idle();
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        city = picker.findViewById(R.id.city);
        // The reopened picker still holds 河南; the city 济源 is found by name, not by a fixed index.
        for (int k = 0; k < city.getCount(); k++) if ("济源".equals(((HgsRegion) city.getItemAtPosition(k)).getRegion_name())) city.setSelection(k);
        shadowOf(getMainLooper()).idle();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // With no district, only two words are shown.
        assertEquals("河南 济源", text(form, R.id.region_detail));
        fill(form, "王小明", "13912345678", "幸福路1号");
        // A region without a district is refused on save.
        assertEquals("请选择区域", String.valueOf(errorAfterSave(form, R.id.region_detail)));
        // A later pick replaces it; province row 0 gives 北京.
        pickRegion(form, 0);
        assertTrue(text(form, R.id.region_detail).startsWith("北京 "));
    }

    @Test
    public void couponCodeRedeemedJoinsTheUsableList() {
        newUser();
        MyCouponsActivity coupons = fromMeTab(R.id.my_coupons, MyCouponsActivity.class);
        // Tab 0 lists usable coupons.
        MyCouponsFragment usable = tab(coupons, 0);

        shadowOf(coupons).clickMenuItem(R.id.action_add);
        AddCouponActivity add = open(AddCouponActivity.class);
        // An empty code, an unknown code and a good code each get their own toast; only the good
        // code closes the screen.
        assertEquals("请输入优惠券", redeem(add, R.id.add_coupon_editText, R.id.add_coupon_button, ""));
        assertEquals("优惠券不存在哦，再仔细瞧瞧～！", redeem(add, R.id.add_coupon_editText, R.id.add_coupon_button, "NOSUCHCODE"));
        assertEquals("优惠券兑换成功~", redeem(add, R.id.add_coupon_editText, R.id.add_coupon_button, "HARVEST30"));
        assertTrue(add.isFinishing());
        until(() -> usable.getItemCount() == 1);
        assertEquals("满200减30元券", rowText(usable.getListView(), 0, R.id.my_coupons_type_name));
        // re-created by the system, the usable tab still lists it
        MyCouponsFragment restored = shownTab(Robolectric.buildActivity(MyCouponsActivity.class).setup().recreate().get(), 0);
        until(() -> restored.getItemCount() == 1);

        // A code is good once.
        shadowOf(coupons).clickMenuItem(R.id.action_add);
        AddCouponActivity again = open(AddCouponActivity.class);
        // A second redemption of the same code is refused, and the screen stays open.
        assertEquals("该优惠券已被领取", redeem(again, R.id.add_coupon_editText, R.id.add_coupon_button, "HARVEST30"));
        assertTrue(!again.isFinishing());
    }

    @Test
    public void aCouponRowReusedBeforeItsImageArrivesKeepsTheNewCouponsLook() {
        // This existing account has coupons with and without their own image.
        UserLogic.login("13800138000", "123456", LOGIN);
        until(() -> User.getCurrentUser() != null);
        MyCouponsFragment usable = tab(fromMeTab(R.id.my_coupons, MyCouponsActivity.class), 0);
        until(() -> usable.getItemCount() > 1);
        int pictured = 0, plain = 0;
        // Remembers the last index of each kind; the test relies on the list holding both kinds.
        for (int i = 0; i < usable.getItemCount(); i++) {
            if (usable.getItem(i).getUse_image().isEmpty()) plain = i; else pictured = i;
        }
        ListView list = usable.getListView();
        int top = list.getHeaderViewsCount();
        // the row of a coupon with its own image is reused for a plain one before the image arrives
        View reused = list.getAdapter().getView(top + plain, list.getAdapter().getView(top + pictured, null, list), list)
                .findViewById(R.id.my_coupons_list_item_ll);
        // The background the reused row has right after binding to the plain coupon.
        Drawable look = reused.getBackground();
        // the same image, loaded for a fresh row after it
        View fresh = list.getAdapter().getView(top + pictured, null, list).findViewById(R.id.my_coupons_list_item_ll);
        Drawable before = fresh.getBackground();
        // The fresh row's background changing shows that the image load for that coupon has
        // completed.
        until(() -> fresh.getBackground() != before);
        // The reused row must still have the background it had after reuse, so the late image did
        // not land on it.
        assertTrue(look == reused.getBackground());
    }

    @Test
    public void giftCardRedeemedShowsBalanceAndExpiry() {
        newUser();
        MyGiftCardsActivity cards = fromMeTab(R.id.my_gift_cards, MyGiftCardsActivity.class);
        // A fresh user has no gift cards, so the list shows its empty view.
        until(() -> cards.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        shadowOf(cards).clickMenuItem(R.id.action_add);
        AddGiftCardActivity add = open(AddGiftCardActivity.class);
        assertEquals("请输入礼品卡背后的激活码", redeem(add, R.id.add_gift_card_edit_text, R.id.add_gift_card_button, ""));
        assertEquals("礼品卡激活码不存在，注意拼写哦～！", redeem(add, R.id.add_gift_card_edit_text, R.id.add_gift_card_button, "GCNOSUCHKEY"));
        // An expired key gets its own answer, apart from an unknown key.
        assertEquals("该礼品卡已过期", redeem(add, R.id.add_gift_card_edit_text, R.id.add_gift_card_button, "GC0EXPIRED"));
        assertEquals("礼品卡兑换成功~", redeem(add, R.id.add_gift_card_edit_text, R.id.add_gift_card_button, "GC3B6D1E74"));
        assertTrue(add.isFinishing());
        until(() -> cards.getItemCount() == 1);
        assertEquals("果园礼品卡80元", rowText(cards.getListView(), 0, R.id.gtname));
        assertEquals("余额:80元", rowText(cards.getListView(), 0, R.id.my_gift_cards_balance));
        // The expiry shown is 200 days from now. The L suffix keeps 200 * 86400000 =
        // 17,280,000,000 ms in a long, since the product exceeds the int range.
        assertEquals("有效期至" + new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + 200 * 86400000L)),
                rowText(cards.getListView(), 0, R.id.my_gift_cards_end_date));
    }

    @Test
    public void creditsShowTheScoreAndTheChangesThatMakeIt() {
        UserLogic.login("13800138000", "123456", LOGIN);
        until(() -> User.getCurrentUser() != null);
        MyCreditsActivity credits = fromMeTab(R.id.my_credits, MyCreditsActivity.class);
        // Waits for both the rows and the score, which may arrive separately.
        until(() -> credits.getItemCount() > 0 && !text(credits, R.id.current_credits).isEmpty());
        int sum = 0;
        for (int row = 0; row < credits.getItemCount(); row++) {
            // Each row's change is parsed as an integer; together the changes must add up to the
            // score shown.
            sum += Integer.parseInt(rowText(credits.getListView(), row, R.id.credit_change));
        }
        assertEquals(String.valueOf(sum), text(credits, R.id.current_credits));
        // The registration grant is the last row, so the oldest entry is listed last.
        assertEquals("注册赠送积分", rowText(credits.getListView(), credits.getItemCount() - 1, R.id.credit_change_content));
    }

    @Test
    public void creditMallAsksForLoginThenOpensTheMallPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        while (nextStarted() != null) ;
        _HomeFragment feed = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof _HomeFragment) feed = (_HomeFragment) fragment;
        }
        Ads mall = new Ads();
        // The jifen jump needs a logged-in user; without one it shows a toast and opens login.
        mall.setJump_type("jifen");
        feed.onClickAd(mall);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // newUser logs in, and its uid is expected in the mall link.
        int uid = newUser().getUid();
        feed.onClickAd(mall);
        // While the mall link is built, a loading dialog shows.
        assertEquals("正在加载", ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        // Peeks without consuming, so nextStarted still returns the browser intent.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = nextStarted();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        // A fresh user has 0 credits; the failure message shows the whole URL.
        assertTrue(opened.getStringExtra("extra_url"), opened.getStringExtra("extra_url").contains("/Pages/jifen.html?uid=" + uid + "&credits=0&"));
    }

    @Test
    public void campaignsActiveAndEndedATapOpensThePageForTheUser() {
        int uid = newUser().getUid();
        MyCampaignActivity campaigns = fromMeTab(R.id.my_campaign, MyCampaignActivity.class);
        MyCampaignFragment active = tab(campaigns, 0);
        MyCampaignFragment ended = tab(campaigns, 1);
        // No campaign page may appear in both the active and the ended lists.
        until(() -> active.getItemCount() > 0 && ended.getItemCount() > 0);
        for (int i = 0; i < active.getItemCount(); i++) {
            for (int j = 0; j < ended.getItemCount(); j++) {
                assertTrue(!active.getItem(i).getUrl_redirect().equals(ended.getItem(j).getUrl_redirect()));
            }
        }
        // re-created by the system, the ended tab still lists the ended ones
        MyCampaignFragment restored = shownTab(Robolectric.buildActivity(MyCampaignActivity.class).setup().recreate().get(), 1);
        until(() -> restored.getItemCount() == ended.getItemCount());
        String page = active.getItem(0).getUrl_redirect();
        for (int tapped = 0; tapped < 2; tapped++) { // a second tap on the row opens the same page
            tap(active.getListView(), 0, false);
            Intent opened = nextStarted();
            assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
            // The page opened is the campaign's redirect with /uid/ and the user's id appended.
            assertEquals(page + "/uid/" + uid, opened.getStringExtra("extra_url"));
        }
    }

    @Test
    public void checkoutRedeemsACouponCodeIntoItsCouponList() {
        newUser();
        // Region 4035 is made the current city before the cart is priced.
        City.setCurrentCity(new City(HgsRegion.getRegionById(4035)));
        // The cart is one entry: product 1, quantity 3, chosen_activity 0.
        UpdateShoppingCartList order = ShoppingCartLogic.updateShoppingCartMessage(
                "[{\"pid\":1,\"goods_number\":3,\"chosen_activity\":0}]", "").getBody();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
        intent.putExtra("confirm_order", order.toJSONString());
        ConfirmOrderActivity checkout = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        // the order is priced once the (missing) default address is in
        until(() -> "没有收货地址!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // With an empty field, the redeem button sets an error on the field instead of showing a
        // toast.
        checkout.findViewById(R.id.exchange_coupon).performClick();
        assertEquals("请输入优惠券", String.valueOf(((TextView) checkout.findViewById(R.id.exchange_coupon_content)).getError()));
        // Lets the shake end before the next redeem.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("优惠券不存在哦，再仔细瞧瞧～！", redeem(checkout, R.id.exchange_coupon_content, R.id.exchange_coupon, "NOSUCHCODE"));
        ((TextView) checkout.findViewById(R.id.exchange_coupon_content)).setText("ORCHARD5");
        // A good code adds one coupon to the checkout's coupon list.
        checkout.findViewById(R.id.exchange_coupon).performClick();
        ListView coupons = checkout.findViewById(R.id.coupon_list);
        until(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 1);
        // The code field is emptied after a successful redemption.
        assertEquals("", String.valueOf(((TextView) checkout.findViewById(R.id.exchange_coupon_content)).getText()));
    }
}
