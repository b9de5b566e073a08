/*
 * Wraps AlarmManager with one PendingIntent per callback class. The class name is the key in both
 * the data URI and the request code, so setAlarm for the same class updates the pending alarm, and
 * cancelAlarm finds it by building an equal intent. The static init and release pair share one
 * partial wake lock that is not reference counted and is held for at most one minute.
 */
package com.taltedex.calendar.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import app.alarm.DailyAlarmReceiver;

/**
 * 用 AlarmManager 设置精确闹钟。每个回调类只有一个闹钟，再次设置会替换上一个。
 * 到时由 DailyAlarmReceiver 创建回调类并调用 handleMixedAlarm。
 */
public class AlarmHelper {

  public static final String ACTION_ALARM = "com.taltedex.calendar.action.alarm";
  public static final String EXTRA_TAG = "alarm_tag";
  public static final String EXTRA_CALLBACK = "alarm_callback";

  /**
   * Shared by all instances and created lazily in init.
   */
  private static PowerManager.WakeLock wakeLock;

  private final Context context;

  public AlarmHelper(Context context) {
    this.context = context;
  }

  /**
   * FLAG_UPDATE_CURRENT replaces the tag extra of an existing alarm for the same callback class.
   */
  public void setAlarm(long triggerAtMillis, String tag, Class<? extends AlarmCallback> callback) {
    Intent intent = createIntent(callback);
    intent.putExtra(EXTRA_TAG, tag);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode(callback), intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // On Android 12 and later without exact-alarm permission, an inexact idle-allowed alarm is
    // used; otherwise the alarm is exact.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
      alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    } else {
      alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }
  }

  public void cancelAlarm(Class<?> callback) {
    // Rebuilding an equal intent (same component, action and data) finds the stored PendingIntent;
    // the tag is not needed because extras do not take part in intent matching.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode(callback),
        createIntent(callback), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntent);
    pendingIntent.cancel();
  }

  private Intent createIntent(Class<?> callback) {
    Intent intent = new Intent(context, DailyAlarmReceiver.class);
    intent.setAction(ACTION_ALARM);
    // 每个回调类一个 PendingIntent
    intent.setData(Uri.parse("alarm://" + callback.getName()));
    intent.putExtra(EXTRA_CALLBACK, callback.getName());
    return intent;
  }

  private static int requestCode(Class<?> callback) {
    return callback.getName().hashCode();
  }

  /** 后台处理期间保持 CPU 运行 */
  public static synchronized void init(Context context) {
    if (wakeLock == null) {
      PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
      wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "calendar:alarm");
      // Without reference counting, any number of init calls are undone by a single release.
      wakeLock.setReferenceCounted(false);
    }
    // 最长持有 1 分钟
    wakeLock.acquire(60 * 1000L);
  }

  public static synchronized void release() {
    // The lock may already have timed out, so release only when it is still held.
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
  }
}
