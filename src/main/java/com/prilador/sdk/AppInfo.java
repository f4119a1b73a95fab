package com.prilador.sdk;

import org.json.JSONObject;

/**
 * 随每次广告请求发送, 由 UniplayAdAPI.signIn 填写
 */
public class AppInfo {
    /**
     * Null until signIn gets this far. It holds "pkg" and "ver".
     */
    public static JSONObject app;
}
