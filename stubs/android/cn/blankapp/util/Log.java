// Stand-in for the unserved cn.blankapp library, written from the app's callers: logging helpers
// over android.util.Log, with json() printing an object as indented JSON.
package cn.blankapp.util;

import com.alibaba.fastjson.JSON;

public final class Log {

    private static final String TAG = "blankapp";

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void json(Object object) {
        d(TAG, object instanceof String ? (String) object : JSON.toJSONString(object, true));
    }
}
