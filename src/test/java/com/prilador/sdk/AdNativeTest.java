/*
 * Robolectric tests that run AdNative against AdServer: init with an app id, set the image size,
 * load, then display and click the ad. AdServer.requests lists every URL the server received,
 * which is how impressions, clicks and download reports are checked. The image size picks the
 * server's answer: 300×300 gives a feed ad, 300×250 an APK ad, and 300×200 an ad whose click is
 * first resolved to a click id.
 */
package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.example.myapplication.AppLauncher;
import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.basic.RuleManage;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.Utils;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native ad's load, display and click, driven as MainActivity drives AdNative. */
@RunWith(RobolectricTestRunner.class)
public class AdNativeTest {

    static class Recorder implements AdNativeListener {
        NativeAdInfo info;
        final List<String> failures = new ArrayList<>();

        @Override
        public void onAdRecieved(String msg, NativeAdInfo info) {
            this.info = info;
        }

        @Override
        public void onAdFailed(String msg) {
            failures.add(msg);
        }
    }

    Activity activity;
    Application app;
    Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    NativeAdInfo load(String appId, int width, int height) throws Exception {
        AdNative.getInstance().init(activity, appId, recorder);
        AdNative.getInstance().setLoadImageSize(width, height);
        AdNative.getInstance().loadAdNativeData(recorder);
        // Half a second lets the worker thread answer and the main looper deliver the callback.
        // The returned info can be left over from an earlier load in the same test.
        AppLauncher.pass(500);
        return recorder.info;
    }

    @Test
    public void loadDisplayAndClickReachTheServer() throws Exception {
        NativeAdInfo info = load("wzdemo", 300, 300);
        assertEquals("WZ Demo Feed Ad", info.getTitle());
        assertEquals("Play the demo now", info.getTxt());

        AdNative.getInstance().onDisplay(info.getIndex());
        // The touch points fill the coordinate placeholders in both the click-tracking URL and the
        // landing URL, so 10, 20, 12, 22 become dx=10&dy=20&ux=12&uy=22.
        AdNative.getInstance().setOnClickListener(info.getIndex(), 10, 20, 12, 22);
        AppLauncher.pass(500);
        assertTrue(AdServer.requests.contains("http://track.example/imp/feed1"));
        assertTrue(AdServer.requests.contains("http://track.example/clk/feed1?dx=10&dy=20&ux=12&uy=22"));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://landing.example/feed1?dx=10&dy=20&ux=12&uy=22", page.getStringExtra("url"));
        assertEquals(Arrays.asList("http://track.example/downsucc/feed1"), page.getSerializableExtra("downsucc"));
    }

    @Test
    public void apkAdIsDownloadedByTheService() throws Exception {
        NativeAdInfo info = load("wzdemo", 300, 250);
        // Clicking an APK ad starts DownloadService at once instead of a landing page.
        AdNative.getInstance().setOnClickListener(info.getIndex(), 1, 1, 1, 1);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());

        // Robolectric only records started services, so the test creates one from the captured
        // intent.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        AppLauncher.pass(500);
        // The file is named after the intent's id extra plus ".apk".
        File apk = new File(Utils.getDownloadDir(app), start.getLongExtra("id", 0) + ".apk");
        assertTrue(apk.length() > 0);
        assertTrue(AdServer.requests.contains("http://track.example/downsucc/apk1"));
        // After the download, the APK is handed to an activity with the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void clickTypeOneResolvesTheClickId() throws Exception {
        NativeAdInfo info = load("wzdemo", 300, 200);
        AdNative.getInstance().setOnClickListener(info.getIndex(), 5, 6, 7, 8);
        AppLauncher.pass(500);
        String page = shadowOf(app).getNextStartedActivity().getStringExtra("url");
        // The click id is read back from the landing URL and then checked in both the page URL and
        // the click report's cid parameter.
        String clickId = page.substring(page.indexOf("clickid=") + 8);
        assertEquals("http://landing.example/gdt1?clickid=" + clickId, page);
        assertTrue(AdServer.requests.contains("http://track.example/clk/gdt1?cid=" + clickId));
    }

    @Test
    public void failuresAreReportedAndCounted() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, init fails at once with "Network Error", before any request is
        // sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        AdNative.getInstance().init(activity, "wzdemo", recorder);
        assertEquals(Arrays.asList("Network Error"), recorder.failures);
        recorder.failures.clear();
        shadowOf(cm).setActiveNetworkInfo(network);

        load("nobody", 300, 300);
        assertEquals(Arrays.asList("no ad"), recorder.failures);

        // The socket is closed at the end of the try, so the proxy port points at a free port and
        // the next request fails with ConnectException.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        load("wzdemo", 300, 300);
        AdServer.start();
        // The index is 1 because "no ad" is at index 0; the no-ad answer and the connect failure
        // together leave the failure count at 2.
        assertTrue(recorder.failures.get(1).contains("ConnectException"));
        assertEquals(2, PreferencesHelper.getInstance(app).getNcont());
    }

    @Test
    public void adReceivedWithNoListenerEndsTheRequest() throws Exception {
        AdNative.getInstance().setAdNativeListener(null);
        AdNative.getInstance().init(activity, "wzdemo");
        AdNative.getInstance().loadAdNativeData();
        AppLauncher.pass(500);
        // After a load whose answer had no listener, a new load still delivers an ad.
        assertEquals("WZ Demo Feed Ad", load("wzdemo", 300, 300).getTitle());
    }

    @Test
    public void requestRuleWaitsAfterNoadnumFailures() throws Exception {
        PreferencesHelper ph = PreferencesHelper.getInstance(app);
        // Slot "feed" allows 3 failures and then a wait of 10. With 3 failures stamped now, no
        // request is sent and load returns null.
        ph.saveNoadnum("feed", 3);
        ph.saveNoadwait("feed", 10);
        ph.saveNcont(3);
        ph.saveNtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
        assertEquals(null, load("wzdemo", 300, 300));
        assertEquals(Arrays.asList(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode()), recorder.failures);

        // Moving the last failure 11 minutes back ends the wait, so the ad loads again.
        ph.saveNtime(new java.text.SimpleDateFormat("yyyy-M-d HH:mm:ss")
                .format(new java.util.Date(System.currentTimeMillis() - 11 * 60 * 1000)));
        assertEquals("WZ Demo Feed Ad", load("wzdemo", 300, 300).getTitle());
    }

    @Test
    public void packageRules() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed.app";
        shadowOf(app.getPackageManager()).installPackage(installed);
        ArrayList<String> none = new ArrayList<>();
        ArrayList<String> present = new ArrayList<>(Arrays.asList("com.installed.app"));
        ArrayList<String> missing = new ArrayList<>(Arrays.asList("com.missing.app"));
        // An installed package in the first list rejects the ad, a missing package in the second
        // list rejects it, and the reverse arrangement passes.
        assertFalse(RuleManage.getInstance().isValid(app, present, none, ""));
        assertFalse(RuleManage.getInstance().isValid(app, none, missing, ""));
        assertTrue(RuleManage.getInstance().isValid(app, missing, present, ""));
    }
}
