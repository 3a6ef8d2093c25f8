package com.caltavio.app.logic;

import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.TokenEncrypt;
import com.caltavio.app.model.User;
import com.caltavio.app.model.UserToken;

import rx.Observable;
import rx.functions.Func1;

/**
 * 意见反馈
 */
public class FeedbackLogic {

    /**
     * 提交反馈. A result that is not a success ends the Observable with an error carrying its
     * message, since the caller takes completion as success.
     */
    public static Observable<Result> publish(String content) {
        User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            return Observable.error(new Exception("用户未登录"));
        }
        TokenEncrypt encrypt = new TokenEncrypt(UserToken.getCurrentUserToken());
        return ApiClient.getApi().feedbacks(currentUser.getUid(), content,
                encrypt.getApp_id(), encrypt.getDevice_id(), encrypt.getToken(), encrypt.getTs(), encrypt.getV(), encrypt.getSign())
                .flatMap(new Func1<Result, Observable<Result>>() {
                    @Override
                    public Observable<Result> call(Result result) {
                        return result.isSuccess() ? Observable.just(result) : Observable.<Result>error(new Exception(result.getMsg()));
                    }
                });
    }
}
