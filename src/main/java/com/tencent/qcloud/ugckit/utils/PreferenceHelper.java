package com.tencent.qcloud.ugckit.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The kit's saved settings (camera side, filter, bar flags) in one SharedPreferences file. get returns the value
 * in the type of its default (Boolean, Integer, Long, Float or String).
 */
public class PreferenceHelper {

    private static final String FILE = "ugckit_settings";
    private static PreferenceHelper instance;

    private final SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    /** Stores a Boolean, Integer, Long, Float or String (anything else as its text). */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** The stored value, read as the type of defaultValue; defaultValue when absent. */
    public Object get(String key, Object defaultValue) {
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        try {
            if (defaultValue instanceof Boolean) {
                return prefs.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return prefs.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                return prefs.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return prefs.getFloat(key, (Float) defaultValue);
            }
            return prefs.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
        } catch (ClassCastException e) {
            // Stored under another type: the default stands.
            return defaultValue;
        }
    }
}
