package com.calvevik.date.utils;

import android.content.Context;

/**
 * Screen width and dp/px conversions. convertSize, getRadius and getScaledSize turn a pixel size
 * (e.g. from getDimensionPixelSize) into dp, the unit the corner transforms take.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils2.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils2.getScreenHeight(context);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int convertSize(Context context, float px) {
        return pxToDp(context, px);
    }

    public static int getRadius(Context context, float px) {
        return pxToDp(context, px);
    }

    public static int getScaledSize(Context context, float px) {
        return pxToDp(context, px);
    }
}
