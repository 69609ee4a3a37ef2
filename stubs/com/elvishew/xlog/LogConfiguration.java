// Stand-in for xLog LogConfiguration: level, tag and formatters used by XLog.
package com.elvishew.xlog;

import com.elvishew.xlog.formatter.message.json.DefaultJsonFormatter;
import com.elvishew.xlog.formatter.message.json.JsonFormatter;
import com.elvishew.xlog.formatter.message.throwable.DefaultThrowableFormatter;
import com.elvishew.xlog.formatter.message.throwable.ThrowableFormatter;
import com.elvishew.xlog.formatter.message.xml.DefaultXmlFormatter;
import com.elvishew.xlog.formatter.message.xml.XmlFormatter;
import com.elvishew.xlog.formatter.stacktrace.DefaultStackTraceFormatter;
import com.elvishew.xlog.formatter.stacktrace.StackTraceFormatter;
import com.elvishew.xlog.formatter.thread.DefaultThreadFormatter;
import com.elvishew.xlog.formatter.thread.ThreadFormatter;

public class LogConfiguration {
    public final int logLevel;
    public final String tag;
    public final int stackTraceDepth;
    public final boolean withThreadInfo;
    public final JsonFormatter jsonFormatter;
    public final XmlFormatter xmlFormatter;
    public final ThrowableFormatter throwableFormatter;
    public final ThreadFormatter threadFormatter;
    public final StackTraceFormatter stackTraceFormatter;

    private LogConfiguration(Builder b) {
        logLevel = b.logLevel;
        tag = b.tag;
        stackTraceDepth = b.stackTraceDepth;
        withThreadInfo = b.withThreadInfo;
        jsonFormatter = b.jsonFormatter;
        xmlFormatter = b.xmlFormatter;
        throwableFormatter = b.throwableFormatter;
        threadFormatter = b.threadFormatter;
        stackTraceFormatter = b.stackTraceFormatter;
    }

    public boolean isLoggable(int level) {
        return level >= logLevel;
    }

    public static class Builder {
        private int logLevel = LogLevel.ALL;
        private String tag = "X-LOG";
        private int stackTraceDepth;
        private boolean withThreadInfo;
        private JsonFormatter jsonFormatter = new DefaultJsonFormatter();
        private XmlFormatter xmlFormatter = new DefaultXmlFormatter();
        private ThrowableFormatter throwableFormatter = new DefaultThrowableFormatter();
        private ThreadFormatter threadFormatter = new DefaultThreadFormatter();
        private StackTraceFormatter stackTraceFormatter = new DefaultStackTraceFormatter();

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

        public Builder jsonFormatter(JsonFormatter f) {
            jsonFormatter = f;
            return this;
        }

        public Builder xmlFormatter(XmlFormatter f) {
            xmlFormatter = f;
            return this;
        }

        public Builder throwableFormatter(ThrowableFormatter f) {
            throwableFormatter = f;
            return this;
        }

        public Builder threadFormatter(ThreadFormatter f) {
            threadFormatter = f;
            return this;
        }

        public Builder stackTraceFormatter(StackTraceFormatter f) {
            stackTraceFormatter = f;
            return this;
        }

        /**
         * A formatter set to null stays null here, whereas xLog's build replaces empty fields with
         * its default formatters.
         */
        public LogConfiguration build() {
            return new LogConfiguration(this);
        }
    }
}
