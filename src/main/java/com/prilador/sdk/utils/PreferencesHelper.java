/*
 * Typed getters and setters over one private SharedPreferences file. Each getInstance call opens a
 * new helper on that same file, so a value written through one helper is read through another.
 * Reads fall back to 0 or "" when nothing is stored, and writes use apply, which saves
 * asynchronously.
 */
package com.prilador.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 请求失败次数与时间 (信息流 N, 开屏 S), 以及服务器下发的每个广告位的 noadnum / noadwait
 */
public class PreferencesHelper {

    private final SharedPreferences sp;

    private PreferencesHelper(Context context) {
        sp = context.getSharedPreferences("prilador_sdk", Context.MODE_PRIVATE);
    }

    public static PreferencesHelper getInstance(Context context) {
        return new PreferencesHelper(context);
    }

    public long getNativeTime() {
        return sp.getLong("native_time", 0);
    }

    /**
     * Stores the current wall-clock time in milliseconds, not a formatted date.
     */
    public void saveNativeTime() {
        sp.edit().putLong("native_time", System.currentTimeMillis()).apply();
    }

    public int getNcont() {
        return sp.getInt("ncont", 0);
    }

    public void saveNcont(int count) {
        sp.edit().putInt("ncont", count).apply();
    }

    public String getNtime() {
        return sp.getString("ntime", "");
    }

    /**
     * Time strings are stored exactly as given, so callers choose the format, as the tests do with
     * "yyyy-M-d HH:mm:ss".
     */
    public void saveNtime(String time) {
        sp.edit().putString("ntime", time).apply();
    }

    public int getScont() {
        return sp.getInt("scont", 0);
    }

    public void saveScont(int count) {
        sp.edit().putInt("scont", count).apply();
    }

    public String getStime() {
        return sp.getString("stime", "");
    }

    public void saveStime(String time) {
        sp.edit().putString("stime", time).apply();
    }

    public int getNoadnum(String slotid) {
        // Keys are per slot, so slot "feed" reads "noadnum_feed".
        return sp.getInt("noadnum_" + slotid, 0);
    }

    public void saveNoadnum(String slotid, int noadnum) {
        sp.edit().putInt("noadnum_" + slotid, noadnum).apply();
    }

    public int getNoadwait(String slotid) {
        return sp.getInt("noadwait_" + slotid, 0);
    }

    public void saveNoadwait(String slotid, int noadwait) {
        sp.edit().putInt("noadwait_" + slotid, noadwait).apply();
    }
}
