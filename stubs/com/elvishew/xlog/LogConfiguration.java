// Stand-in for xLog com.elvishew.xlog.LogConfiguration: level, tag and the formatters the app configures.
package com.elvishew.xlog;

import java.util.ArrayList;
import java.util.List;

public class LogConfiguration {
    public final int logLevel;
    public final String tag;
    public final boolean withThreadInfo;
    public final int stackTraceDepth;
    final List<Object> formatters;

    private LogConfiguration(Builder b) {
        logLevel = b.logLevel;
        tag = b.tag;
        withThreadInfo = b.withThreadInfo;
        stackTraceDepth = b.stackTraceDepth;
        formatters = b.formatters;
    }

    public static class Builder {
        private int logLevel = LogLevel.ALL;
        private String tag = "X-LOG";
        private boolean withThreadInfo;
        private int stackTraceDepth;
        private final List<Object> formatters = new ArrayList<>();

        public Builder logLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder enableThreadInfo() {
            withThreadInfo = true;
            return this;
        }

        public Builder enableStackTrace(int depth) {
            stackTraceDepth = depth;
            return this;
        }

        public Builder jsonFormatter(com.elvishew.xlog.formatter.message.json.JsonFormatter f) {
            formatters.add(f);
            return this;
        }

        public Builder xmlFormatter(com.elvishew.xlog.formatter.message.xml.XmlFormatter f) {
            formatters.add(f);
            return this;
        }

        public Builder throwableFormatter(com.elvishew.xlog.formatter.message.throwable.ThrowableFormatter f) {
            formatters.add(f);
            return this;
        }

        public Builder threadFormatter(com.elvishew.xlog.formatter.thread.ThreadFormatter f) {
            formatters.add(f);
            return this;
        }

        public Builder stackTraceFormatter(com.elvishew.xlog.formatter.stacktrace.StackTraceFormatter f) {
            formatters.add(f);
            return this;
        }

        public LogConfiguration build() {
            return new LogConfiguration(this);
        }
    }
}
