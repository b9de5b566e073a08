/*
 * Sends and fetches barrage messages over HTTP, each call on its own new background thread, so
 * neither call blocks the caller. Results come back only through a package-limited broadcast from
 * loadDanmu; sendDanmu reports nothing.
 */
package com.taltedex.calendar.weather.entities;

import android.content.Context;
import android.content.Intent;

import app.task.HttpUtils;

/**
 * 弹幕的收发：sendDanmu 在后台线程把一条弹幕（内容与 32 位 id）发给弹幕服务；
 * loadDanmu 取弹幕列表（[{"content":...}]），取到后发出 com.taltedex.calendar.has.danmu 广播（extra "danmu"）。
 */
public class DanmuLoader {

    public static final String SEND_URL = "https://calendar.example/weather/barrage/send";
    public static final String LIST_URL = "https://calendar.example/weather/barrage/list";
    public static final String ACTION_HAS_DANMU = "com.taltedex.calendar.has.danmu";
    public static final String EXTRA_DANMU = "danmu";

    public static void sendDanmu(Context context, final String content, final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both values are URL-encoded into a form body; any failure is only printed,
                    // and the message is dropped without retry.
                    HttpUtils.post(SEND_URL, "content=" + HttpUtils.encode(content) + "&id=" + HttpUtils.encode(id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void loadDanmu(final Context context) {
        // The application context is kept so that the thread does not hold on to an Activity
        // passed in.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtils.get(LIST_URL);
                // Only a reply that looks like a JSON array after trimming is forwarded, in its
                // untrimmed form; null or anything else sends no broadcast.
                if (result != null && result.trim().startsWith("[")) {
                    Intent intent = new Intent(ACTION_HAS_DANMU);
                    // setPackage limits delivery to receivers in this app.
                    intent.setPackage(appContext.getPackageName());
                    intent.putExtra(EXTRA_DANMU, result);
                    appContext.sendBroadcast(intent);
                }
            }
        }).start();
    }
}
