/*
 * Stores the Application at startup in a static field for YWSdkwxModule.init, then starts
 * CrashReport.
 */
package com.zennotia.ywsdkwx;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

import io.dcloud.weex.AppHookProxy;

public class YWSdkwxProxy implements AppHookProxy {

    public static Application application;

    @Override
    public void onCreate(Application application) {
        YWSdkwxProxy.application = application;
        CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID",false);
    }
}
