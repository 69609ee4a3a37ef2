package com.elvishew.xlog.a;

/**
 * Turns a single log entry into the text to be printed.
 */
public interface b {

    /**
     * @param timeMillis  the timestamp of the log
     * @param level         the level of the log
     * @param tag           the tag of the log
     * @param message       the message of the log
     * @return formatted message
     */
    CharSequence a(long timeMillis, int level, String tag, String message);
}
