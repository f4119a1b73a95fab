/*
 * Decodes a UTF-8 JSON body into a GdtEntity; a malformed body throws, and HttpUtil reports that
 * through onError.
 */
package com.prilador.sdk.parser;

import com.prilador.sdk.entity.GdtEntity;
import com.prilador.sdk.net.TaskEntity;

import org.json.JSONObject;

/**
 * 点击解析 (clktype 1) 的返回: {"ret":"0","data":{"clickid":"..","dstlink":".."}}
 */
public class GdtParser implements TaskEntity.Parser {

    @Override
    public Object parse(byte[] body) throws Exception {
        JSONObject json = new JSONObject(new String(body, "utf-8"));
        JSONObject data = json.optJSONObject("data");
        // A missing or non-object "data" becomes an empty object, so clickid and dstlink come back
        // as "".
        if (data == null) {
            data = new JSONObject();
        }
        return new GdtEntity(json.optString("ret"), data.optString("clickid"), data.optString("dstlink"));
    }
}
