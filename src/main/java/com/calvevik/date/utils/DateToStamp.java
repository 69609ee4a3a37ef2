package com.calvevik.date.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time stamp (seconds below 10^12, else milliseconds) as yyyy.MM.dd.
 */
public final class DateToStamp {

    private DateToStamp() {
    }

    public static String formatDateDots(long time) {
        long millis = time < 1000000000000L ? time * 1000L : time;
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date(millis));
    }
}
