package com.tencent.qcloud.ugckit.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen size of the device in pixels. */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}
