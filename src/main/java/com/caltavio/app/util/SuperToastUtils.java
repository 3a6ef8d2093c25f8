/*
 * Shows every message as a short Toast. The success, failure and error variants differ only in
 * name, because each passes its text unchanged to the private show. Overloads without a Context
 * use whatever AppConfig.getContext() returns, and the others use the caller's Context.
 * showShort(int) takes a string resource id instead of text.
 */
package com.caltavio.app.util;

import android.content.Context;
import android.widget.Toast;

import com.caltavio.app.AppConfig;

/**
 * Short toasts; the overloads without a Context use the application context.
 */
public class SuperToastUtils {

    public static void showShort(String msg) {
        show(AppConfig.getContext(), msg);
    }

    public static void showShort(int resId) {
        Toast.makeText(AppConfig.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccess(String msg) {
        show(AppConfig.getContext(), msg);
    }

    public static void showSuccess(Context context, String msg) {
        show(context, msg);
    }

    public static void showFailure(String msg) {
        show(AppConfig.getContext(), msg);
    }

    public static void showFailure(Context context, String msg) {
        show(context, msg);
    }

    public static void showError(String msg) {
        show(AppConfig.getContext(), msg);
    }

    public static void showError(Context context, String msg) {
        show(context, msg);
    }

    private static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
