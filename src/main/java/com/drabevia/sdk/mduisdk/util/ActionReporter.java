package com.drabevia.sdk.mduisdk.util;

import android.app.Activity;

import com.drabevia.sdk.mduisdk.PrefKeys;
import com.drabevia.sdk.mduisdk.server.AdServer;

/**
 * Reports a task's steps to the ad server for the app that init kept: 3 a link followed during a task,
 * 4 the task app was installed, 5 the task app was opened.
 */
public class ActionReporter {

    public static void report(Activity activity, int action, String url, String packageName) {
        // Before init appId is "", and the report is still sent with it.
        String appId = ConfigManager.getInstance(activity).getString(PrefKeys.APP_ID);
        Logger.log("ActionReporter", "report " + action + " url:" + url + " package:" + packageName);
        // Sent whether logging is on or off.
        AdServer.report(appId, action, url, packageName);
    }
}
