/*
 * Holds the one AdManager of the process. It is built on the first getInstance with the
 * application context, and onAppExit drops it. init checks and stores the app's id, key, channel
 * and user; AppConfig later puts these into each task page address, and getOutLink refuses to run
 * until an app id is stored. The title, colour and back button setters only write preferences, so
 * they take effect on screens opened after the call. The open methods start AsoWebViewActivity for
 * the common and WeChat lists and WebTaskActivity for the news and novel pages.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.drabevia.sdk.mduisdk.common.OutLinkData;
import com.drabevia.sdk.mduisdk.config.AppConfig;
import com.drabevia.sdk.mduisdk.server.AdServer;
import com.drabevia.sdk.mduisdk.util.ConfigManager;
import com.drabevia.sdk.mduisdk.util.Logger;

/**
 * The SDK's entry: init, its task screens, their look, the outlink ads and the log switch. What it
 * is told is kept in ConfigManager, where the screens and web pages read it.
 */
public class AdManager {
    private static AdManager instance;
    private final ConfigManager config;

    private AdManager(Context context) {
        // The application context is kept rather than the one passed in, so the singleton does not
        // hold on to an Activity.
        config = ConfigManager.getInstance(context.getApplicationContext());
    }

    /**
     * Only the first caller's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public void init(Activity activity, String appId, String appKey, String channelId, String extend1, CommonCallBack callBack) {
        Logger.log("AdManager", "init appId:" + appId + " channelId:" + channelId + " userId:" + extend1);
        // Nothing is stored on this path, so an earlier init's values stay in place; callBack must
        // be non-null, as both paths call it.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            callBack.onFailure("init failed: appId or appKey is empty");
            return;
        }
        config.putString(PrefKeys.APP_ID, appId);
        config.putString(PrefKeys.APP_KEY, appKey);
        config.putString(PrefKeys.CHANNEL_ID, channelId);
        config.putString(PrefKeys.USER_ID, extend1);
        config.putString(Constants.USER_STATUS, "1");
        callBack.onSuccess("init success");
    }

    public void openCommonTaskList(Activity activity) {
        AsoWebViewActivity.start(activity, AppConfig.getCommonTaskUrl(activity),
                config.getString(PrefKeys.COMMON_TITLE, "任务列表"), "0");
    }

    public void openWeChatTaskSetList(Activity activity) {
        AsoWebViewActivity.start(activity, AppConfig.getWeChatTaskUrl(activity),
                config.getString(PrefKeys.WECHAT_TITLE, "微信任务"), "0");
    }

    public void openNewsTaskList(Activity activity) {
        WebTaskActivity.start(activity, config.getString(PrefKeys.NEWS_TITLE, "看看赚"), false);
    }

    public void openNovelTask(Activity activity) {
        WebTaskActivity.start(activity, config.getString(PrefKeys.NOVEL_TITLE, "小说任务"), true);
    }

    public void getOutLink(Activity activity, GetLinkAdListListener listener) {
        String appId = config.getString(PrefKeys.APP_ID);
        if (TextUtils.isEmpty(appId)) {
            listener.onLoadAdFailure("getOutLink failed: call init first");
            return;
        }
        // fastjson parses the server's answer as a JSON array of OutLinkData; only a missing app
        // id goes to onLoadAdFailure.
        listener.onLoadAdSuccess(JSON.parseArray(AdServer.outLinks(appId), OutLinkData.class));
    }

    public void setBackGroundColor(String backGroundColor) {
        // Stored as given; the title bar parses it with Color.parseColor, so it must be a form
        // that method accepts, such as #RRGGBB, or opening a screen throws.
        config.putString(PrefKeys.THEME_COLOR, backGroundColor);
    }

    public void setWeChatTaskTitle(String title) {
        config.putString(PrefKeys.WECHAT_TITLE, title);
    }

    public void setCommonTaskTitle(String title) {
        config.putString(PrefKeys.COMMON_TITLE, title);
    }

    public void setNewsTaskTitle(String title) {
        config.putString(PrefKeys.NEWS_TITLE, title);
    }

    public void setNovelTaskTitle(String title) {
        config.putString(PrefKeys.NOVEL_TITLE, title);
    }

    public void setBackButton(int resId) {
        // Kept as decimal text and turned back with Integer.parseInt when a title bar is set up.
        config.putString(PrefKeys.BACK_BUTTON, String.valueOf(resId));
    }

    public void setTitleTextColor(String textColor) {
        config.putString(PrefKeys.TITLE_TEXT_COLOR, textColor);
    }

    public void enableLog(boolean enableLog) {
        // A static flag that is not written to preferences, so it lasts only for the process and
        // starts off.
        AppConfig.debug = enableLog;
    }

    public String getAndroidQid(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Lets go of the instance: the next getInstance starts afresh.
     */
    public void onAppExit() {
        synchronized (AdManager.class) {
            instance = null;
        }
    }
}
