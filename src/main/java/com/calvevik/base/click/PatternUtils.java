package com.calvevik.base.click;

import java.util.regex.Pattern;

/**
 * Phone number pattern check (mainland mobile numbers, spaces allowed as in the bank-card style input).
 */
public class PatternUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPatternValid(String phone) {
        if (phone == null) {
            return false;
        }
        return MOBILE.matcher(phone.replace(" ", "")).matches();
    }
}
