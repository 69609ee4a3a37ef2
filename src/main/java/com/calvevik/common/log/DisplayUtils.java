package com.calvevik.common.log;

import android.content.Context;
import android.content.res.Resources;

/**
 * Display cut-out checks: a status bar taller than 24dp means a notch.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean hasNotch(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return getStatusBarHeight(context) > 24 * density + 0.5f;
    }

    /** The status bar is kept visible on notched screens. */
    public static boolean keepStatusBar(Context context) {
        return hasNotch(context);
    }
}
