/*
 * Called by JavaScriptInterface.close when the ad page asks to close a banner.
 */
package com.prilador.sdk;

public interface AdBannerListener {
    void onAdDismiss();
}
