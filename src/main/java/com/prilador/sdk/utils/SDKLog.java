/*
 * Passes each message unchanged to Android's Log.e under the given tag.
 */
package com.prilador.sdk.utils;

import android.util.Log;

public class SDKLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
