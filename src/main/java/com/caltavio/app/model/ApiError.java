package com.caltavio.app.model;

/**
 * The codes the server puts in a Result. The server stand-in (stubs/server) answers with these
 * numbers, and any code not listed here falls back to UNKNOWN.
 */
public enum ApiError {
    SUCCESS(0, "成功"),
    RESULT_IS_NULL(1, "没有数据"),
    UNKNOWN(-1, "未知错误"),
    TOKEN_EXPIRE_FAIL(70001, "登录已过期，请重新登录"),
    TOKEN_UPDATE_NEED_PARAM(70002, "缺少登录参数"),
    TOKEN_UPDATE_USERNAME_FAIL(70003, "用户名不存在"),
    TOKEN_UPDATE_PASSWORD_FAIL(70004, "密码错误"),
    TOKEN_UPDATE_AUTH_FAIL(70005, "登录验证失败"),
    ILLEGAL_REQUEST(70007, "非法请求"),
    ILLEGAL_TOKEN(70008, "非法的token"),
    TOKEN_AUTH_FAIL(70009, "token验证失败"),
    TOKEN_NOT_EXIST(70010, "token不存在"),
    DATABASE_OPERATION_FAIL(70011, "数据库操作失败"),
    CART_LIST_IS_EXIST(70012, "购物车已存在"),
    BONUS_ID_NOT_EXIST(70013, "优惠券不存在"),
    GIFTCARD_ID_NOT_EXIST(70014, "礼品卡不存在");

    private final int code;
    private final String msg;

    ApiError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static ApiError valueOf(int code) {
        for (ApiError error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return UNKNOWN;
    }
}
