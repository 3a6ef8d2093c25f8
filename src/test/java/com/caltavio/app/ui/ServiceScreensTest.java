package com.caltavio.app.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.caltavio.app.AppConfig;
import com.caltavio.app.Harness;
import com.caltavio.app.R;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.Config;
import com.caltavio.app.model.User;
import com.caltavio.app.model.UserToken;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.caltavio.app.Harness.withText;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share, settings, feedback, push messages, the in-app browser with its page bridge, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {
    /**
     * The same Application every helper uses to read started activities and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Harness.server();
    }

    /** The next screen started; the permission request at start is not a screen. */
    private Intent nextStarted() {
        Intent started;
        // Skips started intents without a component, such as the permission request; returns null
        // once none are left.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    private static String classOf(Intent intent) {
        // Assumes an explicit intent; an intent without a component throws here.
        return intent.getComponent().getClassName();
    }

    private static void login(String username, String password) {
        UserLogic.login(username, password, null);
        Harness.until(() -> User.getCurrentUser() != null);
    }

    /** Registers a user of its own through the SMS-code login. */
    private static void loginNewUser() {
        // Appends 10000000 plus the microsecond clock mod 90000000, i.e. 10000000 to 99999999, to
        // 139: remainder 5 gives 13910000005, so different runs usually get different users.
        String mobile = "139" + (10000000 + (System.nanoTime() / 1000) % 90000000);
        // The callbacks do nothing; completion is detected by polling the server for the code it
        // recorded for this number.
        UserLogic.getVerifyCode(mobile, new UserLogic.GetVerifyCallback() {
            public void onGetVerifySuccess(com.caltavio.app.model.Result<String> verifyCode) {
            }

            public void onGetVerifyFailure(int errorCode, String errorDesc) {
            }

            public void onGetVerifyError(Exception ex) {
            }
        });
        Harness.until(() -> Harness.server().getSmsCode(mobile) != null);
        // Logs in with the code the server recorded for this number, then waits for the current
        // user.
        UserLogic.loginByVerifyCode(mobile, Harness.server().getSmsCode(mobile), null);
        Harness.until(() -> User.getCurrentUser() != null);
    }

    /** The home screen as the app starts it; it fetches the server's app config. */
    private HomeActivity launchHome(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Returns only once the config has arrived, so tests may read Config.getCurrentConfig().
        Harness.until(() -> Config.getCurrentConfig() != null);
        return home;
    }

    private static void tap(android.app.Activity activity, int textRes) {
        // Finds any view in the window showing the string's text and clicks it.
        withText(activity.getWindow().getDecorView(), activity.getString(textRes)).performClick();
    }

    private static SweetAlertDialog confirmLatestDialog() {
        // Casts the latest dialog, so a dialog of another type throws; the dialog is returned for
        // further checks.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        return dialog;
    }

    private static String latestShare() {
        // Null when nothing has been logged under ShareAction yet, otherwise the newest message.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareAction");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /**
     * Accepts any of the given texts, so a test can allow more than one server answer.
     */
    private static void untilToast(String... texts) {
        Harness.until(() -> {
            for (String text : texts) if (text.equals(ShadowToast.getTextOfLatestToast())) return true;
            return false;
        });
    }

    /** The links a server page holds, as the browser would be handed them. */
    private static List<String> pageLinks(String path) throws Exception {
        // The \A delimiter reads the whole page as one token; href values are then taken in order
        // and &amp; is turned back into &.
        String html = new Scanner(new URL(AppConfig.getBasePageUrl() + path).openStream(), "UTF-8").useDelimiter("\\A").next();
        java.util.ArrayList<String> links = new java.util.ArrayList<>();
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (m.find()) links.add(m.group(1).replace("&amp;", "&"));
        return links;
    }

    private static Intent shareIntent(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), ShareToMyFriendActivity.class).putExtra("extra_share_type", type);
    }

    // ---- share ----

    @Test
    public void productShareFillsTheTemplateOnEachPlatform() {
        // Waits until ShareContentLogic's mobile content call reports success before the share
        // screen is built.
        Harness.until(() -> com.caltavio.app.logic.ShareContentLogic.mobileContentGetMobileContent().isSuccess());
        String product = "{\"pid\":3,\"display_name\":\"红富士苹果\",\"stock_price\":12.9,\"thumburl\":\"/p/3.png\"}";
        ShareToMyFriendActivity share = Robolectric.buildActivity(ShareToMyFriendActivity.class,
                shareIntent(ShareToMyFriendActivity.SHARE_TYPE_PRODUCT).putExtra("extra_product", product)).setup().get();
        // The Umeng event count before tapping; four platform buttons must add at least four
        // events.
        int social = MobclickAgent.getEvents().size();
        int[] buttons = {R.string.share_wechat, R.string.share_wechat_circle, R.string.qq, R.string.weibo};
        String[] platforms = {"WEIXIN", "WEIXIN_CIRCLE", "QQ", "SINA"};
        // Each button's log line must name its platform and carry the filled template, whose
        // expected text shows the price 12.9 as 12 and links to the page for pid 3.
        for (int i = 0; i < buttons.length; i++) {
            tap(share, buttons[i]);
            String sent = latestShare();
            assertTrue(sent, sent.contains("-> " + platforms[i] + ":"));
            assertTrue(sent, sent.contains("我在果园发现了红富士苹果，只要12元，快来看看吧！"));
            assertTrue(sent, sent.contains(AppConfig.getBasePageUrl() + "/Pages/Product.html?product=3"));
        }
        assertTrue(MobclickAgent.getEvents().size() >= social + 4);
    }

    @Test
    public void orderShareGrantsACouponOnceThenTells70006And99() throws Exception {
        // Order sharing needs a signed-in user.
        login("demo", "123456");
        Intent order = shareIntent(ShareToMyFriendActivity.SHARE_TYPE_WEB).putExtra("extra_share_osn", "20240318000002")
                .putExtra("extra_share_url", "http://m.fruitshop.example/RedPacket/userReg/osn/20240318000002")
                .putExtra("extra_share_content", "吃了好果子，别忘好朋友。");
        ShareToMyFriendActivity share = Robolectric.buildActivity(ShareToMyFriendActivity.class, order).setup().get();
        tap(share, R.string.share_wechat_circle);
        Harness.until(() -> ShadowToast.getTextOfLatestToast() != null);
        String first = ShadowToast.getTextOfLatestToast();
        // The first share of this order may grant a coupon or report it already taken; either
        // answer is accepted.
        assertTrue(first, first.matches("您的\\d+元优惠券已经发放,在个人中心可查收哦.") || first.equals("该订单优惠券已经领取过啦."));

        // Resetting toasts makes the wait below see only the second share's answer.
        ShadowToast.reset();
        tap(share, R.string.share_wechat);
        untilToast("该订单优惠券已经领取过啦.");

        JsonObject reward = null;
        // Finds the reward row of type 58 and empties its pool; the finally block restores the
        // saved value even when the wait fails.
        for (JsonObject row : Harness.serverRows("shareRewards")) if (row.get("type").getAsInt() == 58) reward = row;
        int pool = reward.get("pool").getAsInt();
        reward.addProperty("pool", 0);
        try {
            ShadowToast.reset();
            // putExtra changes the same intent, switching it to another order number.
            share = Robolectric.buildActivity(ShareToMyFriendActivity.class, order.putExtra("extra_share_osn", "20240301000001")).setup().get();
            tap(share, R.string.qq);
            // An empty pool or an order already rewarded are both accepted.
            untilToast("动作太慢啦,优惠券已发完了.", "该订单优惠券已经领取过啦.");
        } finally {
            reward.addProperty("pool", pool);
        }
    }

    @Test
    public void campaignShareLinkOpensShareAndTellsTheShareStatus() throws Exception {
        loginNewUser();
        launchHome(new Intent());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("extra_url", "/Pages/campaign/1")).setup().get();
        WebView web = browser.getWebView();
        String link = "app://share?url=" + AppConfig.getBasePageUrl() + "/Pages/campaign/1&image=x.png&text=share&activityType=1&tid=4&effective=1";
        // true means the client handled the link itself, starting the share screen with share type
        // 3.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent opened = nextStarted();
        assertEquals(ShareToMyFriendActivity.class.getName(), classOf(opened));
        assertEquals(3, opened.getIntExtra("extra_share_type", 0));

        ShareToMyFriendActivity share = Robolectric.buildActivity(ShareToMyFriendActivity.class, opened).setup().get();
        tap(share, R.string.weibo);
        Harness.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only the start of the toast is checked, since its text may go on after the success
        // words.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("分享成功"));
    }

    // ---- settings ----

    @Test
    public void settingsEntriesOpenServiceDialerPagesRatingAndAppShare() {
        // Starting home first loads the config whose URLs the entries below open.
        launchHome(new Intent());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The WeChat entry asks for confirmation, then copies the service id to the clipboard.
        settings.findViewById(R.id.weixin).performClick();
        confirmLatestDialog();
        assertEquals("demo_service", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        settings.findViewById(R.id.phone).performClick();
        confirmLatestDialog();
        // Reads the raw queue because the dial intent has no component, and nextStarted() would
        // skip it.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        settings.findViewById(R.id.delivery_explain).performClick();
        assertEquals(Config.getCurrentConfig().getShipping_policy_url(), nextStarted().getStringExtra("extra_url"));
        settings.findViewById(R.id.about_us).performClick();
        assertEquals(Config.getCurrentConfig().getAbout_us_url(), nextStarted().getStringExtra("extra_url"));

        // From here startActivity fails for intents no activity resolves, so rating and dialing
        // show their unsupported toasts.
        shadowOf(app).checkActivities(true);
        settings.findViewById(R.id.evaluate_application).performClick();
        assertEquals("你的设备暂不支持评价App!", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.phone).performClick();
        confirmLatestDialog();
        assertEquals("你的设备暂不支持拨打电话!", ShadowToast.getTextOfLatestToast());

        // Sharing the app opens the share screen with SHARE_TYPE_APP, and a WeChat share logs the
        // app share text.
        settings.findViewById(R.id.share_application).performClick();
        Intent shareApp = nextStarted();
        assertEquals(ShareToMyFriendActivity.SHARE_TYPE_APP, shareApp.getIntExtra("extra_share_type", 0));
        tap(Robolectric.buildActivity(ShareToMyFriendActivity.class, shareApp).setup().get(), R.string.share_wechat);
        assertTrue(latestShare().contains(settings.getString(R.string.share_app_content)));
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        // A 3 KB file in the cache dir makes the shown size a positive KB value.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "page.bin"))) {
            out.write(new byte[3 * 1024]);
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView size = settings.findViewById(R.id.cache_size);
        assertTrue(size.getText().toString(), size.getText().toString().matches("[1-9][0-9.]*KB"));
        settings.findViewById(R.id.clean_cache).performClick();
        // Confirming the clear deletes every file, and the size shows 0.0B.
        confirmLatestDialog();
        assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0B", size.getText().toString());
        assertEquals(0, app.getCacheDir().list().length);
    }

    @Test
    public void versionIsCheckedAgainstTheServersConfigAtStartAndInSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With the package's real version the settings check reports that it is up to date.
        settings.findViewById(R.id.version_update).performClick();
        untilToast("已经是最新版本");

        // Lowering versionName to 0.9 makes home's start-up check against the server config find a
        // newer version; dialogs are reset first so an earlier dialog cannot satisfy the wait.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        ShadowDialog.reset();
        launchHome(new Intent());
        Harness.until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && "发现新版本".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString()));
    }

    // ---- feedback ----

    @Test
    public void feedbackNeedsLoginRefusesEmptyTextAndThanks() throws Exception {
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity feedback = controller.get();
        // RoboMenuItem stands in for the toolbar's action_ok item.
        feedback.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));
        // Signed out, submitting opens login and shows a toast.
        assertEquals(LoginActivity.class.getName(), classOf(nextStarted()));
        assertEquals("要先登录才能反馈哦", ShadowToast.getTextOfLatestToast());

        loginNewUser();
        feedback.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));
        EditText content = feedback.findViewById(R.id.content);
        // An empty text sets the feedback_content error on the field and sends nothing.
        assertEquals(feedback.getString(R.string.feedback_content), String.valueOf(content.getError()));

        // The nanoTime suffix makes the text unique, so the stored server row can be matched to
        // this submit and user.
        String text = "希望多上些热带水果 " + System.nanoTime();
        content.setText(text);
        feedback.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));
        untilToast("反馈提交成功,非常感谢您的意见");
        assertTrue(feedback.isFinishing());
        boolean stored = false;
        for (JsonObject row : Harness.serverRows("feedbacks")) {
            stored |= text.equals(row.get("content").getAsString()) && row.get("uid").getAsInt() == User.getCurrentUser().getUid();
        }
        assertTrue(stored);
    }

    // ---- push messages ----

    private Intent push(String target) {
        return new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "新品上架")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"jump_type\":\"pid\",\"target\":\"" + target + "\"}");
    }

    /** From Android 5.0 the app's own task is listed whether it is on top or not; its process's importance tells. */
    private void appInTheForeground(boolean foreground) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // One task with home on top is listed in both cases; only the process importance differs.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, HomeActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void pushInTheForegroundJumpsThroughHome() {
        // Drains intents started while home launched, so the next one comes from the push.
        launchHome(new Intent());
        while (nextStarted() != null) ;
        appInTheForeground(true);

        app.sendBroadcast(push("6"));
        // Lets the receiver run on the main looper before the started activity is read.
        shadowOf(getMainLooper()).idle();
        Intent opened = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), classOf(opened));
        assertEquals(6, opened.getIntExtra("extra_product_id", 0));
    }

    @Test
    public void pushInTheBackgroundNotifiesAndTheNotificationOpensTheTarget() {
        appInTheForeground(false);
        app.sendBroadcast(push("4"));
        app.sendBroadcast(push("5"));
        // The third message has no extra, so it has no target.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "没有跳转"));
        shadowOf(getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Three messages give only two notifications; the one without a target shows none.
        assertEquals(2, shown.size());
        Set<Integer> targets = new HashSet<>();
        for (Notification notification : shown) {
            // The notification's PendingIntent keeps a stack of intents, and the last one must
            // open home.
            Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
            Intent target = stack[stack.length - 1];
            assertEquals(HomeActivity.class.getName(), classOf(target));

            // Launching home with that intent must start the product detail for the pushed pid;
            // the set checks both 4 and 5 appear.
            launchHome(target);
            Intent opened = nextStarted();
            assertEquals(ProductDetailActivity.class.getName(), classOf(opened));
            targets.add(opened.getIntExtra("extra_product_id", 0));
        }
        assertEquals(new HashSet<>(Arrays.asList(4, 5)), targets);
    }

    // ---- the in-app browser ----

    @Test
    public void browserPrefixesRelativeUrlsAndFollowsTheProductPagesLinks() throws Exception {
        launchHome(new Intent());
        // Signing in before the browser opens lets the cart and order links act; the drain drops
        // earlier intents.
        login("demo", "123456");
        while (nextStarted() != null) ;
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("extra_url", "Pages/Product.html?product=2")).setup().get();
        WebView web = browser.getWebView();
        // A relative URL without a leading slash is loaded under the base page URL with a slash
        // between.
        assertEquals(AppConfig.getBasePageUrl() + "/Pages/Product.html?product=2", shadowOf(web).getLastLoadedUrl());

        // The product page holds three links, taken in page order: detail, add to cart, and buy
        // now.
        List<String> links = pageLinks("/Pages/Product.html?product=2");
        assertEquals(3, links.size());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.get(0)));
        Intent opened = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), classOf(opened));
        assertEquals(2, opened.getIntExtra("extra_product_id", 0));

        // The add-to-cart link is handled in place and ends in a toast instead of a new screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.get(1)));
        untilToast("已加入购物车!");

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.get(2)));
        // The buy link answers asynchronously, so the test waits for a started activity without
        // taking it from the queue.
        Harness.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        opened = nextStarted();
        assertEquals(ConfirmOrderActivity.class.getName(), classOf(opened));
        assertTrue(opened.getStringExtra("confirm_order").contains("\"pid\":2"));

        // A plain page on the base site is not intercepted; the WebView loads it itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.getBasePageUrl() + "/Pages/about.html"));

        // an https page loads as given, and its app: links are no actions
        BrowserActivity outside = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("extra_url", "https://example.com/p")).setup().get();
        assertEquals("https://example.com/p", shadowOf(outside.getWebView()).getLastLoadedUrl());
        assertFalse(shadowOf(outside.getWebView()).getWebViewClient().shouldOverrideUrlLoading(outside.getWebView(), links.get(1)));
    }

    @Test
    public void tokenUrlLinkLogsInFirstThenOpensThePageWithTheToken() {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("extra_url", "/Pages/about.html")).setup();
        BrowserActivity browser = controller.get();
        WebView web = browser.getWebView();
        String member = AppConfig.getBasePageUrl() + "/Pages/member.html";
        // The token link is intercepted; signed out, it starts login first.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://jumptokenurl?url=" + member));
        Intent loginIntent = nextStarted();
        assertEquals(LoginActivity.class.getName(), classOf(loginIntent));

        login("demo", "123456");
        // Delivering a successful login result to the browser makes it start a new browser on the
        // member page with uid, device_id, token, src and version query parameters.
        shadowOf(browser).receiveResult(loginIntent, android.app.Activity.RESULT_OK, new Intent());
        Intent opened = nextStarted();
        assertEquals(BrowserActivity.class.getName(), classOf(opened));
        UserToken token = UserToken.getCurrentUserToken();
        assertTrue(opened.getStringExtra("extra_url").startsWith(member + "?uid=" + token.getUid() + "&device_id="));
        assertTrue(opened.getStringExtra("extra_url").contains("&token=" + token.getToken() + "&src=android&version="));
    }

    @Test
    public void momentsShareLinkGrantsTheCouponOrTells70018And70117() throws Exception {
        loginNewUser();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("extra_url", "/Pages/about.html")).setup().get();
        WebView web = browser.getWebView();
        // The page URL is percent-encoded; type and amount are appended below for each case.
        String share = "app://ShareToWeiXinTimeLine?url=http%3A%2F%2Flocalhost%2Fx&image=i.png&text=t";
        int before = ShadowLog.getLogsForTag("ShareAction").size();
        // Type 2 with amount 10 grants the coupon, amount 7 is refused as not applicable, and type
        // 3 with amount 5 finds the pool empty.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, share + "&type=2&amount=10"));
        assertTrue(latestShare().contains("-> WEIXIN_CIRCLE:"));
        untilToast("您的10元优惠券已经发放,在个人中心可查收哦.");

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, share + "&type=2&amount=7"));
        untilToast("优惠券不适用.");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, share + "&type=3&amount=5"));
        untilToast("动作太慢啦,优惠券已发完了.");

        // Without a url the link is not handled, a failure toast shows and nothing is logged, so
        // only three of the four calls added ShareAction lines.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://ShareToWeiXinTimeLine?text=t"));
        assertEquals("分享失败!", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 3, ShadowLog.getLogsForTag("ShareAction").size());
    }

    @Test
    public void pageErrorShowsAViewThatReloadsOnTap() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("extra_url", "/Pages/about.html")).setup().get();
        WebView web = browser.getWebView();
        // The error is reported for the URL the WebView last loaded.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", shadowOf(web).getLastLoadedUrl());
        View error = browser.findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // A touch down on the error view, followed by 250 ms of looper time, hides the error,
        // shows the WebView again and reloads it exactly once.
        error.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
