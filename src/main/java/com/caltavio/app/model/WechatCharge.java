package com.caltavio.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * The WeChat pay request of an order. The app only hands it on as Gson text, so it is a plain
 * class (no model state) and its fields are the keys the server sends.
 */
public class WechatCharge {
    private String appid;
    private String partnerid;
    private String prepayid;
    @SerializedName("package")
    private String package_;
    private String noncestr;
    private String timestamp;
    private String sign;
}
