/*
 * Static access to one private preferences file used by the commons module, fetched from the
 * application on each call. Writes use apply, so get sees them at once and they reach disk later.
 */
package com.quarivik.dict;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.component.base.BaseApplication;

import java.util.Set;

/**
 * The key-value store of the commons module (privacy acceptance, the kv config the server sends):
 * get(key) gives back what put(key, value) stored, of the type it was stored with, or null.
 */
public class SharedPrefUtils {
    private static final String FILE_NAME = "quarivik_dict";

    private static SharedPreferences prefs() {
        return BaseApplication.getApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(String key) {
        if (key == null) {
            return null;
        }
        // getAll returns every entry, so the value comes back with the type it was written with,
        // and the caller does not need to know that type in advance.
        return prefs().getAll().get(key);
    }

    public static Object get(String key, Object defaultValue) {
        Object value = get(key);
        // A stored value is returned even when its type differs from that of defaultValue.
        return value == null ? defaultValue : value;
    }

    @SuppressWarnings("unchecked")
    public static void put(String key, Object value) {
        if (key == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs().edit();
        // Putting null removes the key.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            // The Set is taken to hold only Strings; the cast is unchecked.
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Any other type, Double included, is stored as its toString text, so get later
            // returns a String.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
