/*
 * Keeps a service alive through static state. scheduleService stores the application context, the
 * service class and the interval. It has to run before startService or cancel, which both return
 * early while the context is unset. startService launches the service and registers an inexact
 * repeating alarm that resends the same start intent every interval. cancel removes that alarm for
 * the last stored class.
 */
package com.taltedex.calendar.weather.keepalive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 常驻服务的守护：记下要守护的服务与间隔，启动它，并用定时器按间隔重新拉起（服务自己判断是否已在工作）。
 */
public class KeepAliveManager {

    static Context appContext;
    static Class<? extends AbsWorkService> serviceClass;
    /**
     * Default interval is 6 minutes, i.e. 360,000 ms. Only a positive interval passed to
     * scheduleService replaces it.
     */
    static long intervalMs = 6 * 60 * 1000;

    public static void scheduleService(Context context, Class<? extends AbsWorkService> cls, long interval) {
        // The application context is kept instead of the given one, so the static field never
        // holds an activity.
        appContext = context.getApplicationContext();
        serviceClass = cls;
        if (interval > 0) {
            intervalMs = interval;
        }
    }

    public static void startService(Class<? extends AbsWorkService> cls) {
        if (appContext == null) {
            return;
        }
        // Overwrites the stored class, so cancel later targets the class that was started last.
        serviceClass = cls;
        try {
            appContext.startService(new Intent(appContext, cls));
        } catch (Exception e) {
            // 后台时系统不允许启动服务，等定时器再拉起
            e.printStackTrace();
        }
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Registering again with an equal PendingIntent replaces the earlier alarm instead of
            // adding a second one. The first restart comes one interval from now.
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + intervalMs,
                    intervalMs, restartIntent(appContext, cls));
        }
    }

    static PendingIntent restartIntent(Context context, Class<?> cls) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 and a plain component intent make the PendingIntent for a given class
        // equal across calls, which cancel relies on to match it.
        return PendingIntent.getService(context, 0, new Intent(context, cls), flags);
    }

    /**
     * 取消定时拉起
     */
    static void cancel() {
        // Does nothing until scheduleService and a start have set both fields.
        if (appContext == null || serviceClass == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(restartIntent(appContext, serviceClass));
        }
    }
}
