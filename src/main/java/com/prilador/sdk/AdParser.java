/*
 * Turns a UTF-8 response body into an AdEntity by walking its public fields and copying each JSON
 * value with the same key. The type of the field chooses the kind of read.
 */
package com.prilador.sdk;

import com.prilador.sdk.net.TaskEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 把广告返回的 JSON 按同名字段填入 AdEntity
 */
public class AdParser implements TaskEntity.Parser {

    @Override
    @SuppressWarnings("unchecked")
    public Object parse(byte[] body) throws Exception {
        JSONObject json = new JSONObject(new String(body, "utf-8"));
        AdEntity ad = new AdEntity();
        // getFields returns only public fields; a key absent from the JSON leaves that field at
        // its default.
        for (Field f : AdEntity.class.getFields()) {
            String key = f.getName();
            if (!json.has(key)) {
                continue;
            }
            // Any field that is neither int nor String is treated as a string list, e.g. "click":
            // ["a","b"] appends two strings to ad.click.
            if (f.getType() == int.class) {
                // getInt throws if the value can't be converted to int, which aborts the whole
                // parse.
                f.setInt(ad, json.getInt(key));
            } else if (f.getType() == String.class) {
                f.set(ad, json.getString(key));
            } else {
                JSONArray array = json.getJSONArray(key);
                for (int i = 0; i < array.length(); i++) {
                    ((ArrayList<String>) f.get(ad)).add(array.getString(i));
                }
            }
        }
        return ad;
    }
}
