// Stand-in for xLog com.elvishew.xlog.formatter.stacktrace.StackTraceFormatter: formats one kind of log content.
package com.elvishew.xlog.formatter.stacktrace;

public interface StackTraceFormatter {
    String format(StackTraceElement[] data);
}
