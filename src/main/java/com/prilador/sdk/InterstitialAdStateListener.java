package com.prilador.sdk;

/**
 * Like InterstitialAdListener, but gets back the key given at registration, so one listener can
 * tell ads apart.
 */
public interface InterstitialAdStateListener {
    void onAdDismiss(String key);
}
