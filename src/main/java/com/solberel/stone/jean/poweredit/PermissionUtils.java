/*
 * Runtime-permission helpers for API 23 and later. They collect the permissions not yet granted,
 * request them in one call, and check the results returned to the activity.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.M)
class PermissionUtils {

    static List<String> getDeniedPermissions(Activity callerActivity, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (callerActivity.checkSelfPermission(permission) !=
                 PackageManager.PERMISSION_GRANTED) {
                 deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * An empty results array counts as all granted, because only an explicit PERMISSION_DENIED
     * returns false.
     */
    static boolean allGranted(int[] permissionResults) {
        for (int pr: permissionResults ) {
            if (pr == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    static void requestPermissions(Activity activity, List<String> permissions,
                                   int requestCode) {
        // An empty list sends no request, so no result callback arrives for requestCode.
        if (permissions.size() > 0) {
            String[] items = new String[permissions.size()];
            permissions.toArray(items);
            activity.requestPermissions(items, requestCode);
        }
    }

}
