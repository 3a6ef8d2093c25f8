// Stand-in for Umeng social share/login (not served by any registry): the app's keys on each
// platform. The app id goes into the local identities that UMShareAPI hands out.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String> APP_IDS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        APP_IDS.put(SHARE_MEDIA.WEIXIN, appId);
    }

    public static void setQQZone(String appId, String appKey) {
        APP_IDS.put(SHARE_MEDIA.QQ, appId);
    }

    static String appIdOf(SHARE_MEDIA platform) {
        return APP_IDS.get(platform);
    }
}
