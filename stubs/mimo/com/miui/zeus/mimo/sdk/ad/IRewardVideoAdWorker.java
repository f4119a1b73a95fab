// A plain stand-in for the MiMo ad SDK (an ad service), not the real SDK.
package com.miui.zeus.mimo.sdk.ad;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

public interface IRewardVideoAdWorker {
	void setListener(MimoRewardVideoListener listener);

	void load();

	boolean isReady();

	void show();

	void recycle();
}
