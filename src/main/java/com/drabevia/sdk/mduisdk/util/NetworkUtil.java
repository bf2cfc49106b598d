/*
 * Reports whether the device lacks a connected network.
 */
package com.drabevia.sdk.mduisdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable, as does a network that is not
        // yet connected.
        return info == null || !info.isConnected();
    }
}
