/*
 * Wraps one private SharedPreferences file, common_prefs, for int, string and boolean values. Each
 * getter returns the caller's default when the context is null, and each setter does nothing then,
 * so callers need no null checks. Writes use apply, which updates memory at once and writes to
 * disk asynchronously.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences读写
 */
public class SharedPreferencesUtil {
    private static final String PREFS_NAME = "common_prefs";
    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // A null context gives null, which every accessor below checks before use.
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
    }

    public String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    public void setInt(Context context, String key, int value) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            // apply queues the disk write, so a read right afterwards sees the new value from
            // memory.
            prefs.edit().putInt(key, value).apply();
        }
    }

    public void setString(Context context, String key, String value) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public void setBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
