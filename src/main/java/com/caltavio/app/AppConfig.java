/*
 * Holds app-wide settings in static members that are filled once by init. The preferences helpers,
 * the device id and the meta-data lookup all go through the stored application Context, so init
 * must run before any other method here. The URL getters read the Config last stored by
 * Config.setCurrentConfig and fall back to the API base URL from the manifest. clearUserConfig
 * clears the current user, the token and the stored password.
 */
package com.caltavio.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.caltavio.app.model.Config;
import com.caltavio.app.model.User;
import com.caltavio.app.model.UserToken;
import com.caltavio.app.util.TextUtils;

import java.util.UUID;

/**
 * App-wide settings: the application Context (set once by init), the app's preferences, the
 * manifest meta-data (API_BASE_URL and EXPRESS_BASE_URL name the servers) and the URLs of the
 * stored server Config.
 */
public class AppConfig {
    private static final String PREFERENCES = "app_config";
    private static final String APP_ID = "10001";
    /**
     * Set by init from getApplicationContext, so the static field keeps the application context
     * rather than the caller's screen; until init runs it is null and every method that uses it
     * throws NullPointerException.
     */
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    private static SharedPreferences preferences() {
        // Each call looks up the same private file "app_config", so values written through
        // putString and putLong are read back by getString and getLong.
        return sContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but the in-memory value is updated at once, so a
        // following getString already sees it.
        preferences().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public static String getAppId() {
        return APP_ID;
    }

    /**
     * A random id made on first use and kept in the preferences ("device_id").
     */
    public static String getDeviceId() {
        // On first use the stored value is missing, so the default "" comes back and a new id is
        // made.
        String deviceId = getString("device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            // A UUID string is 36 characters with four dashes; removing them leaves 32 hex
            // characters, which are stored so later calls return the same id until the preferences
            // are cleared.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            putString("device_id", deviceId);
        }
        return deviceId;
    }

    /**
     * The value of a manifest &lt;meta-data&gt; of the application, or null.
     */
    public static String getAppMetaData(String key) {
        try {
            ApplicationInfo info = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the manifest declares no meta-data; toString also covers
            // values that Android parses as numbers or booleans rather than strings.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void setUsername(String username) {
        putString("username", username);
    }

    /**
     * Stores the md5 of the password; null removes it.
     */
    public static void setPassword(String password) {
        putString("password", password);
    }

    /**
     * Forgets the signed-in user: the stored user, token and password.
     */
    public static void clearUserConfig() {
        // The username is left stored, so it is still there at the next sign-in.
        User.setCurrentUser(null);
        UserToken.setCurrentUserToken(null);
        setPassword(null);
    }

    public static String getApiBaseUrl() {
        return getAppMetaData("API_BASE_URL");
    }

    public static String getExpressBaseUrl() {
        return getAppMetaData("EXPRESS_BASE_URL");
    }

    public static String getBaseImageUrl() {
        Config config = Config.getCurrentConfig();
        // Example: a stored Config whose base_imgurl is empty, or no Config at all, gives the API
        // base URL instead, which is itself null when the manifest lacks API_BASE_URL.
        return config == null || TextUtils.isEmpty(config.getBase_imgurl()) ? getApiBaseUrl() : config.getBase_imgurl();
    }

    public static String getBasePageUrl() {
        Config config = Config.getCurrentConfig();
        return config == null || TextUtils.isEmpty(config.getBase_pageurl()) ? getApiBaseUrl() : config.getBase_pageurl();
    }

    public static String getAboutUsUrl() {
        Config config = Config.getCurrentConfig();
        return config == null || TextUtils.isEmpty(config.getAbout_us_url()) ? getApiBaseUrl() : config.getAbout_us_url();
    }

    public static String getShippingPolicyUrl() {
        Config config = Config.getCurrentConfig();
        return config == null || TextUtils.isEmpty(config.getShipping_policy_url()) ? getApiBaseUrl() : config.getShipping_policy_url();
    }
}
