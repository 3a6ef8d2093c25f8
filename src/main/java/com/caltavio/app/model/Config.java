/*
 * Holds app settings as plain fields and keeps one current instance as JSON through AppConfig.
 * setCurrentConfig serializes an instance with toJSONString and stores it under the key
 * current_config, storing an empty string for null. getCurrentConfig reads that key back and
 * parses it through parseObject, returning null when the stored text is empty. Both static methods
 * must use the same key for the round trip to work.
 */
package com.caltavio.app.model;

import android.text.TextUtils;

import com.caltavio.app.AppConfig;

public class Config extends Model {

    private String service_phone;
    private int force_upgrade_city_info;
    private int force_upgrade;
    private String token_expire_periode;
    private int active_comment;
    private int active_welcome_page;
    private int activite_message_push;
    private int min_amount_force_free_shipping;
    private String version;
    private String welcome_img;
    private String about_us_url;
    private String shipping_policy_url;

    public String getWelcome_img() {
        return welcome_img;
    }

    public void setWelcome_img(String welcome_img) {
        this.welcome_img = welcome_img;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getForce_upgrade() {
        return force_upgrade;
    }

    public void setForce_upgrade(int force_upgrade) {
        this.force_upgrade = force_upgrade;
    }

    public String getService_phone() {
        return service_phone;
    }

    public void setService_phone(String service_phone) {
        this.service_phone = service_phone;
    }

    public int getActive_welcome_page() {
        return active_welcome_page;
    }

    public void setActive_welcome_page(int active_welcome_page) {
        this.active_welcome_page = active_welcome_page;
    }

    public int getMin_amount_force_free_shipping() {
        return min_amount_force_free_shipping;
    }

    public void setMin_amount_force_free_shipping(int min_amount_force_free_shipping) {
        this.min_amount_force_free_shipping = min_amount_force_free_shipping;
    }

    public int getActive_comment() {
        return active_comment;
    }

    public void setActive_comment(int active_comment) {
        this.active_comment = active_comment;
    }

    public int getActivite_message_push() {
        return activite_message_push;
    }

    public void setActivite_message_push(int activite_message_push) {
        this.activite_message_push = activite_message_push;
    }

    public int getForce_upgrade_city_info() {
        return force_upgrade_city_info;
    }

    public void setForce_upgrade_city_info(int force_upgrade_city_info) {
        this.force_upgrade_city_info = force_upgrade_city_info;
    }

    public String getToken_expire_periode() {
        return token_expire_periode;
    }

    public void setToken_expire_periode(String token_expire_periode) {
        this.token_expire_periode = token_expire_periode;
    }

    public String getBase_imgurl() {
        return base_imgurl;
    }

    public void setBase_imgurl(String base_imgurl) {
        this.base_imgurl = base_imgurl;
    }

    public String getBase_pageurl() {
        return base_pageurl;
    }

    public void setBase_pageurl(String base_pageurl) {
        this.base_pageurl = base_pageurl;
    }

    public String getAbout_us_url() {
        return about_us_url;
    }

    public void setAbout_us_url(String about_us_url) {
        this.about_us_url = about_us_url;
    }

    public String getShipping_policy_url() {
        return shipping_policy_url;
    }

    public void setShipping_policy_url(String shipping_policy_url) {
        this.shipping_policy_url = shipping_policy_url;
    }

    /**
     * These fields are declared after the accessors that use them; Java allows fields anywhere in
     * the class body, so the order has no effect.
     */
    private String base_imgurl;
    private String base_pageurl;

    public static void setCurrentConfig(Config config) {
        // Starts as the empty string, so a null config overwrites any stored JSON with "", which
        // getCurrentConfig then reports as null.
        String jsonConfig = "";
        if (config != null)
            jsonConfig = config.toJSONString();
        AppConfig.putString("current_config", jsonConfig);
    }

    public static Config parseObject(String json) {
        // Model here declares no parseObject, so this resolves to the static parseObject inherited
        // from cn.blankapp.Model, called with Config.class as the target type.
        return Model.parseObject(json, Config.class);
    }

    public static Config getCurrentConfig() {
        // Reads and parses the stored text on every call. Nothing is cached in this class, so
        // changes made to a returned Config are not saved until it is passed to setCurrentConfig
        // again.
        String jsonConfig = AppConfig.getString("current_config", "");
        // TextUtils.isEmpty is true for both null and "", so either gives null instead of reaching
        // the parser.
        return TextUtils.isEmpty(jsonConfig) ? null : parseObject(jsonConfig);
    }

}
