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
import com.caltavio.app.util.SuperToastUtils;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JumpToLogic {
    public static void jump(Activity activity, Ads ads) {
        jump(activity, ads.getJump_type(), ads.getTarget(), ads.getTitle(), false);
    }

    public static void jump(Activity activity, JPushMessage message) {
        jump(activity, message.getJump_type(), message.getTarget(), message.getTitle(), false);
    }

    public static void jump(Activity activity, String jumpType, String target, String title, boolean isShowShare) {
        switch (jumpType) {
            case "page":
                jumpToPage(activity, target);
                break;
            case "url":
                jumpToUrl(activity, target);
                break;
            case "pid":
                try {
                    int pid = Integer.valueOf(target);
                    jumpToProduct(activity, pid);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "tag":
                try {
                    int tagid = Integer.valueOf(target);
                    String tagname = title;
                    jumpToTagProductList(activity, tagid, tagname);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "tokenurl":
                jumpToTokenUrl(activity, target, isShowShare);
                break;
            case "jifen":
                jumpToJifen(activity);
                break;
            case "search":
                jumpToSearch(activity, target);
                break;
            default:
                break;
        }
    }

    private static void jumpToJifen(final Activity activity) {
        if (!UserLogic.checkIsLogged(activity, true)) {
            SuperToastUtils.showError("请先登录");
            return;
        }

        final SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("正在加载");
        dialog.show();

        final User user = User.getCurrentUser();

        CreditLogic.getMyCreditScore(new CreditLogic.MyCreditScoreCallback() {
            @Override
            public void onGetMyCreditScoreSuccess(Result<Integer> stringResult) {
                ApiClient.getApi().jifenMakeUrl(stringResult.getBody(), user.getUid(), new Callback<Result<JifenUrl>>() {
                    @Override
                    public void success(Result<JifenUrl> stringResult, Response response) {
                        if (stringResult.isSuccess()) {
                            String url = stringResult.getBody().getUrl();
                            JumpToLogic.jumpToUrl(activity, url);
                        } else {
                            SuperToastUtils.showError(stringResult.getMsg());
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

    private static void jumpToPage(Activity activity, String pagename) {
        if (pagename.equals("sign_in")) {
            jumpToUrl(activity, "http://m.fruitshop.example/");
        } else if (pagename.equals("lottery")) {
            jumpToUrl(activity, "http://m.fruitshop.example/");
        }
    }

    private static void jumpToUrl(final Activity activity, final String url) {
        ActivityUtils.startActivity(activity, BrowserActivity.class, new HashMap<String, Object>(){{
            put("extra_url", url);
        }});
    }

    private static void jumpToTokenUrl(Activity activity, final String url, final boolean isShowShare) {
        if (!UserLogic.checkIsLogged(activity, true, 1000)) {
            return;
        }

        UserToken currentToken = UserToken.getCurrentUserToken();
        if (currentToken == null) {
            return;
        }

        final String tokenUrl =
                (url.contains("?") ? "&" : "?") + "uid=" + currentToken.getUid()
                + "&device_id=" + AppConfig.getDeviceId()
                + "&token=" + currentToken.getToken()
                + "&src=android";
        final String version = "&version=" + AppConfig.getAppVersionName(activity.getApplication());
        ActivityUtils.startActivity(activity, BrowserActivity.class, new HashMap<String, Object>(){{
            put("extra_url", url + tokenUrl + version);
            put("extra_is_show_share", isShowShare);
        }});
    }

    private static void jumpToProduct(Activity activity, final int pid) {
        ActivityUtils.startActivity(activity, ProductDetailActivity.class, new HashMap<String, Object>(){{
            put("extra_product_id", pid);
        }});
    }

    private static void jumpToTagProductList(Activity activity, final int tagId, final String tagName) {
        ActivityUtils.startActivity(activity, ProductListActivity.class, new HashMap<String, Object>(){{
            put("extra_tag_id", tagId);
            put("extra_tag_name", tagName);
        }});
    }

    private static void jumpToSearch(Activity activity, final String keyword) {
        ActivityUtils.startActivity(activity, SearchActivity.class, new HashMap<String, Object>(){{
            put("keyword", keyword);
        }});
    }
}
