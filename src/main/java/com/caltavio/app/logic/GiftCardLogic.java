/*
 * Activates a gift card by its key and lists the user's usable cards. Activation is asynchronous:
 * it checks for a current User, signs the request with a fresh TokenEncrypt from the current
 * UserToken, and maps the Result to one of three callback methods. The list call blocks the
 * calling thread and sends the uid with TYPE_USABLE and the same signed values.
 */
package com.caltavio.app.logic;

import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.GiftCard;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.TokenEncrypt;
import com.caltavio.app.model.User;
import com.caltavio.app.model.UserToken;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 礼品卡: activation and the user's cards.
 */
public class GiftCardLogic {
    /**
     * The list type asked for: "1" = the cards still usable (balance left, not expired), which both
     * the card screen and the checkout's card picker show; "0" would be every card.
     */
    private static final String TYPE_USABLE = "1";

    /**
     * Success carries no data. Failure gets the server's code and message, or -1 when nobody is
     * logged in. Error gets the RetrofitError.
     */
    public interface ActivateGiftCardCallback {
        void onActivateGiftCardSuccess();
        void onActivateGiftCardFailure(int errorCode, String errorMessage);
        void onActivateGiftCardError(Exception e);
    }

    /**
     * 激活礼品卡
     */
    public static void activateGiftCard(String gcKey, final ActivateGiftCardCallback callback) {
        User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            // Reported on the caller's thread before the method returns; no request is made.
            callback.onActivateGiftCardFailure(-1, "用户未登录");
        } else {
            TokenEncrypt encrypt = new TokenEncrypt(UserToken.getCurrentUserToken());
            ApiClient.getApi().giftCardActivate(gcKey, currentUser.getUid(),
                    encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign(), new Callback<Result>() {
                        @Override
                        public void success(Result result, Response response) {
                            if (result.isSuccess()) {
                                callback.onActivateGiftCardSuccess();
                            } else {
                                // Any code that is not a success, such as 70014 listed in
                                // ApiError, is passed on unchanged.
                                callback.onActivateGiftCardFailure(result.getCode(), result.getMsg());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            callback.onActivateGiftCardError(error);
                        }
                    });
        }
    }

    /**
     * 礼品卡列表 (blocking)
     */
    public static Result<ArrayList<GiftCard>> getMyGiftCardList() {
        UserToken userToken = UserToken.getCurrentUserToken();
        TokenEncrypt encrypt = new TokenEncrypt(userToken);
        // The uid is 0 when no token is stored; the request is still sent, and this thread waits
        // for the reply.
        int uid = userToken != null ? userToken.getUid() : 0;
        return ApiClient.getApi().usersGiftCardList(uid, TYPE_USABLE,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign());
    }
}
