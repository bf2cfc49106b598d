/*
 * Forwards JS calls to a task SDK. init passes credentials plus the Application captured by
 * YWSdkwxProxy, and open/openStage launch the SDK's web screen from the Weex context.
 */
package com.zennotia.ywsdkwx;

import com.component.dly.xzzq_ywsdk.YwSDK;
import com.component.dly.xzzq_ywsdk.YwSDK_WebActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class YWSdkwxModule extends WXModule {

    @JSMethod
    public void init(String appId, String partnerId, String secretKey, String userId) {
        // The Application comes from YWSdkwxProxy.onCreate, which must run before this call. The
        // fifth argument is always "1".
        YwSDK.Companion.init(
            YWSdkwxProxy.application,
            appId,
            partnerId,
            secretKey,
            "1",
            userId
        );
    }

    @JSMethod
    public void open() {
        YwSDK_WebActivity.Companion.open(
                mWXSDKInstance.getContext()
        );
    }

    @JSMethod
    public void openStage(String url) {
        YwSDK_WebActivity.Companion.open(
                mWXSDKInstance.getContext(),
                url
        );
    }

}
