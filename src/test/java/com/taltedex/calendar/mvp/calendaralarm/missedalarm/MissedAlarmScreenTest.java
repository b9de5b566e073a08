/*
 * Follows a missed reminder from the alarm handler to the missed-alarm list and back to MainTab.
 * The test stores a schedule and a schedule item three hours in the past and lets AlarmScheduler
 * handle the alarm. It then checks that MissedAlarmPrefs records the schedule and that a
 * notification is posted. The list screen is opened and polled until its adapter has rows; closing
 * it must start MainTab and clear the stored ids. With nothing missed, the notifier posts nothing,
 * and a fresh list screen finishes itself and starts MainTab.
 */
package com.taltedex.calendar.mvp.calendaralarm.missedalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.Arrays;
import java.util.Date;

import app.notify.MissedAlarmNotifier;
import app.prefs.MissedAlarmPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MissedAlarmScreenTest {

  @Test
  public void notificationOpensTheMissedListWhichClosesToMain() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Schedule schedule = new Schedule();
    schedule.setTitle("交电费");
    // 3 * 3600000L is three hours in milliseconds, and the L keeps the product in long arithmetic.
    schedule.setFirstDate(new Date(System.currentTimeMillis() - 3 * 3600000L));
    long id = new ScheduleDao(app).insert(schedule);
    // 提醒时刻已过 2 小时：闹钟到时记为错过，并发出错过提醒的通知
    com.taltedex.calendar.scheduledata.ScheduleItem item = new com.taltedex.calendar.scheduledata.ScheduleItem(id, 0);
    // The item's start matches the schedule's first date.
    item.setStartTime(new Date(System.currentTimeMillis() - 3 * 3600000L));
    new com.taltedex.calendar.scheduledata.ScheduleFilter().saveItems(app, Arrays.asList(item));
    new app.reminder.AlarmScheduler().handleMixedAlarm(app, "1");
    // Exactly this schedule's id must be recorded as missed.
    assertEquals(Arrays.asList(id), new MissedAlarmPrefs(app).getScheduleIds());
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification is looked up under a resource id that serves as its notification id.
    assertTrue(shadowOf(nm).getNotification(R.id.miss_alarm_push_notify_id) != null);

    ScheduleMissedAlarm activity = Robolectric.buildActivity(ScheduleMissedAlarm.class).setup().get();
    RecyclerView list = activity.findViewById(R.id.recycler_view);
    // Up to 100 rounds of a 20 ms sleep plus a main-looper idle, about two seconds in all,
    // stopping as soon as rows appear.
    for (int i = 0; i < 100 && (list.getAdapter().getItemCount() == 0); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(list.getAdapter().getItemCount() > 0);

    activity.findViewById(R.id.close_bt).performClick();
    assertEquals(MainTab.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    // Closing the list also clears the stored missed ids.
    assertTrue(new MissedAlarmPrefs(app).getScheduleIds().isEmpty());
    MissedAlarmNotifier.cancelMissedNotification(app);
    // Cancelling leaves the notification manager holding none.
    assertEquals(0, shadowOf(nm).size());

    // 没有错过的日程时直接回到主页，也不发通知
    MissedAlarmNotifier.showMissedAlarmNotification(app);
    // With the ids cleared, showing the notification posts nothing.
    assertEquals(0, shadowOf(nm).size());
    ScheduleMissedAlarm empty = Robolectric.buildActivity(ScheduleMissedAlarm.class).setup().get();
    // Uses the same polling limit, here waiting for the empty screen to finish itself.
    for (int i = 0; i < 100 && !empty.isFinishing(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(MainTab.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
  }
}
