package jh.app.android.basiclibrary.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission helpers.
 */
public class PermissionsGetter {

    public static final int REQUEST_CODE = 100;

    /**
     * True only when every permission is granted. Requests nothing.
     */
    public static boolean checkPermissions(Activity activity, String[] permissions) {
        return checkSelfPermissions(activity, permissions);
    }

    /**
     * Only reads the current grant state: true when every permission is granted.
     */
    public static boolean checkSelfPermissions(Activity activity, String[] permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void reqPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }
}
