/*
 * Sends the user to a fixed Facebook page, using the installed Facebook app when it can and any
 * browser when it cannot. feedbackOnFacebook calls isFacebookInstalled first and tries the app
 * link only if that check succeeds. If that intent finds no handler, control drops through to a
 * plain view intent for the web URL.
 */
package galvalio.app.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens the brand's Facebook page for feedback.
 */
public class FaceBookUtils {

    public static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/galvalio";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * Opens the page in the Facebook app when it is installed, otherwise in the browser.
     */
    public static void feedbackOnFacebook(Activity activity) {
        Uri pageUri = Uri.parse(FACEBOOK_PAGE_URL);
        if (isFacebookInstalled(activity)) {
            Intent appIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://facewebmodal/f?href=" + FACEBOOK_PAGE_URL));
            // Pinning the package keeps other apps from claiming the app link; if Facebook cannot
            // take it, startActivity throws and the browser path below runs.
            appIntent.setPackage(FACEBOOK_PACKAGE);
            try {
                activity.startActivity(appIntent);
                return;
            } catch (ActivityNotFoundException e) {
                // Falls back to the browser.
            }
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, pageUri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static boolean isFacebookInstalled(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
