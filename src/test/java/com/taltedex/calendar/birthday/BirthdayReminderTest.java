/*
 * Tests birthday reminder alarms: saving arms an AlarmManager alarm, firing it posts a
 * notification unless notifications are off, time-change and boot broadcasts re-arm it, and
 * clearing every reminder in the editor removes it. The birthday is three days ahead with
 * reminders on the day and one day before. The helper at computes expected trigger times from that
 * day, and birthdayAlarm picks the scheduled alarm that is not the daily-check broadcast. The
 * database is rebuilt before each test.
 */
package com.taltedex.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taltedex.calendar.birthday.activity.EditBirthdayActivity;
import com.taltedex.calendar.birthday.dao.BirthdayAlarmDao;
import com.taltedex.calendar.classic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import app.alarm.DailyAlarmReceiver;
import app.birthday.Birthday;
import app.birthday.BirthdayAlarm;
import app.birthday.alarm.BirthdayAlarmScheduler;
import app.prefs.AlarmPrefs;

@RunWith(RobolectricTestRunner.class)
public class BirthdayReminderTest {

    private Application app;
    /**
     * Robolectric's shadow of the system AlarmManager, recording every alarm the app sets.
     */
    private ShadowAlarmManager alarms;
    /**
     * Now plus three days, keeping the current time of day; at overwrites the time fields.
     */
    private Calendar day;

    @Before
    public void setUp() throws Exception {
        BirthdayTestData.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
    }

    /** 生日在三天后，提醒为当天和提前一天，与编辑页保存的一样 */
    private Birthday saveBirthday() {
        // 0 and 1440 are the reminders for the day itself and one day before, 1440 being 24 × 60
        // minutes.
        return BirthdayTestData.save(app, "张三", 1990, day, 0, 0, 1440);
    }

    /** 排着的生日提醒（这些广播也让日程提醒排上每日检查） */
    private ShadowAlarmManager.ScheduledAlarm birthdayAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Alarms whose intent action is DailyAlarmReceiver.ACTION_DAILY are skipped; the first
            // other one is returned, or null when none is left.
            if (!DailyAlarmReceiver.ACTION_DAILY.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /** 生日前 daysBefore 天的 hour 点 */
    private long at(int daysBefore, int hour) {
        // Cloned so the shared day field stays unchanged between calls.
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DATE, -daysBefore);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void reminderIsArmedOnSaveAndPostsItsNotification() {
        Birthday b = saveBirthday();
        // Right after saving only the birthday alarm is scheduled; no daily-check alarm exists
        // yet.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // The earliest reminder is one day before at 09:00.
        assertEquals(at(1, 9), next.triggerAtTime);

        alarms.fireAlarm(next);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The notification is posted under the birthday's id cast to int.
        Notification n = shadowOf(nm).getNotification((int) b.getId());
        // The title counts days from now, three days before the birthday.
        assertEquals("距离张三生日还有3天", n.extras.getString(Notification.EXTRA_TITLE));
        // 提醒已到过的时刻不会再用：仍然排着的是下一条
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime >= at(1, 9));
    }

    @Test
    public void nothingIsShownWhenTheAppsNotificationsAreOff() {
        saveBirthday();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow manager reports the app's notifications as disabled.
        shadowOf(nm).setNotificationsEnabled(false);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // No notification is posted and the next alarm keeps the same trigger time.
        assertEquals(at(1, 9), alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void clockChangeAndBootReArmTheReminder() {
        Birthday b = saveBirthday();

        // 改了默认提醒时间后时间变更广播到来：按新的时间重排
        new AlarmPrefs(app).setDefaultTime(20 * 3600);
        // The new default time is 20 × 3600 seconds after midnight, 20:00, which at(1, 20) expects
        // once the broadcast is handled.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // birthdayAlarm is needed here because the broadcast also schedules the daily check.
        assertEquals(at(1, 20), birthdayAlarm().triggerAtTime);

        // 关机：闹钟没了，提醒时间也在关机时错过
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Cancelling every alarm mimics a reboot clearing AlarmManager.
            am.cancel(a.operation);
        }
        BirthdayAlarmDao dao = BirthdayAlarmDao.getInstance(app);
        for (BirthdayAlarm alarm : dao.getAlarms(b.getId())) {
            // Every stored next-alarm time is set one minute in the past, as if it had passed
            // while the device was off.
            dao.updateNextAlarm(alarm.getId(), System.currentTimeMillis() - 60000);
        }
        assertEquals(0, alarms.getScheduledAlarms().size());

        // Boot completion must restore the alarm at the 20:00 default.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm next = birthdayAlarm();
        assertNotNull(next);
        assertEquals(at(1, 20), next.triggerAtTime);
        for (BirthdayAlarm alarm : dao.getAlarms(b.getId())) {
            // Each stored next-alarm time has moved into the future, so the missed times are not
            // reused.
            assertTrue(alarm.getNextAlarm().getTime() > System.currentTimeMillis());
        }
    }

    @Test
    public void removingEveryReminderInTheEditorDisarmsTheAlarm() {
        Birthday b = saveBirthday();
        assertNotNull(birthdayAlarm());
        // 编辑页里把“当天”和“提前1天”都点掉再保存
        Intent intent = new Intent(app, EditBirthdayActivity.class).putExtra("id", b.getId());
        EditBirthdayActivity a = Robolectric.buildActivity(EditBirthdayActivity.class, intent).setup().get();
        // Both reminder buttons toggle, so clicking them clears the day-of and one-day-before
        // reminders before saving.
        a.findViewById(R.id.birthday_before_today).performClick();
        a.findViewById(R.id.birthday_before_one_day).performClick();
        a.findViewById(R.id.right_button).performClick();
        // The saved birthday keeps no reminders at all.
        assertEquals(0, BirthdayAlarmScheduler.getInstance(app).getBirthday(b.getId()).getAlarms().size());
        // With no reminders left, no birthday alarm stays scheduled.
        assertNull(birthdayAlarm());
    }
}
