/*
 * Singleton whose init loads ConfigureModule and logs the app id. The static counters only grow,
 * one per track call, with no reset or synchronization.
 */
package com.prilador.sdk;

import android.content.Context;

import com.prilador.sdk.utils.SDKLog;

public class AdManager {

    private static final AdManager instance = new AdManager();
    /** 上一次开屏请求的时间 */
    public static long splashLastUpdate;
    public static int requestCount, fetchedCount, showCount;

    public static AdManager getInstance() {
        return instance;
    }

    public void initAdManager(Context context, String appid) {
        ConfigureModule.load(context);
        SDKLog.e("AdManager", "init " + appid);
    }

    public static void trackRequestAd() {
        requestCount++;
    }

    public static void trackFetchedAd() {
        fetchedCount++;
    }

    public static void trackShowAd() {
        showCount++;
    }
}
