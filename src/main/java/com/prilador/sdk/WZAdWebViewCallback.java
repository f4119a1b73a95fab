/*
 * Page events from an ad WebView; AdWebClient calls the first two when a page starts and when it
 * finishes.
 */
package com.prilador.sdk;

import android.webkit.WebView;

public interface WZAdWebViewCallback {
    void onPageStarted();

    void onWebViewLoadFinish(WebView view);

    void onWebViewClick(WebView view, boolean isTouch);
}
