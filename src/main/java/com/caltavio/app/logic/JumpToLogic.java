/*
 * Turns a jump description into navigation to an in-app screen or the browser. The description is
 * a type string, a target and a title, taken from an Ads banner or a JPushMessage push, or passed
 * in directly. The three-argument dispatcher picks a private helper by type, and the helpers that
 * navigate finish in ActivityUtils.startActivity with a HashMap of extras and the destination
 * Activity class. The points path is the only asynchronous one: it shows a progress dialog, chains
 * a credit-score request into a URL request, then reuses the plain browser path.
 */
package com.caltavio.app.logic;

import android.app.Activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.caltavio.app.AppConfig;
import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.Ads;
import com.caltavio.app.model.JPushMessage;
import com.caltavio.app.model.JifenUrl;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.User;
import com.caltavio.app.model.UserToken;
import com.caltavio.app.ui.BrowserActivity;
import com.caltavio.app.ui.ProductDetailActivity;
import com.caltavio.app.ui.ProductListActivity;
import com.caltavio.app.ui.SearchActivity;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.Constants;
import com.caltavio.app.util.SuperToastUtils;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JumpToLogic {
    /**
     * Banner taps never ask for the share option; isShowShare is fixed to false.
     */
    public static void jump(Activity activity, Ads ads) {
        jump(activity, ads.getJump_type(), ads.getTarget(), ads.getTitle(), false);
    }

    /**
     * A push message maps the same way, and share is likewise off.
     */
    public static void jump(Activity activity, JPushMessage message) {
        jump(activity, message.getJump_type(), message.getTarget(), message.getTitle(), false);
    }

    /**
     * jumpType must be non-null, because switching on a null String throws NullPointerException.
     * An unrecognised type falls to default, and nothing opens. isShowShare matters only in the
     * token-URL case.
     */
    public static void jump(Activity activity, String jumpType, String target, String title, boolean isShowShare) {
        switch (jumpType) {
            case Ads.JUMP_TYPE_PAGE:
                jumpToPage(activity, target);
                break;
            case Ads.JUMP_TYPE_URL:
                jumpToUrl(activity, target);
                break;
            case Ads.JUMP_TYPE_PID:
                // The target must parse as a decimal integer, so "123" opens product 123. A value
                // like "abc" is caught, its stack trace is printed, and no screen opens.
                try {
                    int pid = Integer.valueOf(target);
                    jumpToProduct(activity, pid);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case Ads.JUMP_TYPE_TAG:
                // The same parsing rule applies to the tag id, and the title becomes the list's
                // tag name.
                try {
                    int tagId = Integer.valueOf(target);
                    jumpToTagProductList(activity, tagId, title);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case Ads.JUMP_TYPE_TOKENURL:
                jumpToTokenUrl(activity, target, isShowShare);
                break;
            case Ads.JUMP_TYPE_JIFEN:
                jumpToJifen(activity);
                break;
            case Ads.JUMP_TYPE_SEARCH:
                jumpToSearch(activity, target);
                break;
            default:
                break;
        }
    }

    private static void jumpToJifen(final Activity activity) {
        // Without a logged-in user, this shows an error toast ("please log in first") and returns
        // before any dialog or request is made.
        if (!UserLogic.checkIsLogged(activity, true)) {
            SuperToastUtils.showError("请先登录");
            return;
        }

        // The dialog is dismissed in each of the five outcomes below: URL success, URL server
        // error, URL transport failure, score failure and score error. Any new branch must dismiss
        // it too.
        final SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("正在加载");
        dialog.show();

        // The user is read once, before the asynchronous chain, so the inner request uses the uid
        // current at call time.
        final User user = User.getCurrentUser();

        CreditLogic.getMyCreditScore(new CreditLogic.MyCreditScoreCallback() {
            @Override
            public void onGetMyCreditScoreSuccess(Result<Integer> scoreResult) {
                // The score returned by the first request is sent with the uid to obtain a URL,
                // which then opens like any plain URL.
                ApiClient.getApi().jifenMakeUrl(scoreResult.getBody(), user.getUid(), new Callback<Result<JifenUrl>>() {
                    @Override
                    public void success(Result<JifenUrl> urlResult, Response response) {
                        if (urlResult.isSuccess()) {
                            String url = urlResult.getBody().getUrl();
                            JumpToLogic.jumpToUrl(activity, url);
                        } else {
                            SuperToastUtils.showError(urlResult.getMsg());
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        SuperToastUtils.showFailure(error.toString());
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onGetMyCreditScoreFailure(int errorCode, String errorMessage) {
                SuperToastUtils.showFailure(errorMessage);
                dialog.dismiss();
            }

            @Override
            public void onGetMyCreditScoreError(Exception e) {
                SuperToastUtils.showFailure(e.toString());
                dialog.dismiss();
            }
        });

    }

    /**
     * Only the sign-in and lottery targets are handled, and both open the browser at a fixed
     * address. Any other page name does nothing, and a null pageName throws NullPointerException.
     */
    private static void jumpToPage(Activity activity, String pageName) {
        if (pageName.equals(Ads.TARGET_SIGN_IN)) {
            jumpToUrl(activity, "http://m.fruitshop.example/");
        } else if (pageName.equals(Ads.TARGET_LOTTERY)) {
            jumpToUrl(activity, "http://m.fruitshop.example/");
        }
    }

    /**
     * The url is passed to BrowserActivity unchanged under EXTRA_URL, with no share flag.
     */
    private static void jumpToUrl(final Activity activity, final String url) {
        ActivityUtils.startActivity(activity, BrowserActivity.class, new HashMap<String, Object>(){{
            put(Constants.EXTRA_URL, url);
        }});
    }

    private static void jumpToTokenUrl(Activity activity, final String url, final boolean isShowShare) {
        // The method stops silently if checkIsLogged reports no login or no token is stored, so no
        // browser opens.
        if (!UserLogic.checkIsLogged(activity, true, 1000)) {
            return;
        }

        UserToken currentToken = UserToken.getCurrentUserToken();
        if (currentToken == null) {
            return;
        }

        // The separator depends on whether the url already has a query. For example, "x" becomes
        // "x?uid=7&device_id=D&token=T&src=android", while "x?a=1" continues with "&uid=7".
        final String tokenUrl =
                (url.contains("?") ? "&" : "?") + "uid=" + currentToken.getUid()
                + "&device_id=" + AppConfig.getDeviceId()
                + "&token=" + currentToken.getToken()
                + "&src=android";
        // This is always joined with '&', because tokenUrl has already opened the query string.
        final String version = "&version=" + AppConfig.getAppVersionName(activity.getApplication());
        ActivityUtils.startActivity(activity, BrowserActivity.class, new HashMap<String, Object>(){{
            put(Constants.EXTRA_URL, url + tokenUrl + version);
            put(Constants.EXTRA_IS_SHOW_SHARE, isShowShare);
        }});
    }

    private static void jumpToProduct(Activity activity, final int pid) {
        ActivityUtils.startActivity(activity, ProductDetailActivity.class, new HashMap<String, Object>(){{
            put(Constants.EXTRA_PRODUCT_ID, pid);
        }});
    }

    /**
     * Both the numeric tag id and the display name go to ProductListActivity; tagName is whatever
     * title the caller supplied.
     */
    private static void jumpToTagProductList(Activity activity, final int tagId, final String tagName) {
        ActivityUtils.startActivity(activity, ProductListActivity.class, new HashMap<String, Object>(){{
            put(Constants.EXTRA_TAG_ID, tagId);
            put(Constants.EXTRA_TAG_NAME, tagName);
        }});
    }

    /**
     * SearchActivity must read this value under the literal key "keyword", not a Constants entry.
     */
    private static void jumpToSearch(Activity activity, final String keyword) {
        ActivityUtils.startActivity(activity, SearchActivity.class, new HashMap<String, Object>(){{
            put("keyword", keyword);
        }});
    }
}
