/*
 * Wraps one SharedPreferences file in static typed setters and getters, plus extra names that only
 * forward to them. Setters share applyEditor, and getters without a default argument return 0,
 * false or null for a missing key.
 */
package com.calvevik.date.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.calvevik.base.BaseApplication;

/**
 * Static accessors for the single private "pref_talk" file. Every call looks the file up again
 * through BaseApplication.a().
 */
public class PreferenceStore {

    private static void applyEditor(SharedPreferences.Editor editor) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a set sees the new value; SDK level 9 and below use the blocking commit.
        if (Build.VERSION.SDK_INT > 9) {
            editor.apply();
        } else
            editor.commit();
    }

    public static void setInt(String key, int value) {
        SharedPreferences preferences = BaseApplication.a().getSharedPreferences("pref_talk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        applyEditor(editor);
    }

    public static void setLong(String key, long value) {
        SharedPreferences preferences = BaseApplication.a().getSharedPreferences("pref_talk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        applyEditor(editor);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences preferences = BaseApplication.a().getSharedPreferences("pref_talk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        applyEditor(editor);
    }

    public static void setString(String key, String value) {
        SharedPreferences preferences = BaseApplication.a().getSharedPreferences("pref_talk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // Passing null as the value removes the key, as SharedPreferences treats a null string.
        applyEditor(editor);
    }

    public static int getInt(String key) {
        // A stored 0 and a missing key both give 0 here.
        return BaseApplication.a().getSharedPreferences("pref_talk", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        // As with every getter here, a key holding a different type makes SharedPreferences throw
        // ClassCastException.
        return BaseApplication.a().getSharedPreferences("pref_talk", Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return BaseApplication.a().getSharedPreferences("pref_talk", Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static boolean getBoolean(String key) {
        // A stored false and a missing key cannot be told apart here.
        return BaseApplication.a().getSharedPreferences("pref_talk", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return BaseApplication.a().getSharedPreferences("pref_talk", Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static String getString(String key) {
        // Returns null for a missing key, unlike the two-argument form, which returns the caller's
        // default.
        return BaseApplication.a().getSharedPreferences("pref_talk", Context.MODE_PRIVATE).getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return BaseApplication.a().getSharedPreferences("pref_talk", Context.MODE_PRIVATE).getString(key, defValue);
    }

    // Other names callers use for the accessors above; each delegates to one of them.

    public static String getString2(String key) {
        return getString(key);
    }

    public static String get(String key) {
        return getString(key);
    }

    public static String getStringValue(String key) {
        return getString(key);
    }

    public static String getString3(String key, String defValue) {
        return getString(key, defValue);
    }

    public static String getStringOrDefault(String key, String defValue) {
        return getString(key, defValue);
    }

    public static String optString(String key, String defValue) {
        return getString(key, defValue);
    }

    public static long getLong2(String key, long defValue) {
        return getLong(key, defValue);
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        setString(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        setBoolean(key, value);
    }

    public static void put(String key, long value) {
        // This is the only put overload, so an int argument widens and is stored as a long, and
        // reading it back with getInt then fails.
        setLong(key, value);
    }
}
