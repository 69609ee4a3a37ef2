/*
 * Converts dp to pixels using the screen density, and the other two names call the same method.
 * Example: 10 dp at density 2.75 gives 27.5, plus 0.5 is 28.0, which casts to 28.
 */
package com.calvevik.date.utils;

import android.content.Context;

/**
 * dp to px, rounded to the nearest pixel.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
