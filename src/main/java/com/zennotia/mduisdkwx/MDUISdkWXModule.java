/*
 * Exposes the AdManager singleton of an ad and task SDK to Weex JavaScript as @JSMethod calls,
 * keeping no state of its own. Most methods act only when the Weex instance's context is an
 * Activity; otherwise they return silently and never invoke the JS callback. The setters are the
 * exception and pass the raw context. Results reach JS through JSCallback: init, getOutLink and
 * getAndroidQid invoke it once, while loadVideo sends every listener event through
 * onKeepAliveCallback so one callback can fire many times.
 */
package com.zennotia.mduisdkwx;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.CommonCallBack;
import com.drabevia.sdk.mduisdk.GetLinkAdListListener;
import com.drabevia.sdk.mduisdk.MdVideoAdManager;
import com.drabevia.sdk.mduisdk.common.OutLinkData;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.List;

public class MDUISdkWXModule extends WXModule {
    /**
     * 1.获取AdManager
     * 2.初始化实例
     */
    @JSMethod
    public void init(String appId, String appKey, String channelId, String extend1, final JSCallback jsCallback) {
        // If the context is not an Activity, the SDK is never initialised and the callback never
        // fires. Otherwise success and failure both hand JS only the SDK's string, so JS receives
        // the same kind of value either way.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            AdManager.getInstance(activity).init(activity, appId, appKey, channelId, extend1, new CommonCallBack() {
                @Override
                public void onSuccess(String s) {
                    // Guards a call made from JS without a callback argument.
                    if (jsCallback != null) {
                        jsCallback.invoke(s);
                    }
                }

                @Override
                public void onFailure(String s) {
                    if (jsCallback != null) {
                        jsCallback.invoke(s);
                    }
                }
            });
        }
    }

    @JSMethod
    public void openCommonTaskList() {
        // Each opener launches one of the SDK's task screens from the current Activity. Without an
        // Activity nothing happens and JS gets no signal.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            AdManager.getInstance(activity).openCommonTaskList(activity);
        }
    }

    @JSMethod
    public void openWeChatTaskSetList() {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            AdManager.getInstance(activity).openWeChatTaskSetList(activity);
        }
    }

    @JSMethod
    public void openNewsTaskList() {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            AdManager.getInstance(activity).openNewsTaskList(activity);
        }
    }

    @JSMethod
    public void openNovelTask() {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            AdManager.getInstance(activity).openNovelTask(activity);
        }
    }


    @JSMethod
    public void loadVideo(final JSCallback jsCallback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();

            // A new MdVideoAdManager is built on each call. It is final so the listener can call
            // show() on the same instance that loaded the ad.
            final MdVideoAdManager adManager = new MdVideoAdManager(activity);

            adManager.loadAd(new MdVideoAdManager.MdAdListener() {
                @Override
                public void onAdComplete() {
                    // show() runs as soon as loading completes, before JS hears onAdComplete, so
                    // JS cannot hold or delay the display.
                    adManager.show();

                    // Every event goes to the same kept-alive callback as a type plus an empty
                    // data string. A finished load, for example, sends
                    // {"type":"onAdComplete","data":""}.
                    onKeepAliveCallback("onAdComplete", "", jsCallback);
                }

                @Override
                public void onAdClose() {
                    onKeepAliveCallback("onAdClose", "", jsCallback);
                }

                @Override
                public void onNoAd() {
                    onKeepAliveCallback("onNoAd", "", jsCallback);
                }

                @Override
                public void onAdPrepare() {
                    onKeepAliveCallback("onAdPrepare", "", jsCallback);
                }

                @Override
                public void onAdClick() {
                    onKeepAliveCallback("onAdClick", "", jsCallback);
                }

                @Override
                public void onVideoShow() {
                    onKeepAliveCallback("onVideoShow", "", jsCallback);
                }

                @Override
                public void onAdExreaClick() {
                    // The type string copies the listener method's spelling exactly, so JS must
                    // compare against "onAdExreaClick".
                    onKeepAliveCallback("onAdExreaClick", "", jsCallback);
                }
            });
        }
    }


    @JSMethod
    public void getOutLink(final JSCallback jsCallback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            AdManager.getInstance(activity).getOutLink(activity, new GetLinkAdListListener() {
                @Override
                public void onLoadAdSuccess(List<OutLinkData> outLinks) {
                    if (jsCallback != null) {
                        // JSON.toJSON turns the OutLinkData list into a fastjson structure that
                        // Weex can pass to JS. The failure path sends a plain message string
                        // instead, so JS must check which shape it got.
                        jsCallback.invoke(JSON.toJSON(outLinks));
                    }
                }

                @Override
                public void onLoadAdFailure(String msg) {
                    if (jsCallback != null) {
                        jsCallback.invoke(msg);
                    }
                }
            });
        }
    }


    @JSMethod
    public void setBackGroundColor(String backGroundColor) {
        // Unlike the other methods, the setters do not require an Activity and hand AdManager the
        // context as it is.
        AdManager.getInstance(mWXSDKInstance.getContext()).setBackGroundColor(backGroundColor);
    }

    @JSMethod
    public void setWeChatTaskTitle(String title) {
        AdManager.getInstance(mWXSDKInstance.getContext()).setWeChatTaskTitle(title);
    }

    @JSMethod
    public void setCommonTaskTitle(String title) {
        AdManager.getInstance(mWXSDKInstance.getContext()).setCommonTaskTitle(title);
    }

    @JSMethod
    public void setNewsTaskTitle(String title) {
        AdManager.getInstance(mWXSDKInstance.getContext()).setNewsTaskTitle(title);
    }

    @JSMethod
    public void setNovelTaskTitle(String title) {
        AdManager.getInstance(mWXSDKInstance.getContext()).setNovelTaskTitle(title);
    }

    @JSMethod
    public void setBackButton(int resId) {
        // resId is an Android resource id of the host app, passed from JS as a plain int.
        AdManager.getInstance(mWXSDKInstance.getContext()).setBackButton(resId);
    }

    @JSMethod
    public void setTitleTextColor(String textColor) {
        AdManager.getInstance(mWXSDKInstance.getContext()).setTitleTextColor(textColor);
    }



    //开启日志
    @JSMethod
    public void enableLog(Boolean enableLog) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            // The boxed Boolean from JS is handed straight to AdManager, and only when an Activity
            // context exists.
            AdManager.getInstance(activity).enableLog(enableLog);
        }
    }


    @JSMethod
    public void getAndroidQid(final JSCallback jsCallback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            // The id is fetched synchronously, so the callback is invoked once with the result
            // before this method returns.
            String qid = AdManager.getInstance(activity).getAndroidQid(activity);
            if (jsCallback != null) {
                jsCallback.invoke(qid);
            }
        }
    }


    @JSMethod
    public void onAppExit() {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // The Activity check gates the call, but the context is passed without a cast.
            AdManager.getInstance(mWXSDKInstance.getContext()).onAppExit();
        }
    }






    /**
     * Builds {type, data} and omits data when it is null. invokeAndKeepAlive keeps the Weex
     * callback registered, so later events from the same load can still reach it. The method is
     * static because it uses no module state.
     */
    private static void onKeepAliveCallback(String type, Object data, JSCallback jsCallback) {
        if (jsCallback != null) {
            JSONObject info = new JSONObject();
            info.put("type", type);
            if (data != null) {
                info.put("data", data);
            }
            jsCallback.invokeAndKeepAlive(info);
        }
    }
}
