/*
 * signIn fills the static DeviceInfo.device, AppInfo.app and GeoInfo.loc objects, replacing each
 * object whole on every call. The device object holds OS, version, brand, model, screen pixels and
 * language. The app object holds the package and version names. The location object holds the last
 * network-known latitude and longitude. appid and slotid are only logged.
 */
package com.prilador.sdk.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.prilador.sdk.AppInfo;
import com.prilador.sdk.DeviceInfo;
import com.prilador.sdk.GeoInfo;
import com.prilador.sdk.utils.SDKLog;

import org.json.JSONObject;

import java.util.Locale;

public class UniplayAdAPI {

    private static final UniplayAdAPI instance = new UniplayAdAPI();

    public static UniplayAdAPI getInstance() {
        return instance;
    }

    /**
     * 填写每次请求带上的设备、应用与位置信息
     */
    public void signIn(Context context, String appid, String slotid) {
        // An exception after device is stored, e.g. from getPackageInfo, leaves the new device
        // next to app and loc from an earlier call.
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            JSONObject device = new JSONObject();
            device.put("os", "android");
            device.put("osv", Build.VERSION.RELEASE);
            device.put("brand", Build.BRAND);
            device.put("model", Build.MODEL);
            // Pixel size from the current display metrics.
            device.put("sw", dm.widthPixels);
            device.put("sh", dm.heightPixels);
            device.put("lang", Locale.getDefault().getLanguage());
            DeviceInfo.device = device;

            JSONObject app = new JSONObject();
            app.put("pkg", context.getPackageName());
            app.put("ver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            AppInfo.app = app;

            JSONObject loc = new JSONObject();
            // Only SecurityException is caught here, so without location permission loc is still
            // stored, empty.
            try {
                Location l = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // Null when the provider has no cached fix; loc is then stored empty rather than
                // skipped.
                if (l != null) {
                    loc.put("lat", l.getLatitude());
                    loc.put("lon", l.getLongitude());
                }
            } catch (SecurityException e) {
                SDKLog.e("signIn", "no location permission");
            }
            GeoInfo.loc = loc;
            SDKLog.e("signIn", appid + " " + slotid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
