package com.drabevia.sdk.mduisdk.server;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the SDK's ad server (not rebuilt): it answers an app's outlink list as the server's
 * JSON, two links made from the app id, and logs the action reports it takes.
 */
public class AdServer {
    private static final String TAG = "AdServer";

    public static String outLinks(String appId) {
        Log.i(TAG, "outLinks appId=" + appId);
        JSONArray links = new JSONArray();
        for (int i = 1; i <= 2; i++) {
            JSONObject link = new JSONObject();
            link.put("id", appId + "-" + i);
            link.put("title", "outlink " + i);
            link.put("linkUrl", "https://ad.example/" + appId + "/" + i);
            links.add(link);
        }
        return links.toJSONString();
    }

    public static void report(String appId, int action, String url, String packageName) {
        Log.i(TAG, "report appId=" + appId + " action=" + action + " url=" + url + " package=" + packageName);
    }
}
