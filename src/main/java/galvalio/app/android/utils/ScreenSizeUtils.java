package galvalio.app.android.utils;

import android.content.Context;

/**
 * Screen size of the device.
 */
public class ScreenSizeUtils {

    private static ScreenSizeUtils instance;

    private Context context;

    private ScreenSizeUtils(Context context) {
        this.context = context;
    }

    public static synchronized ScreenSizeUtils getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (instance == null) {
            instance = new ScreenSizeUtils(app);
        } else {
            instance.context = app;
        }
        return instance;
    }

    /**
     * Width in px, read at each call so that rotation is followed.
     */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
