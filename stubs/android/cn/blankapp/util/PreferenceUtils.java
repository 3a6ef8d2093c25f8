// Stand-in for the unserved cn.blankapp library, written from the app's callers: holds the
// application context, set once by the application class through init(Context).
package cn.blankapp.util;

import android.content.Context;

public final class PreferenceUtils {

    private static Context sContext;

    private PreferenceUtils() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
