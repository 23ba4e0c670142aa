/*
 * Checks one runtime permission for the current process and, when it is missing, asks the user for
 * it from the given Activity.
 */
package com.evlenor.utils.expand;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * 运行时权限
 */
public class PermissionUtil {

    private static final int REQUEST_CODE = 1001;

    /**
     * 已授予时返回 true；未授予时返回 false，并在 Android 6.0 及以上向用户申请该权限
     */
    public static boolean checkPermission(Activity activity, String permission) {
        // Checking with this process's own pid and uid reports what this app has been granted.
        if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The user's answer arrives later in the Activity's onRequestPermissionsResult with
            // REQUEST_CODE; this method returns false at once without waiting.
            activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
        return false;
    }
}
