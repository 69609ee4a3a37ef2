package com.calvevik.date.utils;

import android.graphics.Point;
import android.view.Window;

/**
 * Real size of the window's display: {width, height} in px.
 */
public final class ScreenUtils3 {

    private ScreenUtils3() {
    }

    public static Integer[] getScreenSize(Window window) {
        Point p = new Point();
        window.getWindowManager().getDefaultDisplay().getRealSize(p);
        return new Integer[]{p.x, p.y};
    }
}
