package com.caltavio.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltavio.app.Harness;
import com.caltavio.app.R;
import com.caltavio.app.logic.AddressLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.Address;
import com.caltavio.app.model.Ads;
import com.caltavio.app.model.HgsRegion;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Addresses and wallet: addresses, coupons, gift cards, credits, the credit mall and campaigns. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() {
        Harness.server();
    }

    /** Registers a new user through the SMS-code login, so that no other test shares its state. */
    private static User newUser() {
        final String mobile = "137" + String.format("%08d", new Random().nextInt(100000000));
        final boolean[] sent = {false};
        UserLogic.getVerifyCode(mobile, new UserLogic.GetVerifyCallback() {
            public void onGetVerifySuccess(Result<String> verifyCode) { sent[0] = true; }
            public void onGetVerifyFailure(int errorCode, String errorDesc) { }
            public void onGetVerifyError(Exception ex) { }
        });
        Harness.until(() -> sent[0]);
        UserLogic.loginByVerifyCode(mobile, Harness.server().getSmsCode(mobile), LOGIN);
        Harness.until(() -> User.getCurrentUser() != null);
        return User.getCurrentUser();
    }

    private static final UserLogic.LoginCallback LOGIN = new UserLogic.LoginCallback() {
        public void onLoginStart() { }
        public void onLoginSuccess(User user) { }
        public void onLoginFailure(int errorCode, String errorDesc) { }
        public void onLoginError(String error) { }
    };

    /** Waits as Harness.until does, letting the screens' delayed reloads (300 ms) come due. */
    private static void until(Callable<Boolean> condition) {
        Harness.until(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** The next screen started; the permission request at start is not a screen. */
    private static Intent nextStarted() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    private static <A extends Activity> A open(Class<A> screen) {
        Intent started = nextStarted();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static void tap(ListView list, int row, boolean longPress) {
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

    private static void fill(Activity form, String consignee, String mobile, String detail) {
        ((TextView) form.findViewById(R.id.consignee)).setText(consignee);
        ((TextView) form.findViewById(R.id.mobile)).setText(mobile);
        ((TextView) form.findViewById(R.id.address)).setText(detail);
    }

    private static void pickRegion(EditAddressActivity form) {
        form.findViewById(R.id.region).performClick();
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void addressesAddEditAndDeleteWithTheDefaultFirst() {
        newUser();
        ModifyProfileActivity profile = Robolectric.buildActivity(ModifyProfileActivity.class).setup().get();
        profile.onClickAddressManager(null);
        AddressManagerActivity manager = open(AddressManagerActivity.class);
        until(() -> manager.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        manager.findViewById(R.id.add_address).performClick();
        EditAddressActivity form = open(EditAddressActivity.class);
        fill(form, "王小明", "13912345678", "幸福路1号");
        pickRegion(form);
        String region = text(form, R.id.region_detail);
        form.findViewById(R.id.sure).performClick();
        until(() -> manager.getItemCount() == 1);
        assertTrue(form.isFinishing());
        Address added = manager.getItem(0);
        assertEquals(region, HgsRegion.getRegionById(added.getProvince()).getRegion_name() + " "
                + HgsRegion.getRegionById(added.getCity()).getRegion_name() + " "
                + HgsRegion.getRegionById(added.getDistrict()).getRegion_name());

        shadowOf(manager).clickMenuItem(R.id.action_add);
        EditAddressActivity second = open(EditAddressActivity.class);
        fill(second, "李四", "13700001111", "和平路2号");
        pickRegion(second);
        second.findViewById(R.id.isdefault).performClick();
        second.findViewById(R.id.sure).performClick();
        until(() -> manager.getItemCount() == 2);
        assertEquals("李四", manager.getItem(0).getConsignee());
        assertEquals(1, manager.getItem(0).getIsdefault());

        // The checkout asks for the default address the same way.
        final Address[] atCheckout = {null};
        AddressLogic.getAddress(manager.getItem(0).getAdr_id(), new AddressLogic.GetAddressCallback() {
            public void onGetAddressSuccess(Address address) { atCheckout[0] = address; }
            public void onGetAddressFailure(int errorCode, String errorMessage) { }
            public void onGetAddressError(Exception e) { }
        });
        until(() -> atCheckout[0] != null);
        assertEquals("和平路2号", atCheckout[0].getAddress());

        tap(manager.getListView(), 1, false);
        EditAddressActivity edit = open(EditAddressActivity.class);
        assertEquals("王小明", text(edit, R.id.consignee));
        ((TextView) edit.findViewById(R.id.consignee)).setText("王大明");
        edit.findViewById(R.id.sure).performClick();
        until(() -> manager.getItemCount() == 2 && "王大明".equals(manager.getItem(1).getConsignee()));

        tap(manager.getListView(), 0, true);
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        until(() -> manager.getItemCount() == 1);
        assertEquals("王大明", manager.getItem(0).getConsignee());
    }

    @Test
    public void addressFormNamesEachMissingOrWrongField() {
        newUser();
        EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
        assertEquals("请输入收件人姓名", String.valueOf(errorAfterSave(form, R.id.consignee)));
        fill(form, "王小明", "", "");
        assertEquals("请输入手机号", String.valueOf(errorAfterSave(form, R.id.mobile)));
        fill(form, "王小明", "12345", "");
        assertEquals("请选择区域", String.valueOf(errorAfterSave(form, R.id.region_detail)));
        pickRegion(form);
        assertEquals("请输入详细地址", String.valueOf(errorAfterSave(form, R.id.address)));
        fill(form, "王小明", "12345", "幸福路1号");
        assertEquals("请输入正确的手机号", String.valueOf(errorAfterSave(form, R.id.mobile)));
        assertTrue(!form.isFinishing());
    }
}
