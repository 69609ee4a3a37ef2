/*
 * Writes debug and warn messages to Android logcat only while debugEnabled is set. It uses the
 * calling class's file name as the tag and prefixes the text with "method(file:line)" taken from a
 * fresh stack trace.
 */
package com.normebex.netty.log.core;

import android.util.Log;

public class LogcatPrinter {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static boolean debugEnabled;

    private static boolean isEnabled() {
        return debugEnabled;
    }

    private static String callerFile;
    private static String callerMethod;
    private static int callerLine;

    private static String formatMessage(String msg) {
        return callerMethod + "(" + callerFile + ":" + callerLine + ")" + msg;
    }

    /**
     * stack[0] is debug or warn itself, where the Throwable was created, so stack[1] is the code
     * that called them.
     */
    private static void captureCaller(StackTraceElement stack[]) {
        callerFile = stack[1].getFileName();
        callerMethod = stack[1].getMethodName();
        callerLine = stack[1].getLineNumber();
    }

    /**
     * Synchronized because the captured caller fields are shared static state read back by
     * formatMessage.
     */
    public static synchronized void debug(String msg) {
        if (!LogcatPrinter.isEnabled()) {
            return;
        }

        captureCaller(new Throwable().getStackTrace());

        Log.d(callerFile, formatMessage(msg));
    }

    public static synchronized void warn(String msg) {
        if (!LogcatPrinter.isEnabled()) {
            return;
        }

        captureCaller(new Throwable().getStackTrace());

        Log.w(callerFile, formatMessage(msg));
    }
}
