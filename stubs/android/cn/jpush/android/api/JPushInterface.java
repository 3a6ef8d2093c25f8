// Stand-in for the JPush Android SDK (push service; not served by any registry, no network here).
// A push is a plain broadcast carrying the ACTION_* and EXTRA_* names below.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** Nothing to connect to: pushes arrive as local broadcasts. */
    public static void init(Context context) {
    }

    // Usage statistics of the push service: there is no service to report to.
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onFragmentResume(Context context, String name) {
    }

    public static void onFragmentPause(Context context, String name) {
    }

    /** The alias and tags are accepted as given: the callback gets 0 (success) with them. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}
