/*
 * Holds request parameters in insertion order. A null key is ignored and a null value is stored as
 * "". Every put overload ends in put(String, String), so these rules hold for all of them.
 */
package com.calvevik.date.http.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, sent as the query of a GET or the form fields of a POST. Null values go as "".
 */
public class HttpParams implements Serializable {
    public LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public HttpParams() {
    }

    public HttpParams(String key, String value) {
        put(key, value);
    }

    public void put(String key, String value) {
        if (key != null) {
            urlParamsMap.put(key, value == null ? "" : value);
        }
    }

    /**
     * Non-string values go through String.valueOf; for example, put("page", 2) stores "2".
     */
    public void put(String key, Object value) {
        put(key, value == null ? null : String.valueOf(value));
    }

    /**
     * Each entry goes through the single put, so null keys are dropped and null values become "".
     */
    public void put(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    public void put(HttpParams params) {
        if (params != null) {
            put(params.urlParamsMap);
        }
    }

    public String get(String key) {
        return urlParamsMap.get(key);
    }

    public void remove(String key) {
        urlParamsMap.remove(key);
    }

    public void clear() {
        urlParamsMap.clear();
    }

    public boolean isEmpty() {
        return urlParamsMap.isEmpty();
    }

    @Override
    public String toString() {
        // Joins the pairs as key=value with '&' and no URL encoding. For example, a=1 and b=null
        // give "a=1&b=", and an empty map gives "".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : urlParamsMap.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
