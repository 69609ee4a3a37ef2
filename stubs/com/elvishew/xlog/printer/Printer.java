// Stand-in for xLog com.elvishew.xlog.printer.Printer: where a log entry goes.
package com.elvishew.xlog.printer;

public interface Printer {
    void println(int logLevel, String tag, String msg);
}
