// Stand-in for xLog Flattener2: turns one log entry into the text a file printer writes.
package com.elvishew.xlog.flattener;

public interface Flattener2 {
    CharSequence flatten(long timeMillis, int logLevel, String tag, String message);
}
