/*
 * Wraps the order and payment endpoints: creating payment charges per channel, and submitting,
 * listing, evaluating, cancelling, updating and fetching orders. Most requests first build a
 * TokenEncrypt from the stored UserToken and forward its app id, device id, token, ts, v and sign
 * values as credentials. Asynchronous methods turn the Retrofit callback into a three-way
 * interface. Success is reported when Result.isSuccess holds, failure carries the server's code
 * and message otherwise, and error carries the RetrofitError. Methods that return Result directly
 * are blocking Retrofit calls, so on Android they must run off the main thread.
 */
package com.caltavio.app.logic;

import android.util.Log;

import com.google.gson.Gson;
import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.City;
import com.caltavio.app.model.Order;
import com.caltavio.app.model.OrderBody;
import com.caltavio.app.model.OrderSum;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.Stock;
import com.caltavio.app.model.TokenEncrypt;
import com.caltavio.app.model.UpdateOrder;
import com.caltavio.app.model.User;
import com.caltavio.app.model.UserToken;
import com.caltavio.app.model.WechatCharge;
import com.caltavio.app.util.TextUtils;

import java.util.ArrayList;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderLogic {
    public static final String CHANNEL_ALIPAY = "alipay";
    public static final String CHANNEL_UPMP = "upmp";
    public static final String CHANNEL_WECHAT = "wx";

    /**
     * Every channel reports its charge as a String; the WeChat path serialises its charge object
     * to JSON to fit this shape.
     */
    public interface CreateChargeCallback {
        void onCreateChargeSuccess(String charge);

        void onCreateChargeFailure(int errorCode, String errorMessage);

        void onCreateChargeError(Exception e);
    }

    public interface SubmitOrderCallback {
        void onSubmitOrderSuccess(Order order);

        void onSubmitOrderFailture(int errorCode, String errorMessage);

        void onSubmitOrderError(Exception e);
    }

    public interface EvaluateOrderCallback {
        void onEvaluateOrderbackSuccess();

        void onEvaluateOrderFailure(int errorCode, String errorMessage);

        void onEvaluateOrderError(Exception e);
    }

    public interface CancelOrderCallback {
        /**
         * Receives the oid that was passed to cancelOrder, echoed back from the captured
         * parameter.
         */
        void onCancelOrderSuccess(int oid);

        void onCancelOrderFailure(int errorCode, String errorMessage);

        void onCancelOrderError(Exception e);
    }

    public interface PaymentOrderCallback {
        void onPaymentOrderSuccess();

        void onPaymentOrderFailure(int errorCode, String errorMessage);

        void onPaymentOrderError(Exception e);
    }

    /**
     * Asks for an Alipay charge string for the order, sending the oid with a fixed 14 and no user
     * credentials.
     */
    public static void createChargeByAlipay(final int oid, final CreateChargeCallback callback) {
        ApiClient.getApi().orderAlipayGetCharge(oid, 14, new Callback<Result<String>>() {
            @Override
            public void success(Result<String> stringResult, Response response) {
                if (stringResult.isSuccess()) {
                    callback.onCreateChargeSuccess(stringResult.getBody());
                } else {
                    callback.onCreateChargeFailure(stringResult.getCode(), stringResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onCreateChargeError(error);
            }
        });
    }

    /**
     * Multiplies the current millisecond time by a factor from 5 to 14, because nextInt(10) yields
     * 0 to 9. For example, a time of 1000 with nextInt returning 2 gives 7000, returned as "7000".
     */
    public static String getWechatNonceStr() {
        // nonceStr生成规则:随机数*当前时间戳
        Random random = new Random();
        long timestamp = System.currentTimeMillis();
        long ranNum = timestamp * (random.nextInt(10) + 5);
        return String.valueOf(ranNum);
    }

    /**
     * Requires a stored UserToken. Only the device id from its TokenEncrypt is sent, together with
     * the IP string from TextUtils.
     */
    public static void createChargeByWechat(final int oid, final CreateChargeCallback callback) {
        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);

        ApiClient.getApi().orderWechatGetCharge(oid, encrypt.getDevice_id(), TextUtils.getIpAddressString(), new Callback<Result<WechatCharge>>() {
            @Override
            public void success(Result<WechatCharge> result, Response response) {
                if (result.isSuccess()) {
                    // The WechatCharge body is converted back to a JSON string with Gson, so this
                    // channel fits the String-based CreateChargeCallback.
                    String jsonString = new Gson().toJson(result.getBody());
                    callback.onCreateChargeSuccess(jsonString);
                } else {
                    callback.onCreateChargeFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onCreateChargeError(error);
            }
        });
    }

    /**
     * The charge is keyed by the order serial osn rather than oid. payment is passed through as
     * given, followed by a fixed 0 and the signed credentials.
     */
    public static void createCharge(String osn, String payment, final CreateChargeCallback callback) {
        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);

        ApiClient.getApi().orderPingGetCharge(osn, payment, 0,
                encrypt.getApp_id(), encrypt.getDevice_id(),
                encrypt.getToken(), encrypt.getTs(),
                encrypt.getV(), encrypt.getSign(), new Callback<Result<String>>() {
                    @Override
                    public void success(Result<String> stringResult, Response response) {
                        if (stringResult.isSuccess()) {
                            callback.onCreateChargeSuccess(stringResult.getBody());
                        } else {
                            callback.onCreateChargeFailure(stringResult.getCode(), stringResult.getMsg());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onCreateChargeError(error);
                    }
                });
    }

    /**
     * The API takes wid before orderdata, the reverse of this method's parameter order, followed
     * by a fixed 2. cart_chosen_activity travels alongside product_list.
     */
    public static void submitOrder(String product_list, String cart_chosen_activity, String orderdata, int wid, final SubmitOrderCallback callback) {
        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);

        ApiClient.getApi().userSubmitOrder(product_list, cart_chosen_activity, wid, orderdata, 2,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign(), new Callback<Result<Order>>() {
                    @Override
                    public void success(Result<Order> orderResult, Response response) {
                        if (orderResult.isSuccess()) {
                            callback.onSubmitOrderSuccess(orderResult.getBody());
                        } else {
                            callback.onSubmitOrderFailture(orderResult.getCode(), orderResult.getMsg());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onSubmitOrderError(error);
                    }
                });
    }

    /**
     * Unlike submitOrder, this sends no chosen-activity data. The warehouse id comes from the
     * current City, so City.getCurrentCity() must return a city.
     */
    public static void submitOrderNoActivity(String cartdata, String orderdata, final SubmitOrderCallback callback) {
        int wid = City.getCurrentCity().getWid();

        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);

        // Both payloads are logged at error level, tagged with their API field names, before the
        // request is sent.
        Log.e("product_list", cartdata);
        Log.e("order_detail", orderdata);

        ApiClient.getApi().userSubmitOrderNoActivity(cartdata, wid, orderdata, 2,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign(), new Callback<Result<Order>>() {
                    @Override
                    public void success(Result<Order> result, Response response) {
                        if (result.isSuccess()) {
                            callback.onSubmitOrderSuccess(result.getBody());
                        } else {
                            callback.onSubmitOrderFailture(result.getCode(), result.getMsg());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onSubmitOrderError(error);
                    }
                });
    }

    /**
     * Blocking stock lookup for the given pids and warehouse. Any exception, including a
     * RetrofitError, is logged and turned into a null result, so callers null-check instead of
     * catching.
     */
    public static Result<ArrayList<Stock>> productStockList(String pids, int wid, String fields) {
        Result<ArrayList<Stock>> result;

        try {
            result = ApiClient.getApi().productStockList(pids, wid, fields);
        } catch (Exception e) {
            Log.e("OrderLogic", "productStockList", e);
            result = null;
        }

        return result;
    }

    /**
     * Returns null without a request when no User is logged in. Otherwise the uid comes from User
     * while the credentials come from UserToken, so both must be present.
     */
    @Deprecated
    public static Result<OrderSum> getOrderList(int o_status, int page) {
        Result<OrderSum> result = null;

        User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            return result;
        }

        int uid = currentUser.getUid();

        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);
        result = ApiClient.getApi().orderUserGetOrders(uid, o_status, page,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign());

        return result;
    }

    /**
     * Requires a stored UserToken, whose uid identifies the user. No logged-in check is made here,
     * unlike getOrderList.
     */
    public static Result<OrderBody> getUserOrderList() {
        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);
        int uid = userToken.getUid();
        return ApiClient.getApi().orderUserOrderList(uid,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign());
    }

    /**
     * Paged list of orders awaiting evaluation for the token's user; it has the same stored-token
     * requirement.
     */
    public static Result<OrderSum> getWaitEvaluateOrderList(int page) {
        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);
        int uid = userToken.getUid();
        int o_status = 0; //默认传0
        return ApiClient.getApi().orderWaitEvaluateOrders(uid, o_status, page,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign());
    }

    /**
     * The API's argument order differs from this method's: pid, uid, goods_id, content_type, oid,
     * content, rank. The uid comes from the stored token.
     */
    public static void evaluateOrder(int pid, int goods_id, int oid, int content_type, String content, float rank, final EvaluateOrderCallback callback) {
        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);
        int uid = userToken.getUid();
        ApiClient.getApi().productUserGenComment(pid, uid, goods_id, content_type, oid, content, rank,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign(), new Callback<Result>() {
                    @Override
                    public void success(Result result, Response response) {
                        if (result.isSuccess()) {
                            callback.onEvaluateOrderbackSuccess();
                        } else {
                            callback.onEvaluateOrderFailure(result.getCode(), result.getMsg());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onEvaluateOrderError(error);
                    }
                });
    }

    /**
     * A missing User is reported synchronously through onCancelOrderFailure with code -1 and a
     * not-logged-in message, and no request is made.
     */
    public static void cancelOrder(final int oid, final CancelOrderCallback callback) {
        User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            callback.onCancelOrderFailure(-1, "用户未登录");
            return;
        }

        int uid = currentUser.getUid();

        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);

        ApiClient.getApi().cancelOrder(oid, uid,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign(), new Callback<Result>() {
                    @Override
                    public void success(Result result, Response response) {
                        if (result.isSuccess()) {
                            // Reports the oid captured from the call; the response body is not
                            // read.
                            callback.onCancelOrderSuccess(oid);
                        } else {
                            callback.onCancelOrderFailure(result.getCode(), result.getMsg());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onCancelOrderError(error);
                    }
                });
    }

    /**
     * Blocking call that sends the cart, chosen activities, warehouse id and order data, and
     * returns the server's UpdateOrder result.
     */
    public static Result<UpdateOrder> updateOrderDetail(String cartdata, String chosen, int wid, String orderdata) {
        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);

        return ApiClient.getApi().updateOrderDetail(cartdata, chosen, wid, orderdata,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign());
    }

    /**
     * Blocking fetch of one order's detail by oid. It identifies the user only through the token
     * credentials.
     */
    public static Result<Order> getOrderDetail(int oid) {
        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);
        return ApiClient.getApi().orderOrderDetail(oid, encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign());
    }
}
