/*
 * Robolectric tests for MiAgent with MimoSdk. They check how each ad kind's ADParam status, open
 * result and click count change as the agent loads, opens and closes banners, interstitials and
 * reward videos. Views are found by their text in the activity window, and idle advances the main
 * looper so the SDK's delayed callbacks fire.
 */
package com.norneVio.ADAgents;

import static com.norneVio.ADParam.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.media.AudioManager;
import android.view.View;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MiAgentTest {
	/**
	 * Texts shown by the SDK's ad views, which find uses to locate them.
	 */
	private static final String BANNER = "MiMo banner ad", INTER = "MiMo interstitial ad", VIDEO = "MiMo reward video";
	private Activity a;

	@Before
	public void setUp() {
		a = Robolectric.buildActivity(Activity.class).setup().get();
		// MimoSdk's state is static: an init with an empty id makes it not ready again
		MimoSdk.init(a, "", (ok, m) -> {});
	}

	private MiAgent agent() {
		MiAgent agent = new MiAgent();
		agent.init(a);
		return agent;
	}

	private MiAgent started() {
		MiAgent agent = agent();
		// After loadAdSource the SDK needs main-looper time to become ready, and 600 ms is enough
		// for every test here.
		agent.loadAdSource(new ADSourceParam("mimo-app-id"));
		idle(600);
		return agent;
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private View find(String text) {
		ArrayList<View> out = new ArrayList<>();
		// Matches views whose text contains the given string, ignoring case, and returns the first
		// match or null when none is shown.
		a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		return out.isEmpty() ? null : out.get(0);
	}

	@Test
	public void sdkStart() {
		ADParam p = new ADParam(1, "video");
		started().loadVideo(p);
		idle(300);
		assertEquals(STATUS_LOAD_SUCCESS, p.getStatus());
	}

	@Test
	public void interstitial() {
		MiAgent agent = started();
		ADParam p = new ADParam(2, "inter");
		agent.loadIntersitial(p);
		idle(300);
		assertEquals(STATUS_LOAD_SUCCESS, p.getStatus());
		agent.openIntersitial(p);
		assertEquals(STATUS_OPENED, p.getStatus());
		assertEquals(true, p.getOpenResult());
		find(INTER).performClick();
		assertEquals(1, p.getClicks());
		find("close").performClick();
		assertEquals(STATUS_CLOSED, p.getStatus());
		// Closing removes the ad view and leaves the window's fullscreen flag set.
		assertNull(find(INTER));
		assertNotEquals(0, a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
		idle(300); // the open also loaded a video for p
		assertEquals(STATUS_LOAD_SUCCESS, p.getStatus());
	}

	@Test
	public void banner() {
		MiAgent agent = started();
		ADParam p = new ADParam(3, "banner");
		agent.loadBanner(p);
		// A banner load reports success at once, while the open needs idle time before its result
		// is true.
		assertEquals(STATUS_LOAD_SUCCESS, p.getStatus());
		agent.openBanner(p);
		idle(300);
		assertEquals(true, p.getOpenResult());
		find(BANNER).performClick();
		assertEquals(1, p.getClicks());
		agent.closeBanner(p);
		assertNull(find(BANNER));
	}

	@Test
	public void rewardVideo() {
		MiAgent agent = started();
		ADParam p = new ADParam(4, "video");
		agent.loadVideo(p);
		idle(300);
		assertEquals(STATUS_LOAD_SUCCESS, p.getStatus());
		agent.openVideo(p);
		find(VIDEO).performClick();
		assertEquals(1, p.getClicks());
		// A click is also logged under tag ADManager with the ADParam's id.
		assertTrue(ShadowLog.getLogsForTag("ADManager").stream().anyMatch(l -> l.msg.equals("onADTJ id=4 click success")));
		assertNull(find("close"));
		// The close button appears only after about 3 s, so 3100 ms lets it show.
		idle(3100);
		assertNotNull(find("close"));
		agent.closeVideo(p);
		assertNull(find(VIDEO));
	}

	@Test
	public void requestsBeforeSdkReadyAreReplayed() {
		MiAgent agent = agent();
		agent.loadAdSource(new ADSourceParam("mimo-app-id"));
		ADParam b = new ADParam(5, "banner"), i = new ADParam(6, "inter"), v = new ADParam(7, "video");
		agent.loadBanner(b);
		agent.openBanner(b);
		agent.loadIntersitial(i);
		agent.loadVideo(v);
		// Before the SDK is ready, an interstitial load fails at once and a video load is left
		// untouched. Within 800 ms the start replays them: the banner is shown and both loads
		// succeed.
		assertEquals(STATUS_LOAD_FAIL, i.getStatus());
		assertEquals(STATUS_NONE, v.getStatus());
		idle(800);
		assertNotNull(find(BANNER));
		assertEquals(true, b.getOpenResult());
		assertEquals(STATUS_LOAD_SUCCESS, i.getStatus());
		assertEquals(STATUS_LOAD_SUCCESS, v.getStatus());
	}

	@Test
	public void interstitialRetriesOnceAfterOneSecond() {
		ADParam p = new ADParam(8, "inter");
		agent().loadIntersitial(p);
		assertEquals(STATUS_LOAD_FAIL, p.getStatus());
		// another agent starts the SDK, so only the retry can load p
		agent().loadAdSource(new ADSourceParam("mimo-app-id"));
		// The retry has not run at 900 ms but has run by 1300 ms, about one second after the
		// failure.
		idle(900);
		assertEquals(STATUS_LOAD_FAIL, p.getStatus());
		idle(400);
		assertEquals(STATUS_LOAD_SUCCESS, p.getStatus());
	}

	@Test
	public void bannerClosedBeforePresentIsNotShown() {
		MiAgent agent = started();
		ADParam p = new ADParam(9, "banner");
		agent.loadBanner(p);
		agent.openBanner(p);
		// A close before the banner is presented cancels it, so after 1 s nothing is shown and the
		// open result stays null.
		agent.closeBanner(p);
		idle(1000);
		assertNull(find(BANNER));
		assertNull(p.getOpenResult());
	}

	@Test
	public void videoOpenedBeforeReadyFails() {
		MiAgent agent = started();
		ADParam p = new ADParam(10, "video");
		agent.loadVideo(p);
		// Opening without idling after the load finds no ready video, so the open result is false.
		agent.openVideo(p);
		assertEquals(false, p.getOpenResult());
		assertNull(find(VIDEO));
	}

	@Test
	public void dismissalRestoresMusicVolume() {
		MiAgent agent = started();
		AudioManager am = a.getSystemService(AudioManager.class);
		ADParam p = new ADParam(11, "video");
		agent.loadVideo(p);
		idle(300);
		// The volume at open time (7) comes back on close, even though it was changed to 2 while
		// the video played.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		agent.openVideo(p);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		idle(3100);
		find("close").performClick();
		assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(STATUS_CLOSED, p.getStatus());
		assertEquals(true, p.getOpenResult());
		assertNull(find(VIDEO));
	}
}
