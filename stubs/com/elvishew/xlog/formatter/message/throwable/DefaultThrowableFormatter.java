// Stand-in for xLog DefaultThrowableFormatter: the throwable's stack trace text.
package com.elvishew.xlog.formatter.message.throwable;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DefaultThrowableFormatter implements ThrowableFormatter {
    @Override
    public String format(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        tr.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
