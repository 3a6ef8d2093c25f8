package com.caltavio.app.logic;

import android.app.Activity;
import android.util.Log;

import com.caltavio.app.AppConfig;
import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.Config;
import com.caltavio.app.model.Result;
import com.caltavio.app.util.DialogUtils;

import java.util.ArrayList;

/**
 * 检查更新: fetches the server's app config, keeps it as the current Config, and tells the user
 * when the server names a newer version than the installed one.
 */
public class UpdateLogic {
    public static final String TAG = UpdateLogic.class.getSimpleName();

    public static void checkUpdate(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Config config;
                try {
                    Result<ArrayList<Config>> result = ApiClient.getApi().getAppConfig(AppConfig.getAppId(), AppConfig.getDeviceId());
                    if (!result.isSuccess() || result.getBody() == null || result.getBody().isEmpty()) return;
                    config = result.getBody().get(0);
                } catch (Exception e) {
                    Log.e(TAG, "getAppConfig failed", e);
                    return;
                }
                Config.setCurrentConfig(config);
                if (compareVersion(config.getVersion(), AppConfig.getAppVersionName(activity)) <= 0) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) showUpdateDialog(activity, config);
                    }
                });
            }
        }).start();
    }

    /**
     * A forced upgrade has no cancel button and cannot be dismissed otherwise. The Config names no
     * download address, so confirming only closes the dialog.
     */
    static void showUpdateDialog(Activity activity, Config config) {
        boolean force = config.getForce_upgrade() == 1;
        DialogUtils.showdialog(activity, DialogUtils.NORMAL_TYPE, "发现新版本",
                "最新版本 " + config.getVersion() + (force ? "，请更新后使用" : "，建议更新"),
                "确定", "以后再说", !force, new DialogUtils.dialogCallBack() {
                    @Override
                    public Void CancelClick() {
                        return null;
                    }

                    @Override
                    public Void ConfirmClick() {
                        return null;
                    }
                });
        DialogUtils.showdialog.setCancelable(!force);
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing part is 0.
     */
    static int compareVersion(String a, String b) {
        String[] pa = (a == null ? "" : a).replaceFirst("^\\D+", "").split("\\D+");
        String[] pb = (b == null ? "" : b).replaceFirst("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length && !pa[i].isEmpty() ? Integer.parseInt(pa[i]) : 0;
            int y = i < pb.length && !pb[i].isEmpty() ? Integer.parseInt(pb[i]) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }
}
