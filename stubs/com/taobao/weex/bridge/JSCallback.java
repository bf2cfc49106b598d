package com.taobao.weex.bridge;

/**
 * Stand-in for Weex's callback into JS (uni-app host, not served by any registry): invoke answers
 * once, invokeAndKeepAlive keeps the callback for more answers.
 */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
