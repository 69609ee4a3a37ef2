package com.calvevik.base.click;

import android.os.SystemClock;

/**
 * Global guard against double clicks: true when called again within the interval.
 */
public class FastClickUtils {

    private static final long DOUBLE_CLICK_MS = 500L;
    private static final long FAST_CLICK_MS = 1000L;
    private static long lastDoubleClick;
    private static long lastFastClick;

    /** True when the previous call was less than 500 ms ago; the first call is never a double click. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastDoubleClick != 0 && now - lastDoubleClick < DOUBLE_CLICK_MS;
        lastDoubleClick = now;
        return fast;
    }

    /** Like isFastDoubleClick with a 1 s window. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastFastClick != 0 && now - lastFastClick < FAST_CLICK_MS;
        lastFastClick = now;
        return fast;
    }
}
