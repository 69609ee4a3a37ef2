// Stand-in for xLog com.elvishew.xlog.formatter.message.json.JsonFormatter: formats one kind of log content.
package com.elvishew.xlog.formatter.message.json;

public interface JsonFormatter {
    String format(String data);
}
