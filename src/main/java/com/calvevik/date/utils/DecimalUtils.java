package com.calvevik.date.utils;

import java.math.BigDecimal;

public class DecimalUtils {

    /**
     * @param v1    被除数
     * @param v2    除数
     * @param scale 保留的小数位数
     * @Description 提供(相对)精确的除法运算。当发生除不尽的情况时，由scale参数指定精度，以后的数字直接舍去。
     */
    public static String divide2(String v1, String v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("保留的小数位数必须大于零");
        }
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        // ROUND_DOWN truncates toward zero: "10" / "3" at scale 2 gives "3.33", and "-10" / "3"
        // gives "-3.33". A zero divisor throws ArithmeticException, and a non-numeric string
        // throws NumberFormatException.
        return b1.divide(b2, scale, BigDecimal.ROUND_DOWN).toString();
    }
}
