/*
 * Bridges an ad-wall SDK to Weex JS, opening its ad list or a single activity from the current
 * Activity. Before loadAd runs, two device identifiers are resolved. Above Android P the ids that
 * JS passed in are used; at P or below they are read from TelephonyManager, and each part that
 * cannot be read becomes an empty string.
 */
package com.zennotia.pceggssdkwxmodule;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pceggs.workwall.util.PceggsWallUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.Method;

public class PceggsSdkWXModule extends WXModule {

    /**
     * 在 Android Q (API 28) 以上直接使用传入的 deviceId 和 xwdeviceId，
     * 否则自行获取；xwdeviceId 格式为 imei1+","+imei2+","+meid
     *
     * @param userId adId adType deviceId xwdeviceId
     */
    @JSMethod
    public void loadAd(String userId, String adId, String adType,  String deviceId, String xwdeviceId) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            // The overloads resolve the ids first. getDeviceId(String) chooses between the JS
            // value and getDeviceId(Context).
            PceggsWallUtils.loadAd(activity, userId, adId, adType, getDeviceId(deviceId), getXWDeviceId(xwdeviceId));
        }
    }

    /**
     *  a、adId活动ID
     *
     * @param adId
     */
    @JSMethod
    public void loadDetailAd(String adId) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            PceggsWallUtils.loadDetailAd(activity, adId);
        }
    }


    private String getDeviceId(String androidQID) {
        // SDK_INT > P means API 29 (Android Q) or later. On API 28 itself, the device is still
        // queried directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return androidQID;
        } else {
            return getDeviceId(mWXSDKInstance.getContext());
        }
    }

    private String getXWDeviceId(String androidQID) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return androidQID;
        } else {
            // Two slots plus MEID are joined by commas. For example, IMEIs 111 and 222 with no
            // readable MEID give "111,222,", and nothing readable gives ",,".
            return getIMEI(mWXSDKInstance.getContext(), 0) + "," + getIMEI(mWXSDKInstance.getContext(), 1) + "," + getMEID(mWXSDKInstance.getContext());
        }
    }


    private String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Like the IMEI and MEID helpers, an id that cannot be read (no phone-state permission)
        // gives "".
        try {
            return tm.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    private String getIMEI(Context context, int slotId) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei(int) is looked up by reflection. On releases without it, the lookup throws
            // and the slot yields "".
            Method getImei = tm.getClass().getMethod("getImei", int.class);
            return (String) getImei.invoke(tm, slotId);
        } catch (Exception e) {
            return "";
        }
    }

    private String getMEID(Context context) {
        String CdmaMeid;
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // getDeclaredMethod finds only methods declared on the runtime class, not
                // inherited ones. Catching Throwable turns any lookup or invocation error into "",
                // and a null result is mapped to "" as well.
                Method getMeid = mTelephonyManager.getClass().getDeclaredMethod("getMeid");
                    CdmaMeid = (String) getMeid.invoke(mTelephonyManager);
                if (CdmaMeid == null)
                    CdmaMeid ="";
            } catch (Throwable e) {
                CdmaMeid = "";
       }
        return CdmaMeid;
    }
}
