/*
 * Wraps a response as a numeric code, two message fields, two counters and a generic body.
 * isSuccess and getMsg both read code, and getMsg falls back from msg to errmsg and then to the
 * ApiError text for code.
 */
package com.caltavio.app.model;

import com.caltavio.app.util.TextUtils;

import java.util.ArrayList;

public class Result<D> {
    private int code;
    private String msg;
    private int count;
    private int result;
    private String errmsg;
    private D body;

    /**
     * Both ApiError.SUCCESS and ApiError.RESULT_IS_NULL count as success, so a true result does
     * not by itself mean a body was sent.
     */
    public boolean isSuccess() {
        return code == ApiError.SUCCESS.getCode() || code == ApiError.RESULT_IS_NULL.getCode();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        // Example: with msg empty and errmsg "timeout", "timeout" is returned; with both empty,
        // the message of ApiError.valueOf(code) is returned; a non-empty msg always wins.
        if (TextUtils.isEmpty(msg) && TextUtils.isEmpty(errmsg)) {
            ApiError error = ApiError.valueOf(code);
            return error.getMsg();
        } else if (TextUtils.isEmpty(msg)) {
            return errmsg;
        } else return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * If newInstance throws for any reason, such as a missing public no-argument constructor, the
     * exception is discarded and null is returned.
     */
    public static <D> D createInstance(Class<D> clazz) {
        D body = null;
        try {
            body = clazz.newInstance();
        } catch (Exception e) {
        }
        return body;
    }

    /**
     * Lazily fills a null body with a fresh instance of clazz and keeps it, so later calls return
     * that same object.
     */
    public D getBody(Class<D> clazz) {
        if (body == null) try {
            body = createInstance(clazz);
        } catch (Exception e) {
            return null;
        }
        return body;
    }

    public D getBody() {
        if (body == null) try {
            body = (D) new ArrayList<D>();
        } catch (ClassCastException e) {
            return null;
        }
        return body;
    }

    public void setBody(D body) {
        this.body = body;
    }

    public D getData() {
        return getBody();
    }

    public void setData(D data) {
        this.setBody(data);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
