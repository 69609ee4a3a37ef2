package com.calvevik.date.main.home.shortvideo.comment.util;

import com.calvevik.date.utils.DecimalUtils;

/**
 * Formats like/share/comment counts for the short-video overlay: below 10000 the plain number,
 * from 10000 on the count in units of ten thousand, truncated to one decimal, with a "w" suffix
 * (25000 gives "2.5w", 10000 gives "1.0w").
 */
public class CountFormatter {

    private static final CountFormatter INSTANCE = new CountFormatter();

    private CountFormatter() {
    }

    public static CountFormatter getInstance() {
        return INSTANCE;
    }

    public String format(long count) {
        if (count >= 10000) {
            return DecimalUtils.divide2(String.valueOf(count), "10000", 1) + "w";
        }
        return String.valueOf(count);
    }
}
