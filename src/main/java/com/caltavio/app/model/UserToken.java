package com.caltavio.app.model;

import com.caltavio.app.AppConfig;
import com.caltavio.app.util.TextUtils;

/**
 * The session token of the signed-in user, stored as JSON under the key "current_user_token".
 */
public class UserToken extends Model {
    private int uid;
    private String token;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public static UserToken getCurrentUserToken() {
        String json = AppConfig.getString("current_user_token", "");
        return TextUtils.isEmpty(json) ? null : Model.parseObject(json, UserToken.class);
    }

    /**
     * null clears the stored token.
     */
    public static void setCurrentUserToken(UserToken token) {
        AppConfig.putString("current_user_token", token == null ? "" : token.toJSONString());
    }
}
