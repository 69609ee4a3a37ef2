// Stand-in for xLog StackTraceFormatter: turns a StackTraceElement[] into log text.
package com.elvishew.xlog.formatter.stacktrace;

public interface StackTraceFormatter {
    String format(StackTraceElement[] data);
}
