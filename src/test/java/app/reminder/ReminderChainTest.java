package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.mvp.calendaralarm.CalendarAlert;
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

import app.alarm.DailyAlarmReceiver;

@RunWith(RobolectricTestRunner.class)
public class ReminderChainTest {

  @Test
  public void reminderIsArmedOnSaveAndFiresItsNotification() {
    Application app = RuntimeEnvironment.getApplication();
    long now = System.currentTimeMillis();
    Schedule schedule = new Schedule();
    schedule.setTitle("开会");
    schedule.setFirstDate(new Date(now + 60 * 60 * 1000L));
    ScheduleDao dao = new ScheduleDao(app);
    dao.insert(schedule);
    new ScheduleFilter().saveAlarms(app, Arrays.asList(10), schedule);

    // 保存后闹钟设在开始前 10 分钟
    AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
    assertNotNull(alarm);
    assertEquals(now + 50 * 60 * 1000L, alarm.getTriggerAtMs());

    // 已到时的提醒：接收器收到闹钟后发出全屏提醒通知
    Schedule due = new Schedule();
    due.setTitle("交报告");
    due.setFirstDate(new Date(now + 5 * 60 * 1000L));
    dao.insert(due);
    new ScheduleFilter().saveAlarms(app, Arrays.asList(10), due);
    new com.taltedex.calendar.alarm.AlarmHelper(app).setAlarm(now, "1", AlarmScheduler.class);
    Intent fired = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
    new DailyAlarmReceiver().onReceive(app, fired);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification n = shadowOf(nm).getNotification(412);
    assertNotNull(n);
    assertEquals("交报告", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(CalendarAlert.class.getName(),
        shadowOf(n.fullScreenIntent).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void alertScreenListsTheDueSchedules() {
    Application app = RuntimeEnvironment.getApplication();
    Schedule schedule = new Schedule();
    schedule.setTitle("看牙医");
    schedule.setFirstDate(new Date(System.currentTimeMillis() + 10 * 60 * 1000L));
    new ScheduleDao(app).insert(schedule);
    new ScheduleFilter().saveAlarms(app, Arrays.asList(10), schedule);
    List<ScheduleItem> items = new ScheduleFilter().getItemsBySchedule(app, schedule.getId());

    Intent intent = new Intent(app, CalendarAlert.class);
    intent.putExtra("alarm_list", items.toArray());
    intent.putExtra("is_schedule", true);
    CalendarAlert alert = Robolectric.buildActivity(CalendarAlert.class, intent).setup().get();
    LinearLayout list = (LinearLayout) alert.findViewById(R.id.alert_list);
    assertEquals(1, list.getChildCount());
    assertEquals("看牙医", ((TextView) list.getChildAt(0).findViewById(R.id.alert_title)).getText().toString());
    assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.alert_time)).getText().toString().contains("10分钟前提醒"));
    alert.findViewById(R.id.alert_close).performClick();
    assertTrue(alert.isFinishing());
  }

  @Test
  public void reminderTimeOfAllDayAndTimedSchedules() {
    Application app = RuntimeEnvironment.getApplication();
    Calendar day = Calendar.getInstance();
    day.add(Calendar.DAY_OF_MONTH, 3);
    day.set(Calendar.HOUR_OF_DAY, 14);
    day.set(Calendar.MINUTE, 30);
    day.set(Calendar.SECOND, 0);
    day.set(Calendar.MILLISECOND, 0);
    Schedule timed = schedule("看电影", day.getTime());
    assertEquals(day.getTimeInMillis() - 30 * 60000L, AlarmScheduler.getAlarmDate(app, timed, 30).getTime());
    // 全天日程在当天的全天提醒时间（默认 9:00）提醒，提前一天即前一天 9:00
    Schedule allDay = schedule("纪念日", day.getTime());
    allDay.setAllDayEvent(true);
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
