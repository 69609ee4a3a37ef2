// Stand-in for xLog ThrowableFormatter: turns a Throwable into log text.
package com.elvishew.xlog.formatter.message.throwable;

public interface ThrowableFormatter {
    String format(Throwable data);
}
