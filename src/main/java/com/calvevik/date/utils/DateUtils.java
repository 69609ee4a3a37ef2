package com.calvevik.date.utils;

import java.util.Calendar;

/**
 * Current time and same-day test in the device time zone.
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static boolean isSameDay(long millisA, long millisB) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(millisA);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(millisB);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
