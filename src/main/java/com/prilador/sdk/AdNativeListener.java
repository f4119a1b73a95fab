/*
 * Receives a native ad result from AdNative: the ad content, or a failure message.
 */
package com.prilador.sdk;

public interface AdNativeListener {
    void onAdRecieved(String msg, NativeAdInfo info);

    void onAdFailed(String msg);
}
