/*
 * Guards MimoSdk.init so only one start is in flight at a time. An already ready SDK reports
 * success at once, a start already under way reports failure, and otherwise init runs and the
 * static flag is cleared in its callback before the listener is told.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norneVio.ADSourceParam;
import com.miui.zeus.mimo.sdk.MimoSdk;

public class MiInitUtil {
	private static final String TAG = "MiInitUtil";
	/**
	 * Set just before MimoSdk.init and cleared first thing in its callback, so a failed start can
	 * be tried again.
	 */
	private static boolean sIniting;

	/** Starts MiMo once; a call while it is starting gets initFail("... initing"), posted to the main thread. */
	public static void initMiSdk(ADSourceParam adSourceParam, Activity activity, final MiInitListener listener) {
		if (MimoSdk.isSdkReady()) {
			// Already ready: success is delivered at once on the caller's thread.
			listener.initSuccess();
		} else if (sIniting) {
			new Handler(Looper.getMainLooper()).post(() -> listener.initFail("mimo sdk initing"));
		} else {
			sIniting = true;
			Log.d(TAG, "MimoSdk.init");
			MimoSdk.init(activity, adSourceParam.getAppId(), (success, message) -> {
				sIniting = false;
				if (success) {
					listener.initSuccess();
				} else {
					listener.initFail(message);
				}
			});
		}
	}
}
