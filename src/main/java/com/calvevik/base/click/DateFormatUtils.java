/*
 * Turns server time stamps, in seconds or milliseconds, into date strings in the default locale
 * and time zone. String inputs are parsed to numbers first and then take the same path.
 */
package com.calvevik.base.click;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats server time stamps; values below 10^12 are seconds, larger ones milliseconds.
 */
public class DateFormatUtils {

    static long toMillis(long time) {
        // 1,700,000,000 is below 10^12, so it is treated as seconds and becomes 1,700,000,000,000
        // ms; millisecond values pass through unchanged.
        return time < 1000000000000L ? time * 1000L : time;
    }

    private static String format(String pattern, long time) {
        // Each call makes a new formatter, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(toMillis(time)));
    }

    /** yyyy-MM-dd HH:mm */
    public static String formatTime(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String formatTime(String time) {
        return formatTime(parse(time));
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String formatDateTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** MM-dd HH:mm */
    public static String formatMonthDayTime(long time) {
        return format("MM-dd HH:mm", time);
    }

    public static String formatMonthDayTime(String time) {
        return formatMonthDayTime(parse(time));
    }

    private static long parse(String time) {
        try {
            return Long.parseLong(time.trim());
        } catch (Exception e) {
            // Null, blank or non-numeric text becomes 0, which formats as the epoch instead of
            // failing.
            return 0L;
        }
    }
}
