// A plain stand-in for the MiMo ad SDK (an ad service), not the real SDK.
package com.miui.zeus.mimo.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {
	/** Placeholder word and colour, by AdType ordinal. */
	private static final String[] WORDS = {"MiMo interstitial ad", "MiMo banner ad", "MiMo reward video"};
	private static final int[] COLORS = {0xFFE65100, 0xFF1565C0, 0xFF2E7D32};

	public static IAdWorker getAdWorker(Context context, ViewGroup parent, MimoAdListener listener, AdType type) {
		return new Worker(context, parent, listener, type, null);
	}

	/** The context is the Activity; the video shows over its window. */
	public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String code, AdType type) {
		return new Worker(context, (ViewGroup) ((Activity) context).getWindow().getDecorView(), null, type, code);
	}

	private static class Worker implements IAdWorker, IRewardVideoAdWorker {
		private final Handler h = new Handler(Looper.getMainLooper());
		private final Context c;
		private final ViewGroup parent;
		private final AdType type;
		private final String code;
		private MimoAdListener l;
		private boolean ready;
		private FrameLayout view;

		Worker(Context c, ViewGroup parent, MimoAdListener l, AdType type, String code) {
			this.c = c;
			this.parent = parent;
			this.l = l;
			this.type = type;
			this.code = code;
		}

		public void setListener(MimoRewardVideoListener listener) {
			l = listener;
		}

		public void load() {
			load(code, false);
		}

		public void load(String code) {
			load(code, false);
		}

		public void loadAndShow(String code) {
			load(code, true);
		}

		/**
		 * Loading here makes no network request: after 200 ms it succeeds whenever the SDK is
		 * ready and the code is non-empty, and it always reports a size of 1. show() then draws a
		 * coloured text placeholder, whereas the real SDK fetches its ads from the MiMo ad
		 * service.
		 */
		private void load(final String code, final boolean show) {
			h.postDelayed(() -> {
				if (!MimoSdk.isSdkReady() || TextUtils.isEmpty(code)) {
					l.onAdFailed(MimoSdk.isSdkReady() ? "empty ad code" : "sdk not ready");
					return;
				}
				ready = true;
				l.onAdLoaded(1);
				if (show) {
					show();
				}
			}, 200);
		}

		public boolean isReady() {
			return ready;
		}

		/** Tapping the placeholder is a click; its "close" (a video's only once complete) dismisses it. */
		public void show() {
			ready = false;
			view = new FrameLayout(c);
			view.setBackgroundColor(COLORS[type.ordinal()]);
			text(WORDS[type.ordinal()], -1, Gravity.CENTER).setOnClickListener(v -> l.onAdClick());
			parent.addView(view, -1, -1);
			l.onAdPresent();
			if (type == AdType.AD_REWARDED_VIDEO) {
				final MimoRewardVideoListener vl = (MimoRewardVideoListener) l;
				vl.onVideoStart();
				h.postDelayed(() -> {
					vl.onVideoComplete();
					addClose();
				}, 3000);
			} else {
				addClose();
			}
		}

		private void addClose() {
			text("close", -2, Gravity.TOP | Gravity.END).setOnClickListener(v -> {
				parent.removeView(view);
				l.onAdDismissed();
			});
		}

		private TextView text(String s, int size, int gravity) {
			TextView t = new TextView(c);
			t.setText(s);
			t.setTextColor(Color.WHITE);
			t.setTextSize(18);
			t.setGravity(Gravity.CENTER);
			t.setPadding(24, 8, 24, 8);
			view.addView(t, new FrameLayout.LayoutParams(size, size, gravity));
			return t;
		}

		public void recycle() {
			h.removeCallbacksAndMessages(null);
			ready = false;
			parent.removeView(view);
		}
	}
}
