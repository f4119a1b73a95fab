/*
 * A WebView set up to render ad HTML with JavaScript, DOM storage and cookies on, file access off
 * and a software layer, and with a JavaScriptInterface bridge exposed to the page as "wzad" on API
 * 17 and above. Touch handling records where a gesture starts and ends; on release those
 * coordinates are written into the ad's landing-page string, passed to the bridge, and used to
 * tell the webClick callback whether the gesture was a tap. When the bridge reports a click,
 * onWebViewClick filters the tracking URLs and sends them with the same coordinates. setAd has to
 * be called before a touch ends, because onTouchEvent reads ad.lpg.
 */
package com.prilador.sdk;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;

import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;

public class WZAdWebView extends WZWebView implements DownloadListener,
        WebViewOnClickCallBack {

    JavaScriptInterface jsAgent;
    public AdEntity ad;
    private WZAdWebViewCallback webClick;

    public WZAdWebView(Context context) {
        super(context);
        setAnimationCacheEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setAnimationCacheEnabled(true);
        setDrawingCacheEnabled(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(true);
        setVerticalScrollbarOverlay(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        WebSettings settings = getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(true);
        settings.setAppCacheEnabled(true);
        // With LOAD_NO_CACHE each load goes to the network even though app cache is enabled.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLightTouchEnabled(true);

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // An explicit database path is set only below API 19.
        if (Build.VERSION.SDK_INT < 19) {
            settings.setDatabasePath("/data/data/" + context.getPackageName()
                    + "/databases/");
        }
        // 1024 * 1024 * 80 is 83,886,080 bytes, an 80 MB app cache limit.
        settings.setAppCacheMaxSize(1024 * 1024 * 80);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (Build.VERSION.SDK_INT >= 16)
            setScrollBarSize(2);

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Runs after the HIGH priority set above, so LOW is the value that holds.
        this.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
        SDKLog.e(getClass().getName(), "xxxxx-初始化JavaScriptInterface");
        jsAgent = new JavaScriptInterface(context);
        // before API 17 every public method of the bridge, with reflection, is open to the page
        if (Build.VERSION.SDK_INT >= 17)
            this.addJavascriptInterface(jsAgent, "wzad");
        // The click callback is set on the bridge at every API level, while the page can reach the
        // bridge only from API 17.
        jsAgent.setWebViewOnClickCallBack(this);
        setDownloadListener(this); // 下载回调函数
    }

    /**
     * Down and up coordinates shared by onTouchEvent, replace and the click report in
     * onWebViewClick.
     */
    float dx, dy, ux, uy;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dx = ev.getX();
                dy = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                ux = ev.getX();
                uy = ev.getY();
                // The landing-page string is rewritten on every release, with coordinates from the
                // latest down and up.
                ad.lpg = replace(ad.lpg);
                jsAgent.setTouchCoordinate(dx, dy, ux, uy);
                SDKLog.e("WZAdWebView:", "replace-lpg坐标替换:" + ad.lpg);
                break;
        }
        return super.onTouchEvent(ev);
    }


    String replace(String strLPG) {

        // A gesture is a tap when both axes moved 100 or less; down (10,10) and up (60,80) differ
        // by 50 and 70, so it counts, while up (50,150) differs by 140 in y and does not.
        boolean isValidClick = false;

        // 按下与抬起位置相差不超过100时视为点击
        if (!(Math.abs(dx - ux) > 100 || Math.abs(dy - uy) > 100)) {
            isValidClick = true;
        }

        if (webClick != null) {
            webClick.onWebViewClick(this, isValidClick);
        }

        SDKLog.e(getClass().getName(), "replace-坐标" + dx + ":" + dy + ":" + ux + ";" + uy);
        // The decision above goes only to the callback; the returned string comes from
        // Utils.replaceXY with all four coordinates.
        return Utils.replaceXY(strLPG, dx, dy, ux, uy, getClass().getName());

    }

    public void setBannerListener(AdBannerListener listener) {
        if (jsAgent != null) {
            jsAgent.setBannerListener(listener);
        }
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        if (jsAgent != null) {
            jsAgent.setInterstitialAdListener(listener);
        }
    }

    public void setSplashListener(SplashAdListener listener) {
        if (jsAgent != null) {
            jsAgent.setSplashAdListener(listener);
        }
    }

    public void setInterstitialAdStateListener(String s, InterstitialAdStateListener listener) {
        if (jsAgent != null) {
            jsAgent.setInterstitialAdStateListener(s, listener);
        }
    }

    public void setAd(AdEntity result) {
        if (jsAgent != null) {
            // The entity is stored only when the bridge exists, keeping this field and the
            // bridge's copy the same.
            ad = result;
            jsAgent.setAd(result);
        }
    }

    @Override
    public void onWebViewClick(ArrayList<String> array) {

        // Only URLs passing the Constants.click_send filter are sent, as report type 524 with the
        // last touch coordinates.
        ArrayList<String> arrayList = Utils.filterClickData(array, Constants.click_send);

        new ReportRule.Builder().arrayList(arrayList).sendTypeId(524)
                .ClickXY(dx, dy, ux, uy).build().sendReportTrack();
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        // Downloads are only logged; nothing is fetched here.
        SDKLog.e("onDownloadStart", url + " " + userAgent + " " + contentDisposition + " " + mimetype + " " + contentLength);
    }

    public void setWebClick(WZAdWebViewCallback webClick) {
        this.webClick = webClick;
    }

}
