package jh.app.android.basiclibrary.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Activity helpers.
 */
public class ActivityUtils {

    /**
     * The launch intent of an installed package, or null when it is not installed or has none.
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
