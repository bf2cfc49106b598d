/*
 * Builds each task page address from BASE_URL, a page-name path segment and the four values init
 * stored, read fresh from preferences on every call.
 */
package com.drabevia.sdk.mduisdk.config;

import android.app.Activity;
import android.net.Uri;

import com.drabevia.sdk.mduisdk.PrefKeys;
import com.drabevia.sdk.mduisdk.util.ConfigManager;

/**
 * The SDK's task page addresses: one base address, with the app and user that init kept.
 */
public class AppConfig {
    /**
     * Logger reads this on every call, and AdManager.enableLog sets it.
     */
    public static boolean debug = false;

    private static final String BASE_URL = "https://task.example";

    public static String getUrl(Activity activity) {
        return build(activity, "news");
    }

    public static String getNovelUrl(Activity activity) {
        return build(activity, "novel");
    }

    public static String getCommonTaskUrl(Activity activity) {
        return build(activity, "common");
    }

    public static String getWeChatTaskUrl(Activity activity) {
        return build(activity, "wechat");
    }

    private static String build(Activity activity, String page) {
        ConfigManager config = ConfigManager.getInstance(activity);
        return Uri.parse(BASE_URL).buildUpon().appendPath(page)
                .appendQueryParameter("appId", config.getString(PrefKeys.APP_ID))
                .appendQueryParameter("appKey", config.getString(PrefKeys.APP_KEY))
                .appendQueryParameter("channelId", config.getString(PrefKeys.CHANNEL_ID))
                .appendQueryParameter("userId", config.getString(PrefKeys.USER_ID))
                .build().toString();
    }
}
