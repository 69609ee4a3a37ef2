package com.calvevik.common.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time given in seconds as yyyy-MM-dd HH:mm:ss.
 */
public final class DateUtil {

    private DateUtil() {
    }

    public static String formatTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
