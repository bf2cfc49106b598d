/*
 * Robolectric tests for MDUISdkWXModule, driven over a WXSDKInstance on a fresh Activity. Each
 * test calls module methods and checks one of two things. One is the answers gathered in call
 * order by a single shared callback. The other is the screens the page starts, which startedScreen
 * builds and settles. onAppExit runs after each test so SDK settings do not reach the next one.
 */
package com.zennotia.mduisdkwx;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.AsoWebViewActivity;
import com.drabevia.sdk.mduisdk.R;
import com.drabevia.sdk.mduisdk.WebTaskActivity;
import com.drabevia.sdk.mduisdk.web.WebViewFragment;
import com.drabevia.sdk.mduisdk.web.WebViewFragment2;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MDUISdkWXModuleTest {
    /**
     * Answers in call order from both callback forms; tests read by index, so the count of answers
     * each call gives matters.
     */
    private final List<Object> answers = new ArrayList<>();
    private final JSCallback cb = new JSCallback() {
        @Override
        public void invoke(Object data) {
            answers.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }
    };
    private Activity page;
    private MDUISdkWXModule module;

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = new MDUISdkWXModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
    }

    @After
    public void tearDown() {
        module.onAppExit();
    }

    /**
     * Takes the page's next started intent, checks its target class, builds that screen and idles
     * the looper so posted work ends; with no intent this throws NullPointerException.
     */
    private Activity startedScreen(Class<? extends Activity> type) {
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /**
     * R.id.webview holds the SDK's WebView, whose getView() gives the android WebView that the
     * shadow can read loads from.
     */
    private static String loadedUrl(Activity screen) {
        return shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.webview)).getView())
                .getLastLoadedUrl();
    }

    @Test
    public void initAnswersFailureOnEmptyKeyThenSuccess() {
        // An empty appKey answers the failure text, and a later full init still succeeds, so a
        // failed init does not block a retry.
        module.init("app1", "", "ch1", "user7", cb);
        module.init("app1", "key1", "ch1", "user7", cb);
        assertEquals("init failed: appId or appKey is empty", answers.get(0));
        assertEquals("init success", answers.get(1));
    }

    @Test
    public void openCommonTaskListShowsItsAddressAndTitle() {
        module.init("app1", "key1", "ch1", "user7", cb);
        module.setCommonTaskTitle("Daily");
        module.openCommonTaskList();
        Activity screen = startedScreen(AsoWebViewActivity.class);
        assertEquals("Daily", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // The common list URL carries the four init values as appId, appKey, channelId and userId.
        assertEquals("https://task.example/common?appId=app1&appKey=key1&channelId=ch1&userId=user7", loadedUrl(screen));
    }

    @Test
    public void openWeChatTaskSetListShowsItsAddressAndTitle() {
        module.init("app1", "key1", "ch1", "user7", cb);
        module.setWeChatTaskTitle("WeChat");
        module.openWeChatTaskSetList();
        Activity screen = startedScreen(AsoWebViewActivity.class);
        assertEquals("WeChat", screen.getTitle().toString());
        assertTrue(loadedUrl(screen).startsWith("https://task.example/wechat?appId=app1"));
    }

    @Test
    public void openNewsTaskListShowsTheNewsPage() {
        // Without init or a title setter, the news screen shows the SDK's default title and hosts
        // WebViewFragment in fl_content.
        module.openNewsTaskList();
        WebTaskActivity screen = (WebTaskActivity) startedScreen(WebTaskActivity.class);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof WebViewFragment);
        assertEquals("看看赚", screen.getTitle().toString());
    }

    @Test
    public void openNovelTaskShowsTheNovelPage() {
        module.setNovelTaskTitle("Novels");
        module.openNovelTask();
        WebTaskActivity screen = (WebTaskActivity) startedScreen(WebTaskActivity.class);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof WebViewFragment2);
        assertEquals("Novels", screen.getTitle().toString());
    }

    @Test
    public void loadVideoSendsEveryEventAndShowsOnComplete() {
        // Events are posted to the main looper, so idle() must run before reading them. The
        // expected order means show follows onAdComplete, and each answer is a JSON object with a
        // type and an empty data string.
        module.loadVideo(cb);
        shadowOf(getMainLooper()).idle();
        List<String> types = new ArrayList<>();
        for (Object answer : answers) {
            types.add(((JSONObject) answer).getString("type"));
            assertEquals("", ((JSONObject) answer).getString("data"));
        }
        assertEquals("[onAdPrepare, onAdComplete, onVideoShow, onAdClose]", types.toString());
    }

    @Test
    public void getOutLinkFailsBeforeInitThenAnswersTheList() {
        // Answer 0 is the failure and answer 1 is init's success text, so the list is answer 2.
        // Its second link is built from appId app1 and number 2.
        module.getOutLink(cb);
        module.init("app1", "key1", "ch1", "user7", cb);
        module.getOutLink(cb);
        assertEquals("getOutLink failed: call init first", answers.get(0));
        JSONArray links = (JSONArray) answers.get(2);
        assertEquals(2, links.size());
        assertEquals("https://ad.example/app1/2", links.getJSONObject(1).getString("linkUrl"));
    }

    @Test
    public void lookSettersShowOnTheScreens() {
        // The setters run while the instance wraps only the Application, and their values are
        // still used when the screen later opens from the page.
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        module.setBackGroundColor("#3366cc");
        module.setTitleTextColor("#ffff00");
        module.setBackButton(android.R.drawable.ic_menu_revert);
        module.setNewsTaskTitle("News");
        module.mWXSDKInstance = new WXSDKInstance(page);
        module.openNewsTaskList();
        Activity screen = startedScreen(WebTaskActivity.class);
        // Colour strings become opaque ARGB; for example, #3366cc becomes 0xff3366cc.
        assertEquals(0xff3366cc, ((ColorDrawable) screen.findViewById(R.id.rl_title).getBackground()).getColor());
        TextView title = (TextView) screen.findViewById(R.id.tv_title);
        assertEquals("News", title.getText().toString());
        assertEquals(0xffffff00, title.getCurrentTextColor());
        ImageView back = (ImageView) screen.findViewById(R.id.iv_back);
        assertEquals(android.R.drawable.ic_menu_revert, shadowOf(back.getDrawable()).getCreatedFromResId());
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void enableLogSwitchesTheSdkLog() {
        // With logging off, init writes nothing under the AdManager tag; with it on, the first
        // such line is INFO.
        module.enableLog(false);
        module.init("app1", "key1", "ch1", "user7", cb);
        assertTrue(ShadowLog.getLogsForTag("AdManager").isEmpty());
        module.enableLog(true);
        module.init("app1", "key1", "ch1", "user7", cb);
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("AdManager").get(0).type);
        module.enableLog(false);
    }

    @Test
    public void getAndroidQidAnswersTheAndroidId() {
        // The answer must be the ANDROID_ID set in the page's content resolver.
        Settings.Secure.putString(page.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        module.getAndroidQid(cb);
        assertEquals("a1b2c3", answers.get(0));
    }

    @Test
    public void onAppExitLetsGoOfTheInstance() {
        AdManager before = AdManager.getInstance(page);
        module.onAppExit();
        assertNotSame(before, AdManager.getInstance(page));
    }

    @Test
    public void withoutAnActivityOnlyTheSettersRun() {
        // With only the Application as context, the calls that answer or start screens do nothing:
        // no answers and no started activity. The title set then is still used once an Activity is
        // back.
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        module.init("app1", "key1", "ch1", "user7", cb);
        module.getOutLink(cb);
        module.getAndroidQid(cb);
        module.openNovelTask();
        module.setNovelTaskTitle("Novels");
        assertTrue(answers.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        module.mWXSDKInstance = new WXSDKInstance(page);
        module.openNovelTask();
        assertEquals("Novels", shadowOf(page).getNextStartedActivity().getStringExtra("TITLE"));
    }
}
