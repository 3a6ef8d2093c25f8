// Stand-in for Umeng analytics (an analytics service; no network here): a share to record.
package com.umeng.analytics.social;

public class UMPlatformData {
    public enum UMedia {
        WEIXIN_FRIENDS, WEIXIN_CIRCLE, SINA_WEIBO, TENCENT_QQ
    }

    private final UMedia media;
    private final String usid;

    public UMPlatformData(UMedia media, String usid) {
        this.media = media;
        this.usid = usid;
    }

    @Override
    public String toString() {
        return media + " " + usid;
    }
}
