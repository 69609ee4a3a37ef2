/*
 * Static helpers for dp-to-pixel conversion, screen width and mm:ss formatting of second counts.
 */
package com.tencent.qcloud.ugckit.custom;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class UiUtils {

    /**
     * Truncates toward zero: 2 dp at density 1.75 gives 3.5, so 3 px.
     */
    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Pixel width of the default display from its current metrics.
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int dipToPxRounded(Context context, int dip) {
        // Adds 0.5 before truncating, so non-negative values round to nearest: 2 dp at density
        // 1.75 gives 4 px.
        return (int) ((float) dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Formats as mm:ss with minutes taken modulo 60, so hours drop out: 3725 gives "02:05".
     * Negative input gives "00:00". Minutes are padded to two digits, so 754 gives "12:34".
     */
    public static String formatSeconds(int seconds) {
        int remaining;
        int minutes = 0;
        if (seconds < 0) {
            remaining = 0;
        } else {
            remaining = seconds;
        }

        // seconds now holds the part within the minute, and remaining becomes a whole number of
        // minutes in seconds.
        seconds = remaining % 60;
        remaining -= seconds;
        if (remaining > 0) {
            minutes = remaining / 60 % 60;
        }

        String text;
        if (seconds < 10) {
            text = (minutes < 10 ? "0" : "") + minutes + ":0" + seconds;
        } else {
            text = (minutes < 10 ? "0" : "") + minutes + ":" + seconds;
        }

        return text;
    }

}
