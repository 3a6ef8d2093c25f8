/*
 * Plain profile fields with getters and setters, plus two static methods that keep the signed-in
 * user in AppConfig as one JSON string. getCurrentUser parses a new object on every call, so
 * editing the returned User changes nothing stored until it is passed back to setCurrentUser.
 */
package com.caltavio.app.model;

import com.caltavio.app.AppConfig;
import com.caltavio.app.util.TextUtils;

/**
 * The user's profile. The signed-in user is stored as JSON under the key "current_user";
 * null means signed out. mobile is "" when no phone is bound, birthday is "yyyy-MM-dd".
 */
public class User extends Model {
    private int uid;
    private String username;
    private String nickname;
    private String mobile;
    private String email;
    private int gender;
    private String birthday;
    private String avatar;
    private int default_addr;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getDefault_addr() {
        return default_addr;
    }

    public void setDefault_addr(int default_addr) {
        this.default_addr = default_addr;
    }

    public static User getCurrentUser() {
        // A missing key yields the default "" and so reads as signed out, the same as after
        // setCurrentUser(null); any other stored text is parsed into a new User.
        String json = AppConfig.getString("current_user", "");
        return TextUtils.isEmpty(json) ? null : Model.parseObject(json, User.class);
    }

    /**
     * null clears the stored user.
     */
    public static void setCurrentUser(User user) {
        // Writing "" instead of removing the key is what getCurrentUser takes as signed out;
        // otherwise the whole profile is rewritten each time.
        AppConfig.putString("current_user", user == null ? "" : user.toJSONString());
    }
}
