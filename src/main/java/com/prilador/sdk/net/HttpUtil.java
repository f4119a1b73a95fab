/*
 * Runs HTTP requests one at a time on a single daemon thread, started on first use and fed by one
 * shared deque. A caller enqueues a TaskEntity. The worker then opens the connection, posts the
 * entity as JSON when there is one, reads the body and runs the task's parser. It finally hands
 * that same task to its listener on the main looper. Tasks are added at the head and taken from
 * the head, so the newest request runs first.
 */
package com.prilador.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.prilador.sdk.utils.Utils;

import org.apache.http.entity.StringEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 单个后台线程按队列执行请求 (有 entity 时 POST, 否则 GET), 结果回到主线程
 */
public class HttpUtil {

    private static final LinkedBlockingDeque<TaskEntity> queue = new LinkedBlockingDeque<TaskEntity>();
    private static Thread worker;

    public static void AddTaskToQueueHead(String url, int taskId, TaskEntity.Parser parser,
                                          TaskEntity.OnResultListener listener) {
        // A null entity makes execute send a GET.
        AddTaskToQueueHead(url, null, taskId, parser, listener);
    }

    /**
     * This is synchronized so that two first calls cannot both see worker as null and start two
     * threads.
     */
    public static synchronized void AddTaskToQueueHead(String url, StringEntity entity, int taskId,
                                                       TaskEntity.Parser parser, TaskEntity.OnResultListener listener) {
        TaskEntity task = new TaskEntity();
        task.url = url;
        task.entity = entity;
        task.taskId = taskId;
        task.parser = parser;
        task.listener = listener;
        queue.addFirst(task);
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // takeFirst blocks while the deque is empty, and an interrupt ends the
                            // loop and the thread.
                            execute(queue.takeFirst());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "HttpUtil");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private static void execute(final TaskEntity task) {
        boolean ok;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (task.entity != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                task.entity.writeTo(out);
                out.close();
            }
            // Any status other than 200 counts as a failure, so 201 or 204 also reaches onError.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            byte[] body = Utils.readAll(in);
            in.close();
            // The parser runs on this worker thread; with no parser, outObject stays null and the
            // task still succeeds.
            task.outObject = task.parser == null ? null : task.parser.parse(body);
            ok = true;
        } catch (Exception e) {
            // Every exception, whether from the connection or from the parser, is kept here as its
            // toString.
            task.errorMsg.errorMessage = e.toString();
            ok = false;
        }
        if (task.listener != null) {
            final boolean success = ok;
            // Callbacks are posted to the main looper, and the listener receives the task itself,
            // from which it reads outObject or errorMsg.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        task.listener.onResult(task);
                    } else {
                        task.listener.onError(task);
                    }
                }
            });
        }
    }
}
