// Stand-in for xLog com.elvishew.xlog.formatter.stacktrace.DefaultStackTraceFormatter: the default stacktrace formatter.
package com.elvishew.xlog.formatter.stacktrace;

public class DefaultStackTraceFormatter implements StackTraceFormatter {
    @Override
    public String format(StackTraceElement[] data) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : data) {
            sb.append("\t├ ").append(e).append('\n');
        }
        return sb.toString();
    }
}
