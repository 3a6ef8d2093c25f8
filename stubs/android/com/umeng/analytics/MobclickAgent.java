// Stand-in for Umeng analytics (an analytics service; no network here): events are only recorded
// in memory, in the order they happen.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.social.UMPlatformData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /**
     * Events are appended here, never sent or trimmed, so the list grows for the life of the
     * process; the real agent uploads them to its servers.
     */
    private static final List<String> EVENTS = new ArrayList<>();

    private static synchronized void record(String event) {
        EVENTS.add(event);
    }

    /** A copy of what has been recorded so far. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(EVENTS);
    }

    public static void onPageStart(String page) {
        record("pageStart " + page);
    }

    public static void onPageEnd(String page) {
        record("pageEnd " + page);
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getName());
    }

    public static void reportError(Context context, Throwable error) {
        record("error " + error);
    }

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        record("event " + eventId + " " + attributes);
    }

    public static void onProfileSignIn(String provider, String uid) {
        record("signIn " + provider + " " + uid);
    }

    public static void onSocialEvent(Context context, UMPlatformData... data) {
        for (UMPlatformData d : data) {
            record("social " + d);
        }
    }
}
