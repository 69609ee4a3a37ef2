/*
 * Takes the text after the first '?', drops any '#' fragment, and percent-decodes each key and
 * value with Uri.decode; a null URL gives "{}".
 */
package com.calvevik.date.utils;

import android.net.Uri;

import org.json.JSONObject;

/**
 * Query parameters of a URL as a JSON object string: "x://h/p?a=1&b=2" gives {"a":"1","b":"2"}.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    public static String urlParamsToJson(String url) {
        JSONObject json = new JSONObject();
        if (url == null) {
            return json.toString();
        }
        int q = url.indexOf('?');
        String query = q >= 0 ? url.substring(q + 1) : url;
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        // Empty pieces from "&&" or a trailing '&' are skipped; a repeated key keeps its last
        // value, since put overwrites.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits, so "a=1=2" gives value "1=2"; a bare "a" gives "".
            int eq = pair.indexOf('=');
            String key = Uri.decode(eq >= 0 ? pair.substring(0, eq) : pair);
            String value = eq >= 0 ? Uri.decode(pair.substring(eq + 1)) : "";
            try {
                json.put(key, value);
            } catch (Exception ignored) {
                // key is never null here
            }
        }
        return json.toString();
    }
}
