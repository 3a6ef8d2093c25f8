// Stand-in for Umeng social share/login (sign-in service; no network here). A sign-in completes at
// once with a local identity for the platform: its id is derived from the platform, the app id set
// in PlatformConfig and the device; each authorisation issues a fresh access token.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_AUTH = 0;
    private static final int ACTION_GET_INFO = 2;
    /** Token lifetime in seconds. */
    private static final String EXPIRES_IN = "7776000";

    private final Map<SHARE_MEDIA, String> tokens = new EnumMap<>(SHARE_MEDIA.class);

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    /** Whether the platform's own client app is installed on this device. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(clientPackage(platform), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(platform, token);
        listener.onComplete(platform, ACTION_AUTH, identity(activity, platform, token));
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String token = tokens.get(platform);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(platform, token);
        }
        listener.onComplete(platform, ACTION_GET_INFO, identity(activity, platform, token));
    }

    /** Nothing comes back from another app here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static String clientPackage(SHARE_MEDIA platform) {
        switch (platform) {
            case SINA:
                return "com.sina.weibo";
            case QQ:
                return "com.tencent.mobileqq";
            default:
                return "com.tencent.mm";
        }
    }

    /** The keys each platform's sign-in answers with; the avatar is the app's own icon. */
    private static Map<String, String> identity(Context context, SHARE_MEDIA platform, String token) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = platform + ":" + PlatformConfig.appIdOf(platform) + ":" + device;
        String uid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        String nickname = platform.name().toLowerCase() + "_" + uid.substring(0, 6);
        String avatar = "drawable://" + context.getApplicationInfo().icon;

        Map<String, String> map = new HashMap<>();
        map.put("access_token", token);
        map.put("expires_in", EXPIRES_IN);
        switch (platform) {
            case SINA:
                map.put("uid", uid);
                map.put("screen_name", nickname);
                map.put("profile_image_url", avatar);
                map.put("gender", "1");
                break;
            case QQ:
                map.put("openid", uid);
                map.put("screen_name", nickname);
                map.put("profile_image_url", avatar);
                map.put("gender", "男");
                break;
            default:
                map.put("openid", uid);
                map.put("unionid", uid);
                map.put("nickname", nickname);
                map.put("headimgurl", avatar);
                map.put("sex", "1");
        }
        return map;
    }
}
