/*
 * End-to-end Robolectric tests of the reminder chain. Saving a schedule with reminder offsets
 * queues an AlarmManager alarm; firing it posts notifications and the alert screen, whose
 * PendingIntents lead through WidgetActivity to SchedulePreviewActivity. Other tests cover the
 * missed-reminder summary, re-arming after boot and clock changes, the date-change notifications
 * and the computed reminder times. Work on receiver background threads is awaited by polling with
 * short sleeps, and awaitReceiverThreads waits for those threads so they do not spill into the
 * next test.
 */
package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltedex.calendar.StartActivity;
import com.taltedex.calendar.WidgetActivity;
import com.taltedex.calendar.alarm.AlarmHelper;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.mvp.calendaralarm.CalendarAlert;
import com.taltedex.calendar.mvp.calendaralarm.missedalarm.ScheduleMissedAlarm;
import com.taltedex.calendar.mvp.schedulepreview.SchedulePreviewActivity;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.scheduledata.ScheduleItem;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import app.alarm.DailyAlarmReceiver;
import app.notify.HolidayNotifier;
import app.notify.ScheduleAlertNotifier;

@RunWith(RobolectricTestRunner.class)
public class ReminderChainTest {

  @Test
  public void dueReminderPostsItsAlertAndBothTapsOpenTheSchedule() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Both schedules fall due together. The first title is expected on the alert notification, and
    // the second is looked up by title among all notifications.
    long[] ids = fireDueReminders(app, "交报告", "开会");
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification alert = shadowOf(nm).getNotification(ScheduleAlertNotifier.NOTIFICATION_ID);
    assertEquals("交报告", alert.extras.getString(Notification.EXTRA_TITLE));
    Notification second = null;
    // Keeps the last notification titled 开会, or null if there is none.
    for (Notification n : shadowOf(nm).getAllNotifications()) {
      second = "开会".equals(n.extras.getString(Notification.EXTRA_TITLE)) ? n : second;
    }
    // 全屏提醒页列出到时的日程，点一条打开详情
    Intent started = send(app, alert.fullScreenIntent);
    // The alert activity is built from the exact intent the full-screen PendingIntent started, so
    // it reads the extras the system would deliver.
    CalendarAlert screen = Robolectric.buildActivity(CalendarAlert.class, started).setup().get();
    ((LinearLayout) screen.findViewById(R.id.alert_list)).getChildAt(0).performClick();
    // The first row belongs to the first schedule, so the preview must receive ids[0].
    assertOpens(ids[0], shadowOf(screen).getNextStartedActivity());
    // 点提醒通知和第二条日程的通知（带自定义视图）打开各自的日程
    assertOpens(ids[0], routed(send(app, alert.contentIntent)));
    // The second schedule's notification must carry custom RemoteViews.
    assertNotNull(second.contentView);
    assertOpens(ids[1], routed(send(app, second.contentIntent)));
  }

  @Test
  public void missedRemindersMakeOneSummaryAndListEachScheduleOnce() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // 三小时前的日程有两个提醒，都已错过
    Schedule missed = schedule("交电费", new Date(System.currentTimeMillis() - 3 * 3600000L));
    new ScheduleDao(app).insert(missed);
    // Offsets of 0 and 10 minutes are both already past for a start three hours ago, yet the
    // summary must count only one schedule.
    new ScheduleFilter().saveAlarms(app, Arrays.asList(0, 10), missed);
    // The summary is expected to be posted by the same firing that handles this new reminder.
    fireDueReminders(app, "开会");
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification n = shadowOf(nm).getNotification(R.id.miss_alarm_push_notify_id);
    // Since Android 8 a notification is only shown if its channel exists, so the channel must have
    // been created.
    assertNotNull(nm.getNotificationChannel(n.getChannelId()));
    // The RemoteViews are inflated into a throwaway parent so the summary text can be read.
    View view = n.contentView.apply(app, new FrameLayout(app));
    assertEquals("您错过了1条日程，赶紧查看吧", ((TextView) view.findViewById(R.id.content)).getText().toString());
    Intent started = send(app, n.contentIntent);
    ScheduleMissedAlarm list = Robolectric.buildActivity(ScheduleMissedAlarm.class, started).setup().get();
    RecyclerView rv = list.findViewById(R.id.recycler_view);
    // The list loads asynchronously; this polls up to 100 × 20 ms, idling the main looper each
    // time so posted results are delivered.
    for (int i = 0; i < 100 && rv.getAdapter().getItemCount() == 0; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    // 一个日期标题和一条日程
    assertEquals(2, rv.getAdapter().getItemCount());
  }

  @Test
  public void bootAndClockChangesRearmTheReminders() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    long now = System.currentTimeMillis();
    // Starts in one hour with a 10-minute reminder, so the alarm belongs at now + 50 minutes.
    Schedule schedule = schedule("看电影", new Date(now + 3600000L));
    new ScheduleDao(app).insert(schedule);
    new ScheduleFilter().saveAlarms(app, Arrays.asList(10), schedule);
    AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
      // 重启后系统里的闹钟都没有了
      for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
        // Clearing the queue first means the next assertion passes only if the receiver
        // re-registered the alarm.
        am.cancel(a.operation);
      }
      app.sendBroadcast(new Intent(action));
      ShadowLooper.idleMainLooper();
      // Exact equality: the alarm is the first date minus 10 minutes to the millisecond; polling
      // allows up to 2 s for the receiver thread.
      for (int i = 0; i < 100 && alarmAt(am, AlarmHelper.ACTION_ALARM) != now + 50 * 60000L; i++) {
        Thread.sleep(20);
      }
      assertEquals(action, now + 50 * 60000L, alarmAt(am, AlarmHelper.ACTION_ALARM));
      // 每日检查也重新设置
      assertTrue(action, alarmAt(am, DailyAlarmReceiver.ACTION_DAILY) > now);
      // Waits before the next pass so a late thread cannot re-add alarms after the cancel loop.
      awaitReceiverThreads();
    }
  }

  @Test
  public void dateChangePostsTheWeekAndHolidayNotifications() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The week notification comes from a background thread, hence the poll and the wait for
    // receiver threads.
    app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
    ShadowLooper.idleMainLooper();
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    for (int i = 0; i < 100 && shadowOf(nm).getNotification(R.id.notify_week_calendar_id) == null; i++) {
      Thread.sleep(20);
    }
    awaitReceiverThreads();
    Notification week = shadowOf(nm).getNotification(R.id.notify_week_calendar_id);
    // Android 12 起不带可变性标志的 PendingIntent 会被拒绝
    assertTrue(shadowOf(week.contentIntent).isImmutable());
    // The tap must open StartActivity with the notify_week flag set.
    Intent started = send(app, week.contentIntent);
    assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
    assertTrue(started.getBooleanExtra("notify_week", false));
    // 节日通知只在节日或节气当天发出
    Notification holiday = shadowOf(nm).getNotification(HolidayNotifier.NOTIFICATION_ID);
    // A holiday notification is expected exactly when today's day label contains a comma, and if
    // one is posted its intent must also be immutable.
    String label = new HolidayManager().getDayLabel(app, Calendar.getInstance());
    assertEquals(label != null && label.contains(","), holiday != null);
    assertTrue(holiday == null || shadowOf(holiday.contentIntent).isImmutable());
  }

  /** 存下几条 3 秒后提醒的日程，到时像系统那样触发 AlarmManager 队列里的闹钟 */
  private static long[] fireDueReminders(Application app, String... titles) throws Exception {
    long[] ids = new long[titles.length];
    // Every reminder becomes due 3 s from now.
    long due = System.currentTimeMillis() + 3000;
    for (int i = 0; i < titles.length; i++) {
      // First dates sit 10 minutes plus i × 100 ms after due, so with a 10-minute offset the first
      // reminder is at due and the rest follow 100 ms apart.
      Schedule s = schedule(titles[i], new Date(due + i * 100 + 10 * 60000L));
      ids[i] = new ScheduleDao(app).insert(s);
      new ScheduleFilter().saveAlarms(app, Arrays.asList(10), s);
    }
    ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
    // The earliest queued alarm must be the first reminder's exact time.
    assertEquals(due, alarm.getTriggerAtMs());
    // Sleeps until the last reminder is also due, e.g. due + 200 ms for two titles, so firing this
    // one alarm has to handle all of them.
    Thread.sleep(Math.max(0, due + titles.length * 100 - System.currentTimeMillis()));
    am.fireAlarm(alarm);
    ShadowLooper.idleMainLooper();
    awaitReceiverThreads();
    return ids;
  }

  /** 等接收器开的后台线程（周视图通知、重排提醒）做完，免得它们落到下一个测试里 */
  private static void awaitReceiverThreads() throws InterruptedException {
    // Polls up to 250 × 20 ms = 5 s while any thread's stack names an inner class of
    // CalendarReceiver, WidgetReceiver or AlarmScheduler, or names WeekCalendarNotifier; (?s) lets
    // the pattern span the joined multi-line dump.
    for (int i = 0; i < 250 && Arrays.deepToString(Thread.getAllStackTraces().values().toArray())
        .matches("(?s).*((CalendarReceiver|WidgetReceiver|AlarmScheduler)\\$|WeekCalendarNotifier).*"); i++) {
      Thread.sleep(20);
    }
  }

  private static Intent send(Application app, PendingIntent pi) throws Exception {
    pi.send();
    ShadowLooper.idleMainLooper();
    // getNextStartedActivity takes the intent off the queue, so each call sees the activity that
    // this send started.
    Intent started = shadowOf(app).getNextStartedActivity();
    // 页面在清单里声明，系统才能打开
    assertNotNull(app.getPackageManager().resolveActivity(started, 0));
    return started;
  }

  /** 通知点开的 WidgetActivity 转去的页面 */
  private static Intent routed(Intent intent) {
    assertEquals(WidgetActivity.class.getName(), intent.getComponent().getClassName());
    // Only onCreate runs; the routed intent is whatever WidgetActivity starts from the one it was
    // given.
    return shadowOf(Robolectric.buildActivity(WidgetActivity.class, intent).create().get()).getNextStartedActivity();
  }

  private static void assertOpens(long id, Intent intent) {
    assertEquals(SchedulePreviewActivity.class.getName(), intent.getComponent().getClassName());
    // The default 0 makes a missing id fail unless the expected id is 0.
    assertEquals(id, intent.getLongExtra("id", 0));
  }

  /** 队列里某动作的闹钟时刻，没有时为 -1 */
  private static long alarmAt(AlarmManager am, String action) {
    for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
      // Matches on the action of the intent saved in the alarm's PendingIntent and returns the
      // first hit.
      if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
        return a.getTriggerAtMs();
      }
    }
    return -1;
  }

  @Test
  public void alertScreenListsTheDueSchedules() {
    Application app = RuntimeEnvironment.getApplication();
    Schedule schedule = new Schedule();
    schedule.setTitle("看牙医");
    schedule.setFirstDate(new Date(System.currentTimeMillis() + 10 * 60 * 1000L));
    new ScheduleDao(app).insert(schedule);
    new ScheduleFilter().saveAlarms(app, Arrays.asList(10), schedule);
    // These are the reminder items just saved for the schedule, handed to the alert screen as an
    // array extra.
    List<ScheduleItem> items = new ScheduleFilter().getItemsBySchedule(app, schedule.getId());

    Intent intent = new Intent(app, CalendarAlert.class);
    intent.putExtra("alarm_list", items.toArray());
    intent.putExtra("is_schedule", true);
    CalendarAlert alert = Robolectric.buildActivity(CalendarAlert.class, intent).setup().get();
    LinearLayout list = (LinearLayout) alert.findViewById(R.id.alert_list);
    // One 10-minute reminder gives one row, whose time text carries the 10-minute label.
    assertEquals(1, list.getChildCount());
    assertEquals("看牙医", ((TextView) list.getChildAt(0).findViewById(R.id.alert_title)).getText().toString());
    assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.alert_time)).getText().toString().contains("10分钟前提醒"));
    // The close button must finish the activity.
    alert.findViewById(R.id.alert_close).performClick();
    assertTrue(alert.isFinishing());
  }

  @Test
  public void reminderTimeOfAllDayAndTimedSchedules() {
    Application app = RuntimeEnvironment.getApplication();
    Calendar day = Calendar.getInstance();
    day.add(Calendar.DAY_OF_MONTH, 3);
    // Three days ahead at 14:30:00.000; zeroed seconds and milliseconds allow exact equality.
    day.set(Calendar.HOUR_OF_DAY, 14);
    day.set(Calendar.MINUTE, 30);
    day.set(Calendar.SECOND, 0);
    day.set(Calendar.MILLISECOND, 0);
    Schedule timed = schedule("看电影", day.getTime());
    // A 30-minute offset on a timed schedule gives 14:00 on the same day.
    assertEquals(day.getTimeInMillis() - 30 * 60000L, AlarmScheduler.getAlarmDate(app, timed, 30).getTime());
    // 全天日程在当天的全天提醒时间（默认 9:00）提醒，提前一天即前一天 9:00
    Schedule allDay = schedule("纪念日", day.getTime());
    allDay.setAllDayEvent(true);
    // Cloned so day stays unchanged; seconds and milliseconds are already zero, and 1440 minutes
    // is one whole day.
    Calendar expected = (Calendar) day.clone();
    expected.add(Calendar.DAY_OF_MONTH, -1);
    expected.set(Calendar.HOUR_OF_DAY, 9);
    expected.set(Calendar.MINUTE, 0);
    assertEquals(expected.getTimeInMillis(), AlarmScheduler.getAlarmDate(app, allDay, 1440).getTime());
  }

  private static Schedule schedule(String title, Date first) {
    Schedule s = new Schedule();
    s.setTitle(title);
    s.setFirstDate(first);
    return s;
  }
}
