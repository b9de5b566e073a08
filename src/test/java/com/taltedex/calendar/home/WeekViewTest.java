/*
 * Puts two WeekView pages in a CalendarViewFlipper laid out at 700x100 and drives them with
 * synthetic touch events. Both pages report to one listener that records each date and its
 * isSelected flag. The test checks that a tap selects a day, that a leftward swipe moves to the
 * other page with the next week and a selection seven days later, and that changing the first day
 * of the week shifts the days shown.
 */
package com.taltedex.calendar.home;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.taltedex.calendar.nd.CalendarViewFlipper;
import com.taltedex.calendar.nd.WeekView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeekViewTest {

    /**
     * clear() zeroes the time fields so that only the year, month and day are set.
     */
    private static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d);
        return c;
    }

    /**
     * Sends DOWN at x1, a MOVE at the midpoint when x1 and x2 differ, and UP at x2 after ms
     * milliseconds, all at y 20. Equal x values make a tap. Idling the looper runs any work the
     * view posted.
     */
    private static void touch(View view, float x1, float x2, long ms) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 20, 0));
        if (x2 != x1) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x2, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapSelectsAndSwipePagesAWeek() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarViewFlipper flipper = new CalendarViewFlipper(activity);
        final List<Object[]> events = new ArrayList<>();
        WeekView.DateSelectedListener listener = (date, isSelected) -> events.add(new Object[]{date, isSelected});
        for (int i = 0; i < 2; i++) {
            WeekView week = new WeekView(activity, flipper, 100);
            week.setFirstDayType(Calendar.MONDAY);
            // February 5, 2024 is a Monday. With Monday first, the page covers February 5 to 11,
            // so the 11th is in the week and the 12th is not.
            week.setStartAndSelected(day(2024, Calendar.FEBRUARY, 5), day(2024, Calendar.FEBRUARY, 10));
            week.setOnDateChange(listener);
            flipper.addPage(week);
        }
        activity.setContentView(flipper);
        flipper.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        flipper.layout(0, 0, 700, 100);
        WeekView first = (WeekView) flipper.getCurrentView();
        assertTrue(first.containsDate(day(2024, Calendar.FEBRUARY, 11)));
        assertFalse(first.containsDate(day(2024, Calendar.FEBRUARY, 12)));

        // 点第 3 格（周三 2 月 7 日）
        touch(first, 250, 250, 50);
        assertEquals(1, events.size());
        assertEquals(7, ((Calendar) events.get(0)[0]).get(Calendar.DAY_OF_MONTH));
        assertEquals(true, events.get(0)[1]);
        assertEquals(7, first.getSelectedDate().get(Calendar.DAY_OF_MONTH));

        // 向左滑：另一页显示下一周，选中日期加 7 天
        touch(first, 600, 100, 80);
        assertEquals(2, events.size());
        Calendar next = (Calendar) events.get(1)[0];
        assertEquals(14, next.get(Calendar.DAY_OF_MONTH));
        assertEquals(false, events.get(1)[1]);
        WeekView second = (WeekView) flipper.getCurrentView();
        assertSame(second, flipper.getChildAt(1));
        assertTrue(second.containsDate(day(2024, Calendar.FEBRUARY, 18)));

        // 周日为一周第一天时，同一选中日期所在的周从 2 月 11 日开始
        second.setFirstDayType(Calendar.SUNDAY);
        assertTrue(second.containsDate(day(2024, Calendar.FEBRUARY, 11)));
        assertFalse(second.containsDate(day(2024, Calendar.FEBRUARY, 18)));
    }
}
