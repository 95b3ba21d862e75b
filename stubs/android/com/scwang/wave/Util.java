/*
 * Stand-in for the MultiWaveHeader library (com.scwang.wave.Util).
 * Converts dp to px with the system display metrics.
 */
package com.scwang.wave;

import android.content.res.Resources;
import android.util.TypedValue;

public final class Util {

    private Util() {
    }

    public static int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }
}
