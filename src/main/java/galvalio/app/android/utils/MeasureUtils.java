/*
 * Reads the context's display metrics for the screen width and for converting dp to px.
 */
package galvalio.app.android.utils;

import android.content.Context;

/**
 * Screen size and unit helpers.
 */
public class MeasureUtils {

    /**
     * Screen width in px.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, so 5
        // px.
        return (int) (dpValue * density + 0.5f);
    }
}
