/*
 * Gives two yes or no checks for a slot. isSend pauses requests after repeated failures, using
 * counts and times from PreferencesHelper; "splash" reads the splash values and any other slot
 * reads the other shared set. isValid decides by which packages are installed.
 */
package com.prilador.sdk.basic;

import android.content.Context;
import android.content.pm.PackageManager;

import com.prilador.sdk.utils.PreferencesHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RuleManage {

    private static final RuleManage instance = new RuleManage();

    public static RuleManage getInstance() {
        return instance;
    }

    /**
     * 连续失败 noadnum 次后, 距最后一次失败不足 noadwait 分钟时不再请求
     */
    public boolean isSend(Context context, String slotid) {
        PreferencesHelper ph = PreferencesHelper.getInstance(context);
        boolean splash = "splash".equals(slotid);
        int cont = splash ? ph.getScont() : ph.getNcont();
        String time = splash ? ph.getStime() : ph.getNtime();
        int noadnum = ph.getNoadnum(slotid);
        // Sending is allowed when throttling is off (noadnum 0 or less), the failure count is
        // below the limit, or no failure time is stored; e.g. noadnum 3 with cont 2 gives true.
        if (noadnum <= 0 || cont < noadnum || time.isEmpty()) {
            return true;
        }
        try {
            // The stored time must match "yyyy-M-d HH:mm:ss" in the default time zone; a time that
            // can't be parsed allows the request.
            long last = new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(time).getTime();
            // noadwait minutes become milliseconds: with 30 and a last failure 20 minutes ago,
            // 1,200,000 is below 1,800,000, so false.
            return System.currentTimeMillis() - last >= ph.getNoadwait(slotid) * 60 * 1000L;
        } catch (ParseException e) {
            return true;
        }
    }

    /**
     * 装有 denypkg 中的应用, 或缺少 havepkg 中的应用时, 广告无效
     */
    public boolean isValid(Context context, ArrayList<String> denypkg, ArrayList<String> havepkg, String ruleurl) {
        // denypkg is checked before havepkg and the first match decides; empty lists pass.
        for (String pkg : denypkg) {
            if (isInstalled(context, pkg)) {
                return false;
            }
        }
        for (String pkg : havepkg) {
            if (!isInstalled(context, pkg)) {
                return false;
            }
        }
        return true;
    }

    private boolean isInstalled(Context context, String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed or
            // not visible to this app.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
