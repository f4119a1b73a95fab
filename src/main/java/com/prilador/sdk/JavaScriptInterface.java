/*
 * Bridge object exposed to ad pages. The owner sets the ad, the click callback, the listeners and
 * the touch points before the page calls in. Calls from JavaScript arrive on a WebView background
 * thread, so both methods post their work to the main thread. click passes the ad's click links to
 * the callback and opens AdActivity with the landing URL (touch points applied by
 * Utils.replaceXY), dtimes and downsucc. close notifies each listener that has been set.
 */
package com.prilador.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.prilador.sdk.utils.Utils;

/**
 * 广告 html 通过 "wzad" 调用: wzad.click() 上报点击并打开落地页, wzad.close() 关闭广告
 */
public class JavaScriptInterface {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebViewOnClickCallBack clickCallBack;
    private AdBannerListener bannerListener;
    private InterstitialAdListener interstitialAdListener;
    private SplashAdListener splashAdListener;
    private InterstitialAdStateListener stateListener;
    private String stateKey;
    private AdEntity ad;
    /**
     * Start at -999 until setTouchCoordinate is called; click passes whatever values are current.
     */
    private float dx = -999, dy = -999, ux = -999, uy = -999;

    public JavaScriptInterface(Context context) {
        this.context = context;
    }

    public void setWebViewOnClickCallBack(WebViewOnClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public void setBannerListener(AdBannerListener listener) {
        this.bannerListener = listener;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.interstitialAdListener = listener;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.splashAdListener = listener;
    }

    /**
     * The key is stored and passed back unchanged in onAdDismiss.
     */
    public void setInterstitialAdStateListener(String key, InterstitialAdStateListener listener) {
        this.stateKey = key;
        this.stateListener = listener;
    }

    public void setAd(AdEntity ad) {
        this.ad = ad;
    }

    public void setTouchCoordinate(float dx, float dy, float ux, float uy) {
        this.dx = dx;
        this.dy = dy;
        this.ux = ux;
        this.uy = uy;
    }

    @JavascriptInterface
    public void click() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Needs setAd and setWebViewOnClickCallBack to have been called first, since both
                // are used here without a null check.
                clickCallBack.onWebViewClick(ad.click);
                Intent browser = new Intent(context, AdActivity.class);
                // NEW_TASK allows the start when context is not an Activity.
                browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                browser.putExtra("url", Utils.replaceXY(ad.lpg, dx, dy, ux, uy, getClass().getName()));
                browser.putExtra("dtimes", ad.dtimes);
                // ArrayList is Serializable, so AdActivity reads it back with
                // getSerializableExtra.
                browser.putExtra("downsucc", ad.downsucc);
                context.startActivity(browser);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each non-null listener is called in turn, so one close reaches every listener
                // that was set.
                if (splashAdListener != null) {
                    splashAdListener.onSplashAdDismiss();
                }
                if (bannerListener != null) {
                    bannerListener.onAdDismiss();
                }
                if (interstitialAdListener != null) {
                    interstitialAdListener.onAdDismiss();
                }
                if (stateListener != null) {
                    stateListener.onAdDismiss(stateKey);
                }
            }
        });
    }
}
