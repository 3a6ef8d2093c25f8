/*
 * Turns the authorization and user-info maps returned by a social login into one profile: a
 * prefixed id, nickname, avatar URL, sex code, access token and expiry. parse picks which keys to
 * read by platform and maps each platform's gender value onto the same 0/1 code. It returns null
 * if a NullPointerException occurs, such as when either map is null.
 */
package com.caltavio.app.model;

import com.caltavio.app.util.TextUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UserProfile {
    private String nid;
    private String nickname;
    private String avatar;
    private int sex;
    private String access_token;
    private int expire;

    public static UserProfile parse(SHARE_MEDIA platform, Map<String, String> authData, Map<String, String> userInfo) {
        try {
            // Platforms other than WEIXIN, SINA and QQ keep these empty defaults and sex 0, yet
            // still get the token and expiry from authData.
            String nid = "",
                    nickname = "",
                    avatar = "";
            int sex = 0;

            // The token and the expiry are read from authData for every platform. Only SINA falls
            // back to the userInfo map for the token.
            String accessToken = authData.get("access_token");
            String expiresIn = authData.get("expires_in");
            if (platform == SHARE_MEDIA.WEIXIN) {
                String id = authData.get("unionid");
                // The prefix keeps ids from different platforms apart; for example, unionid "abc"
                // becomes "wx_abc".
                nid = "wx_" + id;
                avatar = userInfo.get("headimgurl");
                nickname = userInfo.get("nickname");
                // Integer.parseInt needs a numeric string here; a missing or non-numeric value
                // throws NumberFormatException, which passes out of parse because only
                // NullPointerException is caught.
                int s = Integer.parseInt(userInfo.get("sex"));
                // Inverts the provider's code: 1 becomes 0 and 0 becomes 1, and any other value,
                // such as 2, leaves sex at 0.
                if (s == 1) sex = 0;
                else if (s == 0) sex = 1;
            } else if (platform == SHARE_MEDIA.SINA) {
                String id = authData.get("uid");
                nid = "wb_" + id;
                avatar = userInfo.get("profile_image_url");
                nickname = userInfo.get("screen_name");
                // Same numeric precondition and inversion as the WEIXIN branch, applied to the
                // gender key.
                int s = Integer.parseInt(userInfo.get("gender"));
                if (s == 1) sex = 0;
                else if (s == 0) sex = 1;

                if (TextUtils.isEmpty(accessToken)) accessToken = userInfo.get("access_token");
            } else if (platform == SHARE_MEDIA.QQ) {
                String id = authData.get("openid");
                nid = "qq_" + id;
                avatar = userInfo.get("profile_image_url");
                nickname = userInfo.get("screen_name");
                String s = userInfo.get("gender");
                // QQ gives gender as text: the first literal maps to 0 and the second to 1, while
                // an empty, null or other value leaves 0.
                if (!TextUtils.isEmpty(s)) {
                    if (s.equals("男")) sex = 0;
                    else if (s.equals("女")) sex = 1;
                }
            }

            UserProfile profile = new UserProfile();
            profile.setNid(nid);
            profile.setNickname(nickname);
            profile.setAvatar(avatar);
            profile.setSex(sex);

            profile.setAccess_token(accessToken);
            // expires_in must parse as an int; otherwise NumberFormatException reaches the caller
            // instead of a null return.
            profile.setExpire(Integer.parseInt(expiresIn));
            return profile;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }
}
