package com.pceggs.workwall.util;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the offer wall SDK (an ad service, not served by any registry): it keeps the
 * Application and logs each wall it is asked to show; it shows no wall.
 */
public class PceggsWallUtils {
    private static final String TAG = "PceggsWallUtils";
    private static Application application;

    public static void init(Application app) {
        application = app;
        Log.i(TAG, "init " + app.getPackageName());
    }

    public static void loadAd(Activity activity, String userId, String adId, String adType, String deviceId, String xwdeviceId) {
        Log.i(TAG, (application == null ? "not initialised, " : "") + "loadAd userId=" + userId + " adId=" + adId
                + " adType=" + adType + " deviceId=" + deviceId + " xwdeviceId=" + xwdeviceId);
    }

    public static void loadDetailAd(Activity activity, String adId) {
        Log.i(TAG, (application == null ? "not initialised, " : "") + "loadDetailAd adId=" + adId);
    }
}
