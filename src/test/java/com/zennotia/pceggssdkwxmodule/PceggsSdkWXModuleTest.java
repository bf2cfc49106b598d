/*
 * Robolectric tests for PceggsSdkWXModule, checked through the lines the offer wall utility logs.
 * setUp runs PceggsAppProxy.onCreate first so the wall has its Application. It then builds the
 * module over an Activity and keeps the telephony shadow for the device ids. Tests that lower
 * Build.VERSION.SDK_INT depend on tearDown to raise it again.
 */
package com.zennotia.pceggssdkwxmodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PceggsSdkWXModuleTest {
    private PceggsSdkWXModule module;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        new PceggsAppProxy().onCreate(RuntimeEnvironment.getApplication());
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        module = new PceggsSdkWXModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
        telephony = shadowOf((TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @After
    public void tearDown() {
        // SDK_INT is a static field changed by reflection, so it is set back to 35 after each
        // test; otherwise the API 28 path would reach later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /**
     * The latest PceggsWallUtils message, that is, the result of the most recent call; this throws
     * if nothing was logged.
     */
    private static String wallLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PceggsWallUtils");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void appProxyInitialisesTheWallWithTheApplication() {
        // Entry 0 is the init line written by the app proxy in setUp.
        assertEquals("init " + RuntimeEnvironment.getApplication().getPackageName(),
                ShadowLog.getLogsForTag("PceggsWallUtils").get(0).msg);
    }

    @Test
    public void loadAdAboveApi28PassesTheIdsFromJs() {
        // Above API 28 the device id set here is ignored, and the qid and xw ids from JS reach the
        // wall unchanged.
        telephony.setDeviceId("device-imei");
        module.loadAd("u1", "ad1", "2", "qid-1", "a,b,c");
        assertEquals("loadAd userId=u1 adId=ad1 adType=2 deviceId=qid-1 xwdeviceId=a,b,c", wallLog());
    }

    @Test
    public void loadAdAtApi28ReadsTheIdsOnTheDevice() {
        // At API 28 the module reads the ids on the device: deviceId is the telephony device id,
        // and xwdeviceId is IMEI slot 0, IMEI slot 1 and MEID joined by commas.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        telephony.setDeviceId("dev1");
        telephony.setImei(0, "imei0");
        telephony.setImei(1, "imei1");
        telephony.setMeid("meid1");
        module.loadAd("u1", "ad1", "2", "qid-1", "a,b,c");
        assertEquals("loadAd userId=u1 adId=ad1 adType=2 deviceId=dev1 xwdeviceId=imei0,imei1,meid1", wallLog());

        // Without the phone-state permission every id comes out empty rather than failing, which
        // gives deviceId= and two bare commas.
        telephony.setReadPhoneStatePermission(false);
        module.loadAd("u1", "ad1", "2", "qid-1", "a,b,c");
        assertEquals("loadAd userId=u1 adId=ad1 adType=2 deviceId= xwdeviceId=,,", wallLog());
    }

    @Test
    public void loadDetailAdOpensTheOffer() {
        module.loadDetailAd("ad9");
        assertEquals("loadDetailAd adId=ad9", wallLog());
    }
}
