// Stand-in for Umeng social share/login (share service; no network here): a share is logged and
// reported to the listener as done on its platform.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String title;
    private String text;
    private UMImage media;
    private String targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    /**
     * The listener is called synchronously, before share() returns; the real action opens the
     * platform's client and answers only after the user finishes there.
     */
    public void share() {
        Log.i("ShareAction", activity.getClass().getSimpleName() + " -> " + platform + ": " + title + " | " + text
                + " | " + media + " | " + targetUrl);
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}
