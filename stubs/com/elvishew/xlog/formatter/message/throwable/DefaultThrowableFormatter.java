// Stand-in for xLog com.elvishew.xlog.formatter.message.throwable.DefaultThrowableFormatter: the default throwable formatter.
package com.elvishew.xlog.formatter.message.throwable;

public class DefaultThrowableFormatter implements ThrowableFormatter {
    @Override
    public String format(Throwable data) {
        java.io.StringWriter sw = new java.io.StringWriter();
        data.printStackTrace(new java.io.PrintWriter(sw));
        return sw.toString();
    }
}
