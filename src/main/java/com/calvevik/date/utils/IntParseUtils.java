/*
 * Parses a decimal int, falling back to def for null, malformed or out-of-range text.
 */
package com.calvevik.date.utils;

public abstract class IntParseUtils {
    public static int parseIntOrDefault(String intStr, int def) {
        if (intStr == null) {
            return def;
        }

        try {
            return Integer.parseInt(intStr);
        } catch (Exception e) {
            return def;
        }
    }
}
