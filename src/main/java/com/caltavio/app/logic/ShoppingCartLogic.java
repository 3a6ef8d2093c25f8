/*
 * Wraps the shopping-cart endpoints. Adding, removing, clearing and changing quantities run
 * asynchronously and answer through per-operation callback interfaces; listing, bulk status update
 * and activity lookup block and return the Result. Every request builds a TokenEncrypt from the
 * current UserToken and sends its app id, device id, token, ts, v and sign. The callback methods
 * check login (add and edit also check the current city) and report code -1 with a fixed message
 * before any request is sent. The current city's wid goes to the blocking calls, and its region_id
 * goes to add and edit.
 */
package com.caltavio.app.logic;

import com.caltavio.app.AppConfig;
import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.ApiError;
import com.caltavio.app.model.City;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.TokenEncrypt;
import com.caltavio.app.model.UpdateShoppingCartList;
import com.caltavio.app.model.User;
import com.caltavio.app.model.UserToken;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShoppingCartLogic {
    /**
     * Captured once when the class loads, not re-read for each request.
     */
    public static String app_id = AppConfig.getAppId();
    public static String device_id = AppConfig.getDeviceId();
    public static String v = "1504081";
    /**
     * Each callback interface splits outcomes the same way: Success, Failure with a server or
     * local code and message, and Error with the Retrofit exception.
     */
    public interface AddToShoppingCartCallback {
        void onAddToShoppingCartSuccess();
        void onAddToShoppingCartFailure(int code, String msg);
        void onAddToShoppingCartError(Exception e);
    }

    public interface RemoveFromShoppingCartCallback {
        void onRemoveFromShoppingCartSuccess();
        void onRemoveFromShoppingCartFailure(int code, String msg);
        void onRemoveFromShoppingCartError(Exception e);
    }

    public interface ClearShoppingCartCallback {
        void onClearShoppingCartSuccess();
        void onClearShoppingCartFailure(int code, String msg);
        void onClearShoppingCartError(Exception e);
    }

    public interface EditProductNumberCallback {
        void onEditProductNumberSuccess();
        void onEditProductNumberFailure(int code, String msg);
        void onEditProductNumberError(Exception e);
    }

    public interface GetActivityOnProductCallback {
        void onGetActivityOnProductSuccess();
        void onGetActivityOnProductFailure(int code, String msg);
        void onGetActivityOnProductError(Exception e);
    }

    /**
     * 获取购物车里面的信息
     */
    public static Result<UpdateShoppingCartList> getShoppingCartList() {
        // Blocking. The token may be null, giving uid 0; with no current city it returns null.
        UserToken userToken = UserToken.getCurrentUserToken();
        // TokenEncrypt receives the token as is, null included; only the uid has a fallback here.
        TokenEncrypt tokenEncrypt = new TokenEncrypt(userToken);
        int uid = userToken != null ? userToken.getUid() : 0;
        City currentCity = City.getCurrentCity();
        if (currentCity == null) {
            return null;
        }
        int wid = currentCity.getWid();
        // Sends uid and the city's wid with the signed fields, and passes the returned Result back
        // as is.
        return ApiClient.getApi().orderUsersCart(uid, wid, tokenEncrypt.getApp_id(), tokenEncrypt.getDevice_id(),tokenEncrypt.getToken(), tokenEncrypt.getTs(), tokenEncrypt.getV(), tokenEncrypt.getSign());
    }

    /**
     * 添加商品到购物车
     */
    public static void addToShoppingCart(int productId, int goodsNumber, final AddToShoppingCartCallback callback) {
        // Both values are read up front and login is checked first, so with no user and no city
        // only the not-logged-in failure is reported.
        User currentUser = User.getCurrentUser();
        City currentCity = City.getCurrentCity();

        if (currentUser == null) {
            callback.onAddToShoppingCartFailure(-1, "用户未登录");
        } else if (currentCity == null) {
            // Code -1 is used for these local checks, while server failures carry
            // result.getCode().
            callback.onAddToShoppingCartFailure(-1, "未选择城市");
        } else {
            int region_id = currentCity.getRegion_id();
            // uid comes from User, while the signature comes from the separately read UserToken.
            int uid = currentUser.getUid();
            UserToken userToken = UserToken.getCurrentUserToken();
            TokenEncrypt tokenEncrypt = new TokenEncrypt(userToken);
            ApiClient.getApi().orderUserAddToCart(productId, uid, goodsNumber, region_id,tokenEncrypt.getApp_id(), tokenEncrypt.getDevice_id(),tokenEncrypt.getToken(), tokenEncrypt.getTs(), tokenEncrypt.getV(), tokenEncrypt.getSign(), new Callback<Result>() {
                @Override
                public void success(Result result, Response response) {
                    // isSuccess() alone decides the branch, and no body is read from the raw
                    // Result.
                    if (result.isSuccess()) {
                        callback.onAddToShoppingCartSuccess();
                    } else {
                        String msg = result.getMsg();
                        // A DATABASE_OPERATION_FAIL code keeps its code but gets a fixed message;
                        // any other failure passes the server message through.
                        if (result.getCode() == ApiError.DATABASE_OPERATION_FAIL.getCode()) {
                            msg = "稍等啊，我还在计算价格-_-#";
                        }
                        callback.onAddToShoppingCartFailure(result.getCode(), msg);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Network and conversion failures land here, kept apart from server-reported
                    // failures.
                    callback.onAddToShoppingCartError(error);
                }
            });
        }
    }

    /**
     * 从购物车中删除商品
     */
    public static void removeFromShoppingCart(int productId, final RemoveFromShoppingCartCallback callback) {
        User currentUser = User.getCurrentUser();

        // Only login is checked, because removing an item needs no city.
        if (currentUser == null) {
            callback.onRemoveFromShoppingCartFailure(-1, "用户未登录");
        } else {
            int uid = currentUser.getUid();
            UserToken userToken = UserToken.getCurrentUserToken();
            TokenEncrypt tokenEncrypt = new TokenEncrypt(userToken);
            // Sends only productId and uid with the signed fields; no quantity or region goes with
            // the removal.
            ApiClient.getApi().orderUserDelCart(productId, uid, tokenEncrypt.getApp_id(), tokenEncrypt.getDevice_id(),tokenEncrypt.getToken(), tokenEncrypt.getTs(), tokenEncrypt.getV(), tokenEncrypt.getSign(), new Callback<Result>() {
                @Override
                public void success(Result result, Response response) {
                    // Failures pass the server code and message through unchanged.
                    if (result.isSuccess()) {
                        callback.onRemoveFromShoppingCartSuccess();
                    } else {
                        callback.onRemoveFromShoppingCartFailure(result.getCode(), result.getMsg());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.onRemoveFromShoppingCartError(error);
                }
            });
        }
    }

    /**
     * 清空购物车
     */
    public static void clearShoppingCart(final ClearShoppingCartCallback callback) {
        User currentUser = User.getCurrentUser();

        // Clearing is keyed on uid alone, with no product ids.
        if (currentUser == null) {
            callback.onClearShoppingCartFailure(-1, "用户未登录");
        } else {
            int uid = currentUser.getUid();
            UserToken userToken = UserToken.getCurrentUserToken();
            TokenEncrypt tokenEncrypt = new TokenEncrypt(userToken);
            ApiClient.getApi().orderUserClearCart(uid, tokenEncrypt.getApp_id(), tokenEncrypt.getDevice_id(), tokenEncrypt.getToken(), tokenEncrypt.getTs(), tokenEncrypt.getV(), tokenEncrypt.getSign(), new Callback<Result>() {
                @Override
                public void success(Result result, Response response) {
                    if (result.isSuccess()) {
                        callback.onClearShoppingCartSuccess();
                    } else {
                        callback.onClearShoppingCartFailure(result.getCode(), result.getMsg());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.onClearShoppingCartError(error);
                }
            });
        }
    }

    /**
     * 修改购物车里面商品的数量
     */
    public static void editProductNumber(int pid, int goods_number, final EditProductNumberCallback callback) {
        User currentUser = User.getCurrentUser();
        City currentCity = City.getCurrentCity();
        // Checks run in the same order as addToShoppingCart, login first and then city, each
        // failing with code -1 before any request.
        if (currentUser == null) {
            callback.onEditProductNumberFailure(-1, "用户未登陆");
        } else if (currentCity == null) {
            callback.onEditProductNumberFailure(-1, "未选择城市");
        } else {
            int uid = currentUser.getUid();
            int region_id = currentCity.getRegion_id();
            UserToken userToken = UserToken.getCurrentUserToken();
            TokenEncrypt tokenEncrypt = new TokenEncrypt(userToken);
            ApiClient.getApi().orderUserModifyCart(pid, uid, goods_number, region_id, tokenEncrypt.getApp_id(), tokenEncrypt.getDevice_id(), tokenEncrypt.getToken(), tokenEncrypt.getTs(), tokenEncrypt.getV(), tokenEncrypt.getSign(), new Callback<Result>() {
                @Override
                public void success(Result result, Response response) {
                    if (result.isSuccess()) {
                        callback.onEditProductNumberSuccess();
                    } else {
                        String msg = result.getMsg();
                        // Same DATABASE_OPERATION_FAIL message swap as addToShoppingCart, keeping
                        // the original code.
                        if (result.getCode() == ApiError.DATABASE_OPERATION_FAIL.getCode()) {
                            msg = "稍等啊，我还在计算价格-_-#";
                        }
                        callback.onEditProductNumberFailure(result.getCode(), msg);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.onEditProductNumberError(error);
                }
            });
        }
    }

    /**
     * 更新所有信息
     */
    public static Result<UpdateShoppingCartList> updateShoppingCartMessage(String product_list, String cart_chosen_activity) {
        // Returns null when not logged in or with no current city or token, so callers must check
        // before use.
        User user = User.getCurrentUser();
        Result<UpdateShoppingCartList> result;
        // Unlike getShoppingCartList, a missing token also yields null here, and the uid sent
        // comes from the token rather than from User.
        if (user == null || City.getCurrentCity() == null || UserToken.getCurrentUserToken() == null) {
            result = null;
        } else {
            // The city and token are read again after the null checks rather than reused.
            int wid = City.getCurrentCity().getWid();
            UserToken userToken = UserToken.getCurrentUserToken();
            TokenEncrypt tokenEncrypt = new TokenEncrypt(userToken);
            // product_list and cart_chosen_activity are forwarded unchanged, ahead of uid and wid.
            result = ApiClient.getApi().updateCartStatus(product_list,cart_chosen_activity,userToken.getUid(),wid, tokenEncrypt.getApp_id(), tokenEncrypt.getDevice_id(),tokenEncrypt.getToken(), tokenEncrypt.getTs(), tokenEncrypt.getV(), tokenEncrypt.getSign());
        }
        return result;
    }

    /**
     * 根据商品获取所有的活动
     */
    public static Result<UpdateShoppingCartList> getActivityOnProduct(String pids, GetActivityOnProductCallback callback) {
        // Not logged in or no current city: reports failure through the callback and returns null.
        // Otherwise it blocks and returns the result without calling the callback.
        User user = User.getCurrentUser();
        // Stays null on both failure branches, so the caller gets null after the callback has been
        // told why.
        Result<UpdateShoppingCartList> result = null;
        if (user == null) {
            // Login is checked before city; with neither present, only this failure fires.
            callback.onGetActivityOnProductFailure(-1, "未登录");
        } else if (City.getCurrentCity() == null) {
            callback.onGetActivityOnProductFailure(-1, "未选择城市");
        } else {
            int uid = user.getUid();
            int wid = City.getCurrentCity().getWid();
            // Unlike updateShoppingCartMessage, the token is not checked here, so a null token
            // goes into TokenEncrypt.
            UserToken userToken = UserToken.getCurrentUserToken();
            TokenEncrypt tokenEncrypt = new TokenEncrypt(userToken);
            // pids is forwarded as one string, and wid comes before uid in this call, the reverse
            // of the order in updateCartStatus.
            result = ApiClient.getApi().getActivityOnProduct(pids,wid,uid, tokenEncrypt.getApp_id(), tokenEncrypt.getDevice_id(),tokenEncrypt.getToken(), tokenEncrypt.getTs(), tokenEncrypt.getV(), tokenEncrypt.getSign());
        }
        return result;
    }
}
