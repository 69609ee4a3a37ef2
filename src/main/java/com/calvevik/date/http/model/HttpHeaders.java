/*
 * Holds header names and values in insertion order. A put with a null key or a null value is
 * ignored. Putting an existing key again replaces its value but keeps its first position.
 */
package com.calvevik.date.http.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Request headers. */
public class HttpHeaders implements Serializable {
    /**
     * The map is public and is read directly by interceptors and requests, and toMap returns this
     * same map, so changes through either affect the headers.
     */
    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    public void put(HttpHeaders headers) {
        if (headers != null) {
            headersMap.putAll(headers.headersMap);
        }
    }

    public String get(String key) {
        return headersMap.get(key);
    }

    public void remove(String key) {
        headersMap.remove(key);
    }

    public boolean isEmpty() {
        return headersMap.isEmpty();
    }

    public Map<String, String> toMap() {
        return headersMap;
    }

    @Override
    public String toString() {
        return headersMap.toString();
    }
}
