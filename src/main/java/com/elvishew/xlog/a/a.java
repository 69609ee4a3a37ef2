/*
 * Formats a log entry as the timestamp in milliseconds, short level name, tag and message, joined
 * by '|'.
 */
package com.elvishew.xlog.a;

import com.elvishew.xlog.LogLevel;

public class a implements b {

    @Override
    public CharSequence a(long timeMillis, int level, String tag, String message) {
        return Long.toString(timeMillis) + "|" + LogLevel.getShortLevelName(level) + "|" + tag + "|" + message;
    }
}
