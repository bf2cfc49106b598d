/*
 * Static helpers that check for, launch and download apps, and find which app last came to the
 * front. They work through PackageManager, startActivity, DownloadManager and UsageStatsManager.
 */
package com.drabevia.sdk.mduisdk.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that gives the false answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package without a launcher activity gives no intent, and the call then does nothing.
        if (intent != null) {
            // NEW_TASK lets a context that is not an Activity start the app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the first of the comma separated activities of the package that starts.
     */
    public static boolean openActivity(Context context, String packageName, String activities) {
        // Names are tried in order, each one trimmed; a start that throws is logged and the next
        // name is tried, and false means none started. Example: " com.x.A, com.x.B" tries com.x.A,
        // then com.x.B.
        for (String activity : activities.split(",")) {
            try {
                Intent intent = new Intent().setClassName(packageName, activity.trim());
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            } catch (Exception e) {
                Logger.log("AppUtil", "openActivity failed:" + activity);
            }
        }
        return false;
    }

    public static void downloadApk(Activity activity, String url) {
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // DownloadManager.Request accepts only http and https addresses and throws for others.
        dm.enqueue(new DownloadManager.Request(Uri.parse(url)));
    }

    /**
     * The package and activity of the app that last came to the front in the past minute, or empty
     * strings when the usage stats tell none (no PACKAGE_USAGE_STATS grant).
     */
    public static String[] getTopPackageInfo(Activity activity) {
        String[] top = new String[]{"", ""};
        UsageStatsManager usm = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // The window is the last 60 * 1000 ms, one minute.
        UsageEvents events = usm.queryEvents(now - 60 * 1000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // Later events overwrite earlier ones, so the last foreground move in the window
                // wins.
                top[0] = event.getPackageName();
                top[1] = event.getClassName();
            }
        }
        return top;
    }
}
