/*
 * Connects the Mimo ad SDK to the BaseADAgent interface for interstitials, banners and rewarded
 * videos, while splash and offer-wall calls do nothing. loadAdSource starts SDK setup through
 * MiInitUtil. Until that succeeds, initsdk stays true and loadVideo only records its param. The
 * banner, video and interstitial params recorded so far are then replayed from initSuccess.
 * Interstitial and video workers are kept in maps keyed by ADParam id, so open and close calls
 * reach the worker their load created. Each SDK listener callback updates the ADParam status and
 * reports the event to ADManager.onADTJ.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.HashMap;

/**
 * Implements Runnable only so run() can be posted on mHandler as the delayed interstitial retry.
 */
public class MiAgent extends BaseADAgent implements Runnable {
	public static final String AGENTNAME = "MiAd";
	private static final String TAG = "MiAgent";
	private FrameLayout mBannerAdContainer = null;
	private IAdWorker mBannerAd;
	private HashMap<Integer, IAdWorker> mInterstitialAdMap;
	/**
	 * Stays true until initSuccess, and while true loadVideo returns before touching the SDK.
	 */
	private boolean initsdk=true;
	private String appId = "";
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the agent, and run() executes there.
	 */
	private Handler mHandler=new Handler();
	private IRewardVideoAdWorker mPortraitVideoAdWorker;
	/**
	 * The last interstitial, banner and video params are kept so initSuccess can replay them once
	 * the SDK is ready.
	 */
	private ADParam plaqueParam=null;
	private ADParam bannerParam;
	/**
	 * Set by openBanner and cleared by closeBanner, so a banner that presents after a close can be
	 * dropped in onAdPresent.
	 */
	private boolean canAddBanner=true;
	/**
	 * Music-stream volume read in openVideo and written back when the video is dismissed.
	 */
	private int currentVol=0;
	public MiAgent() {
		mInterstitialAdMap=new HashMap<Integer, IAdWorker>();
	}
	/**
	 * Keyed by ADParam id; loadVideo replaces the worker for an id and recycles the one it
	 * displaced.
	 */
	private HashMap<Integer, IRewardVideoAdWorker> videoMap=new HashMap<Integer, IRewardVideoAdWorker>();
	private ADParam videoParam=null;
	@Override
	public boolean init(Activity activity) {
		super.init(activity);
		// Reports init finished at once, because SDK setup is deferred to loadAdSource.
		onInitFinish();
		return true;
	}

	@Override
	public void loadAdSource(final ADSourceParam adSourceParam) {
		Log.d(TAG, "loadAdSource");
		MiInitUtil.initMiSdk(adSourceParam,mActivity,new MiInitListener() {
			@Override
			public void initSuccess() {
				// The flag is cleared before the replay below, so the loadVideo call gets past its
				// initsdk check.
				initsdk=false;

				Log.d(TAG, "init success");
				// bannerParam is only set by openBanner, and only on its first call, so this
				// reopens the first banner requested.
				if(bannerParam!=null){
					openBanner(bannerParam);
				}
				if(videoParam!=null){
					loadVideo(videoParam);
				}else {
					Log.d(TAG, "videoParam=null");
				}
				if (plaqueParam!=null){
					loadIntersitial(plaqueParam);
				}else {
					Log.d(TAG, "plaqueParam=null");
				}
			}
			@Override
			public void initFail(String message) {
				Log.e(TAG, message);
				// SDK still initialising: retry
				if(message.contains("initing")){
					loadAdSource(adSourceParam);
				}
			}
		});
	}

	@Override
	public void loadSplash(ADParam adParam) {
		Log.d(TAG, "loadSplash " + "adParam.getId:" + adParam.getId());


	}
	@Override
	public void openSplash(ADParam adParam) {
	}

	@Override
	public void loadOfferWall(ADParam adParam) {

	}

	@Override
	public void openOfferWall(ADParam adParam) {
	}

	/**
	 * Non-null while a delayed retry is pending. A second loadIntersitial during the wait marks
	 * its param failed but posts nothing, and run() loads the first param.
	 */
	private ADParam mReloadParam;
	@Override
	public void run() {
		loadIntersitial(mReloadParam);
		// Cleared only after the retry call. If the SDK is still not ready then, loadIntersitial
		// sees a pending param and posts no further retry, so each wait yields a single retry.
		mReloadParam = null;
	}
	@Override
	public void loadIntersitial(final ADParam adParam) {
		// Recorded before the readiness check so initSuccess can load it even when this call bails
		// out.
		this.plaqueParam=adParam;
		Log.d(TAG, "loadIntersitial " + "adParam.getId:" + adParam.getId());

		// SDK not ready yet: retry once after a second
		if (!MimoSdk.isSdkReady()) {
			adParam.setStatusLoadFail();
			if (mReloadParam == null) {
				mReloadParam = adParam;
				mHandler.postDelayed(this, 1000);
			}
			return;
		}

		try {
			myAdWorker = AdWorkerFactory.getAdWorker(mActivity.getApplicationContext(), (ViewGroup) mActivity.getWindow().getDecorView(), new MimoAdListener() {
				@Override
				public void onStimulateSuccess() {
				}
				
				@Override
				public void onAdPresent() {
					adParam.setStatusOpened();
					ADManager.getInstance().onADTJ(adParam, 1, 1);
				}
				
				@Override
				public void onAdLoaded(int size) {
					try {
						Log.d(TAG, "loadIntersitial onAdLoaded: " + "ad is ready : " + myAdWorker.isReady());
						adParam.setStatusLoadSuccess();
						ADManager.getInstance().onADTJ(adParam, 0, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onAdFailed(String message) {
					Log.e(TAG, "loadIntersitial onAdFailed : "+message);
					adParam.setStatusLoadFail();
					ADManager.getInstance().onADTJ(adParam, 0, 0);

				}
				
				@Override
				public void onAdDismissed() {
					Log.e(TAG, "loadIntersitial onAdDismissed");
					adParam.setStatusClosed();
					// After the interstitial closes, restore full screen: API 12 to 18 hide the
					// navigation and status bars, API 19 and above use sticky immersive mode with
					// them hidden.
					if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
						View v = mActivity.getWindow().getDecorView();
						v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
					} else if (Build.VERSION.SDK_INT >= 19) {
						View decorView = mActivity.getWindow().getDecorView();
						int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN;
						decorView.setSystemUiVisibility(uiOptions);
					}
				}
				
				@Override
				public void onAdClick() {
					adParam.onClicked();
					ADManager.getInstance().onADTJ(adParam, 2, 1);
				}
			}, AdType.AD_INTERSTITIAL);

			// A worker that is already ready is marked loaded without calling load, so onAdLoaded
			// and its onADTJ report do not fire in that case.
			if (!myAdWorker.isReady()) {
				myAdWorker.load(adParam.getCode());
			} else {
				adParam.setStatusLoadSuccess();
			}
			// Stored under the param id, replacing any earlier worker for that id; openIntersitial
			// looks it up here.
			mInterstitialAdMap.put(adParam.getId(), myAdWorker);
		}catch (Exception e){
			e.printStackTrace();
			adParam.setStatusLoadFail();
		}

	}

	@Override
	public void openIntersitial(final ADParam adParam) {
		Log.d(TAG, "openIntersitial " + "adParam.getId:" + adParam.getId());

		try {
			IAdWorker interstitialAd = mInterstitialAdMap.get(adParam.getId());
			// A missing or unready worker leaves adParam untouched; only a shown ad gets
			// openSuccess.
			if (interstitialAd == null) {
				Log.d(TAG, "openIntersitial : mInterstitialAd == null");
			} else if (!interstitialAd.isReady()) {
				Log.d(TAG, "openIntersitial : ad is not ready!");
			} else {
				interstitialAd.show();
				Log.d(TAG, "openIntersitial : interstitialAd.show");
				adParam.openSuccess();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		loadVideo(adParam);
		
	}

	@Override
	public void closeIntersitial(final ADParam adParam) {
	}


	@Override
	public void loadBanner(final ADParam adParam) {
		Log.d(TAG, "loadBanner " + "adParam.getId:" + adParam.getId());
		// The container is built once. It is a full-width FrameLayout, 50dp tall, pinned to the
		// bottom of a full-screen RelativeLayout that is laid over the activity content.
		if (mBannerAdContainer == null) {
			RelativeLayout adRelativeLayout = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

			mBannerAdContainer = new FrameLayout(mActivity);
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dpToPx(50));
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			adRelativeLayout.addView(mBannerAdContainer, adParams);
			
			mActivity.addContentView(adRelativeLayout, layoutParams);
		}
		// Success is reported without contacting the SDK; the actual request happens in
		// openBanner.
		adParam.setStatusLoadSuccess();
	}
	private static int dpToPx(float dp) {
		// Example: at density 2.75, 50dp becomes 137.5, and Math.round gives 138 pixels.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	@Override
	public void openBanner(final ADParam adParam) {
		if(bannerParam==null){
			bannerParam=adParam;
		}
		Log.d(TAG, "openBanner " + "adParam.getId:" + adParam.getId());
		// Reset so that the banner requested by this call is kept when it presents.
		canAddBanner=true;
		try {
			// a banner opened again replaces the one before it
			if (mBannerAd != null) {
				mBannerAd.recycle();
			}
			// the worker itself, as closeBanner clears mBannerAd
			final IAdWorker[] worker = new IAdWorker[1];
			mBannerAd = worker[0] = AdWorkerFactory.getAdWorker(mActivity.getApplicationContext(), mBannerAdContainer, new MimoAdListener() {
				@Override
				public void onStimulateSuccess() {

				}

				@Override
				public void onAdPresent() {
					Log.i(TAG, "Banner: showed!");
					adParam.openSuccess();
					ADManager.getInstance().onADTJ(adParam, 1, 1);
					// banner was closed while loading: drop it
					if(!canAddBanner){
						try {
							worker[0].recycle();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onAdLoaded(int size) {
					Log.i(TAG, "Banner onAdLoaded size = " + size);
					ADManager.getInstance().onADTJ(adParam, 0, 1);
					// A null mBannerAd means closeBanner ran while this banner loaded, so the load
					// is reported as failed.
					if (mBannerAd != null) {
						adParam.setStatusLoadSuccess();
					} else {
						adParam.setStatusLoadFail();
					}
				}

				@Override
				public void onAdFailed(String message) {
					Log.e(TAG, "Banner onAdFailed ");
					if (message != null) {
						Log.e(TAG, "Banner onAdFailed " + message);
					}
					adParam.setStatusLoadFail();
					ADManager.getInstance().onADTJ(adParam, 0, 0);
				}

				@Override
				public void onAdDismissed() {
					Log.i(TAG, "Banner: onAdDismissed!");
					adParam.setStatusClosed();
				}

				@Override
				public void onAdClick() {
					Log.i(TAG, "Banner: clicked!");
					adParam.onClicked();
					ADManager.getInstance().onADTJ(adParam, 2, 1);
				}
				
			},
					AdType.AD_BANNER);
			mBannerAd.loadAndShow(adParam.getCode());
		}catch (Exception e){
			e.printStackTrace();
			adParam.setStatusLoadFail();
		}
	}

	@Override
	public void closeBanner(ADParam param) {

		  // Views are removed and the worker recycled before canAddBanner is cleared. A banner
		  // still loading from an earlier open then recycles itself in onAdPresent.
		  if (mBannerAdContainer != null) {
	            mBannerAdContainer.removeAllViews();
	        }
		  if (mBannerAd != null) {
			  try {
		            mBannerAd.recycle();
			  } catch (Exception e) {
					e.printStackTrace();
			  }
	            mBannerAd = null;
	        }
		  canAddBanner=false;
		Log.i(TAG, "closeBanner -----------");
	}

	@Override
	public String getAgentName() {
		return AGENTNAME;
	}
	
	
	@Override
	public void loadVideo(final ADParam adParam) {
		this.videoParam=adParam;
		Log.d(TAG, "videoId="+adParam.getId()+"");
		// Before SDK init succeeds, only videoParam is recorded; initSuccess calls loadVideo again
		// with it.
		if (initsdk){
			return ;
		}
		try {
			mPortraitVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(mActivity, adParam.getCode(), AdType.AD_REWARDED_VIDEO);
			mPortraitVideoAdWorker.setListener(new MimoRewardVideoListener() {

				@Override
				public void onVideoStart() {
					Log.e(TAG, "video start");
				}

				@Override
				public void onAdPresent() {
					Log.e(TAG, "video onAdPresent");

				}

				@Override
				public void onAdLoaded(int size) {
					Log.e(TAG, "video load success,id="+adParam.getId());
					adParam.setStatusLoadSuccess();
					ADManager.getInstance().onADTJ(adParam, 0, 1);
				}

				@Override
				public void onAdFailed(String message) {
					Log.e(TAG, "video fail:" + message);
					adParam.setStatusLoadFail();
					ADManager.getInstance().onADTJ(adParam, 0, 0);
				}

				@Override
				public void onAdDismissed() {
					Log.e(TAG, "video close,id="+adParam.getId());
					// Open success is reported on dismissal together with closed, since
					// onAdPresent here only logs.
					adParam.openSuccess();
					adParam.setStatusClosed();
					ADManager.getInstance().onADTJ(adParam, 1, 1);
					// restore the music volume saved when the video was opened
					AudioManager mAudioManager=(AudioManager) mActivity.getSystemService(mActivity.AUDIO_SERVICE);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
				}

				@Override
				public void onAdClick() {
					Log.e(TAG, "video click,id="+adParam.getId());
					adParam.onClicked();
					ADManager.getInstance().onADTJ(adParam, 2, 1);
				}

				@Override
				public void onVideoComplete() {

				}

				@Override
				public void onStimulateSuccess() {
					
				}

				@Override
				public void onVideoPause() {

				}
			});
			mPortraitVideoAdWorker.load();
			// put returns the worker previously stored for this id, which is recycled only after
			// the new one is in place.
			IRewardVideoAdWorker previous = videoMap.put(adParam.getId(), mPortraitVideoAdWorker);
			if (previous != null) {
				previous.recycle();
			}
		}catch (Exception e){
			Log.e(TAG, "load video error="+e.getMessage());
			adParam.setStatusLoadFail();
		}
	}


	@Override
	public void openVideo(ADParam adParam) {
		Log.d(TAG, "open video");
		try {
			IRewardVideoAdWorker videoAdWorker = videoMap.get(adParam.getId());
			// The failure branch covers both a missing worker and one that has not finished
			// loading.
			if (videoAdWorker!=null&&videoAdWorker.isReady()){
				videoAdWorker.show();
				AudioManager mAudioManager=(AudioManager) mActivity.getSystemService(mActivity.AUDIO_SERVICE);
				// The volume is read just after show and written back in the listener's
				// onAdDismissed.
				currentVol=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			}else {
				adParam.openFail();
				ADManager.getInstance().onADTJ(adParam, 1, 0);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	
	}
	/**
	 * Holds the most recently created interstitial worker; the interstitial listener's onAdLoaded
	 * reads this field rather than a local.
	 */
	IAdWorker myAdWorker;
	@Override
	public void closeVideo(ADParam adParam) {
		try {
			// The recycled worker stays in videoMap until the next loadVideo for the same id
			// replaces it.
			IRewardVideoAdWorker videoAdWorker = videoMap.get(adParam.getId());
			if (videoAdWorker!=null){
				videoAdWorker.recycle();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
