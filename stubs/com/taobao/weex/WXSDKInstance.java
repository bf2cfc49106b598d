package com.taobao.weex;

import android.content.Context;

/**
 * Stand-in for Weex's page instance (uni-app host, not served by any registry): made on the page's
 * Context.
 */
public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
