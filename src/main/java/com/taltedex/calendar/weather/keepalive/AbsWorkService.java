/*
 * Base for a long-running service; subclasses answer two questions and supply work hooks.
 * onStartCommand checks shouldStop first and then isRunning. onBind(Intent) forwards to the
 * two-argument onBind with null. Both onTaskRemoved and onDestroy report to onTick, and onDestroy
 * passes a null intent.
 */
package com.taltedex.calendar.weather.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 常驻工作服务的基类：每次启动时，若 shouldStop 则停止工作并结束自己；
 * 否则工作尚未在进行时开始工作。服务被杀或任务被移除时调用 onTick。
 */
public abstract class AbsWorkService extends Service {

    /**
     * 工作是否已在进行
     */
    public abstract Boolean isRunning(Intent intent, int flags, int startId);

    /**
     * 是否应当停止服务
     */
    public abstract Boolean shouldStop(Intent intent, int flags, int startId);

    /**
     * Reached only when isRunning returned false or null.
     */
    public abstract void onStartWork(Intent intent, int flags, int startId);

    /**
     * Reached only on the stop path, just before stopSelf.
     */
    public abstract void onDestroyWork(Intent intent, int flags, int startId);

    /**
     * 服务被杀或任务被移除
     */
    public abstract void onTick(Intent intent);

    /**
     * Abstract overload called from onBind(Intent); its Void argument is always null.
     */
    public abstract IBinder onBind(Intent intent, Void v);

    /**
     * 取消守护的定时拉起
     */
    public static void cancelScheduledWork() {
        KeepAliveManager.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Boolean stop = shouldStop(intent, flags, startId);
        // A null answer counts as "do not stop". On stop, START_NOT_STICKY tells the system not to
        // recreate the service.
        if (stop != null && stop) {
            onDestroyWork(intent, flags, startId);
            stopSelf();
            return START_NOT_STICKY;
        }
        Boolean running = isRunning(intent, flags, startId);
        // A null answer counts as "not running", so work starts. START_STICKY asks the system to
        // recreate the service if it is killed.
        if (running == null || !running) {
            onStartWork(intent, flags, startId);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return onBind(intent, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        onTick(rootIntent);
    }

    @Override
    public void onDestroy() {
        // Called here with a null intent, so onTick implementations get null on this path.
        onTick(null);
        super.onDestroy();
    }
}
