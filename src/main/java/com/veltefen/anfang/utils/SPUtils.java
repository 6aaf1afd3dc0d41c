package com.veltefen.anfang.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings store; values keep the type of what was saved (Integer, Boolean, Long, Float or
 * String).
 */
public class SPUtils {
    private final SharedPreferences prefs;

    private SPUtils(Context context) {
        // The application context keeps no activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The system keeps one store per name, so a handle is cheap to make.
     */
    public static SPUtils getInstance(Context context) {
        return new SPUtils(context);
    }

    public void save(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Anything else is stored as its text, with null stored as "null", so it reads back as
            // a String.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * Returns the stored value, read as the type of defaultValue, or defaultValue when none.
     */
    public Object get(String key, Object defaultValue) {
        // A key saved as one type and read with a default of another type throws
        // ClassCastException.
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        // A default that is none of the four and not a String, such as a Double, throws here.
        return prefs.getString(key, (String) defaultValue);
    }
}
