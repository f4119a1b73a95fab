// A plain stand-in for the MiMo ad SDK (an ad service), not the real SDK.
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
	void load(String code);

	void loadAndShow(String code);

	boolean isReady();

	void show();

	void recycle();
}
