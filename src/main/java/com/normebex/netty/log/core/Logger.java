/*
 * Routes a message to LogcatPrinter when logcatEnabled is set, and to LogSender when uploadEnabled
 * is set and the call asks for upload. Logcat output also depends on LogcatPrinter.debugEnabled.
 */
package com.normebex.netty.log.core;

public class Logger {

    //日志打印开关
    private static boolean uploadEnabled;
    private static boolean logcatEnabled;

    /**
     * Both info and error request upload.
     */
    public static void info(String msg) {
        log(msg, true);
    }

    public static void error(String msg) {
        log(msg, true);
    }


    public static boolean getUploadEnabled(){
        return uploadEnabled;
    }

    public static void log(String msg, boolean uploadFile) {
        if (logcatEnabled) {
            LogcatPrinter.debug(msg);
        }
        if (uploadEnabled) {
            uploadLog(msg, uploadFile);
        }
    }


    private static void uploadLog(String msg, boolean uploadFile) {
        if (uploadFile) {
            LogSender.getInstance().send(msg);
        }
    }
}
