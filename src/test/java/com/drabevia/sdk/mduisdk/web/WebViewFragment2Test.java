/*
 * Robolectric tests of the novel task page. Each test opens WebTaskActivity through AdManager with
 * TaskPages.open, then plays the web page's part: it follows links with click and calls the
 * "midong" JavaScript object directly. It then checks what loads and what starts, the dialogs and
 * toasts, the lines logged under the AdServer tag, and the JavaScript evaluated back into the
 * page. Server reports are counted by their action number in those log lines.
 */
package com.drabevia.sdk.mduisdk.web;

import static android.os.Looper.getMainLooper;
import static com.drabevia.sdk.mduisdk.web.TaskPages.click;
import static com.drabevia.sdk.mduisdk.web.TaskPages.install;
import static com.drabevia.sdk.mduisdk.web.TaskPages.open;
import static com.drabevia.sdk.mduisdk.web.TaskPages.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.CommonCallBack;
import com.drabevia.sdk.mduisdk.R;
import com.drabevia.sdk.mduisdk.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragment2Test {
    /**
     * The task app's package, installed by some tests and left absent in others.
     */
    private static final String APP = "com.example.task";
    private Activity page;

    @Before
    public void setUp() {
        // A bare Activity that hosts the calls to AdManager and receives the started intents.
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears the static instance, so the next test's getInstance builds a new AdManager around
        // its own page.
        AdManager.getInstance(page).onAppExit();
    }

    /**
     * Stores app1, key1, ch1 and user7, so AppConfig builds real task addresses; the callbacks are
     * empty because the tests do not check init's result.
     */
    private void init() {
        AdManager.getInstance(page).init(page, "app1", "key1", "ch1", "user7", new CommonCallBack() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailure(String s) {
            }
        });
    }

    /**
     * The object registered as the "midong" JavaScript interface is the WebViewFragment2 itself,
     * so the tests call its methods directly.
     */
    private static WebViewFragment2 midong(Activity screen) {
        return (WebViewFragment2) shadowOf(web(screen)).getJavascriptInterface("midong");
    }

    private static String lastJs(Activity screen) {
        return shadowOf(web(screen)).getLastEvaluatedJavascript();
    }

    private static void back(Activity screen) {
        screen.findViewById(R.id.rl_back2).performClick();
    }

    /**
     * Counts AdServer log lines that contain the given text, such as "action=3".
     */
    private static long reports(String action) {
        return ShadowLog.getLogsForTag("AdServer").stream().filter(log -> log.msg.contains(action)).count();
    }

    /**
     * Advances the main looper's clock, so delayed work posted up to that many seconds ahead runs.
     */
    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void homeIsTheFallbackBeforeInitAndTheNovelUrlAfter() {
        assertEquals("http://novel1.example", shadowOf(web(open(page, true))).getLastLoadedUrl());
        init();
        Activity screen = open(page, true);
        assertEquals(AppConfig.getNovelUrl(screen), shadowOf(web(screen)).getLastLoadedUrl());
    }

    @Test
    public void offlineShowsTheNetworkDialog() {
        // A null active network makes NetworkUtil report it unavailable, so nothing loads and a
        // dialog titled "注意" shows.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity screen = open(page, true);
        assertNull(shadowOf(web(screen)).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("注意", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void mdtecActions() {
        Activity screen = open(page, true);
        assertTrue(click(screen, "mdtec://jumpNewPage?title=T&pageUrl=https://t.example/x"));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://t.example/x", intent.getStringExtra("URL"));
        assertEquals("T", intent.getStringExtra("TITLE"));

        assertTrue(click(screen, "mdtec://openTargetPage?packageName=" + APP + "&activities=.Main"));
        assertEquals("应用打开失败，请手动打开", ShadowToast.getTextOfLatestToast());

        install(page, APP);
        assertTrue(click(screen, "mdtec://openApp?packageName=" + APP + "&isDoActivedTask=1&time=30"));
        assertEquals(APP, shadowOf(page).getNextStartedActivity().getComponent().getPackageName());
        midong(screen).pageInitFinish();
        assertEquals("javascript:handlePopStatus(1,30)", lastJs(screen));

        assertTrue(click(screen, "mdtec://newDetailPageClose?listPageUrl=https%3A%2F%2Fnovel.example%2Flist"));
        idle(1);
        assertFalse(shadowOf(web(screen)).wasDestroyCalled());
        assertEquals("https://novel.example/list", shadowOf(web(screen)).getLastLoadedUrl());
    }

    @Test
    public void deepLinksOpenOutsideAndAddDeepLinkListAddsMore() {
        Activity screen = open(page, true);
        assertTrue(click(screen, "weixin://dl/business"));
        assertEquals("weixin://dl/business", shadowOf(screen).getNextStartedActivity().getDataString());
        assertFalse(click(screen, "https://deep.example/item"));
        midong(screen).addDeepLinkList("https://deep.example/,https://deep2.example/");
        assertTrue(click(screen, "https://deep.example/item"));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://deep.example/item", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(click(screen, "https://dl.example/app.apk"));
        assertTrue(click(screen, "https://render.example/platformapi/startapp?appId=1"));
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void checkAppInstalledAnswersThePage() {
        Activity screen = open(page, true);
        midong(screen).checkAppInstalled(APP);
        assertEquals("javascript:postApkInstalled(0)", lastJs(screen));
        install(page, APP);
        midong(screen).checkAppInstalled(APP);
        assertEquals("javascript:postApkInstalled(1)", lastJs(screen));
    }

    @Test
    public void clickTbsAdTimesTheTaskAppInFront() {
        install(page, APP);
        Activity screen = open(page, true);
        shadowOf((UsageStatsManager) page.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(APP, System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        midong(screen).clickTbsAd(APP, 2);
        assertEquals(APP, shadowOf(page).getNextStartedActivity().getComponent().getPackageName());
        idle(3);
        assertTrue(ShadowLog.getLogsForTag("AdServer").get(0).msg.contains("action=5"));
        back(screen);
        midong(screen).pageInitFinish();
        assertEquals("javascript:handlePopStatus(3,1)", lastJs(screen));
    }

    @Test
    public void aSecondStartKeepsOneReceiverAndOneTimer() {
        Activity screen = open(page, true);
        midong(screen).clickTbsAd(APP, 10);
        install(page, APP);
        shadowOf((UsageStatsManager) page.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(APP, System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        page.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + APP)));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, reports("action=4"));
        midong(screen).clickTbsAd(APP, 10);
        idle(3);
        back(screen);
        midong(screen).pageInitFinish();
        assertEquals("javascript:handlePopStatus(2,6)", lastJs(screen));
    }

    @Test
    public void onlyLinksOffTheHomeHostReportAndComingBackEndsTheTask() {
        init();
        Activity screen = open(page, true);
        assertTrue(click(screen, "mdtec://openApp?packageName=" + APP + "&isDoActivedTask=1&time=30"));
        assertFalse(click(screen, "https://task.example/novel/2"));
        assertEquals(0, reports("action=3"));
        assertFalse(click(screen, "https://ad.example/landing"));
        assertEquals(1, reports("action=3"));
        midong(screen).onResume();
        assertFalse(click(screen, "https://ad.example/other"));
        assertEquals(1, reports("action=3"));
    }

    @Test
    public void guideFlowOfOpenDownloadPage() {
        Activity screen = open(page, true);
        midong(screen).openDownloadPage(APP, "86|13800000000|13900000000", "https://dl.example/t.apk", "1", 2);
        idle(1);
        ShadowDialog guide = shadowOf(ShadowDialog.getLatestDialog());
        assertEquals("+86", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        page.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + APP)));
        idle(1);
        assertTrue(guide.hasBeenDismissed());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).getVisibility());
        midong(screen).pageInitFinish();
        assertEquals("javascript:receiveAppActivateComplete(2,1)", lastJs(screen));

        midong(screen).openDownloadPage(APP, "86|13800000000|13900000000", "https://dl.example/t.apk", "1", 2);
        idle(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        midong(screen).pageInitFinish();
        assertEquals("javascript:showSuccessTip()", lastJs(screen));
    }

    @Test
    public void pageInitFinishTellsWhetherTheAppIsInstalled() {
        Activity screen = open(page, true);
        midong(screen).openUrl();
        midong(screen).pageInitFinish();
        assertEquals("javascript:receiveAppActivateComplete(1,0)", lastJs(screen));
        install(page, APP);
        midong(screen).openDownloadPage(APP, "86|13800000000|13900000000", "https://dl.example/t.apk", "1");
        idle(1);
        midong(screen).pageInitFinish();
        assertEquals("javascript:receiveAppActivateComplete(1,2)", lastJs(screen));
    }

    @Test
    public void otherOpenTypeConfirmsAndReportsTheInstall() {
        Activity screen = open(page, true);
        midong(screen).openDownloadPage(APP, "86|13800000000|13900000000", "https://dl.example/t.apk", "0");
        idle(1);
        assertEquals("+13900000000", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        page.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + APP)));
        idle(1);
        assertTrue(ShadowLog.getLogsForTag("AdServer").get(0).msg.contains("action=4"));
    }

    @Test
    public void goBackOrCloseRebuildsAfterTaskFinishElseGoesBack() {
        init();
        Activity screen = open(page, true);
        ShadowWebView web = shadowOf(web(screen));
        web(screen).loadUrl("http://other.example/p");
        shadowOf(web(screen)).getWebChromeClient().onProgressChanged(web(screen), 100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_back2).getVisibility());
        click(screen, "mdtec://taskFinish");
        back(screen);
        assertFalse(shadowOf(web(screen)).wasDestroyCalled());
        // The web view is looked up afresh, so the checks below apply to whichever view the screen
        // holds after the back press.
        web = shadowOf(web(screen));
        assertEquals(AppConfig.getNovelUrl(screen), web.getLastLoadedUrl());

        web.setCanGoBack(true);
        back(screen);
        assertEquals(1, web.getGoBackInvocations());
        midong(screen).isGuideClickPage("1");
        back(screen);
        assertEquals("javascript:closeClickGuide()", lastJs(screen));
    }
}
