package com.caltavio.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.caltavio.app.AppConfig;
import com.caltavio.app.event.HomeTabChangeEvent;
import com.caltavio.app.ui.HomeActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Starts screens with extras, and keeps the started activities (weakly, since nothing removes
 * them) to finish them or go back home.
 */
public class ActivityUtils {
    private static final List<WeakReference<Activity>> sActivities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        prune();
        sActivities.add(new WeakReference<>(activity));
    }

    /**
     * Finishes every tracked instance of cls.
     */
    public static void finishActivity(Class<?> cls) {
        for (Iterator<WeakReference<Activity>> it = sActivities.iterator(); it.hasNext(); ) {
            Activity activity = it.next().get();
            if (activity == null || activity.getClass() == cls) {
                if (activity != null && !activity.isFinishing()) activity.finish();
                it.remove();
            }
        }
    }

    /**
     * Finishes all tracked activities and ends the process.
     */
    public static void appExit(Context context) {
        for (WeakReference<Activity> ref : sActivities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) activity.finish();
        }
        sActivities.clear();
        Process.killProcess(Process.myPid());
    }

    public static void goHome(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * Brings the home screen forward, closing the screens above it, on the tab it shows.
     */
    public static void backHomeActivity() {
        backHome(null);
    }

    /**
     * Brings the home screen forward on the given tab. The tab is also posted as a
     * HomeTabChangeEvent, so a HomeActivity that is already shown switches at once.
     */
    public static void backHomeActivity(int tab) {
        backHome(tab);
    }

    private static void backHome(Integer tab) {
        prune();
        Activity top = sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1).get();
        Context context = top != null ? top : AppConfig.getContext();
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (top == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (tab != null) intent.putExtra("tab_id", tab.intValue());
        context.startActivity(intent);
        if (tab != null) EventBus.getDefault().post(new HomeTabChangeEvent(tab));
    }

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, false, null, -1, 0);
    }

    public static void startActivity(Context context, Class<?> cls, HashMap<String, Object> extras) {
        startActivity(context, cls, false, extras, -1, 0);
    }

    /**
     * With requestCode &gt;= 0 the screen is started for a result.
     */
    public static void startActivity(Context context, Class<?> cls, HashMap<String, Object> extras, int requestCode) {
        startActivity(context, cls, false, extras, requestCode, 0);
    }

    /**
     * @param finish finish the calling activity after starting the screen
     */
    public static void startActivity(Context context, Class<?> cls, boolean finish, HashMap<String, Object> extras) {
        startActivity(context, cls, finish, extras, -1, 0);
    }

    /**
     * Extras are put by their runtime type (int, boolean, String, else Serializable).
     */
    public static void startActivity(Context context, Class<?> cls, boolean finish, HashMap<String, Object> extras,
                                     int requestCode, int flags) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Integer) intent.putExtra(entry.getKey(), (int) (Integer) value);
                else if (value instanceof Boolean) intent.putExtra(entry.getKey(), (boolean) (Boolean) value);
                else if (value instanceof String) intent.putExtra(entry.getKey(), (String) value);
                else intent.putExtra(entry.getKey(), (Serializable) value);
            }
        }
        intent.addFlags(flags);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (requestCode >= 0) activity.startActivityForResult(intent, requestCode);
            else activity.startActivity(intent);
            if (finish) activity.finish();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Drops the references to activities that are gone or finishing.
     */
    private static void prune() {
        for (Iterator<WeakReference<Activity>> it = sActivities.iterator(); it.hasNext(); ) {
            Activity activity = it.next().get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) it.remove();
        }
    }
}
