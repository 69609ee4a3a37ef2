// Stand-in for NetEase NIM UIKit's LogUtil: logs through android.util.Log at or above a set level.
package com.netease.nim.uikit.common.util.log;

import android.util.Log;

public class LogUtil {
    private static int level = Log.VERBOSE;
    private static String logDir;

    public static void init(String dir, int minLevel) {
        logDir = dir;
        level = minLevel;
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }
}
