package com.caltavio.app.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: asks for the permissions not yet granted.
 */
public class PermissionUrils {
    private static final int REQUEST_CODE_PERMISSIONS = 0x70;

    public interface HandlerPermissionsCallback {
        void onSuccess(String[] permissions);
    }

    /**
     * @return true when all are granted already; otherwise the missing ones are requested and the
     * answer comes to the activity's onRequestPermissionsResult
     */
    public static boolean requestPermissions(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) return true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE_PERMISSIONS);
        return false;
    }

    /**
     * Calls callback (which may be null) when every permission of this class's request was granted.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  HandlerPermissionsCallback callback) {
        if (requestCode != REQUEST_CODE_PERMISSIONS || callback == null || grantResults.length == 0) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        callback.onSuccess(permissions);
    }
}
