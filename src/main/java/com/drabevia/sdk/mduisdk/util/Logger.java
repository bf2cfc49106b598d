/*
 * debug is an alias of d and log an alias of info, so messages land at Log.d or Log.i under the
 * caller's tag.
 */
package com.drabevia.sdk.mduisdk.util;

import android.util.Log;

import com.drabevia.sdk.mduisdk.config.AppConfig;

/**
 * The SDK's log: it prints only while AppConfig.debug is on (AdManager.enableLog).
 */
public class Logger {

    public static void d(String tag, String msg) {
        if (AppConfig.debug) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (AppConfig.debug) {
            Log.i(tag, msg);
        }
    }

    /**
     * AdManager and ActionReporter log through here, so their lines are at info level.
     */
    public static void log(String tag, String msg) {
        info(tag, msg);
    }
}
