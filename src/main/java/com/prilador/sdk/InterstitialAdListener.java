package com.prilador.sdk;

/**
 * Called by JavaScriptInterface.close when the ad page asks to close an interstitial.
 */
public interface InterstitialAdListener {
    void onAdDismiss();
}
