// Stand-in for xLog com.elvishew.xlog.formatter.thread.ThreadFormatter: formats one kind of log content.
package com.elvishew.xlog.formatter.thread;

public interface ThreadFormatter {
    String format(Thread data);
}
