/*
 * Downloads installer files on worker threads while running as a foreground service, and reports
 * progress and outcome through broadcasts. Requests arrive either as start intents or through a
 * receiver registered in onCreate, and both go to startDownload, which keeps at most one thread
 * per URL in the downloads map. Each thread streams into a temporary file, renames it to the name
 * apkFile derives from the URL, and at the end calls finished, which drops its map entry and stops
 * the service once the map is empty. The map is guarded by the service's monitor, while
 * cancellation is signalled through each thread's volatile flag.
 */
package com.taltedex.calendar.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import app.task.HttpUtils;

/**
 * 推荐应用的安装包下载服务。
 * <p>
 * 收到广播 "DouDouDownloadUrl.com.taltedex.calendar" (downloadUrl, position) 开始下载,
 * "DouDouDownloadUrl.com.taltedex.calendar.remove" (downloadUrl, position) 取消下载。
 * 下载中广播 "com.taltedex.calendar.dynamic" (position, result = 百分比, task_id = 地址),
 * 完成时 "com.taltedex.calendar.download.complete" (position, task_id, stopService = "true",
 * NOTIFICATION_ID, downLoadPath), 失败时 "com.taltedex.calendar.fail" (position, task_id),
 * 取消时 "DOWNLOAD_CANCELL.com.taltedex.calendar" (position)。没有下载进行时服务自行结束。
 */
public class DownLoadManagerService extends Service {

    public static final String ACTION_DOWNLOAD = "DouDouDownloadUrl.com.taltedex.calendar";
    public static final String ACTION_REMOVE = "DouDouDownloadUrl.com.taltedex.calendar.remove";
    public static final String ACTION_PROGRESS = "com.taltedex.calendar.dynamic";
    public static final String ACTION_COMPLETE = "com.taltedex.calendar.download.complete";
    public static final String ACTION_FAIL = "com.taltedex.calendar.fail";
    public static final String ACTION_CANCEL = "DOWNLOAD_CANCELL.com.taltedex.calendar";

    private static final String CHANNEL_ID = "download_channel_id";
    /**
     * Used for the foreground notification and also passed to receivers of the completion
     * broadcast.
     */
    private static final int NOTIFICATION_ID = 4843301;

    /** 正在下载的地址 → 下载线程 */
    private final Map<String, DownloadThread> downloads = new HashMap<String, DownloadThread>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("downloadUrl");
            int position = intent.getIntExtra("position", 0);
            // Both actions need a URL, so an intent without one or with an empty one is ignored; a
            // missing position defaults to 0.
            if (url == null || url.length() == 0) {
                return;
            }
            if (ACTION_DOWNLOAD.equals(intent.getAction())) {
                startDownload(url, position);
            } else if (ACTION_REMOVE.equals(intent.getAction())) {
                cancelDownload(url, position);
            }
        }
    };

    /**
     * 已下载完成的安装包路径; 未下载时为 ""
     */
    public static String getApkPath(Context context, String url) {
        // The downloader writes to a separately named temp file and renames it only on success, so
        // an existing file at this path means a finished download.
        File file = apkFile(context, url);
        return file.exists() ? file.getAbsolutePath() : "";
    }

    /**
     * The name is the last path segment of the URL with any query removed, forced to end in .apk
     * and prefixed with the hex hash of the full URL, so URLs that share a file name still get
     * distinct files: a URL ending in /x/game.apk?v=2 gives <hash>_game.apk. Files go under the
     * external app files dir "apk", or the internal one when external storage is unavailable.
     */
    static File apkFile(Context context, String url) {
        File dir = context.getExternalFilesDir("apk");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "apk");
        }
        String name = url == null ? "" : url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (!name.endsWith(".apk")) {
            name = name + ".apk";
        }
        // A null URL yields the name 0_.apk.
        return new File(dir, Integer.toHexString(url == null ? 0 : url.hashCode()) + "_" + name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD);
        filter.addAction(ACTION_REMOVE);
        // From API 33 a runtime receiver must declare whether it is exported; it is not, so
        // broadcasts from other apps do not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start so the service is in the foreground before any download begins; a
        // start intent without downloadUrl does only this.
        startForeground(NOTIFICATION_ID, buildNotification("正在准备下载"));
        if (intent != null && intent.hasExtra("downloadUrl")) {
            startDownload(intent.getStringExtra("downloadUrl"), intent.getIntExtra("position", 0));
        }
        // The service is not restarted after being killed, and downloads lost that way are not
        // resumed.
        return START_NOT_STICKY;
    }

    private Notification buildNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist from API 26; creating an already existing channel id again does not
            // fail, so this runs for every notification built.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("下载")
                .setContentText(text)
                .setOngoing(true)
                .build();
    }

    private synchronized void startDownload(String url, int position) {
        // A second request for a URL that is already downloading is dropped, so repeated requests
        // start one thread.
        if (downloads.containsKey(url)) {
            return;
        }
        DownloadThread thread = new DownloadThread(url, position);
        downloads.put(url, thread);
        thread.start();
    }

    private synchronized void cancelDownload(String url, int position) {
        DownloadThread thread = downloads.remove(url);
        if (thread != null) {
            // The thread notices the flag at its next read and deletes its temp file; removing the
            // entry first lets a new request for the same URL start at once.
            thread.cancelled = true;
        }
        // The cancel broadcast is sent even when no download for the URL was running.
        Intent intent = new Intent(ACTION_CANCEL);
        intent.putExtra("position", position);
        sendBroadcast(intent);
        stopIfIdle();
    }

    private synchronized void finished(String url) {
        // Removes the entry only if it still belongs to this thread: after a cancel and a new
        // request for the same URL, the old thread finishing must not remove the new thread's
        // entry.
        if (downloads.get(url) == Thread.currentThread()) {
            downloads.remove(url);
        }
        stopIfIdle();
    }

    /**
     * Callers already hold the service lock, as every access to downloads must; with no downloads
     * left the notification is removed and the service ends.
     */
    private void stopIfIdle() {
        if (downloads.isEmpty()) {
            stopForeground(true);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // Threads keep running until their next read, then see the flag and discard their partial
        // file.
        synchronized (this) {
            for (DownloadThread thread : downloads.values()) {
                thread.cancelled = true;
            }
            downloads.clear();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class DownloadThread extends Thread {
        final String url;
        final int position;
        volatile boolean cancelled;

        DownloadThread(String url, int position) {
            this.url = url;
            this.position = position;
        }

        @Override
        public void run() {
            File target = apkFile(DownLoadManagerService.this, url);
            // Adding the thread id keeps an old cancelled thread and a new thread for the same URL
            // from writing the same temp file.
            File temp = new File(target.getPath() + "." + getId() + ".tmp");
            try {
                File dir = target.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                HttpURLConnection connection = HttpUtils.open(url);
                try {
                    // Any non-2xx status counts as a failure and leads to the fail broadcast.
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // The length is -1 when the server does not send it, and the percentage then
                    // stays 0.
                    long total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            // Checked after each read, so a cancel stops before the bytes just
                            // read are written.
                            if (cancelled) {
                                break;
                            }
                            out.write(buffer, 0, read);
                            done += read;
                            // Example: 40 000 of 200 000 bytes gives 20; a progress broadcast goes
                            // out only when this integer percent changes.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                Intent progress = new Intent(ACTION_PROGRESS);
                                progress.putExtra("position", position);
                                progress.putExtra("result", percent);
                                progress.putExtra("task_id", url);
                                sendBroadcast(progress);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
                // A cancelled download leaves no file, and this thread sends neither complete nor
                // fail.
                if (cancelled) {
                    temp.delete();
                    return;
                }
                // Renaming only after the full copy is what lets getApkPath treat an existing
                // target as complete.
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot write " + target);
                }
                Intent complete = new Intent(ACTION_COMPLETE);
                complete.putExtra("position", position);
                complete.putExtra("task_id", url);
                // stopService is sent as the string "true", not as a boolean.
                complete.putExtra("stopService", "true");
                complete.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
                complete.putExtra("downLoadPath", target.getAbsolutePath());
                sendBroadcast(complete);
            } catch (IOException e) {
                // The partial temp file is removed; failures that follow a cancel stay silent, and
                // others send the fail broadcast.
                temp.delete();
                if (!cancelled) {
                    Intent fail = new Intent(ACTION_FAIL);
                    fail.putExtra("position", position);
                    fail.putExtra("task_id", url);
                    sendBroadcast(fail);
                }
            } finally {
                // Runs on every exit path, including cancel and failure, so the map entry is
                // released and the service can stop.
                finished(url);
            }
        }
    }
}
