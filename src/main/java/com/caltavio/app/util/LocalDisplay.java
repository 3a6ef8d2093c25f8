package com.caltavio.app.util;

import android.content.Context;

import com.caltavio.app.AppConfig;

/**
 * Image sizes in px from the screen width: the flash ad full width at 2:1, the two-in-a-row ad
 * half width at 2:1, the tag image full width at 3:1. 0 before the app context is set.
 */
public class LocalDisplay {

    private static int screenWidth() {
        Context context = AppConfig.getContext();
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getAdsFlashImageWidth() {
        return screenWidth();
    }

    public static int getAdsFlashImageHeight() {
        return screenWidth() / 2;
    }

    public static int getAdsPicx2ImageWidth() {
        return screenWidth() / 2;
    }

    public static int getAdsPicx2ImageHeight() {
        return screenWidth() / 4;
    }

    public static int getTagImageWidth() {
        return screenWidth();
    }

    public static int getTagImageHeight() {
        return screenWidth() / 3;
    }
}
