package com.veltefen.anfang.base.base_manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.veltefen.anfang.App;

/**
 * Keeps the logged-in user across restarts, as JSON under its class name.
 */
public class AppInfo {
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs() {
        // Needs App.instance to be set before the first call.
        return App.instance.getSharedPreferences("app_info", Context.MODE_PRIVATE);
    }

    public static void saveUser(Object user) {
        // Keyed by the class's full name, so one user per class is kept and a second save replaces
        // the first.
        prefs().edit().putString(user.getClass().getName(), gson.toJson(user)).apply();
    }

    /**
     * Null when no user of that class is stored.
     */
    public static <T> T getUser(Class<T> clazz) {
        String json = prefs().getString(clazz.getName(), null);
        return json == null ? null : gson.fromJson(json, clazz);
    }

    public static void clearUser(Class<?> clazz) {
        prefs().edit().remove(clazz.getName()).apply();
    }
}
