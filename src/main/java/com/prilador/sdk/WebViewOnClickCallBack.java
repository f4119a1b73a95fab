/*
 * Receives the ad's click-link list when JavaScriptInterface.click runs, before the landing page
 * opens.
 */
package com.prilador.sdk;

import java.util.ArrayList;

public interface WebViewOnClickCallBack {
    void onWebViewClick(ArrayList<String> array);
}
