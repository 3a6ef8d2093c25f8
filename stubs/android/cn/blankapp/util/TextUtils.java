// Stand-in for the unserved cn.blankapp library, written from the app's callers: string checks.
package cn.blankapp.util;

public class TextUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
