/*
 * Calls the week and holiday notifiers directly, as the inline comment says the receiver does, and
 * inspects the posted notifications through Robolectric's ShadowNotificationManager. The week
 * notification is expected every time. The holiday one is expected exactly when HolidayManager's
 * label for today contains a comma.
 */
package com.taltedex.calendar.home;

import android.app.NotificationManager;
import android.content.Context;

import com.taltedex.calendar.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

import app.notify.HolidayNotifier;
import app.notify.WeekCalendarNotifier;
import app.reminder.HolidayManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {

    @Test
    public void weekAndHolidayNotifications() {
        final Context context = RuntimeEnvironment.getApplication();
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // CalendarReceiver 在日期变化等系统广播时调用这两个
        WeekCalendarNotifier.showWeekNotification(context);
        HolidayNotifier.showHolidayNotification(context);
        assertNotNull(notifications.getNotification(R.id.notify_week_calendar_id));
        // 节日通知只在今天有节日或节气时发出
        String label = new HolidayManager().getDayLabel(context, Calendar.getInstance());
        // A null label or one without a comma means no holiday notification. Which branch runs
        // depends on the day the test is run.
        assertEquals(label != null && label.contains(","),
                notifications.getNotification(HolidayNotifier.NOTIFICATION_ID) != null);
    }
}
