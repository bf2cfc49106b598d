package com.drabevia.sdk.mduisdk.web;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.R;
import com.drabevia.sdk.mduisdk.WebTaskActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/** The task pages as AdManager opens them, and what the tests do on them as the web page would. */
final class TaskPages {

    static WebTaskActivity open(Activity page, boolean novel) {
        if (novel) {
            AdManager.getInstance(page).openNovelTask(page);
        } else {
            AdManager.getInstance(page).openNewsTaskList(page);
        }
        // AdManager only asks to start the screen and Robolectric does not start it, so the intent
        // is taken and the screen built from it.
        Intent intent = shadowOf(page).getNextStartedActivity();
        WebTaskActivity screen = Robolectric.buildActivity(WebTaskActivity.class, intent).setup().get();
        // Runs what the screen posted to the main thread during setup.
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /** The system WebView that the X5 WebView falls back to. */
    static WebView web(Activity screen) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.webview)).getView();
    }

    /** A link the user follows: the web view asks its client whether the page handles it. */
    static boolean click(Activity screen, String url) {
        // True means the client took the link and the web view does not load it.
        return shadowOf(web(screen)).getWebViewClient().shouldOverrideUrlLoading(web(screen), url);
    }

    /** Installs an app with a launcher activity. */
    static void install(Activity page, String packageName) {
        ShadowPackageManager pm = shadowOf(page.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        // The launcher filter lets getLaunchIntentForPackage find packageName + ".Main", which
        // AppUtil.openApp needs.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }
}
