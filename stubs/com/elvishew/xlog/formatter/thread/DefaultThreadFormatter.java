// Stand-in for xLog com.elvishew.xlog.formatter.thread.DefaultThreadFormatter: the default thread formatter.
package com.elvishew.xlog.formatter.thread;

public class DefaultThreadFormatter implements ThreadFormatter {
    @Override
    public String format(Thread data) {
        return "Thread: " + data.getName();
    }
}
