/*
 * Base class for an ad agent. init stores the activity for subclasses and always returns true.
 * Each ad type (splash, offer wall, interstitial, banner and video) has abstract load and open
 * methods, and some also have a close method, each taking the slot's ADParam. onInitFinish only
 * logs, prefixed by getAgentName.
 */
package com.norneVio;

import android.app.Activity;
import android.util.Log;

public abstract class BaseADAgent {
	private static final String TAG = "BaseADAgent";
	/**
	 * Null until init is called.
	 */
	protected Activity mActivity;

	public boolean init(Activity activity) {
		mActivity = activity;
		return true;
	}

	public void onInitFinish() {
		Log.d(TAG, getAgentName() + " init finish");
	}

	/**
	 * Takes the app-level source settings; MainActivity calls it after init and before any slot is
	 * loaded.
	 */
	public abstract void loadAdSource(ADSourceParam adSourceParam);
	public abstract void loadSplash(ADParam adParam);
	public abstract void openSplash(ADParam adParam);
	public abstract void loadOfferWall(ADParam adParam);
	public abstract void openOfferWall(ADParam adParam);
	public abstract void loadIntersitial(ADParam adParam);
	public abstract void openIntersitial(ADParam adParam);
	public abstract void closeIntersitial(ADParam adParam);
	public abstract void loadBanner(ADParam adParam);
	public abstract void openBanner(ADParam adParam);
	public abstract void closeBanner(ADParam adParam);
	public abstract String getAgentName();
	public abstract void loadVideo(ADParam adParam);
	public abstract void openVideo(ADParam adParam);
	public abstract void closeVideo(ADParam adParam);
}
