/*
 * Shows a full-screen list of due schedules and rings and vibrates until dismissed. onCreate and
 * onNewIntent both pass the intent to showAlarms. showAlarms appends the intent's ScheduleItems to
 * the shared items list and rebuilds one row per schedule still found in the database. It starts
 * the alert only if at least one row exists. Tapping a row or the close button stops the sound and
 * vibration and finishes, and onDestroy stops them too.
 */
package com.taltedex.calendar.mvp.calendaralarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.ScheduleItem;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.ArrayList;
import java.util.List;

import app.notify.ScheduleAlertNotifier;
import app.prefs.AlarmPrefs;

/**
 * 日程提醒的全屏页：列出到时的日程，响铃并振动；点一条打开日程详情，点“知道了”关闭。
 * 通过 alarm_list（ScheduleItem 数组）和 is_schedule 启动，可在锁屏上显示。
 */
public class CalendarAlert extends Activity implements View.OnClickListener {

  public static final String EXTRA_ALARM_LIST = "alarm_list";
  public static final String EXTRA_IS_SCHEDULE = "is_schedule";
  /**
   * The detail page is started by class name, not by a class reference.
   */
  static final String PREVIEW_ACTIVITY = "com.taltedex.calendar.mvp.schedulepreview.SchedulePreviewActivity";

  /**
   * Grows across intents and is never cleared, so alarms from an earlier intent stay listed when a
   * new one arrives.
   */
  private final List<ScheduleItem> items = new ArrayList<ScheduleItem>();
  private Ringtone ringtone;
  private Vibrator vibrator;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On O_MR1 and later the activity methods are used; earlier versions set the equivalent window
    // flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(true);
      setTurnScreenOn(true);
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
          | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.calendar_alert_layout);
    findViewById(R.id.alert_close).setOnClickListener(this);
    showAlarms(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    showAlarms(intent);
  }

  private void showAlarms(Intent intent) {
    // The extra is a serialized array. Entries that are not ScheduleItem are skipped, and a
    // missing extra adds nothing.
    Object[] list = (Object[]) intent.getSerializableExtra(EXTRA_ALARM_LIST);
    if (list != null) {
      for (Object o : list) {
        if (o instanceof ScheduleItem) {
          items.add((ScheduleItem) o);
        }
      }
    }
    LinearLayout container = (LinearLayout) findViewById(R.id.alert_list);
    container.removeAllViews();
    ScheduleDao dao = new ScheduleDao(this);
    LayoutInflater inflater = LayoutInflater.from(this);
    for (ScheduleItem item : items) {
      final Schedule schedule = dao.getScheduleById(item.getScheduleId());
      // A schedule id no longer found produces no row.
      if (schedule == null) {
        continue;
      }
      View row = inflater.inflate(R.layout.calendar_alert_item, container, false);
      ((TextView) row.findViewById(R.id.alert_title)).setText(schedule.getTitle());
      // The helper returns label,start; the row shows the start first, then the label, separated
      // by two spaces.
      String[] text = AlarmTextHelper.getAlarmText(this, item.getRemindDate(), schedule).split(",");
      ((TextView) row.findViewById(R.id.alert_time)).setText(text[1] + "  " + text[0]);
      final long occurrence = item.getEndTime().getTime();
      row.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openSchedule(CalendarAlert.this, schedule.getId(), occurrence);
          stopAlert();
          finish();
        }
      });
      container.addView(row);
    }
    // With nothing to show, the page closes without ringing.
    if (container.getChildCount() == 0) {
      finish();
      return;
    }
    ScheduleAlertNotifier.cancelNotification(this);
    startAlert();
  }

  static void openSchedule(Context context, long id, long occurrence) {
    Intent intent = new Intent();
    intent.setClassName(context, PREVIEW_ACTIVITY);
    intent.putExtra("id", id);
    intent.putExtra("REPEAT_START_TIME", occurrence);
    intent.putExtra("EXTRA_CLICK_TIME", occurrence);
    // NEW_TASK lets this be started from any Context, not only an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /** 响铃（设置里的铃声，否则系统闹钟铃声）并振动 */
  private void startAlert() {
    // If a ringtone is already playing, a later intent does not restart the sound or the
    // vibration.
    if (ringtone != null) {
      return;
    }
    AlarmPrefs prefs = new AlarmPrefs(this);
    try {
      String path = prefs.getAlertRingPath();
      // An empty stored path falls back to the system alarm sound. Any runtime failure while
      // loading or playing is only printed, and vibration still starts.
      Uri uri = path.length() > 0 ? Uri.parse(path) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
      ringtone = RingtoneManager.getRingtone(this, uri);
      if (ringtone != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          // Looping can only be set from P on; older versions play the ringtone in its default
          // way.
          ringtone.setLooping(prefs.isAlertRepeat());
        }
        ringtone.play();
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    if (vibrator != null) {
      // The pattern is no delay, 1 s on, 1 s off, 1 s on, 1 s off. Repeat index 0 loops it and -1
      // plays it once.
      vibrator.vibrate(new long[]{0, 1000, 1000, 1000, 1000}, prefs.isAlertRepeat() ? 0 : -1);
    }
  }

  private void stopAlert() {
    if (ringtone != null) {
      ringtone.stop();
      ringtone = null;
    }
    if (vibrator != null) {
      vibrator.cancel();
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.alert_close) {
      stopAlert();
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    stopAlert();
    super.onDestroy();
  }
}
