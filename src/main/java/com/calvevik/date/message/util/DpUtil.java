/*
 * Holds screen size and density in static fields that init fills. Until then density is 1 and both
 * sizes are 0, so dpToPx only rounds dp.
 */
package com.calvevik.date.message.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics read once at start (init) and dp conversion from them.
 */
public final class DpUtil {
    public static int screenWidth;
    public static int screenHeight;
    public static float density = 1f;

    private DpUtil() {
    }

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width is the shorter side and height the longer one, whatever the orientation.
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        density = dm.density;
    }

    public static int dpToPx(float dp) {
        // Adds 0.5 to round: 10 dp at density 2.75 is 27.5, which gives 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 24 dp when the platform dimen is not found.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dpToPx(24f);
    }
}
