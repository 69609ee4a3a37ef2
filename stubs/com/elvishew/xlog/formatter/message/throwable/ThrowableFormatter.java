// Stand-in for xLog com.elvishew.xlog.formatter.message.throwable.ThrowableFormatter: formats one kind of log content.
package com.elvishew.xlog.formatter.message.throwable;

public interface ThrowableFormatter {
    String format(Throwable data);
}
