package com.component.dly.xzzq_ywsdk;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for YwSDK (a task wall, an ad service not served by any registry), called Kotlin-style
 * through its Companion: init keeps what it is given for YwSDK_WebActivity and logs it.
 */
public class YwSDK {
    public static final Companion Companion = new Companion();

    static Application application;
    static String appId;
    static String userId;

    public static final class Companion {
        public void init(Application app, String appId, String partnerId, String secretKey, String mediaType, String userId) {
            YwSDK.application = app;
            YwSDK.appId = appId;
            YwSDK.userId = userId;
            Log.i("YwSDK", "init application=" + app + " appId=" + appId + " partnerId=" + partnerId
                    + " mediaType=" + mediaType + " userId=" + userId);
        }
    }
}
