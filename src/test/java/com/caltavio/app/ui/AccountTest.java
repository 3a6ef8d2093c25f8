/*
 * Exercises the account screens under Robolectric the way a user does. It types into fields, taps
 * views by their text, then waits on the main looper for the StubServer's replies, a toast or the
 * screen finishing. Most tests make their own account with a number from freshMobile, so they
 * don't meet each other's data; the exceptions are the fixed accounts "demo" and 13800138000,
 * which the server already holds. Field checks are read back as errors set on the fields, and
 * server verdicts as the latest toast, which tap clears first. SMS codes are read straight from
 * the server with getSmsCode. Results are confirmed by logging in again through serverAccepts.
 */
package com.caltavio.app.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavio.app.AppConfig;
import com.caltavio.app.Harness;
import com.caltavio.app.R;
import com.caltavio.app.api.ApiClient;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.ApiError;
import com.caltavio.app.model.CenterStates;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.TokenEncrypt;
import com.caltavio.app.model.User;
import com.caltavio.app.model.UserToken;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.caltavio.app.Harness.nextStarted;
import static com.caltavio.app.Harness.withText;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: the three logins, sign up, forgotten password, the Me tab, profile, mobile, password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Counts the numbers freshMobile hands out in this JVM, so two calls in the same second still
     * differ.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    @Before
    public void setUp() {
        Harness.server();
    }

    /** A mobile number no other test uses. */
    private static String freshMobile() {
        // Builds 137, then four digits of the current second modulo 10000, then four digits of the
        // counter. At second ...123456 with counter 7 it gives 13734560007, eleven digits. After
        // 9999 calls the counter part grows to five digits.
        return String.format("137%04d%04d", (System.currentTimeMillis() / 1000) % 10000, SEQ.incrementAndGet());
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs what those steps posted, so the screen is ready to be tapped.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Starts the screen that another screen asked for, looking up its class by the intent's
     * component name. The cast is unchecked, so the caller's variable type must match the started
     * screen.
     */
    private static <T extends Activity> T start(Intent started) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(started.getComponent().getClassName());
            return start(cls, started);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the view showing this text, as the user would; the toasts shown before are forgotten. */
    private static void tap(Activity screen, String text) {
        // Finds the first view, depth first, whose text equals this exactly. A label inside a row
        // is climbed up to its nearest clickable ancestor so that the row's listener runs.
        View view = withText(screen.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        // Resetting here means untilToast and getLatestToast see only toasts caused by this tap.
        ShadowToast.reset();
        view.performClick();
    }

    /** The error a field check shows while the field shakes. */
    private static String error(Activity screen, int id) {
        // getError returns what setError left on the field; null means the field passed its check.
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void untilToast() {
        // Waits for any toast shown after the last tap's reset, since a server reply arrives on
        // another thread.
        Harness.until(() -> ShadowToast.getLatestToast() != null);
    }

    private static void loginAs(String account, String password) {
        // Logs in through the logic with no callback, then waits until a current user is set. If
        // the server refuses, the wait runs out and the test fails.
        UserLogic.login(account, password, null);
        Harness.until(() -> User.getCurrentUser() != null);
    }

    /** A new account with a password, through the sign-up logic. */
    private static String register(String password) {
        String mobile = freshMobile();
        // The one-element array lets the anonymous callback report back to the lambda below, which
        // can only read an effectively final variable.
        final boolean[] done = {false};
        UserLogic.signUp(mobile, "新用户", password, new UserLogic.SignUpCallback() {
            public void onSignUpSuccess(User user) { done[0] = true; }
            // A refused or failed sign-up throws an AssertionError carrying the server's
            // description or the exception.
            public void onSignUpFailure(int errorCode, String errorDesc) { throw new AssertionError(errorDesc); }
            public void onSignUpError(Exception ex) { throw new AssertionError(ex); }
        });
        Harness.until(() -> done[0]);
        return mobile;
    }

    /** Whether the server accepts this account and password. */
    private static boolean serverAccepts(String account, String password) {
        // null means no reply yet, a refusal gives false, and only a transport error fails the
        // test. On success the login also makes this account the current user, which the sign-up
        // test relies on when it reads the nickname.
        final Boolean[] ok = {null};
        UserLogic.login(account, password, new UserLogic.LoginCallback() {
            public void onLoginStart() { }
            public void onLoginSuccess(User user) { ok[0] = true; }
            public void onLoginFailure(int errorCode, String errorDesc) { ok[0] = false; }
            public void onLoginError(String error) { throw new AssertionError(error); }
        });
        Harness.until(() -> ok[0] != null);
        return ok[0];
    }

    @Test
    public void passwordLoginChecksFieldsRefusesWrongPasswordAndReturnsOk() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Starts with every field empty. Each tap below fixes one field and reaches the next check
        // in order: account required, account format, password required, password length.
        tap(login, login.getString(R.string.login));
        assertEquals(login.getString(R.string.error_required_phone_or_email), error(login, R.id.mobile_or_email));
        type(login, R.id.mobile_or_email, "demo");
        tap(login, login.getString(R.string.login));
        assertEquals(login.getString(R.string.error_incorrect_phone_or_email), error(login, R.id.mobile_or_email));
        type(login, R.id.mobile_or_email, "demo@example.com");
        tap(login, login.getString(R.string.login));
        assertEquals(login.getString(R.string.error_required_password), error(login, R.id.password));
        // Five characters fail the password length check while the seven below pass it, so the
        // server is reached only from that step on.
        type(login, R.id.password, "12345");
        tap(login, login.getString(R.string.login));
        assertEquals(login.getString(R.string.error_incorrect_password), error(login, R.id.password));

        // A well-formed but wrong password reaches the server. Its refusal shows as a toast and
        // leaves nobody logged in.
        type(login, R.id.password, "1234567");
        tap(login, login.getString(R.string.login));
        untilToast();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(User.getCurrentUser());

        // The fixed account logs in by its email as user demo with uid 1. The typed account is
        // stored under the "username" key.
        type(login, R.id.password, "123456");
        tap(login, login.getString(R.string.login));
        // The login screen finishes with RESULT_OK on success, so waiting for isFinishing waits
        // for the server's reply.
        Harness.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("demo", User.getCurrentUser().getUsername());
        assertEquals(1, UserToken.getCurrentUserToken().getUid());
        assertEquals("demo@example.com", AppConfig.getString("username", null));
    }

    @Test
    public void smsCodeLoginCountsDownRefusesAWrongCodeAndMakesANewAccount() {
        String mobile = freshMobile();
        LoginActivity login = start(LoginActivity.class, new Intent());
        // This link switches the login screen to its sign-up mode, which relabels the main button.
        tap(login, "没有账号？");
        assertEquals("注册新用户", ((Button) login.findViewById(R.id.login)).getText().toString());
        // Seven digits fail the phone check before any code is requested.
        type(login, R.id.mobile_or_email, "1380013");
        tap(login, login.getString(R.string.prompt_forget_password_get_verification_code));
        assertEquals(login.getString(R.string.error_incorrect_phone), error(login, R.id.mobile_or_email));

        type(login, R.id.mobile_or_email, mobile);
        Button getCode = login.findViewById(R.id.get_verify_code);
        // Requesting a code starts a countdown. The label ends with the seconds-left text, and the
        // button stays disabled until the countdown ends.
        getCode.performClick();
        Harness.until(() -> getCode.getText().toString().endsWith("秒后重新获取"));
        assertFalse(getCode.isEnabled());
        // Reads the code the server made for this number, since no SMS is received here.
        String code = Harness.server().getSmsCode(mobile);

        tap(login, "注册新用户");
        // Without a code the form stops at the code field. The wrong code below is chosen to
        // differ from the real one: a real 000000 is answered with 000001.
        assertEquals(login.getString(R.string.input_verify_code), error(login, R.id.verify_code));
        type(login, R.id.verify_code, code.equals("000000") ? "000001" : "000000");
        tap(login, "注册新用户");
        untilToast();
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());

        type(login, R.id.verify_code, code);
        // The right code signs up and logs in a new account whose mobile is this number.
        tap(login, "注册新用户");
        Harness.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(mobile, User.getCurrentUser().getMobile());

        // Advancing the looper clock by 61 seconds ends the countdown and enables the button
        // again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void weiboQqAndInstalledWeixinLogInThroughTheServer() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // With no app for this login installed, the third button only shows an alert dialog and
        // logs nobody in.
        tap(login, login.getString(R.string.weixin));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertNull(User.getCurrentUser());

        String[] buttons = {login.getString(R.string.weibo), login.getString(R.string.qq), login.getString(R.string.weixin)};
        String[] prefixes = {"wb_", "qq_", "wx_"};
        // Installing a package by this name makes the third login available. Each round then
        // starts a fresh screen with nobody logged in, and the user name the server makes for each
        // way begins with its own prefix.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(login.getPackageManager()).installPackage(weixin);
        for (int i = 0; i < buttons.length; i++) {
            User.setCurrentUser(null);
            login = start(LoginActivity.class, new Intent());
            tap(login, buttons[i]);
            Harness.until(login::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            assertTrue(User.getCurrentUser().getUsername().startsWith(prefixes[i]));
        }
    }

    @Test
    public void signUpChecksFieldsThenRegistersAnAccountThatLogsIn() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        tap(login, login.getString(R.string.sign_up));
        SignUpActivity signUp = start(nextStarted());
        String mobile = freshMobile();
        // Each row gives mobile, name, password, confirmation, the id name of the field that must
        // show the error, and that error. For example, the row with 1234 has every other field
        // valid, so only the phone format check can fail.
        String[][] steps = {
                {"", "", "", "", "mobile", login.getString(R.string.error_required_phone)},
                {mobile, "", "", "", "name", login.getString(R.string.error_required_name)},
                {"1234", "小红", "abc123", "abc123", "mobile", login.getString(R.string.error_incorrect_phone)},
                {mobile, "小红", "abc12", "abc12", "password", login.getString(R.string.error_incorrect_password)},
                {mobile, "小红", "abc123", "abc124", "password", login.getString(R.string.error_confirm_password_not_match)},
        };
        for (String[] step : steps) {
            type(signUp, R.id.mobile, step[0]);
            type(signUp, R.id.name, step[1]);
            type(signUp, R.id.password, step[2]);
            type(signUp, R.id.confirm_password, step[3]);
            tap(signUp, signUp.getString(R.string.sign_up));
            // Turns an id name such as mobile into its resource id in the app's package.
            int field = signUp.getResources().getIdentifier(step[4], "id", signUp.getPackageName());
            assertEquals(step[5], error(signUp, field));
        }
        // The last row left every field valid except the confirmation, so fixing it alone lets the
        // sign-up reach the server.
        type(signUp, R.id.confirm_password, "abc123");
        tap(signUp, signUp.getString(R.string.sign_up));
        // Waiting for the latest dialog to close waits for the server's reply to the sign-up.
        Harness.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Logging in with the new account proves the server stored it, and makes it current so its
        // nickname can be read.
        assertTrue(serverAccepts(mobile, "abc123"));
        assertEquals("小红", User.getCurrentUser().getNickname());

        // The fields still hold the same mobile, so a second sign-up is refused as a duplicate.
        tap(signUp, signUp.getString(R.string.sign_up));
        untilToast();
        assertEquals("该用户名已被注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordSetsANewPasswordThatLogsIn() {
        // A fresh account with a known first password lets the reset be checked by logging in with
        // both the old and the new password.
        String mobile = register("first1");
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.find_back_password).performClick();
        ForgetPasswordActivity forget = start(nextStarted());
        // An unregistered number gets a toast of the error code followed by the server's message.
        type(forget, R.id.mobile, "13000000001");
        tap(forget, forget.getString(R.string.prompt_forget_password_get_verification_code));
        untilToast();
        assertEquals(ApiError.TOKEN_UPDATE_USERNAME_FAIL.getCode() + "该手机号未注册", ShadowToast.getTextOfLatestToast());

        type(forget, R.id.mobile, mobile);
        Button getCode = forget.findViewById(R.id.get_verify_code);
        getCode.performClick();
        Harness.until(() -> !getCode.isEnabled() && getCode.getText().toString().endsWith("秒后重新获取"));
        String code = Harness.server().getSmsCode(mobile);
        // the server, not the app, checks the code, when the new password is sent
        type(forget, R.id.verify_code, "x" + code);
        // The app moves on to the new-password screen even with this bad code.
        tap(forget, forget.getString(R.string.next_step));
        ResetPasswordActivity wrong = start(nextStarted());
        type(wrong, R.id.password, "second2");
        type(wrong, R.id.confirm_password, "second2");
        ShadowToast.reset();
        tap(wrong, wrong.getString(R.string.next_step));
        untilToast();
        assertEquals(ApiError.TOKEN_UPDATE_AUTH_FAIL.getCode() + "验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        // The refused reset leaves the new password unusable.
        assertFalse(serverAccepts(mobile, "second2"));
        // The flow is started again, directly on a new forget-password screen, this time with the
        // real code.
        forget = start(ForgetPasswordActivity.class, new Intent());
        type(forget, R.id.mobile, mobile);
        type(forget, R.id.verify_code, code);
        tap(forget, forget.getString(R.string.next_step));
        ResetPasswordActivity reset = start(nextStarted());

        type(reset, R.id.password, "second2");
        type(reset, R.id.confirm_password, "second3");
        // Mismatched new passwords are caught by the app before any request, and the error shows
        // on the confirmation field.
        tap(reset, reset.getString(R.string.next_step));
        assertEquals(reset.getString(R.string.error_confirm_password_not_match),
                ((EditText) reset.findViewById(R.id.confirm_password)).getError().toString());
        type(reset, R.id.confirm_password, "second2");
        tap(reset, reset.getString(R.string.next_step));
        Harness.until(reset::isFinishing);
        assertEquals("重置成功!", ShadowToast.getTextOfLatestToast());
        // After the reset the old password is refused and only the new one logs in.
        assertFalse(serverAccepts(mobile, "first1"));
        assertTrue(serverAccepts(mobile, "second2"));
    }

    /**
     * Page 3 of the home pager is the Me tab, the same tab id that logging out returns to.
     */
    private static HomeActivity homeOnMeTab() {
        HomeActivity home = start(HomeActivity.class, new Intent());
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(3);
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /**
     * Finds the Me tab among the home screen's fragments, and fails the test if the fragment
     * manager holds none.
     */
    private static _MeFragment meTab(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof _MeFragment) return (_MeFragment) fragment;
        }
        throw new AssertionError("no Me tab");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabAsksForLoginThenOpensTheEntryAndShowsTheAccount() {
        HomeActivity home = homeOnMeTab();
        View me = meTab(home).getView();
        // While logged out, the Me tab hides the nickname but keeps its space.
        assertEquals(View.INVISIBLE, me.findViewById(R.id.nickname).getVisibility());
        me.findViewById(R.id.my_orders).performClick();
        // The first started activities may include the permission request, which has no component.
        // These are skipped until the login request, sent with request code 1001.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        while (asked.intent.getComponent() == null) asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1001, asked.requestCode);
        LoginActivity login = start(asked.intent);
        type(login, R.id.mobile_or_email, "13800138000");
        type(login, R.id.password, "123456");
        tap(login, login.getString(R.string.login));
        Harness.until(login::isFinishing);
        // Handing the login's result back to the home screen lets it go on to the orders screen
        // that the tap asked for.
        shadowOf(home).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(MyOrdersActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The same counts are fetched from the server directly, to compare with what the Me tab
        // shows once its own load is in.
        Result<CenterStates> states = UserLogic.updateUserCenterStates().toBlocking().single();
        Harness.until(() -> text(me, R.id.my_credits).startsWith("积分")
                && text(me, R.id.order_message).equals(String.valueOf(states.getBody().getOrder_to_pay())));
        assertEquals("果园小明", text(me, R.id.nickname));
        assertEquals(View.VISIBLE, me.findViewById(R.id.sex).getVisibility());
        assertEquals(String.valueOf(states.getBody().getBonus_to_use()), text(me, R.id.coupon_message));
        assertEquals(String.valueOf(states.getBody().getOrder_to_comment()), text(me, R.id.evaluate_message));
        assertTrue(text(me, R.id.my_credits).matches("积分\\d+"));
    }

    private ModifyProfileActivity openProfile(HomeActivity home) {
        meTab(home).getView().findViewById(R.id.avatar).performClick();
        return start(nextStarted());
    }

    @Test
    public void profileEditRefusesNoChangeAndAFutureBirthdayThenSavesAndTheMeTabShowsIt() throws Exception {
        loginAs(register("secret1"), "secret1");
        HomeActivity home = homeOnMeTab();
        // Saving before any change only shows a toast.
        ModifyProfileActivity profile = openProfile(home);
        ShadowToast.reset();
        shadowOf(profile).clickMenuItem(R.id.action_ok);
        assertEquals("你还没做任何修改哦！", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.birthday).performClick();
        shadowOf(getMainLooper()).idle();
        // The date picker is taken as the profile screen's first fragment.
        DatePickerDialog picker = (DatePickerDialog) profile.getSupportFragmentManager().getFragments().get(0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow's date is refused with a toast, and the label keeps its 0000-00-00 placeholder.
        picker.onDayOfMonthSelected(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        assertEquals("你当真这么小么？", ShadowToast.getTextOfLatestToast());
        assertEquals("0000-00-00", text(profile.getWindow().getDecorView(), R.id.birthday_tv));
        profile.findViewById(R.id.birthday).performClick();
        shadowOf(getMainLooper()).idle();
        // Calendar months count from zero, so MARCH is 2 and the label shows 03.
        picker.onDayOfMonthSelected(1990, Calendar.MARCH, 4);
        assertEquals("1990-03-04", text(profile.getWindow().getDecorView(), R.id.birthday_tv));
        profile.findViewById(R.id.sex).performClick();
        type(profile, R.id.nickname, "阿果");

        // Saving sends the nickname, birthday and sex changes. The screen finishes on success, and
        // the Me tab already shows the new nickname.
        shadowOf(profile).clickMenuItem(R.id.action_ok);
        Harness.until(profile::isFinishing);
        assertEquals("修改资料成功", ShadowToast.getTextOfLatestToast());
        User saved = User.getCurrentUser();
        assertEquals("阿果", saved.getNickname());
        assertEquals("1990-03-04", saved.getBirthday());
        assertEquals(1, saved.getGender());
        assertEquals("阿果", text(meTab(home).getView(), R.id.nickname));

        // a new avatar alone is a change, and the Me tab then shows it
        ModifyProfileActivity again = openProfile(home);
        // Item 0 of the avatar dialog starts the camera. The test writes a 40 by 30 PNG to the
        // path the camera intent gave as its output.
        tap(again, again.getString(R.string.profile_avatar));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(again).getNextStartedActivity();
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with no data makes the screen use the file it named for the camera.
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(again).clickMenuItem(R.id.action_ok);
        Harness.until(again::isFinishing);
        assertFalse(User.getCurrentUser().getAvatar().isEmpty());
        ImageView avatar = meTab(home).getView().findViewById(R.id.avatar);
        // getCreatedFromResId is -1 once the Me tab's avatar shows an image that was not loaded
        // from a resource.
        Harness.until(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
    }

    /** An album whose provider gives a name but no file path. */
    public static class NoPathAlbum extends ContentProvider {
        /**
         * Kept static so the test can check, after the pick, that the screen closed the cursor it
         * was given.
         */
        static MatrixCursor cursor;
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only a display-name column is given, so the row offers a name and no file path.
            cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"photo.jpg"});
            return cursor;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void avatarFromAnAlbumWithNoFilePathLeavesTheProfileAsItWas() {
        loginAs("demo", "123456");
        ModifyProfileActivity profile = start(ModifyProfileActivity.class, new Intent());
        // Registered under the authority of the Uri handed back below, so resolving that Uri
        // queries this provider.
        Robolectric.setupContentProvider(NoPathAlbum.class, "album.example");
        tap(profile, profile.getString(R.string.profile_avatar));
        // Item 1 of the avatar dialog picks from an album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(profile).getNextStartedActivity();
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album.example/1")));
        assertTrue(NoPathAlbum.cursor.isClosed());
        // With no path the screen keeps no picked file, so there is nothing to save.
        assertNull(ReflectionHelpers.getField(profile, "pickedFile"));
    }

    @Test
    public void bindMobileChecksTheNumberSendsACodeAndBindsIt() {
        String mobile = register("secret1");
        loginAs(mobile, "secret1");
        ModifyProfileActivity profile = openProfile(homeOnMeTab());
        tap(profile, profile.getString(R.string.profile_mobile));
        BindingMobileActivity binding = start(nextStarted());
        String bind = binding.getString(R.string.binding_mobile), getCode = binding.getString(R.string.prompt_forget_password_get_verification_code);
        tap(binding, bind);
        // An empty number is refused on the field. The user's own number is refused as already
        // bound once a code is asked for.
        assertEquals(binding.getString(R.string.error_required_phone), error(binding, R.id.binding_mobile));
        type(binding, R.id.binding_mobile, mobile);
        tap(binding, getCode);
        assertEquals(binding.getString(R.string.error_binding_phone), error(binding, R.id.binding_mobile));

        String other = freshMobile();
        type(binding, R.id.binding_mobile, other);
        // A free number gets a code and a success toast.
        tap(binding, getCode);
        untilToast();
        assertEquals(binding.getString(R.string.get_verify_code_success), ShadowToast.getTextOfLatestToast());
        tap(binding, bind);
        // Binding without a code stops at the code field.
        assertEquals(binding.getString(R.string.input_verify_code), error(binding, R.id.verify_code));
        type(binding, R.id.verify_code, Harness.server().getSmsCode(other));
        tap(binding, bind);
        Harness.until(binding::isFinishing);
        assertEquals("绑定手机成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(other, User.getCurrentUser().getMobile());
        // The profile screen underneath shows the new number too.
        assertEquals(other, text(profile.getWindow().getDecorView(), R.id.binding_mobile));

        // This number belongs to the fixed account the Me tab test logs in with. Binding it fails
        // even with a code, and the screen still finishes, with a failure toast.
        binding = start(BindingMobileActivity.class, new Intent());
        type(binding, R.id.binding_mobile, "13800138000");
        type(binding, R.id.verify_code, "123456");
        tap(binding, bind);
        Harness.until(binding::isFinishing);
        assertEquals("绑定手机失败!", ShadowToast.getTextOfLatestToast());
        assertEquals(other, User.getCurrentUser().getMobile());

        // a free number with a code that was never sent to it stays unbound
        ShadowToast.reset();
        binding = start(BindingMobileActivity.class, new Intent());
        type(binding, R.id.binding_mobile, freshMobile());
        type(binding, R.id.verify_code, "123456");
        tap(binding, bind);
        Harness.until(binding::isFinishing);
        assertEquals("绑定手机失败!", ShadowToast.getTextOfLatestToast());
        assertEquals(other, User.getCurrentUser().getMobile());
    }

    @Test
    public void changePasswordChecksFieldsRefusesAWrongOldOneAndChangesIt() {
        String mobile = register("oldpw1");
        loginAs(mobile, "oldpw1");
        ModifyProfileActivity profile = openProfile(homeOnMeTab());
        tap(profile, profile.getString(R.string.change_password));
        ChangePasswordActivity change = start(nextStarted());
        String save = change.getString(R.string.save);
        tap(change, save);
        assertEquals(change.getString(R.string.error_required_old_password), error(change, R.id.old_password));
        type(change, R.id.old_password, "wrong1");
        type(change, R.id.new_password, "new1");
        tap(change, save);
        assertEquals(change.getString(R.string.error_incorrect_new_password), error(change, R.id.new_password));
        type(change, R.id.new_password, "newpw2");
        type(change, R.id.confirm_password, "newpw3");
        tap(change, save);
        assertEquals(change.getString(R.string.error_confirm_password_not_match), error(change, R.id.new_password));
        type(change, R.id.confirm_password, "newpw2");
        tap(change, save);
        untilToast();
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        type(change, R.id.old_password, "oldpw1");
        tap(change, save);
        Harness.until(change::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertFalse(serverAccepts(mobile, "oldpw1"));
        assertTrue(serverAccepts(mobile, "newpw2"));
    }

    @Test
    public void logoutGoesBackToTheMeTabLoggedOutAndTheServerDropsTheToken() {
        loginAs(register("secret1"), "secret1");
        // The token is kept so that, after logout, the test can show the server no longer accepts
        // it.
        UserToken token = UserToken.getCurrentUserToken();
        HomeActivity home = homeOnMeTab();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = start(nextStarted());
        settings.findViewById(R.id.logout).performClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent back = nextStarted();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(3, back.getIntExtra("tab_id", 0));
        assertNull(User.getCurrentUser());
        assertEquals(View.INVISIBLE, meTab(home).getView().findViewById(R.id.nickname).getVisibility());
        // With nobody logged in, settings hides the logout button.
        assertEquals(View.GONE, start(SettingsActivity.class, new Intent()).findViewById(R.id.logout).getVisibility());

        // Signs a request with the old token as the app does and asks for the user's data. A reply
        // that is not a success means the server dropped the token.
        TokenEncrypt sign = new TokenEncrypt(token);
        final Result<?>[] reply = {null};
        ApiClient.getApi().usersGetUserBase(token.getUid(), sign.getApp_id(), sign.getDevice_id(), sign.getToken(), sign.getTs(),
                sign.getV(), sign.getSign(), new Callback<Result<User>>() {
                    public void success(Result<User> result, Response response) { reply[0] = result; }
                    public void failure(RetrofitError error) { throw new AssertionError(error); }
                });
        Harness.until(() -> reply[0] != null);
        assertFalse(reply[0].isSuccess());
    }
}
