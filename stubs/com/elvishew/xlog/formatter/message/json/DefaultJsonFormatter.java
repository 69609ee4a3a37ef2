// Stand-in for xLog DefaultJsonFormatter: pretty-prints a JSON object or array (4-space indent).
package com.elvishew.xlog.formatter.message.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultJsonFormatter implements JsonFormatter {
    @Override
    public String format(String json) {
        if (json == null || json.trim().isEmpty()) {
            return "";
        }
        try {
            String t = json.trim();
            if (t.startsWith("{")) {
                return new JSONObject(t).toString(4);
            }
            if (t.startsWith("[")) {
                return new JSONArray(t).toString(4);
            }
            return json;
        } catch (Exception e) {
            return json;
        }
    }
}
