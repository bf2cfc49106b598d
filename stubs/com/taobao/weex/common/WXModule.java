package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/**
 * Stand-in for Weex's module base class (uni-app host, not served by any registry): the host sets
 * the page's instance before it calls a module method.
 */
public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
