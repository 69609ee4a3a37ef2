// Stand-in for xLog ThreadFormatter: turns a Thread into log text.
package com.elvishew.xlog.formatter.thread;

public interface ThreadFormatter {
    String format(Thread data);
}
