/*
 * Reads the signed-in user's points. getMyCreditScore asks for the balance and reports the answer
 * through a callback with three outcomes. getMyCreditList fetches the pay_points account log and
 * blocks the calling thread. Both build a TokenEncrypt from the current UserToken and pass its six
 * values after the uid, in the order the API methods take them.
 */
package com.caltavio.app.logic;

import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.AccountLog;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.TokenEncrypt;
import com.caltavio.app.model.User;
import com.caltavio.app.model.UserToken;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 积分: the user's points and their history.
 */
public class CreditLogic {

    /**
     * Exactly one method runs per request: success for a success result, failure for a server code
     * or the -1 no-user case, and error for a transport or parse failure.
     */
    public interface MyCreditScoreCallback {
        void onGetMyCreditScoreSuccess(Result<Integer> result);
        void onGetMyCreditScoreFailure(int errorCode, String errorMessage);
        void onGetMyCreditScoreError(Exception e);
    }

    /**
     * 查看用户积分. Asynchronous; the callback runs on the main thread even when called from a worker.
     */
    public static void getMyCreditScore(final MyCreditScoreCallback callback) {
        User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            // This runs on the calling thread before the method returns, and no request is sent.
            callback.onGetMyCreditScoreFailure(-1, "用户未登录");
        } else {
            TokenEncrypt encrypt = new TokenEncrypt(UserToken.getCurrentUserToken());
            ApiClient.getApi().usersUserIntegral(currentUser.getUid(),
                    encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign(), new Callback<Result<Integer>>() {
                        @Override
                        public void success(Result<Integer> result, Response response) {
                            if (result.isSuccess()) {
                                callback.onGetMyCreditScoreSuccess(result);
                            } else {
                                // A reply that arrives but is not a success, such as code 70001,
                                // comes here rather than to the error branch.
                                callback.onGetMyCreditScoreFailure(result.getCode(), result.getMsg());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            callback.onGetMyCreditScoreError(error);
                        }
                    });
        }
    }

    /**
     * 用户积分列表 (blocking): the changes of the user's pay points.
     */
    public static Result<ArrayList<AccountLog>> getMyCreditList() {
        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);
        // Without a token the uid falls back to 0 and the request is still sent.
        int uid = userToken != null ? userToken.getUid() : 0;
        return ApiClient.getApi().usersAccountLog(uid, "pay_points",
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign());
    }
}
