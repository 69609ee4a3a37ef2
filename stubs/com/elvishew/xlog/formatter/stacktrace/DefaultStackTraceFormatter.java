// Stand-in for xLog DefaultStackTraceFormatter: one "\tat" line per element.
package com.elvishew.xlog.formatter.stacktrace;

public class DefaultStackTraceFormatter implements StackTraceFormatter {
    @Override
    public String format(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
        if (stackTrace != null) {
            for (StackTraceElement e : stackTrace) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append("\tat ").append(e);
            }
        }
        return sb.toString();
    }
}
