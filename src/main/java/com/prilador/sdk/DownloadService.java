/*
 * Started with a record id, onStartCommand takes the stored record out of SharedPreferences and
 * queues the download at the head of HttpUtil's queue, to be saved as "<id>.apk" in
 * Utils.getDownloadDir. On success, the body is written to that file, the downsucc links are
 * reported through ReportRule, and the system installer is opened on the file. On error, the same
 * download is queued again until the tries run out. Every path ends with stopSelf(startId).
 */
package com.prilador.sdk;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;

import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 下载 insertDownloadRecord 记下的 apk, 上报 downsucc 并交给安装程序; dtimes 为下载尝试次数
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The id arrives as a long, defaulting to 0; its string form is the preferences key, e.g.
        // 42 becomes "42".
        String id = String.valueOf(intent.getLongExtra("id", 0));
        SharedPreferences records = getSharedPreferences(Utils.DOWNLOADS, MODE_PRIVATE);
        String record = records.getString(id, null);
        // 记录只取一次: 以 DownloadService 与 gdService 同时启动时只下载一次
        records.edit().remove(id).commit();
        // No record means it was already taken or never stored, so only this start is stopped.
        if (record == null) {
            stopSelf(startId);
            // START_NOT_STICKY means the system does not recreate the service if its process is
            // killed.
            return START_NOT_STICKY;
        }
        try {
            JSONObject json = new JSONObject(record);
            final String url = json.getString("url");
            final File file = new File(Utils.getDownloadDir(this), id + ".apk");
            final ArrayList<String> downsucc = new ArrayList<String>();
            JSONArray array = json.getJSONArray("downsucc");
            for (int i = 0; i < array.length(); i++) {
                downsucc.add(array.getString(i));
            }
            // Values of dtimes at or below 0 still give one attempt, e.g. 0 gives 1 and 3 gives 3.
            final int tries = Math.max(1, intent.getIntExtra("dtimes", 0));
            download(url, file, downsucc, tries, startId);
        } catch (Exception e) {
            e.printStackTrace();
            // Bad record JSON or a missing key ends this start without a download; the record is
            // already removed, so it can't be taken again.
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void download(final String url, final File file, final ArrayList<String> downsucc, final int tries,
                          final int startId) {
        HttpUtil.AddTaskToQueueHead(url, 0, new TaskEntity.Parser() {
            @Override
            public Object parse(byte[] body) throws Exception {
                // Writes the whole body in one go, replacing any earlier file with the same name.
                FileOutputStream out = new FileOutputStream(file);
                out.write(body);
                out.close();
                return file;
            }
        }, new TaskEntity.OnResultListener() {
            @Override
            public void onResult(Object o) {
                SDKLog.e("DownloadService", "downloaded " + file);
                // The downsucc links are reported before the installer opens.
                new ReportRule.Builder().arrayList(downsucc).sendTypeId(0).build().sendReportTrack();
                Intent install = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with the apk MIME type lets the package installer handle the file;
                // NEW_TASK is needed because a Service has no task of its own.
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
                // stopSelf(startId) stops the service only if no later start has arrived since.
                stopSelf(startId);
            }

            @Override
            public void onError(Object o) {
                SDKLog.e("DownloadService", url + " " + ((TaskEntity) o).errorMsg.errorMessage);
                // tries counts the attempts left: with 3, errors lead to retries with 2 and then
                // 1, and an error on the last attempt stops this start.
                if (tries > 1) {
                    download(url, file, downsucc, tries - 1, startId);
                } else {
                    stopSelf(startId);
                }
            }
        });
    }
}
