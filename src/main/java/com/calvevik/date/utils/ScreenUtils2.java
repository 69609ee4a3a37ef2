/*
 * Returns screen dimensions and the navigation bar height in pixels. Screen height comes from the
 * default display's real metrics on API 17 and later, so it includes system bar areas. That height
 * is kept in a static cache, which later calls return without touching the Context. Whether a
 * navigation bar exists is judged by comparing the real and usable display sizes, or by hardware
 * keys on older versions, and its height is then read from the framework's navigation_bar_height
 * dimension.
 */
package com.calvevik.date.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class ScreenUtils2 {
    private static int displayHeightCache, displayWidthCache, navigationBarHeightCache;

    public static int getScreenWidth(Context context) {
        if (displayWidthCache > 0) {
            return displayWidthCache;
        }
        if (context == null) return 0;
        Resources res = context.getResources();
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getDisplayWidth(Context context, boolean hasBarHeight) {
        if (context == null) return 0;
        int displayWidth = getScreenHeight(context);
        if (hasBarHeight) {
            return displayWidth;
        }
        return displayWidth - getNavigationBarHeight(context);
    }


    public static int getScreenHeight(Context context) {
        // The cached height is returned before the null check, so once it is set even a null
        // Context receives it. The first call with a usable Context fills the cache.
        if (displayHeightCache > 0) {
            return displayHeightCache;
        }
        if (context == null) return 0;
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager(context).getDefaultDisplay();
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                // getRealMetrics reports the full physical display, including areas taken by
                // system bars. getMetrics before API 17 reports only the usable area.
                display.getRealMetrics(dm);
            } else {
                display.getMetrics(dm);
            }
            displayHeightCache = dm.heightPixels;
        } catch (Exception e) {
            // If reading the metrics throws, the value from the deprecated Display.getHeight is
            // cached instead.
            displayHeightCache = display.getHeight();
        }
        return displayHeightCache;
    }

    public static WindowManager getWindowManager(Context context) {
        if (context == null) return null;
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static int getNavigationBarHeight(Context context) {
        // With no navigation bar, 0 is returned without any resource lookup.
        if (!hasNavigationBar(context)) return 0;
        Resources rs = context.getResources();
        // getIdentifier returns 0 when the framework has no such dimension, and
        // getDimensionPixelSize(0) then throws Resources.NotFoundException.
        return rs.getDimensionPixelSize(rs.getIdentifier("navigation_bar_height", "dimen", "android"));
    }

    public static boolean hasNavigationBar(Context context) {
        boolean haveNb = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = getWindowManager(context);
            Display d = windowManager.getDefaultDisplay();
            Point realDisplaySize = new Point();
            Point displaySize = new Point();
            d.getSize(displaySize);
            d.getRealSize(realDisplaySize);
            // Equal real and usable sizes mean nothing is reserved for a bar. For example, a real
            // size of 1080x2340 against a usable 1080x2210 leaves haveNb true.
            if (realDisplaySize.x == displaySize.x && realDisplaySize.y == displaySize.y) {
                haveNb = false;
            }
        } else {
            // Before API 17, a bar is assumed only when the device has neither a permanent menu
            // key nor a hardware back key.
            haveNb = !(ViewConfiguration.get(context).hasPermanentMenuKey()
                    || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK));
        }
        return haveNb;
    }
}
