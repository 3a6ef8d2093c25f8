package com.caltavio.app.model;

import com.caltavio.app.AppConfig;
import com.caltavio.app.util.TextUtils;

/**
 * The signed fields of a request, fixed when it is made: ts is unix seconds and
 * sign = md5(app_id + device_id + token + ts + v). A null token signs as "" (uid 0).
 */
public class TokenEncrypt {
    private static final String V = "1504081";

    private final String app_id;
    private final String device_id;
    private final String token;
    private final String ts;
    private final String sign;

    public TokenEncrypt(UserToken userToken) {
        app_id = AppConfig.getAppId();
        device_id = AppConfig.getDeviceId();
        token = userToken == null || userToken.getToken() == null ? "" : userToken.getToken();
        ts = String.valueOf(System.currentTimeMillis() / 1000);
        sign = TextUtils.md5(app_id + device_id + token + ts + V);
    }

    public String getApp_id() {
        return app_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getToken() {
        return token;
    }

    public String getTs() {
        return ts;
    }

    public String getV() {
        return V;
    }

    public String getSign() {
        return sign;
    }
}
