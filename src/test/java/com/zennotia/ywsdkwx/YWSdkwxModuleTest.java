/*
 * Robolectric tests for YWSdkwxModule. setUp runs YWSdkwxProxy.onCreate, which must keep the
 * Application in its static field before the module's init can pass it on. The tests then read the
 * YwSDK log and the intents the page starts.
 */
package com.zennotia.ywsdkwx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.component.dly.xzzq_ywsdk.YwSDK_WebActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class YWSdkwxModuleTest {
    private Activity page;
    private YWSdkwxModule module;

    @Before
    public void setUp() {
        new YWSdkwxProxy().onCreate(RuntimeEnvironment.getApplication());
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = new YWSdkwxModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
    }

    @Test
    public void proxyKeepsTheApplicationForInit() {
        assertEquals(RuntimeEnvironment.getApplication(), YWSdkwxProxy.application);
        module.init("yw1", "p1", "s1", "u1");
        // The third init argument does not appear in the log, and mediaType shows as 1, a value
        // not among the arguments passed.
        assertEquals("init application=" + RuntimeEnvironment.getApplication() + " appId=yw1 partnerId=p1 mediaType=1 userId=u1",
                ShadowLog.getLogsForTag("YwSDK").get(0).msg);
    }

    @Test
    public void openShowsTheHomeAndOpenStageTheGivenAddress() {
        module.init("yw1", "p1", "s1", "u1");
        // open() starts the web screen on a home URL built from init's appId and userId. openStage
        // passes its address through in the url extra.
        module.open();
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(YwSDK_WebActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("https://yw.example/home?appId=yw1&userId=u1", home.getStringExtra("url"));
        module.openStage("https://yw.example/stage/3");
        assertEquals("https://yw.example/stage/3", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
    }
}
