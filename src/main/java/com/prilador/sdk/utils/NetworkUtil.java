/*
 * Reports whether the device has a connected active network; each getInstance call builds a new
 * wrapper around ConnectivityManager.
 */
package com.prilador.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    private final ConnectivityManager cm;

    private NetworkUtil(Context context) {
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkUtil getInstance(Context context) {
        return new NetworkUtil(context);
    }

    public boolean isConnected() {
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo, meaning there is no active network, reads as not connected.
        return info != null && info.isConnected();
    }
}
