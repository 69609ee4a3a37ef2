// Stand-in for xLog Printer: where log lines go.
package com.elvishew.xlog.printer;

public interface Printer {
    void println(int logLevel, String tag, String msg);
}
