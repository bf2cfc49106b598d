/*
 * Initialises the ad-wall SDK with the Application at app start, through the platform's app hook.
 */
package com.zennotia.pceggssdkwxmodule;

import android.app.Application;

import com.pceggs.workwall.util.PceggsWallUtils;

import io.dcloud.weex.AppHookProxy;

public class PceggsAppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
        PceggsWallUtils.init(application);
    }
}
