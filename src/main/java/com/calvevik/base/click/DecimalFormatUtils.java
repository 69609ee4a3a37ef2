package com.calvevik.base.click;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number formatting with a fixed count of decimals, rounding down, trailing zeros dropped.
 */
public class DecimalFormatUtils {

    public static String formatOneDecimal(double value) {
        return format(value, 1);
    }

    public static String formatThreeDecimals(double value) {
        return format(value, 3);
    }

    private static String format(double value, int scale) {
        BigDecimal bd = new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.DOWN);
        String s = bd.stripTrailingZeros().toPlainString();
        return s.equals("-0") ? "0" : s;
    }
}
