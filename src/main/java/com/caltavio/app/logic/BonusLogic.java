/*
 * Wraps the coupon calls of the shop API, each signed with the fields of a TokenEncrypt built from
 * the current UserToken. Only activation is asynchronous; it checks for a signed-in user first and
 * reports through ActivateBonusCallback. The other four calls block and hand back the server's
 * Result unchanged, sending uid 0 when there is no token. They must therefore run off the main
 * thread.
 */
package com.caltavio.app.logic;

import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.Bonus;
import com.caltavio.app.model.RandomCoupon;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.TokenEncrypt;
import com.caltavio.app.model.User;
import com.caltavio.app.model.UserToken;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 优惠券: activation, the user's coupon lists and the coupons granted for sharing.
 */
public class BonusLogic {

    /**
     * Success, Failure with the server's code and message (-1 when nobody is signed in), or Error
     * with the RetrofitError from the request.
     */
    public interface ActivateBonusCallback {
        void onActivateBonusSuccess();
        void onActivateBonusFailure(int errorCode, String errorMessage);
        void onActivateBonusError(Exception e);
    }

    /**
     * 激活优惠券
     */
    public static void activateBonus(String bonusCode, final ActivateBonusCallback callback) {
        User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            // Reported at once on the caller's thread and no request is sent.
            callback.onActivateBonusFailure(-1, "用户未登录");
        } else {
            TokenEncrypt encrypt = new TokenEncrypt(UserToken.getCurrentUserToken());
            ApiClient.getApi().bonusActivate(bonusCode, currentUser.getUid(),
                    encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign(), new Callback<Result>() {
                        @Override
                        public void success(Result result, Response response) {
                            // Activation returns no body; only the success flag, code and message
                            // are read.
                            if (result.isSuccess()) {
                                callback.onActivateBonusSuccess();
                            } else {
                                callback.onActivateBonusFailure(result.getCode(), result.getMsg());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            callback.onActivateBonusError(error);
                        }
                    });
        }
    }

    /**
     * 获取优惠券列表 (blocking). reqType 3: usable for an order of amount reqParam; 4: usable; 7: unusable.
     */
    public static Result<ArrayList<Bonus>> getBonusList(int reqType, String reqParam) {
        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);
        // uid 0 when there is no token; the request is still sent and the server decides the
        // answer.
        int uid = userToken != null ? userToken.getUid() : 0;
        return ApiClient.getApi().getUserBonusList(uid, reqType, reqParam,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign());
    }

    /**
     * 优惠券分享状态查询 (blocking)
     */
    public static Result<RandomCoupon> getUserShareStatus(int activityType, String tid, String effective) {
        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);
        int uid = userToken != null ? userToken.getUid() : 0;
        // Unlike the other calls, tid and effective follow the signed fields in the argument list.
        return ApiClient.getApi().GetUserShareStatus(uid, activityType,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign(), tid, effective);
    }

    /**
     * 发放指定类型和金额的优惠券 (blocking)
     */
    public static Result<RandomCoupon> DistributUserControlCoupon(int type, int amount) {
        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);
        int uid = userToken != null ? userToken.getUid() : 0;
        // The type and amount are passed to the server as given; no check is done here.
        return ApiClient.getApi().DistributUserControlCoupon(uid, type, amount,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign());
    }

    /**
     * 分享订单后随机发放优惠券 (blocking)
     */
    public static Result<RandomCoupon> GrantUserRandomCoupon(int type, String osn) {
        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);
        int uid = userToken != null ? userToken.getUid() : 0;
        // osn is passed through to the server unchecked.
        return ApiClient.getApi().GrantUserRandomCoupon(uid, type, osn,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign());
    }
}
