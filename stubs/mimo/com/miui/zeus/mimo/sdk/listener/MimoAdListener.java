// A plain stand-in for the MiMo ad SDK (an ad service), not the real SDK.
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {
	void onAdPresent();

	void onAdClick();

	void onAdDismissed();

	void onAdFailed(String message);

	void onAdLoaded(int size);

	void onStimulateSuccess();
}
