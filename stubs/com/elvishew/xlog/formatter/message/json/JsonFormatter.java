// Stand-in for xLog JsonFormatter: turns a String into log text.
package com.elvishew.xlog.formatter.message.json;

public interface JsonFormatter {
    String format(String data);
}
