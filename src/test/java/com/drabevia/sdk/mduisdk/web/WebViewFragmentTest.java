/*
 * Robolectric tests that open the task-list screen through TaskPages.open from a bare Activity and
 * check how its web view loads, refreshes and routes clicked links. Each test opens the screen and
 * feeds links through TaskPages.click, whose boolean result the asserts treat as whether the link
 * was taken over. It then reads the intents that were started, or the ShadowWebView's last URL,
 * last script and back-navigation count. AdManager state is reset after every test, so a news
 * title set in one test is not seen in the next.
 */
package com.drabevia.sdk.mduisdk.web;

import static com.drabevia.sdk.mduisdk.web.TaskPages.click;
import static com.drabevia.sdk.mduisdk.web.TaskPages.open;
import static com.drabevia.sdk.mduisdk.web.TaskPages.web;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.AsoWebViewActivity;
import com.drabevia.sdk.mduisdk.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    private Activity page;

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // onAppExit makes the next getInstance build a fresh AdManager, as MDUISdkWXModuleTest
        // asserts, so settings such as setNewsTaskTitle do not carry into later tests.
        AdManager.getInstance(page).onAppExit();
    }

    @Test
    public void loadsTheListAndRefreshesItOnResume() {
        Activity screen = open(page, false);
        // After open the configured list URL must be the last load and refreshPage() the last
        // script, so the refresh runs after the load.
        assertEquals(AppConfig.getUrl(screen), shadowOf(web(screen)).getLastLoadedUrl());
        assertEquals("javascript:refreshPage()", shadowOf(web(screen)).getLastEvaluatedJavascript());
    }

    @Test
    public void linksOpenInAsoWebViewActivityAtMostOnceASecond() throws InterruptedException {
        AdManager.getInstance(page).setNewsTaskTitle("News");
        Activity screen = open(page, false);
        // Clicks are limited to one a second: a click right after open is refused, one after a 1.1
        // s sleep is taken, and a second one straight after is refused again.
        assertFalse(click(screen, "https://news.example/a"));
        Thread.sleep(1100);
        assertTrue(click(screen, "https://news.example/b"));
        assertFalse(click(screen, "https://news.example/c"));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Only link b started a screen; the refused clicks started nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Building AsoWebViewActivity from the captured intent checks that the intent carries the
        // news title set above and the clicked address.
        Activity aso = Robolectric.buildActivity(AsoWebViewActivity.class, intent).setup().get();
        assertEquals("News", aso.getTitle().toString());
        assertEquals("https://news.example/b", shadowOf(web(aso)).getLastLoadedUrl());
    }

    @Test
    public void otherLinksWithinASecondOpenAsIntents() {
        Activity screen = open(page, false);
        // Unlike news links, these clicks are taken right after opening. A custom scheme is
        // started as an intent whose data is the link itself.
        assertTrue(click(screen, "weixin://dl/business"));
        assertEquals("weixin://dl/business", shadowOf(screen).getNextStartedActivity().getDataString());
        // A link whose path has platformapi/startapp is started as a browsable intent, while an
        // .apk link makes click return false.
        assertTrue(click(screen, "https://render.example/platformapi/startapp?appId=1"));
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_BROWSABLE));
        assertFalse(click(screen, "https://dl.example/app.apk"));
    }

    @Test
    public void mdtecActions() {
        Activity screen = open(page, false);
        // The title arrives percent-encoded in the query, and the started intent must carry it
        // decoded in the TITLE extra, with pageUrl in URL.
        assertTrue(click(screen, "mdtec://jumpNewPage?title=%E4%BB%BB%E5%8A%A1&pageUrl=https://t.example/x"));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://t.example/x", intent.getStringExtra("URL"));
        assertEquals("任务", intent.getStringExtra("TITLE"));

        // openApp is checked against a package installed through TaskPages.install, and the launch
        // is recorded on page, not on screen.
        TaskPages.install(page, "com.example.task");
        assertTrue(click(screen, "mdtec://openApp?packageName=com.example.task"));
        assertEquals("com.example.task", shadowOf(page).getNextStartedActivity().getComponent().getPackageName());

        // newDetailPageClose must load the decoded listPageUrl into the same web view, not destroy
        // it. Idling the main looper 300 ms is enough for that load to run.
        assertTrue(click(screen, "mdtec://newDetailPageClose?listPageUrl=https%3A%2F%2Fnews.example%2Flist"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(shadowOf(web(screen)).wasDestroyCalled());
        assertEquals("https://news.example/list", shadowOf(web(screen)).getLastLoadedUrl());
        // tokenOutDate is only checked to be taken.
        assertTrue(click(screen, "mdtec://tokenOutDate"));
    }

    @Test
    public void backKeyAfterTaskFinishReloadsTheListElseGoesBack() {
        Activity screen = open(page, false);
        ShadowWebView web = shadowOf(web(screen));
        web(screen).loadUrl("https://news.example/task");
        // After taskFinish, back is consumed and reloads the configured list URL instead of going
        // back in history.
        click(screen, "mdtec://taskFinish");
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(AppConfig.getUrl(screen), web.getLastLoadedUrl());

        // Once the web view reports history, back is consumed again and calls goBack exactly once.
        web.setCanGoBack(true);
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
    }
}
