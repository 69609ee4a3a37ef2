package com.calvevik.date.utils;

/**
 * Current time, and the same-day test of TimeUtils (local calendar day).
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static boolean isSameDay(long millisA, long millisB) {
        return TimeUtils.isSameDay(millisA, millisB);
    }
}
