/*
 * Robolectric tests for the splash ad: its HTML, showing on page load and timed dismissal, touch
 * handling in WZAdWebView, the JavaScript bridge's click and close, and the failure messages sent
 * to the listener. Recorder logs every listener and web-click event as a string, so a test can
 * compare the exact sequence.
 */
package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.example.myapplication.AppLauncher;
import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.utils.PreferencesHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The splash ad and its web view, driven as MainActivity drives SplashAdView. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdViewTest {

    static class Recorder implements SplashAdListener, WZAdWebViewCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onSplashAdShow() {
            events.add("show");
        }

        @Override
        public void onSplashAdFailed(String msg) {
            events.add(msg);
        }

        @Override
        public void onSplashAdDismiss() {
            events.add("dismiss");
        }

        @Override
        public void onPageStarted() {
        }

        @Override
        public void onWebViewLoadFinish(WebView view) {
        }

        @Override
        public void onWebViewClick(WebView view, boolean isTouch) {
            events.add("touch " + isTouch);
        }
    }

    Activity activity;
    FrameLayout group;
    Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        AdServer.start();
        // Static state lives across tests, so the last splash update time and the set of
        // already-sent click URLs are reset to keep one test's splash from affecting another's.
        AdManager.splashLastUpdate = 0;
        Constants.click_send.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        group = new FrameLayout(activity);
    }

    SplashAdView splash(String appId) throws Exception {
        SplashAdView splash = new SplashAdView(activity, group, appId, recorder);
        splash.setCloseTiem(5);
        splash.setAdLogo("AD");
        // Half a second lets the ad request finish and the HTML load into the web view, but
        // showing still waits for onPageFinished.
        AppLauncher.pass(500);
        return splash;
    }

    @Test
    public void splashShowsWhenLoadedAndDismissesAfterFiveSeconds() throws Exception {
        WZAdWebView web = splash("wzdemo").frontWebView;
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The close time and logo set above appear in the loaded HTML, with "AD" as an image
        // source and 5 as "5s".
        assertTrue(html.contains("src='AD'") && html.contains(">5s<"));
        assertFalse(web.getSettings().getAllowFileAccess());

        // Robolectric loads no page, so the page-finished callback is called by hand, which
        // attaches the view and fires show.
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        assertSame(web, group.getChildAt(0));
        assertEquals(Collections.singletonList("show"), recorder.events);
        // Dismiss fires exactly 5 s after showing: nothing has happened at 4900 ms, and dismiss
        // arrives after 100 ms more.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertEquals(1, recorder.events.size());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("dismiss", recorder.events.get(1));
    }

    @Test
    public void touchWithin100pxIsAClickAndPutsTheCoordinatesIn() throws Exception {
        WZAdWebView web = splash("wzdemo").frontWebView;
        web.setWebClick(recorder);
        // A move of 100 px on both axes still counts as a click (touch true), and the coordinates
        // fill in the landing URL.
        touch(web, 10, 20, 110, 120);
        assertEquals("http://landing.example/splash1?dx=10&dy=20&ux=110&uy=120", web.ad.lpg);
        web.ad.lpg = "http://landing.example/splash1?dx={_DOWN-X_}";
        // A 101 px move in x gives touch false, yet the down coordinates are still filled in.
        touch(web, 10, 20, 111, 20);
        assertEquals("http://landing.example/splash1?dx=10", web.ad.lpg);
        assertEquals(List.of("touch true", "touch false"), recorder.events);
    }

    void touch(WZAdWebView web, float dx, float dy, float ux, float uy) {
        long now = SystemClock.uptimeMillis();
        web.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, dx, dy, 0));
        web.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, ux, uy, 0));
    }

    @Test
    public void bridgeClickSendsTheClickUrlsOnce() throws Exception {
        WZAdWebView web = splash("wzdemo").frontWebView;
        int before = Collections.frequency(AdServer.requests, "http://track.example/clk/splash1");
        // Two bridge clicks add only one request for the click URL, because the first one records
        // it in click_send.
        web.jsAgent.click();
        web.jsAgent.click();
        AppLauncher.pass(500);
        assertEquals(before + 1, Collections.frequency(AdServer.requests, "http://track.example/clk/splash1"));
        assertEquals(AdActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        web.jsAgent.close();
        AppLauncher.pass(100);
        assertEquals("dismiss", recorder.events.get(0));
    }

    @Test
    public void failuresAreReported() throws Exception {
        // Turning adswitch off in the shared config makes the splash fail with "AdSwitch Disable",
        // and it is switched back on at once for the remaining loads.
        ConfigureModule.data.getJSONObject("splash").put("adswitch", false);
        splash("wzdemo");
        ConfigureModule.data.getJSONObject("splash").put("adswitch", true);
        // App id "nobody" fails with AD_NOT_FOUND and raises the splash failure count to 1.
        splash("nobody");
        assertEquals(1, PreferencesHelper.getInstance(activity).getScont());
        splash("wzdemo");
        // Of two back-to-back loads, the first adds no event because its page is never finished,
        // and the second hits APP_FREQUENCY_LIMIT.
        splash("wzdemo");
        assertEquals(List.of("AdSwitch Disable", ErrorCode.AD_NOT_FOUND.getCode(), ErrorCode.APP_FREQUENCY_LIMIT.getCode()),
                recorder.events);
    }
}
