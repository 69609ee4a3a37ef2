// Stand-in API server (stand-in for the app's HTTP API host): one parsed request (path, GET query + form body params, token).
package com.calvevik.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calvevik.date.http.interceptor.AuthInterceptor;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

/** A request as the handlers see it: the path and all parameters (query string and body merged). */
public class ApiCall {

    public final String method;
    public final String path;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public ApiCall(String method, String path, Map<String, String> params, Map<String, String> headers) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.headers = headers;
    }

    static ApiCall from(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8);
        if (type != null && type.contains("json")) {
            parseJson(text, params);
        } else if (type == null || type.contains("x-www-form-urlencoded")) {
            parseForm(text, params);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
        }
        return new ApiCall(ex.getRequestMethod(), ex.getRequestURI().getPath(), params, headers);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static void parseJson(String text, Map<String, String> into) {
        try {
            JsonElement el = JsonParser.parseString(text);
            if (el.isJsonObject()) {
                JsonObject o = el.getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    JsonElement v = e.getValue();
                    into.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } catch (RuntimeException ignored) {
            // not JSON: no body params
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** The parameter, or null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter trimmed, or "" when absent. */
    public String str(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** The first of several parameter names that is present and non-empty, or "". */
    public String first(String... names) {
        for (String n : names) {
            String v = str(n);
            if (!v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    public boolean has(String name) {
        return !str(name).isEmpty();
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(str(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** access_token from the params, else from a header (token, or the access-token that AuthInterceptor adds). */
    public String token() {
        String t = str("access_token");
        if (t.isEmpty()) {
            t = first("token");
        }
        if (t.isEmpty() && header("access_token") != null) {
            t = header("access_token");
        }
        if (t.isEmpty() && header("token") != null) {
            t = header("token");
        }
        if (t.isEmpty() && header(AuthInterceptor.HEADER) != null) {
            t = header(AuthInterceptor.HEADER);
        }
        return t;
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }
}
