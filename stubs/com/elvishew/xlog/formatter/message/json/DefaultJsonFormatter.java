// Stand-in for xLog com.elvishew.xlog.formatter.message.json.DefaultJsonFormatter: the default json formatter.
package com.elvishew.xlog.formatter.message.json;

public class DefaultJsonFormatter implements JsonFormatter {
    @Override
    public String format(String data) {
        return data == null ? "" : data.trim();
    }
}
