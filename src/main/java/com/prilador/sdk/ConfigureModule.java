/*
 * Reads the asset config into static data once per process, and later load calls return at once.
 * getConfigureData reads a key from the top level, or from the object named by the slot.
 */
package com.prilador.sdk;

import android.content.Context;

import com.prilador.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * SDK 设置, 读自 assets/uniplay_config.json: 渠道 "c" 与各广告位 ("feed", "splash") 的 "adswitch"
 */
public class ConfigureModule {

    static JSONObject data;

    static void load(Context context) {
        // Once loaded, the data is never reloaded; if reading fails, data stays null and the next
        // load tries again.
        if (data != null) {
            return;
        }
        try {
            InputStream in = context.getAssets().open("uniplay_config.json");
            data = new JSONObject(new String(Utils.readAll(in), "utf-8"));
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** slotid 为空时读全局设置 */
    public static Object getConfigureData(String slotid, String key) throws JSONException {
        // Needs a successful load and a non-null slotid; a missing slot or key throws
        // JSONException.
        return (slotid.isEmpty() ? data : data.getJSONObject(slotid)).get(key);
    }
}
