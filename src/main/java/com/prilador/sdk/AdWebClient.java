/*
 * WebViewClient that forwards page start and page finish to a public callback after calling super.
 * The callback may be null, and the call is then skipped.
 */
package com.prilador.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 广告网页的加载开始与完成交给 callback
 */
public class AdWebClient extends WebViewClient {

    /**
     * Assigned directly by the owner; the null checks let pages load before it is set.
     */
    public WZAdWebViewCallback callback;
    private AdEntity adEntity;

    public AdWebClient(Context context) {
    }

    public void setAdEntity(AdEntity adEntity) {
        this.adEntity = adEntity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (callback != null) {
            callback.onPageStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null) {
            callback.onWebViewLoadFinish(view);
        }
    }
}
