// Stand-in for the in-house com.device.rom RomUtils: tells the phone maker's ROM from Build fields.
package com.device.rom;

import android.os.Build;

public final class RomUtils {
    private RomUtils() {
    }

    private static boolean maker(String... names) {
        String brand = (Build.BRAND + " " + Build.MANUFACTURER).toLowerCase();
        for (String n : names) {
            if (brand.contains(n)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        return maker("huawei", "honor");
    }

    public static boolean isXiaomi() {
        return maker("xiaomi", "redmi");
    }

    public static boolean isOppo() {
        return maker("oppo");
    }

    public static boolean isVivo() {
        return maker("vivo");
    }
}
