// Stand-in for xLog com.elvishew.xlog.flattener.Flattener2: turns a log entry into one line.
package com.elvishew.xlog.flattener;

public interface Flattener2 {
    CharSequence flatten(long timeMillis, int logLevel, String tag, String message);
}
