// Stand-in for xLog XLog: static logging to the printers given at init, filtered by the configured level.
package com.elvishew.xlog;

import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class XLog {
    /**
     * These defaults let logging work before init here, printing to one Android printer; xLog
     * throws IllegalStateException when logging is called before init.
     */
    private static LogConfiguration sConfiguration = new LogConfiguration.Builder().build();
    private static List<Printer> sPrinters = Collections.singletonList(new AndroidPrinter());

    private XLog() {
    }

    public static void init(LogConfiguration configuration, Printer... printers) {
        sConfiguration = configuration;
        sPrinters = Arrays.asList(printers);
    }

    public static void println(int level, String msg) {
        log(level, msg);
    }

    public static void log(int level, String msg) {
        if (!sConfiguration.isLoggable(level)) {
            return;
        }
        String text = msg;
        if (sConfiguration.withThreadInfo) {
            text = sConfiguration.threadFormatter.format(Thread.currentThread()) + "\n" + text;
        }
        if (sConfiguration.stackTraceDepth > 0) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            int from = Math.min(2, trace.length);
            int to = Math.min(trace.length, from + sConfiguration.stackTraceDepth);
            text = sConfiguration.stackTraceFormatter.format(Arrays.copyOfRange(trace, from, to)) + "\n" + msg;
        }
        for (Printer p : sPrinters) {
            p.println(level, sConfiguration.tag, text);
        }
    }

    public static void v(String msg) {
        log(LogLevel.VERBOSE, msg);
    }

    public static void d(String msg) {
        log(LogLevel.DEBUG, msg);
    }

    public static void i(String msg) {
        log(LogLevel.INFO, msg);
    }

    public static void w(String msg) {
        log(LogLevel.WARN, msg);
    }

    public static void e(String msg) {
        log(LogLevel.ERROR, msg);
    }

    public static void e(String msg, Throwable tr) {
        log(LogLevel.ERROR, msg + "\n" + sConfiguration.throwableFormatter.format(tr));
    }

    public static void json(String json) {
        log(LogLevel.DEBUG, sConfiguration.jsonFormatter.format(json));
    }

    public static void xml(String xml) {
        log(LogLevel.DEBUG, sConfiguration.xmlFormatter.format(xml));
    }
}
