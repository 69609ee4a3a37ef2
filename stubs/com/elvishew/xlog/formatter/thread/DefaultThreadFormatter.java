// Stand-in for xLog DefaultThreadFormatter: "Thread: name".
package com.elvishew.xlog.formatter.thread;

public class DefaultThreadFormatter implements ThreadFormatter {
    @Override
    public String format(Thread data) {
        return "Thread: " + data.getName();
    }
}
