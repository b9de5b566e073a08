/*
 * Schedules and tracks periodic weather refreshes. The last refresh time lives in
 * RefreshTimeStore: isFirstRun and isUpdateDue read it, and callers record each refresh through
 * saveLastTime. scheduleUpdate registers an inexact repeating wall-clock alarm that first fires
 * one interval from now, and cancelUpdate removes it. Both build the same PendingIntent, so the
 * cancel matches the registered alarm.
 */
package com.taltedex.calendar.weather.entities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 后台定时刷新天气：记录上次刷新时间（RefreshTimeStore），用 AlarmManager 每 30 分钟
 * 向 WeatherReceiver 发送 com.taltedex.weather.weather.update 广播。
 */
public class WeatherUpdateAlarm {

    public static final String ACTION_UPDATE = "com.taltedex.weather.weather.update";
    /**
     * 30 minutes is 1,800,000 ms. The same value serves as the due threshold and as the alarm
     * period.
     */
    public static final long UPDATE_INTERVAL = 30 * 60 * 1000L;
    /**
     * Fully qualified receiver class name. It is set as an explicit component in this app's
     * package, so the broadcast goes to that one receiver.
     */
    private static final String RECEIVER = "com.taltedex.calendar.weather.receiver.WeatherReceiver";

    public static void saveLastTime(Context context, long time) {
        RefreshTimeStore.saveRefreshTime(context, time);
    }

    /**
     * 从未记录过刷新时间（或已被清零）
     */
    public static boolean isFirstRun(Context context) {
        return RefreshTimeStore.getRefreshTime(context) == 0L;
    }

    /**
     * 距上次刷新已满 30 分钟
     */
    public static boolean isUpdateDue(Context context) {
        // A stored time of 0 always counts as due, because the difference is then the whole
        // current epoch time.
        return System.currentTimeMillis() - RefreshTimeStore.getRefreshTime(context) >= UPDATE_INTERVAL;
    }

    private static PendingIntent updateIntent(Context context) {
        Intent intent = new Intent(ACTION_UPDATE);
        intent.setComponent(new ComponentName(context, RECEIVER));
        // FLAG_UPDATE_CURRENT, a fixed request code 0 and an identical intent make every call
        // yield an equal PendingIntent, which lets cancelUpdate match scheduleUpdate.
        // FLAG_IMMUTABLE is added only from API 23, where it exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    public static void scheduleUpdate(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // When getSystemService returns null, scheduling is skipped without any error.
        if (alarmManager == null) {
            return;
        }
        // The first fire is one full interval out, not immediate. RTC does not wake the device, so
        // an alarm that falls due during sleep is delivered on the next wake.
        long first = System.currentTimeMillis() + UPDATE_INTERVAL;
        alarmManager.setInexactRepeating(AlarmManager.RTC, first, UPDATE_INTERVAL, updateIntent(context));
    }

    public static void cancelUpdate(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        alarmManager.cancel(updateIntent(context));
    }
}
