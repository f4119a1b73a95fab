/*
 * Requests feed ads for one slot, keeps each accepted ad in a list, and turns later display and
 * click calls into tracking reports and landing actions. A caller runs init first, which stores
 * the context and app id, sets up the preference helper and signs in. loadAdNativeData then builds
 * a JSON request and queues it, and the HTTP layer calls back onResult or onError. adNativeState
 * blocks a second request while one is pending and is set back to Default_State when the response
 * or error arrives. Click calls pick an ad by index into the shared static ad field, may first
 * resolve a redirect through a second task, and then openMethod tries a deep link, starts a
 * download or shows the landing page in AdActivity, and reports the click.
 */
package com.prilador.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.api.UniplayAdAPI;
import com.prilador.sdk.basic.RuleManage;
import com.prilador.sdk.entity.GdtEntity;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.parser.GdtParser;
import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.NetworkUtil;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 信息流广告
 */
public class AdNative implements TaskEntity.OnResultListener {

	/**
	 * Shared between the click methods and the task-263 callback: a click stores the chosen ad
	 * here, and onResult or onError opens whatever this field holds when they run.
	 */
	private static AdEntity ad;
	private Context context;

	private PreferencesHelper ph;
	private String uniplayAppid;
	/**
	 * Slot id sent with every request; it is also the key for RuleManage checks and for the
	 * per-slot no-ad settings saved after a successful response.
	 */
	private String uniplaySlotid = "feed";
	/**
	 * -1 means not yet set. init fills it only while it is still -1, so later init calls keep the
	 * first value.
	 */
	private int adSize = -1;

	// 广告数据请求状态
	static final int Default_State = 0;
	static final int Request_State = 1;
	/**
	 * Starts at -1, which is neither state, so the first load goes ahead; only Request_State makes
	 * a load return early.
	 */
	int adNativeState = -1;
	
	private AdNativeListener adNativeListener;
	private static volatile AdNative instance;
	/**
	 * 0 means unset; a load replaces 0 with 300 before sending, and that default then stays in the
	 * field.
	 */
	private int image_height = 0;
	private int image_width = 0;
	/**
	 * Accepted ads in arrival order. The index given to NativeAdInfo is this list's size before
	 * the add, so it equals the ad's position here, and onDisplay(int) and the index-based click
	 * methods look ads up by it. After clear(), numbering restarts at 0.
	 */
	private ArrayList<AdEntity> adEntityList = new ArrayList<AdEntity>();
	
	/**
	 * Touch coordinates of the last click; -999 marks that none were recorded. They persist, so
	 * click paths that take no coordinates reuse the last recorded ones in replaceXY and the click
	 * report.
	 */
	private float up_y =-999;
	private float up_x =-999;
	private float down_y =-999;
	private float down_x =-999;
	
	/**
	 * Returns the process-wide instance, creating it on the first call.
	 */
	public static synchronized AdNative getInstance() {
		if (instance == null) {
			synchronized (VideoAd.class) {
				if (instance == null) {
					instance = new AdNative();
				}
			}
		}
		return instance;
	}
	
	
	/**
	 * When offline, it reports "Network Error" and returns before ph is set, sign-in runs or the
	 * app id is normalized, so only the context and raw app id are kept. Otherwise the app id
	 * loses its spaces and is lower-cased, e.g. "Ab C1" becomes "abc1". The native time is saved
	 * only while it is 0, so the first stored value is kept.
	 */
	public void init(Context context, String appid) {
		this.context = context;
		this.uniplayAppid = appid;
		if (adSize == -1)
			adSize = AdSize.getFixInterstitial();

		if (!NetworkUtil.getInstance(context).isConnected()) {
			if (adNativeListener != null) {
				adNativeListener.onAdFailed("Network Error");
			}
			return;
		}
		this.uniplayAppid = appid.replace(" ", "").toLowerCase();
		Utils.DeleteDownLoadContentFileByTimeInterval(context);
		if (PreferencesHelper.getInstance(context).getNativeTime() == 0) {
			PreferencesHelper.getInstance(context).saveNativeTime();
		}
		AdManager.getInstance().initAdManager(context, appid);
		UniplayAdAPI.getInstance().signIn(context, appid, uniplaySlotid);
		ph = PreferencesHelper.getInstance(context);
		
	}
	

	public void setAdNativeListener(AdNativeListener adNativeListener) {
		this.adNativeListener = adNativeListener;
	}

	/**
	 * Same steps as the two-argument init, but the listener is stored first, so the offline
	 * failure already reaches it.
	 */
	public void init(Context context, String appid,AdNativeListener adNativeListener) {
		this.context = context;
		this.uniplayAppid = appid;
		this.adNativeListener = adNativeListener;
		if (adSize == -1)
			adSize = AdSize.getFixInterstitial();

		if (!NetworkUtil.getInstance(context).isConnected()) {
			if (adNativeListener != null) {
				adNativeListener.onAdFailed("Network Error");
			}
			return;
		}
		
		this.uniplayAppid = appid.replace(" ", "").toLowerCase();
		Utils.DeleteDownLoadContentFileByTimeInterval(context);
		if (PreferencesHelper.getInstance(context).getNativeTime() == 0) {
			PreferencesHelper.getInstance(context).saveNativeTime();
		}
		
		AdManager.getInstance().initAdManager(context, appid);
		UniplayAdAPI.getInstance().signIn(context, appid, uniplaySlotid);
		ph = PreferencesHelper.getInstance(context);
	}

	/**
	 * 判断是否需要再次发起请求
	 */
	private boolean isRequest(long fetchAdTime, long currentTime) {
		// Whole seconds elapsed, truncated: 45,500 ms apart gives 45 and true; 29,999 ms gives 29
		// and false.
		long t = (currentTime - fetchAdTime) / 1000;
		return t >= 30;
	}

	
    public void setLoadImageSize(int imgSize_width,int imgSize_height){
        this.image_width=imgSize_width;
        this.image_height=imgSize_height;
    }
	
	
	/**
	 * The listener is replaced even when a request is pending and the call returns early, so the
	 * pending result goes to the newest listener.
	 */
	public void loadAdNativeData(AdNativeListener adNativeListener) {
		this.adNativeListener = adNativeListener;
		if (adNativeState == Request_State) {
			return;
		}
		
		try {
			
			
			// When RuleManage refuses, the listener gets the limit code and adNativeState is left
			// unchanged.
			boolean isSend = RuleManage.getInstance().isSend(context, uniplaySlotid);
			if (!isSend) {
				if(adNativeListener!=null){
					adNativeListener.onAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
				}
				SDKLog.e(getClass().getName(), "----7isSend:");
				return;
			}
			
			
			// Set before the JSON is built, so an exception in any later step is caught and resets
			// it to Default_State.
			adNativeState = Request_State;
			SDKLog.e("mHandler", "请求广告");
			JSONObject jo = new JSONObject();
			jo.put("appid", uniplayAppid);
			jo.put("slotid",uniplaySlotid);
			jo.put("vsdk", 60002);
			jo.put("adt", 1);
			
			
		    // Defaults are written back to the fields, so a size set later through
		    // setLoadImageSize still wins over them.
		    if(image_width==0){
		    	image_width = 300;
		    }
		    
		    if(image_height==0){
		    	image_height = 300;
		    }

			jo.put("adw", image_width);
			jo.put("adh", image_height);
			
			String chn = ConfigureModule.getConfigureData("", "c").toString();
			jo.put("chn", chn);

			// "dso" is 1 in landscape and 2 in any other orientation.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				jo.put("dso", 1);
			} else {
				jo.put("dso", 2);
			}

			// Without device info the request is not sent; the listener gets a parameter error and
			// the state is reset so a later load can try again.
			if (DeviceInfo.device == null) {
				if(adNativeListener!=null){
					adNativeListener.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
				}
				adNativeState = Default_State;
				return;
			}

			jo.put("device", DeviceInfo.device);
			jo.put("app", AppInfo.app);
			jo.put("geo", GeoInfo.loc);

			SDKLog.e("Request", jo.toString());
			// Queued at the head with task id 259 and an AdParser; this object receives the
			// callback, and onResult and onError recognise the response by that id.
			HttpUtil.AddTaskToQueueHead("https://api.adfeed.example/phone/get.php", new StringEntity(jo.toString(), "utf-8"), 259, new AdParser(), this);
			AdManager.trackRequestAd();

		} catch (Exception e) {
			if(adNativeListener!=null){
				adNativeListener.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
			}
			e.printStackTrace();
			adNativeState = Default_State;
		}
	}
	
	
	
	/**
	 * Same request path as the overload above, but it reports to the listener already registered
	 * through init or setAdNativeListener.
	 */
	public void loadAdNativeData() {
		if (adNativeState == Request_State) {
			return;
		}

		try {
			
			
		
			boolean isSend = RuleManage.getInstance().isSend(context, uniplaySlotid);
			if (!isSend) {
				if (adNativeListener != null) {
					adNativeListener.onAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
				}

				SDKLog.e(getClass().getName(), "----7isSend:");
				return;
			}
			
		
			adNativeState = Request_State;
			SDKLog.e("mHandler", "请求广告");
			JSONObject jo = new JSONObject();
			jo.put("appid", uniplayAppid);
			jo.put("slotid", uniplaySlotid);
			jo.put("vsdk", 60002);
			jo.put("adt", 1);
			
			if(image_width==0){
		    	image_width = 300;
		    }
		    
		    if(image_height==0){
		    	image_height = 300;
		    }
			
			
			jo.put("adw", image_width);
			jo.put("adh", image_height);

			String chn = ConfigureModule.getConfigureData("", "c").toString();
			jo.put("chn", chn);

			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				jo.put("dso", 1);
			} else {
				jo.put("dso", 2);
			}

			if (DeviceInfo.device == null) {
				if (adNativeListener != null) {
					adNativeListener.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
				}

				adNativeState = Default_State;
				return;
			}

			jo.put("device", DeviceInfo.device);
			jo.put("app", AppInfo.app);
			jo.put("geo", GeoInfo.loc);

			SDKLog.e("Request", jo.toString());
			HttpUtil.AddTaskToQueueHead("https://api.adfeed.example/phone/get.php", new StringEntity(jo.toString(), "utf-8"), 259, new AdParser(), this);
			AdManager.trackRequestAd();

		} catch (Exception e) {
			if (adNativeListener != null) {
				adNativeListener.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
			}

			e.printStackTrace();
			adNativeState = Default_State;
		}
	}
	
	
	@Override
	public void onResult(Object o) {
		// For task 259, outObject is the parsed AdEntity; res 0 takes the success path, which
		// still needs RuleManage to accept the ad's package rules and rule URL.
		TaskEntity task = (TaskEntity) o;
		if (task.taskId == 259) {
			AdEntity adentity = (AdEntity) task.outObject;
			if (adentity.res == 0) {
				boolean isValid = RuleManage.getInstance().isValid(context,adentity.denypkg, adentity.havepkg, adentity.ruleurl);
				if (isValid ) {
					ad = adentity;
					
						NativeAdInfo adInfo = new NativeAdInfo(adentity.img,adentity.title, adentity.adlogo, adentity.txt);
						adInfo.setIcon(adentity.icon);
						adInfo.setLpg(adentity.lpg);
						adInfo.setAct(adentity.act);
						
						if(!Utils.stringIsEmpty(adentity.img2)){
							adInfo.setImage_url2(adentity.img2);
						}
						
						if(!Utils.stringIsEmpty(adentity.img3)){
							adInfo.setImage_url3(adentity.img3);
						}
						
						// Index taken before the add, so it equals the ad's position in
						// adEntityList.
						adInfo.setIndex(adEntityList.size());
						adEntityList.add(ad);
						if (adNativeListener != null) {
							adNativeListener.onAdRecieved(adentity.msg,adInfo);
						}
						adNativeState = Default_State;
						PreferencesHelper.getInstance(context).saveNativeTime();
						AdManager.trackFetchedAd();
						
						// A success resets the failure count and time, and stores this response's
						// noadnum and noadwait under the slot id.
						if (ph != null) {
							ph.saveNcont(0);
							ph.saveNtime("");
							ph.saveNoadnum(uniplaySlotid, adentity.noadnum);
							ph.saveNoadwait(uniplaySlotid, adentity.noadwait);
						}
						
					
				} else {
					if (adNativeListener != null) {
						adNativeListener.onAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());
					}
					adNativeState = Default_State;

					if (ph != null) {
						// A rejected ad counts as a failure: the count goes up and the time is
						// stamped in "yyyy-M-d HH:mm:ss" form, with month and day not zero-padded.
						ph.saveNcont(ph.getNcont() + 1);
						ph.saveNtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
					}
				}
			} else {
				if (adNativeListener != null) {
					// The server's message is passed on when it is non-empty; otherwise the
					// generic FOUND_AD_ERR code is sent.
					if(adentity.msg!=null&&!adentity.msg.isEmpty()){
						adNativeListener.onAdFailed(adentity.msg);
					}else{
						adNativeListener.onAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
					}
				}
				adNativeState = Default_State;
				// 请求失败次数
				if (ph != null) {
					ph.saveNcont(ph.getNcont() + 1);
					ph.saveNtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
			}
		}
		
		// Task 263 is the redirect request sent for clktype 1 clicks. Only when ret is "0" and a
		// click id is present is that id put into the click, download, install and activation
		// tracking lists, and lpg is swapped only for a non-empty destination link. The ad is
		// opened in every case.
		if (263 == task.taskId) {
			GdtEntity entity = (GdtEntity) task.outObject;
			
			SDKLog.e("clktype", "替换前 ----:"+ad.click.toString());
			if(!TextUtils.isEmpty(entity.getRet())&&entity.getRet().equals("0")&&!TextUtils.isEmpty(entity.getClickid())){
				
				SDKLog.e("clktype", "-----  替换 ----:");
				ad.click = Utils.replaceClickId(ad.click, entity.getClickid());
				ad.downsucc = Utils.replaceClickId(ad.downsucc, entity.getClickid());
				ad.installsucc = Utils.replaceClickId(ad.installsucc, entity.getClickid());
				ad.appactive = Utils.replaceClickId(ad.appactive, entity.getClickid());
				
				if(!TextUtils.isEmpty(entity.getDstlink(ad.noxy))){
					ad.lpg = entity.getDstlink(ad.noxy);
				}
				
			}
			
			SDKLog.e("clktype", "替换后 ----:"+ad.click.toString());
			openMethod(ad);
		}
		
	}

	@Override
	public void onError(Object o) {
		try {
			TaskEntity task = (TaskEntity) o;
			if (task.taskId == 259) {
					
				if(ph!=null){
					ph.saveNcont(ph.getNcont()+1);
					ph.saveNtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
				
				if(adNativeListener!=null){
					// An empty message is replaced with a default text before it reaches the
					// listener, so the listener always gets one.
					if(TextUtils.isEmpty(task.errorMsg.errorMessage)){
						task.errorMsg.errorMessage = "暂无广告数据";
					}
					adNativeListener.onAdFailed(task.errorMsg.errorMessage);
				  }
					adNativeState = Default_State;
			   }
			
			// A failed redirect still opens the ad, with its tracking lists and lpg unchanged.
			if (263 == task.taskId) {
				SDKLog.e("clktype", "----- onError----:");
				openMethod(ad);
			}
			
			
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}

	
	
	/**
	 * 显示上报
	 */
	public void onDisplay(int index) {
		// An index outside adEntityList throws; the exception is caught and printed, and no
		// impression is reported.
		try {
			
			AdEntity  ad=adEntityList.get(index);
			if (ad != null) {
				SDKLog.e("info", "------显示上报----");
				new ReportRule.Builder().arrayList(ad.imp).sendTypeId(523).build().sendReportTrack();
				// Stores the ad's impression list in Constants.imp_send as well as sending it.
				Constants.imp_send = ad.imp;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 该方法已过时
	 */
	@Deprecated
	public void setOnClickListener(int index) {
		// An out-of-range index leaves ad at its previous value, so the last selected ad is used.
		if (adEntityList.size() > index)
			ad = adEntityList.get(index);
		
		SDKLog.e("clktype", "ad.clktype ----:"+ad.clktype);
		if (ad.clktype == 1) {
			// clktype 1 fetches lpg as a redirect first; the result arrives as task 263 in
			// onResult or onError, which then open the ad.
			HttpUtil.AddTaskToQueueHead(ad.lpg, 263, new GdtParser(), this);
		}else{
			openMethod(ad);
		}
	}
	
	
    /**
     * 该方法已过时
     */
	@Deprecated
	public void setOnClickListener(View view,int index) {
		   if(adEntityList.size()> index)
			  ad=adEntityList.get(index);
		   
		   SDKLog.e("clktype", "ad.clktype ----:"+ad.clktype);
		   if (ad.clktype == 1) {
				HttpUtil.AddTaskToQueueHead(ad.lpg, 263, new GdtParser(), this);
			}else{
				openMethod(ad);
			}
	}
	
	
	/**
	 * Sets Constants.CLOSE_BUTTON to 38.
	 */
	public void setCLoseBtnBig(){
		Constants.CLOSE_BUTTON= 38;
	}
	
	
	public void setOnClickListener(int index,float downX,float downY,float upX, float upY) {
		
		SDKLog.e(getClass().getName(), ".x-y ----dx:"+downX+"--dy:"+downY+"--ux:"+upX+"--uy:"+upY);
		// Coordinates are stored before anything else, so openMethod and the click report use this
		// click's values.
		down_x = downX;
		down_y = downY;
		up_x = upX;
		up_y = upY;
		
		
		if (adEntityList.size() > index)
			ad = adEntityList.get(index);
		
		// lpg is rewritten with the coordinates before the clktype check, so the redirect request
		// also goes to the rewritten URL.
		ad.lpg = Utils.replaceXY(ad.lpg, downX, downY, upX, upY,getClass().getName());
		SDKLog.e(getClass().getName(), "替换后lpg:"+ad.lpg);
		
		SDKLog.e("clktype", "ad.clktype ----:"+ad.clktype);
		if (ad.clktype == 1) {
			HttpUtil.AddTaskToQueueHead(ad.lpg, 263, new GdtParser(), this);
		}else{
			openMethod(ad);
		}
	}
	
	

	
	/**
	 * Empties the ad list, so indexes handed out earlier no longer select an ad.
	 */
	public void clear() {
		if (adEntityList != null)
			adEntityList.clear();
	}
	
	
	
	private void openMethod(AdEntity ad) {
		// A null ad or empty lpg sends a failure instead of opening anything.
		if (ad == null || TextUtils.isEmpty(ad.lpg)) {
			if (adNativeListener != null) {
				adNativeListener.onAdFailed("暂无落地页数据.");
			}
		} else {
			
			
			// Runs again on every open, using the stored coordinates.
			ad.lpg = Utils.replaceXY(ad.lpg, down_x, down_y, up_x, up_y,getClass().getName());
			
			// 已通过 deeplink 打开时不再打开落地页, 但仍上报点击
			boolean deepLinked = false;
			// A deep link is tried first and only if some app can handle it; when it starts, no
			// download or landing page follows, but the click is still reported.
			if (!TextUtils.isEmpty(ad.dplink) ) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.dplink));
				if (Utils.deviceCanHandleIntent(context, intent)) {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					context.startActivity(intent);
					deepLinked = true;
				}
			}
			
			// Matches URLs ending in "apk" or containing ".apk", e.g. ".../app.apk?v=2", or any
			// URL Utils.isAPK accepts.
			if (!deepLinked && (ad.lpg.endsWith("apk") || ad.lpg.contains(".apk") || Utils.isAPK(ad.lpg))) {

				// The download record id goes to DownloadService; if that service is not found
				// running afterwards, the same extras go to gdService, and errors from that check
				// are only logged.
				long downloadId = Utils.insertDownloadRecord(context, ad);
				Intent intentDownLoad = new Intent(context.getApplicationContext(), DownloadService.class);
				intentDownLoad.putExtra("action", "b");
				intentDownLoad.putExtra("id", downloadId);
				intentDownLoad.putExtra("dtimes", ad.dtimes);
				context.getApplicationContext().startService(intentDownLoad);
				// DownloadService 未运行时改用 gdService
				try {
					if (!Utils.isServiceExisted(context, DownloadService.class.getName())) {
						Intent i = new Intent(context.getApplicationContext(), gdService.class);
						i.putExtra("action", "b");
						i.putExtra("id", downloadId);
						i.putExtra("dtimes", ad.dtimes);
						context.getApplicationContext().startService(i);
					}
				} catch (Throwable e) {
					Log.d(getClass().getName(), "start download err.", e);
				}
				Utils.showToast(context, "正在下载中...请稍候!");
			} else if (!deepLinked) {// 打开web页
				// NEW_TASK is set because the activity is started from the application context.
				// The optional extras are added only when non-empty, so AdActivity can test for
				// their presence.
				Intent browser = new Intent(context, AdActivity.class);
				browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				browser.putExtra("url", ad.lpg);
				browser.putExtra("st", ad.st);
				browser.putExtra("dtimes", ad.dtimes);
				if(!TextUtils.isEmpty(ad.dplink)){
					browser.putExtra("dplink", ad.dplink);
				}
				
				if(ad.kt.size()>0){
					browser.putExtra("kt", ad.kt);
				}
				
				
				if (!ad.downsucc.isEmpty() ) {
					browser.putExtra("downsucc", ad.downsucc);
				}
				
				if (!ad.installsucc.isEmpty()) {
					browser.putExtra("installsucc", ad.installsucc);
				}
				
				if (!ad.appactive.isEmpty()) {
					browser.putExtra("appactive", ad.appactive);
				}
				
				context.getApplicationContext().startActivity(browser);
			}
		}
		
		// Reports the ad's click list with the stored touch coordinates, then counts the show with
		// AdManager.
		new ReportRule.Builder().arrayList(ad.click).sendTypeId(524).ClickXY(down_x, down_y, up_x, up_y).build().sendReportTrack();
		
		AdManager.trackShowAd();
	}

	
	/**
	 * 该方法已过时使用 onDisplay(int index)
	 */
	@Deprecated
	public void onDisplay() {
		if (ad != null) {
			try {
				Constants.imp_send = ad.imp;
				new ReportRule.Builder().arrayList(ad.imp).sendTypeId(523).build().sendReportTrack();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * 该方法已过时
	 */
	@Deprecated
	public void setOnClickListener(Activity activity) {
		
		// Works on the static ad with no index lookup, and passes its lpg to the String overload
		// of openMethod.
		SDKLog.e("clktype", "ad.clktype ----:"+ad.clktype);
		if (ad.clktype == 1) {
			HttpUtil.AddTaskToQueueHead(ad.lpg, 263, new GdtParser(), this);
		}else{
		   openMethod(ad.lpg);
		}
		
	}

	
	
	
	/**
	 * Differs from openMethod(AdEntity): it tries no deep link, sets no NEW_TASK flag and starts
	 * AdActivity from the stored context, sends the parameter as the url with no "st" or "kt"
	 * extras, and reports the click only when a landing action ran.
	 */
	private void openMethod(String lpg) {

		if (ad == null || TextUtils.isEmpty(ad.lpg)) {
			if (adNativeListener != null) {
				adNativeListener.onAdFailed("暂无落地页数据.");
			}
		} else {
			

			// Here the first check needs the full ".apk" suffix; the other two checks match as in
			// openMethod(AdEntity).
			if (ad.lpg.endsWith(".apk") || ad.lpg.contains(".apk") || Utils.isAPK(ad.lpg)) {
				// 下载处理
				long downloadId = Utils.insertDownloadRecord(context, ad);
				Intent intentDownLoad = new Intent(context.getApplicationContext(), DownloadService.class);
				intentDownLoad.putExtra("action", "b");
				intentDownLoad.putExtra("id", downloadId);
				intentDownLoad.putExtra("dtimes", ad.dtimes);
				context.getApplicationContext().startService(intentDownLoad);
				// DownloadService 未运行时改用 gdService
				try {
					if (!Utils.isServiceExisted(context, DownloadService.class.getName())) {
						Intent i = new Intent(context.getApplicationContext(), gdService.class);
						i.putExtra("action", "b");
						i.putExtra("id", downloadId);
						i.putExtra("dtimes", ad.dtimes);
						context.getApplicationContext().startService(i);
					}
				} catch (Throwable e) {
					Log.d(getClass().getName(), "start download err.", e);
				}
				Utils.showToast(context, "正在下载中...请稍候!");
			} else {// 打开web页
				Intent browser = new Intent(context, AdActivity.class);

				browser.putExtra("url", lpg);
				browser.putExtra("dtimes", ad.dtimes);

				if(!TextUtils.isEmpty(ad.dplink)){
					browser.putExtra("dplink", ad.dplink);
				}
				
				
				if (!ad.downsucc.isEmpty() ) {
					browser.putExtra("downsucc", ad.downsucc);
				}
				
				if (!ad.installsucc.isEmpty()) {
					browser.putExtra("installsucc", ad.installsucc);
				}
				
				if (!ad.appactive.isEmpty()) {
					browser.putExtra("appactive", ad.appactive);
				}
				
				context.startActivity(browser);
			}
			
			new ReportRule.Builder().arrayList(ad.click).sendTypeId(524).ClickXY(down_x, down_y, up_x, up_y).build().sendReportTrack();
			
			AdManager.trackShowAd();
		}
	}
	
}
