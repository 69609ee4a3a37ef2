package com.calvevik.date.message.util;

import java.util.Locale;

public final class FileUtil {
    public enum SizeUnit {
        Byte, KB, MB, GB
    }

    private FileUtil() {
    }

    /** The size (in bytes) in the unit, with two decimals and the unit's name. */
    public static String formatSize(long size, SizeUnit unit) {
        double value = size;
        for (int i = 0; i < unit.ordinal(); i++) {
            value /= 1024d;
        }
        return String.format(Locale.US, "%.2f%s", value, unit == SizeUnit.Byte ? "B" : unit.name());
    }
}
