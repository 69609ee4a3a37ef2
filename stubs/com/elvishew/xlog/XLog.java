// Stand-in for xLog com.elvishew.xlog.XLog: a static logger that hands each entry at or above the configured
// level to the configured printers.
package com.elvishew.xlog;

import com.elvishew.xlog.printer.Printer;

public class XLog {
    private static LogConfiguration config = new LogConfiguration.Builder().build();
    private static Printer[] printers = new Printer[0];

    public static void init(LogConfiguration configuration, Printer... printerList) {
        config = configuration;
        printers = printerList == null ? new Printer[0] : printerList.clone();
    }

    public static void v(String msg) {
        println(LogLevel.VERBOSE, msg);
    }

    public static void d(String msg) {
        println(LogLevel.DEBUG, msg);
    }

    public static void i(String msg) {
        println(LogLevel.INFO, msg);
    }

    public static void w(String msg) {
        println(LogLevel.WARN, msg);
    }

    public static void e(String msg) {
        println(LogLevel.ERROR, msg);
    }

    public static void println(int level, String msg) {
        if (level < config.logLevel) {
            return;
        }
        String text = msg;
        if (config.withThreadInfo) {
            text = "Thread: " + Thread.currentThread().getName() + "\n" + text;
        }
        for (Printer p : printers) {
            p.println(level, config.tag, text);
        }
    }
}
