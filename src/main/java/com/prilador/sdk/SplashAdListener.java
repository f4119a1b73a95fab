/*
 * Splash ad events: shown, failed with a message, dismissed; JavaScriptInterface.close also calls
 * dismiss.
 */
package com.prilador.sdk;

public interface SplashAdListener {
    void onSplashAdShow();

    void onSplashAdFailed(String msg);

    void onSplashAdDismiss();
}
