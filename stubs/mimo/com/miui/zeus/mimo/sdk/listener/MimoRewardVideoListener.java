// A plain stand-in for the MiMo ad SDK (an ad service), not the real SDK.
package com.miui.zeus.mimo.sdk.listener;

public interface MimoRewardVideoListener extends MimoAdListener {
	void onVideoStart();

	void onVideoPause();

	void onVideoComplete();
}
