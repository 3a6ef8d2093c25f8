/*
 * Checks for a newer app version on demand, fetching the app config from the server on a new
 * thread. The fetched config is stored through Config.setCurrentConfig, which also feeds
 * AppConfig's URL getters. Unless the check is silent, the result is then handed to the activity's
 * UI thread. There it either shows UpdateLogic's dialog, reports an error or says the version is
 * current, depending on isManual.
 */
package com.caltavio.app.logic;

import android.app.Activity;
import android.util.Log;

import com.caltavio.app.AppConfig;
import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.Config;
import com.caltavio.app.model.Result;
import com.caltavio.app.util.SuperToastUtils;

import java.util.ArrayList;

/**
 * 版本升级: checks the installed version against the one in the server's app config, with the
 * same comparison and dialog as the check at start (UpdateLogic).
 */
public class BuglyUpgradeAndCarshOperation {
    public static final String TAG = BuglyUpgradeAndCarshOperation.class.getSimpleName();
    /**
     * Lazily created by the synchronized getInstance; the object keeps no state, so separate
     * checks do not affect each other.
     */
    private static BuglyUpgradeAndCarshOperation instance;

    private BuglyUpgradeAndCarshOperation() {
    }

    public static synchronized BuglyUpgradeAndCarshOperation getInstance() {
        if (instance == null) {
            instance = new BuglyUpgradeAndCarshOperation();
        }
        return instance;
    }

    /**
     * isManual: the user asked, so "no newer version" and failures are told too; isSilence: nothing
     * is shown at all. The config is fetched off the main thread.
     */
    public void checkUpgrade(final Activity activity, final boolean isManual, final boolean isSilence) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // After the try, at most one of these is set: fetched on a usable body, failure
                // for a server refusal, an empty body or a thrown exception.
                Config fetched = null;
                Exception failure = null;
                try {
                    Result<ArrayList<Config>> result = ApiClient.getApi().getAppConfig(AppConfig.getAppId(), AppConfig.getDeviceId());
                    if (!result.isSuccess()) {
                        failure = new Exception(result.getMsg());
                    } else if (result.getBody() == null || result.getBody().isEmpty()) {
                        failure = new Exception("检查更新失败");
                    } else {
                        fetched = result.getBody().get(0);
                        // Stored before the isSilence check, so even a silent check refreshes the
                        // saved config.
                        Config.setCurrentConfig(fetched);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getAppConfig failed", e);
                    failure = e;
                }
                // A silent check never touches the activity, so it cannot show anything after the
                // screen is gone.
                if (isSilence) return;
                // Copied into finals so the UI-thread Runnable can read them.
                final Config config = fetched;
                final Exception error = failure;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The request may outlast the screen; a finishing activity gets no dialog
                        // or message.
                        if (activity.isFinishing()) return;
                        if (config == null) {
                            // Automatic checks stay quiet on failure; only a check the user asked
                            // for reports the error.
                            if (isManual) HandleErrorsLogic.def(activity, error);
                        } else if (UpdateLogic.compareVersion(config.getVersion(), AppConfig.getAppVersionName(activity)) > 0) {
                            UpdateLogic.showUpdateDialog(activity, config);
                        } else if (isManual) {
                            SuperToastUtils.showShort("已经是最新版本");
                        }
                    }
                });
            }
        }).start();
    }
}
