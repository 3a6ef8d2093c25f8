/*
 * Starts Umeng ShareAction shares from an Activity to SHARE_MEDIA.WEIXIN, WEIXIN_CIRCLE, SINA and
 * QQ. On a successful share it notifies the caller and logs a social event with the current user's
 * uid. Each share method sets the platform and listener, adds text and, depending on the target, a
 * title, image and link, and calls share() last. The constructor stores a Context in a static
 * field that onActivityResult hands to UMShareAPI, so an instance must exist before results are
 * forwarded.
 */
package com.caltavio.app.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.caltavio.app.R;
import com.caltavio.app.model.UserToken;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class SharingLogic {
    public static final String TAG = SharingLogic.class.getSimpleName();
    /**
     * Every call to onActivityResult uses this one field, and each new SharingLogic replaces it,
     * so the most recently constructed instance's context is the one used.
     */
    private static Context context;

    public SharingLogic(Context context) {
        SharingLogic.context = context;
    }

    /**
     * Forwards the result to UMShareAPI using the stored static context rather than any caller's,
     * so the SDK receives the results of the shares it launched.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The share methods report success through onShareSuccess. A share error shows a toast
     * instead, and a cancel reports nothing.
     */
    public interface ShareCallback {
        void onShareSuccess();
        void onShareFailure();
        void onShareError(Exception e);
    }

    /**
     * context is cast to Activity, so passing any other kind of Context throws ClassCastException.
     * image may be a String or an Integer, and each is wrapped in a UMImage; any other type, or
     * null, adds no media.
     */
    public static <T> void shareToWeixin(final Context context, String shareContent, T image, String targetUrl, final ShareCallback callback) {
        ShareAction shareAction = new ShareAction((Activity) context);
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // The caller is notified before the analytics event is logged; with no
                        // stored token the event carries uid 0.
                        callback.onShareSuccess();

                        // 友盟社交统计
                        UserToken userToken = UserToken.getCurrentUserToken();
                        int uid = userToken != null ? userToken.getUid() : 0;
                        // uid + "" gives the string id the event takes; for example, uid 42
                        // becomes "42".
                        UMPlatformData umPlatFormData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, uid + "");
                        MobclickAgent.onSocialEvent(context, umPlatFormData);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // An error only shows a toast and never reaches the caller's callback, so
                        // a screen waiting on that callback gets no answer.
                        SuperToastUtils.showError("分享失败!");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .withTitle(context.getString(R.string.share_to_title))
                .withText(shareContent);
        if (image instanceof String) {
            shareAction.withMedia(new UMImage(context, (String) image));
        } else if (image instanceof Integer) {
            shareAction.withMedia(new UMImage(context, (Integer) image));
        }

        // The link is attached only when TextUtils.isEmpty reports targetUrl as non-empty.
        if (!TextUtils.isEmpty(targetUrl)) {
            shareAction.withTargetUrl(targetUrl);
        }

        // share() must come last, because the calls above only fill in the ShareAction.
        shareAction.share();
    }

    /**
     * Same flow and the same image and link rules as shareToWeixin, but it targets
     * SHARE_MEDIA.WEIXIN_CIRCLE and logs under UMedia.WEIXIN_CIRCLE.
     */
    public static <T> void shareToWeixinCircle(final Context context, String shareContent, T image, String targetUrl, final ShareCallback callback) {
        ShareAction shareAction = new ShareAction((Activity) context);
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        callback.onShareSuccess();

                        // 友盟社交统计
                        UserToken userToken = UserToken.getCurrentUserToken();
                        int uid = userToken != null ? userToken.getUid() : 0;
                        UMPlatformData umPlatFormData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, uid + "");
                        MobclickAgent.onSocialEvent(context, umPlatFormData);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        SuperToastUtils.showError("分享失败!");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .withTitle(context.getString(R.string.share_to_title))
                .withText(shareContent);

        if (image instanceof String) {
            shareAction.withMedia(new UMImage(context, (String) image));
        } else if (image instanceof Integer) {
            shareAction.withMedia(new UMImage(context, (Integer) image));
        }

        if (!TextUtils.isEmpty(targetUrl)) {
            shareAction.withTargetUrl(targetUrl);
        }
        shareAction.share();
    }

    /**
     * Sets no title or media, so image is ignored; when a link is present it is folded into the
     * text instead.
     */
    public static <T> void shareToWeibo(final Context context, String shareContent, T image, String targetUrl, final ShareCallback callback) {
        ShareAction shareAction = new ShareAction((Activity) context);
        shareAction.setPlatform(SHARE_MEDIA.SINA)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        callback.onShareSuccess();

                        // 友盟社交统计
                        UserToken userToken = UserToken.getCurrentUserToken();
                        int uid = userToken != null ? userToken.getUid() : 0;
                        UMPlatformData umPlatFormData = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, uid + "");
                        MobclickAgent.onSocialEvent(context, umPlatFormData);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        SuperToastUtils.showError("分享失败!");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .withText(shareContent);

        if (!TextUtils.isEmpty(targetUrl)) {
            // The text becomes shareContent, a space, then targetUrl; for example, "Hi" with "u"
            // gives "Hi u". An empty targetUrl keeps the plain text set above.
            shareAction.withText(shareContent + " " + targetUrl);
        }

        shareAction.share();
    }

    /**
     * Same flow as shareToWeixin, with a title, optional image and link, but for SHARE_MEDIA.QQ
     * and logged under UMedia.TENCENT_QQ.
     */
    public static <T> void shareToQQ(final Context context, String shareContent, T image, String targetUrl, final ShareCallback callback) {
        ShareAction shareAction = new ShareAction((Activity) context);
        shareAction.setPlatform(SHARE_MEDIA.QQ)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        callback.onShareSuccess();

                        // 友盟社交统计
                        UserToken userToken = UserToken.getCurrentUserToken();
                        int uid = userToken != null ? userToken.getUid() : 0;
                        UMPlatformData umPlatFormData = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, uid + "");
                        MobclickAgent.onSocialEvent(context, umPlatFormData);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        SuperToastUtils.showError("分享失败!");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .withTitle(context.getString(R.string.share_to_title))
                .withText(shareContent);
        if (image instanceof String) {
            shareAction.withMedia(new UMImage(context, (String) image));
        } else if (image instanceof Integer) {
            shareAction.withMedia(new UMImage(context, (Integer) image));
        }

        if (!TextUtils.isEmpty(targetUrl)) {
            shareAction.withTargetUrl(targetUrl);
        }
        shareAction.share();
    }

}
