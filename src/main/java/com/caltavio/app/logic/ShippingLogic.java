/*
 * Queries the Baidu express API in two steps. First, getCookie sends an asynchronous probe query
 * and hands the first Set-Cookie header value to its callback. Then getShippingInformation sends
 * that cookie with a synchronous query for a carrier and waybill number. The carrier code comes
 * from mapping a numeric shipping_id onto the company-code constants.
 */
package com.caltavio.app.logic;

import cn.blankapp.util.Log;

import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.Shipping.PaeResult_;
import com.caltavio.app.util.TextUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 *
 * 使用百度的快递查询插件，需要模拟百度的cookie
 */
public class ShippingLogic {
    private static final int APP_ID = 4001;
    /**
     * Company codes sent as the carrier parameter; SHUNFENG also serves as the probe carrier and
     * the default.
     */
    public static final String SHUNFENG = "shunfeng";
    public static final String HUITONGKUAIDI = "huitongkuaidi";
    public static final String YUNDA = "yunda";
    public static final String YUANTONG = "yuantong";
    public static final String WANXIANGWULIU = "wanxiangwuliu";
    public static final String SHENTONG = "shentong";
    public static final String ZHONGTONG = "zhongtong";
    public static final String YOUZHENGGUONEI = "youzhengguonei";

    public interface GetCookieCallback {
        void onGetCookieSuccess(String cookie);

        void onGetCookieFailure(int errorCode, String msg);

        void onGetCookieError(Exception e);
    }

    public static void getCookie(final GetCookieCallback callback) {
        // The probe uses a fixed carrier and number, and only the response headers matter unless
        // no cookie comes back.
        ApiClient.getBaiduApi().baiduExpress(APP_ID, SHUNFENG, "000000000000", new Callback<PaeResult_>() {
            @Override
            public void success(PaeResult_ paeResult, Response response) {
                List<Header> headers = response.getHeaders();
                for (Header header : headers) {
                    // The header name must equal Set-Cookie exactly, case included, and only the
                    // first match is passed on.
                    if (header != null && header.getName() != null && header.getName().equals("Set-Cookie")) {
                        callback.onGetCookieSuccess(header.getValue());
                        return;
                    }
                }
                // With no Set-Cookie header, the method falls back to a failure carrying the
                // body's status and message.
                callback.onGetCookieFailure(paeResult.getStatus(), paeResult.getMsg());
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onGetCookieError(error);
            }
        });
    }

    public static PaeResult_ getShippingInformation(String cookieStr, int shipping_id, String invoice_no) {
        String comcode = SHUNFENG;
        // Unmapped ids such as 1, 8 or 11 keep the SHUNFENG default; for example, shipping_id 7
        // gives SHENTONG.
        switch (shipping_id) {
            case 2:
                comcode = SHUNFENG;
                break;
            case 3:
                comcode = HUITONGKUAIDI;
                break;
            case 4:
                comcode = YUNDA;
                break;
            case 5:
                comcode = YUANTONG;
                break;
            case 6:
                comcode = WANXIANGWULIU;
                break;
            case 7:
                comcode = SHENTONG;
                break;
            case 9:
                comcode = ZHONGTONG;
                break;
            case 10:
                comcode = YOUZHENGGUONEI;
                break;
        }

        String nu = invoice_no;
        // An invoice number that TextUtils.isEmpty reports as empty is replaced with a fixed one,
        // so the query always carries a number.
        if (TextUtils.isEmpty(nu)) {
            nu = "01234567890";
        }
        Log.d("kuaidi", comcode);
        // Synchronous: the parsed result is returned directly, with no callback.
        return ApiClient.getBaiduApi().baiduExpress(cookieStr, APP_ID, comcode, nu);
    }
}
