/*
 * Static helpers used across the SDK. They cover placeholder substitution in tracking URLs, URL
 * list filtering, intent and APK checks, download records and cleanup of the download folder. They
 * also include the stream reader that HttpUtil uses for response bodies.
 */
package com.prilador.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.prilador.sdk.AdEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** 下载记录 (id -> url, name, downsucc) 所在的 SharedPreferences */
    public static final String DOWNLOADS = "prilador_downloads";
    /** 下载文件保存天数 */
    private static final long DOWNLOAD_KEEP = 3 * 24 * 60 * 60 * 1000L;

    public static boolean stringIsEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static String getDate(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    public static String replaceXY(String url, float downX, float downY, float upX, float upY, String tag) {
        // Floats are cast to int, which truncates toward zero: downX 10.9 becomes "10" and -3.7
        // becomes "-3". Every occurrence of each placeholder is replaced.
        String replaced = url.replace("{_DOWN-X_}", String.valueOf((int) downX))
                .replace("{_DOWN-Y_}", String.valueOf((int) downY))
                .replace("{_UP-X_}", String.valueOf((int) upX))
                .replace("{_UP-Y_}", String.valueOf((int) upY));
        SDKLog.e(tag, "replaceXY:" + replaced);
        return replaced;
    }

    public static ArrayList<String> replaceClickId(ArrayList<String> urls, String clickid) {
        // Builds a new list and leaves the input list unchanged.
        ArrayList<String> replaced = new ArrayList<String>();
        for (String url : urls) {
            replaced.add(url.replace("{_CLICK-ID_}", clickid));
        }
        return replaced;
    }

    /** 去掉已上报过的链接 */
    public static ArrayList<String> filterClickData(ArrayList<String> urls, ArrayList<String> sent) {
        ArrayList<String> filtered = new ArrayList<String>(urls);
        // removeAll drops every copy of each URL found in sent and keeps the order of the rest, so
        // [a, b, a] minus [a] gives [b].
        filtered.removeAll(sent);
        return filtered;
    }

    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isAPK(String url) {
        // Only the path is checked, so a query string does not count: ".../x.APK?v=2" is an APK
        // and ".../x?f=a.apk" is not.
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase(Locale.US).endsWith(".apk");
    }

    public static long insertDownloadRecord(Context context, AdEntity ad) {
        // The current time in milliseconds serves both as the record's key and as the returned id.
        long id = System.currentTimeMillis();
        try {
            JSONObject record = new JSONObject();
            record.put("url", ad.lpg);
            record.put("name", ad.title);
            record.put("downsucc", new JSONArray(ad.downsucc));
            // commit writes synchronously, so the record exists once this returns.
            context.getSharedPreferences(DOWNLOADS, Context.MODE_PRIVATE).edit()
                    .putString(String.valueOf(id), record.toString()).commit();
        } catch (Exception e) {
            // Errors are printed and swallowed, and the id is still returned even though nothing
            // may have been saved.
            e.printStackTrace();
        }
        return id;
    }

    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** DownloadService 保存下载文件的目录 */
    public static File getDownloadDir(Context context) {
        // getExternalFilesDir can return null when external storage is unavailable, so callers
        // must handle null.
        return context.getExternalFilesDir("download");
    }

    /** 删除保存超过 DOWNLOAD_KEEP 的下载文件 */
    public static void DeleteDownLoadContentFileByTimeInterval(Context context) {
        File dir = getDownloadDir(context);
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // DOWNLOAD_KEEP is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms. Age comes from
            // lastModified, so a file written four days ago is deleted and one from yesterday
            // stays.
            if (System.currentTimeMillis() - f.lastModified() > DOWNLOAD_KEEP) {
                f.delete();
            }
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads in 8 KB chunks until the end of the stream; the stream is not closed here, so the
        // caller closes it.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
