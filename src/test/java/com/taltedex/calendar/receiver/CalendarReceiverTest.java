/*
 * Sends three system broadcasts and reads the show time stored in CalendarPrefs to tell whether
 * the holiday notification was shown again.
 */
package com.taltedex.calendar.receiver;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import app.prefs.CalendarPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The system-event receiver shows the holiday notification at most once a calendar day.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarReceiverTest {

    @Test
    public void systemEventsShowTheHolidayNotificationOncePerDay() {
        Application app = RuntimeEnvironment.getApplication();
        CalendarPrefs prefs = new CalendarPrefs(app);

        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        ShadowLooper.idleMainLooper();
        // A positive stored time shows that the first broadcast of the day recorded a showing.
        long first = prefs.getShowNotifyTime();
        assertTrue(first > 0);

        // 同一天再次收到，不再显示
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertEquals(first, prefs.getShowNotifyTime());

        // 上次显示在昨天，再次显示
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Backdating the stored time by one day makes the next broadcast count as falling on a new
        // day.
        prefs.setShowNotifyTime(yesterday.getTimeInMillis());
        // TIME_SET is passed as its action string; afterwards the stored time must have moved past
        // yesterday's.
        app.sendBroadcast(new Intent("android.intent.action.TIME_SET"));
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getShowNotifyTime() > yesterday.getTimeInMillis());
    }
}
