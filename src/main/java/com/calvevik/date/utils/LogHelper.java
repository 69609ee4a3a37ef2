/*
 * Logging entry point whose method discards its arguments and does nothing.
 */
package com.calvevik.date.utils;

public class LogHelper {

    // 空实现
    public static void log(String tag, String log_str) {
    }

}
