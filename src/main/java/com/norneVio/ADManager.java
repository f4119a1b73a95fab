package com.norneVio;

import android.util.Log;

public class ADManager {
	private static final String TAG = "ADManager";
	private static final String[] TYPES = {"load", "open", "click"};
	private static final ADManager INSTANCE = new ADManager();

	public static ADManager getInstance() {
		return INSTANCE;
	}

	/** Reports an ad event: type 0 load, 1 open, 2 click; result 1 success, 0 fail. */
	public void onADTJ(ADParam adParam, int type, int result) {
		// type must be 0 to 2, or TYPES throws ArrayIndexOutOfBoundsException. Any result other
		// than 1 logs as fail.
		Log.d(TAG, "onADTJ id=" + adParam.getId() + " " + TYPES[type] + (result == 1 ? " success" : " fail"));
	}
}
