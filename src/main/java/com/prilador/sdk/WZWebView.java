/*
 * WebView subclass that only passes the context to WebView; AdActivity shows its landing page in
 * one.
 */
package com.prilador.sdk;

import android.content.Context;
import android.webkit.WebView;

public class WZWebView extends WebView {

    public WZWebView(Context context) {
        super(context);
    }
}
