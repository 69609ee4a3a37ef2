/*
 * Sends every log call through out, which does nothing unless the enabled flag is on. When on, it
 * splits the arguments into tag and message with tagAndMessage and writes them with Log.println at
 * the chosen priority. The many short names are aliases for four priorities: debug, info, warn and
 * error. logEvent, logSticker and logAvatar use fixed tags.
 */
package com.calvevik.common.log;

import android.util.Log;

/**
 * The app's logger: logcat output while {@link #enabled} (meta-data is_enabled_log). Every method
 * takes one message or a tag followed by message parts.
 */
public final class Logger {

    public static final String TAG = "calvevik";

    /** Master switch for log output. */
    public static volatile boolean enabled;

    private Logger() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebug() {
        return isEnabled();
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /** One arg: message with the default tag; more: first is the tag, the rest the message. */
    static String[] tagAndMessage(Object... parts) {
        // Null or empty arguments still yield the default tag and an empty message.
        if (parts == null || parts.length == 0) {
            return new String[]{TAG, ""};
        }
        if (parts.length == 1) {
            // With a single argument, e.g. error(ex), a throwable is printed only through its
            // toString, not as a stack trace.
            return new String[]{TAG, String.valueOf(parts[0])};
        }
        // Parts after the tag are joined by single spaces, and throwables expand to full stack
        // traces. For example, error("JsonUtils", "fromJson failed", e) logs under tag JsonUtils
        // the text "fromJson failed" followed by the trace.
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < parts.length; i++) {
            if (i > 1) {
                sb.append(' ');
            }
            Object p = parts[i];
            sb.append(p instanceof Throwable ? Log.getStackTraceString((Throwable) p) : String.valueOf(p));
        }
        return new String[]{String.valueOf(parts[0]), sb.toString()};
    }

    private static void out(int priority, Object... parts) {
        // Checked before any formatting, so disabled logging skips building the message.
        if (!isEnabled()) {
            return;
        }
        String[] tm = tagAndMessage(parts);
        Log.println(priority, tm[0], tm[1]);
    }

    public static void debug(Object... parts) {
        out(Log.DEBUG, parts);
    }

    public static void d(Object... parts) {
        out(Log.DEBUG, parts);
    }

    public static void log(Object... parts) {
        out(Log.DEBUG, parts);
    }

    public static void print(Object... parts) {
        out(Log.DEBUG, parts);
    }

    public static void info(Object... parts) {
        out(Log.INFO, parts);
    }

    public static void i(Object... parts) {
        out(Log.INFO, parts);
    }

    public static void _I(Object... parts) {
        out(Log.INFO, parts);
    }

    public static void show(Object... parts) {
        out(Log.INFO, parts);
    }

    public static void warn(Object... parts) {
        out(Log.WARN, parts);
    }

    public static void w(Object... parts) {
        out(Log.WARN, parts);
    }

    public static void error(Object... parts) {
        out(Log.ERROR, parts);
    }

    public static void e(Object... parts) {
        out(Log.ERROR, parts);
    }

    /** Lifecycle or analytics event name. */
    public static void logEvent(Object event) {
        // "event" goes in as the first part, so it becomes the tag and the event becomes the
        // message.
        out(Log.DEBUG, "event", event);
    }

    public static void logSticker(Object sticker) {
        out(Log.DEBUG, "sticker", sticker);
    }

    public static void logAvatar(Object avatar) {
        out(Log.DEBUG, "avatar", avatar);
    }
}
