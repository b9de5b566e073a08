/*
 * Checks the calendar home screen. While a StubServer runs, the header banner and month grid are
 * hosted in MyListFragment and swiped to the next month and back. The first weekday label follows
 * the setting toggled in SettingActivity. Today's card lists a birthday due tomorrow whose
 * reminder already falls today. The swipe test measures and lays out the current MonthView by hand
 * so the touch coordinates land inside it.
 */
package com.taltedex.calendar.home;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.SettingActivity;
import com.taltedex.calendar.birthday.BirthdayTestData;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.MyListFragment;
import com.taltedex.calendar.nd.MonthView;
import com.taltedex.calendar.nd.MonthViewContainer;

import org.junit.Test;
import testsupport.FragmentHost;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarHomeTest {

    @Test
    public void headerBannerSwipeToNextMonthAndBackToToday() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (StubServer server = StubServer.start()) {
            FrameLayout root = FragmentHost.host(new MyListFragment());
            Calendar today = Calendar.getInstance();
            TextView month = root.findViewById(R.id.today_month_text);
            // The month text is one based, so Calendar.MONTH 0 is shown as 1 followed by the month
            // suffix.
            assertEquals((today.get(Calendar.MONTH) + 1) + "月", month.getText().toString());
            assertTrue(((TextView) root.findViewById(R.id.today_lunar_text)).getText().length() > 0);
            assertTrue(((TextView) root.findViewById(R.id.solar_term_desc)).getText().length() > 0);

            MonthViewContainer container = root.findViewById(MonthViewContainer.MONTH_VIEW_ID);
            MonthView page = container.getCurrentView();
            // The page is measured 1050 pixels wide with unbounded height and laid out at its
            // measured size, so the swipe coordinates below fall inside its bounds.
            page.measure(View.MeasureSpec.makeMeasureSpec(1050, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            page.layout(0, 0, 1050, page.getMeasuredHeight());
            long t = SystemClock.uptimeMillis();
            // The finger drags left from x 900 to 100 over 80 ms, which is 800 pixels on a page
            // 1050 pixels wide, and this is expected to move to the next month.
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 100, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 500, 100, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100, 100, 0));
            shadowOf(Looper.getMainLooper()).idle();
            Calendar next = (Calendar) today.clone();
            // Day 1 is set before the month is added, so the expected month depends only on the
            // month. From December, add rolls over to January of the next year, and the expected
            // text is 1 plus the suffix.
            next.set(Calendar.DAY_OF_MONTH, 1);
            next.add(Calendar.MONTH, 1);
            assertEquals((next.get(Calendar.MONTH) + 1) + "月", month.getText().toString());
            // The container's selected date must move to the new month along with the header text.
            assertEquals(next.get(Calendar.MONTH), container.getSelectedDate().get(Calendar.MONTH));
            View backToday = root.findViewById(R.id.back_today);
            assertEquals(View.VISIBLE, backToday.getVisibility());

            backToday.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals((today.get(Calendar.MONTH) + 1) + "月", month.getText().toString());
            // Once the current month is shown again, the back-to-today control is hidden.
            assertEquals(View.GONE, backToday.getVisibility());
        }
    }

    /** The weekday row above the month grid starts on Monday, and on Sunday once the setting says so. */
    @Test
    public void weekdayRowFollowsTheFirstWeekdaySetting() {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        View grid = main.findViewById(MonthViewContainer.MONTH_VIEW_ID);
        assertEquals("一", firstWeekday(grid));
        // The switcher is clicked in a separately built SettingActivity. After idling, the MainTab
        // built earlier is expected to update its weekday row.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.switcher).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("日", firstWeekday(grid));
    }

    /** 今天没有生日时，今天的日程卡片仍列出提醒已到的明天的生日 */
    @Test
    public void todaysCardListsTomorrowsBirthdayWhoseReminderIsDue() throws Exception {
        // The database is reset here and again in finally, so the saved record does not remain for
        // later tests.
        BirthdayTestData.freshDatabase();
        // The birthday is tomorrow with a 1440 minute reminder, one day ahead, so the reminder
        // falls today.
        BirthdayTestData.save(RuntimeEnvironment.getApplication(), "张三", 1990, BirthdayTestData.inDays(1), 0, 1440);
        try (StubServer server = StubServer.start()) {
            FrameLayout root = FragmentHost.host(new MyListFragment());
            assertTrue(hasText(root, "张三"));
        } finally {
            BirthdayTestData.freshDatabase();
        }
    }

    /**
     * Searches the view tree depth first. Any TextView whose text contains part counts as a match,
     * including a longer text that contains it.
     */
    private static boolean hasText(View v, String part) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String firstWeekday(View grid) {
        // The weekday header must be the sibling just before the grid in the same parent. Its
        // first child group holds the first day label as its first child.
        ViewGroup content = (ViewGroup) grid.getParent();
        ViewGroup header = (ViewGroup) content.getChildAt(content.indexOfChild(grid) - 1);
        return ((TextView) ((ViewGroup) header.getChildAt(0)).getChildAt(0)).getText().toString();
    }
}
