// A plain stand-in for the MiMo ad SDK (an ad service), not the real SDK.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MimoSdk {
	public interface InitCallback {
		void onInitResult(boolean success, String message);
	}

	private static boolean sReady;

	/** Ready after 500 ms on the main looper; an empty app id fails. */
	public static void init(Context context, final String appId, final InitCallback callback) {
		sReady = false;
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			sReady = !TextUtils.isEmpty(appId);
			callback.onInitResult(sReady, sReady ? null : "empty app id");
		}, 500);
	}

	public static boolean isSdkReady() {
		return sReady;
	}
}
