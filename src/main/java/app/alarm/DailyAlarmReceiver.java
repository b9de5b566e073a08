/*
 * Receives four kinds of broadcasts and sends each to alarm work. An AlarmHelper alarm names a
 * callback class in an extra; that class is created by reflection, handles the alarm tag and then
 * recomputes its next alarm. The daily broadcast, and the boot, time and time-zone changes, go to
 * AlarmScheduler, and then rescheduleAlarm sets the next daily check. In this way every daily run
 * sets up the next one.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltedex.calendar.alarm.AlarmCallback;
import com.taltedex.calendar.alarm.AlarmHelper;

import java.util.Calendar;

import app.prefs.AlarmPrefs;
import app.reminder.AlarmScheduler;

/**
 * 提醒的接收器：AlarmHelper 的闹钟到时调用回调类；开机、改时间、改时区后重新计算全部提醒；
 * 每天一次（全天提醒时间）检查过期提醒并设置下一个闹钟。
 */
public class DailyAlarmReceiver extends BroadcastReceiver {

  /**
   * Action of the once-a-day check; rescheduleAlarm sets it as the intent action so the second
   * branch of onReceive matches it.
   */
  public static final String ACTION_DAILY = "com.taltedex.calendar.action.daily.alarm";

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (AlarmHelper.ACTION_ALARM.equals(action)) {
      // The callback class name comes from the alarm's extras. A missing name or a failed creation
      // gives null, and the alarm is then dropped silently.
      AlarmCallback callback = createCallback(intent.getStringExtra(AlarmHelper.EXTRA_CALLBACK));
      if (callback != null) {
        callback.handleMixedAlarm(context, intent.getStringExtra(AlarmHelper.EXTRA_TAG));
        // 已提醒的重新计算下一次，并设置下一个闹钟
        callback.onAlarmTick(context);
      }
    } else if (ACTION_DAILY.equals(action)) {
      // Processes due reminders before setting the next daily alarm, so the alarm set afterwards
      // reflects the state after this run.
      new AlarmScheduler().onAlarmTick(context);
      rescheduleAlarm(context);
    } else if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
        || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
      // After boot or a clock change, every reminder is recomputed because earlier trigger times
      // may no longer be valid.
      new AlarmScheduler().rescheduleAll(context);
      rescheduleAlarm(context);
    }
  }

  private static AlarmCallback createCallback(String className) {
    if (className == null) {
      return null;
    }
    try {
      // Needs an accessible no-argument constructor and a class that implements AlarmCallback. A
      // missing class, a failed constructor or a ClassCastException is caught below.
      return (AlarmCallback) Class.forName(className).newInstance();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * 设置下一次每日检查（明天或今天的全天提醒时间），并设置下一个日程闹钟。
   */
  public void rescheduleAlarm(Context context) {
    // Starts from today at 00:00:00.000 local time, then adds the default reminder time in
    // seconds; e.g. 28800 gives 08:00 today.
    Calendar next = Calendar.getInstance();
    next.set(Calendar.HOUR_OF_DAY, 0);
    next.set(Calendar.MINUTE, 0);
    next.set(Calendar.SECOND, 0);
    next.set(Calendar.MILLISECOND, 0);
    next.add(Calendar.SECOND, new AlarmPrefs(context).getDefaultTime());
    // A time equal to or earlier than now moves to tomorrow, so the daily alarm is never set in
    // the past. Called at 08:00 with 28800, it gives 08:00 the next day.
    if (!next.after(Calendar.getInstance())) {
      next.add(Calendar.DAY_OF_MONTH, 1);
    }
    Intent intent = new Intent(context, DailyAlarmReceiver.class);
    intent.setAction(ACTION_DAILY);
    // Request code 0 with a fixed action and component gives the same PendingIntent each time.
    // FLAG_UPDATE_CURRENT reuses it, and AlarmManager.set then replaces the earlier daily alarm
    // instead of adding a second one.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
    // Also sets the next calendar reminder alarm, so both alarms are refreshed together.
    AlarmScheduler.setNextAlarm(context);
  }
}
