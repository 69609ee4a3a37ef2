/*
 * Wraps one shared Gson instance for serialising and parsing. A parse error is logged through
 * Logger and returned as null, so a null result can mean either bad input or a JSON null.
 */
package com.calvevik.common.log;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * Gson helpers; a parse failure gives null.
 */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Gson returns null for null or empty input instead of throwing.
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            Logger.error("JsonUtils", "fromJson failed", e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            Logger.error("JsonUtils", "fromJson failed", e);
            return null;
        }
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    /** True when the text is a JSON object or array. */
    public static boolean isJson(String text) {
        if (text == null) {
            return false;
        }
        String t = text.trim();
        // The bracket check rejects bare values such as 42 or a quoted string, which the parser
        // alone would accept; "[1,2]" passes this step while "{" fails it.
        if (!(t.startsWith("{") && t.endsWith("}")) && !(t.startsWith("[") && t.endsWith("]"))) {
            return false;
        }
        try {
            // Text between matching brackets must still parse; any parse exception counts as not
            // JSON.
            JsonParser.parseString(t);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean isValidJson(String text) {
        return isJson(text);
    }
}
