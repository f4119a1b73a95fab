package com.prilador.sdk;

import org.json.JSONObject;

/**
 * 随每次广告请求发送, 由 UniplayAdAPI.signIn 填写
 */
public class DeviceInfo {
    /**
     * Null until signIn succeeds. It holds os, version, brand, model, screen size in pixels and
     * language.
     */
    public static JSONObject device;
}
