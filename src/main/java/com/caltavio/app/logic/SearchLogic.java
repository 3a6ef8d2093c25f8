/*
 * Requests the hot keyword list asynchronously, tags every returned keyword with type 0 and saves
 * it locally, then answers through a GetHotKeywordCallback. The callback gets success with the
 * saved list, failure with the server code and message, or error with the Retrofit exception.
 */
package com.caltavio.app.logic;

import com.caltavio.app.AppConfig;
import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.Keyword;
import com.caltavio.app.model.Result;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchLogic {
    public static void getHotKeywordList(final GetHotKeywordCallback callback) {
        ApiClient.getApi().keywordGetList(AppConfig.getAppId(), AppConfig.getDeviceId(), new Callback<Result<ArrayList<Keyword>>>() {
            @Override
            public void success(Result<ArrayList<Keyword>> result, Response response) {
                // A missing parsed body is treated as a failure with code -1 and a fixed message,
                // not as an error.
                if (result != null) {
                    if (result.isSuccess()) {
                        ArrayList<Keyword> keywords = result.getBody();
                        // Each keyword is typed and saved before the callback runs, so a listener
                        // that reads the stored keywords already sees this batch.
                        for (Keyword kw : keywords) {
                            kw.setType(0);
                            kw.save();
                        }
                        callback.onGetHotKeywordSuccess(keywords);
                    } else {
                        callback.onGetHotKeywordFailure(result.getCode(), result.getMsg());
                    }
                } else {
                    callback.onGetHotKeywordFailure(-1, "\u672a\u77e5\u9519\u8bef");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onGetHotKeywordError(error);
            }
        });
    }

    public interface GetHotKeywordCallback {
        void onGetHotKeywordSuccess(ArrayList<Keyword> keywords);
        void onGetHotKeywordFailure(int code, String msg);
        void onGetHotKeywordError(Exception error);
    }
}
