/*
 * Turns a failed request into one error toast: for a RetrofitError its kind picks a localized
 * string, and any other exception shows its own message.
 */
package com.caltavio.app.logic;

import android.content.Context;

import com.caltavio.app.R;
import com.caltavio.app.util.SuperToastUtils;

import retrofit.RetrofitError;

/**
 * 默认的错误处理: shows a toast telling what went wrong with a request.
 */
public class HandleErrorsLogic {

    /**
     * A null context (a fragment already detached) shows nothing.
     */
    public static void def(Context context, Exception error) {
        if (context == null || error == null) return;
        // The default text; a RetrofitError of kind UNEXPECTED with no cause keeps it.
        String msg = error.getMessage();
        if (error instanceof RetrofitError) {
            RetrofitError e = (RetrofitError) error;
            switch (e.getKind()) {
                case NETWORK:
                    msg = context.getString(R.string.network_not_connected);
                    break;
                case CONVERSION:
                    msg = context.getString(R.string.json_parser_failed);
                    break;
                case HTTP:
                    // For the HTTP kind the response is present, so its status, e.g. 500, is
                    // formatted into the string.
                    msg = context.getString(R.string.http_status_code_error, e.getResponse().getStatus());
                    break;
                case UNEXPECTED:
                    if (e.getCause() != null) msg = e.getCause().getMessage();
                    break;
            }
        }
        SuperToastUtils.showError(context, msg);
    }
}
