/*
 * Converts dp to pixels with the display metrics of the given resources, for example 6 dp at
 * density 3 gives 18 px. The private constructor leaves only static use.
 */
package com.alnozo.widget.circleprogress;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to screen pixels for the views that size themselves in dp.
 */
public final class DimenUtils {

    private DimenUtils() {
    }

    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
