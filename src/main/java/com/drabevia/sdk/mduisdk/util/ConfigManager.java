/*
 * Wraps one SharedPreferences file for string settings; a missing key reads as empty unless a
 * default is given.
 */
package com.drabevia.sdk.mduisdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabevia.sdk.mduisdk.Constants;

/**
 * The SDK's settings, kept in the SharedPreferences named Constants.PREFS_NAME.
 */
public class ConfigManager {
    private final SharedPreferences prefs;

    private ConfigManager(Context context) {
        prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConfigManager getInstance(Context context) {
        // Returns a new wrapper on each call, but every one opens the same named file, so a value
        // written through one is read by the others.
        return new ConfigManager(context);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        prefs.edit().putString(key, value).apply();
    }
}
