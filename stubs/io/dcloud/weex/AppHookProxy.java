package io.dcloud.weex;

import android.app.Application;

/**
 * Stand-in for uni-app's app start hook (not served by any registry): the host calls onCreate of
 * each plugin's hooksClass with the Application.
 */
public interface AppHookProxy {
    void onCreate(Application application);
}
