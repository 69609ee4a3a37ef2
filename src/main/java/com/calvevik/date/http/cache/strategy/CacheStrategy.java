package com.calvevik.date.http.cache.strategy;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** How cached values are written and read back: as JSON text through Gson. */
public class CacheStrategy {
    private final Gson gson;

    public CacheStrategy() {
        this(new Gson());
    }

    public CacheStrategy(Gson gson) {
        this.gson = gson;
    }

    public String encode(Object value) {
        return gson.toJson(value);
    }

    /** The decoded value, or null when the text does not fit the type. */
    public <T> T decode(String text, Type type) {
        if (text == null) {
            return null;
        }
        try {
            return gson.fromJson(text, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
