/*
 * Drives the app's start flow under Robolectric: StartActivity's agreement screen, where the
 * accept and decline buttons and the CalendarPrefs flag decide whether MainTab opens, then
 * MainTab's five tab buttons, the double back press and the refresh triggered by the
 * schedule-update broadcast. Agreement state lives in CalendarPrefs, which the tests read and also
 * flip directly to simulate an earlier acceptance. Schedules are inserted through ScheduleDao, and
 * the shows and find helpers lay out the window's decor view and search it recursively for visible
 * text.
 */
package com.taltedex.calendar;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.HolidayPagerFragment;
import com.taltedex.calendar.fragment.MyFragment;
import com.taltedex.calendar.fragment.MyListFragment;
import com.taltedex.calendar.fragment.ScheduleTabFragment;
import com.taltedex.calendar.huangli.HuangliFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.CalendarPrefs;

import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher's agreement gate, then MainTab with its five tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * setup() runs the activity through create, start and resume, so its views and tabs exist on
     * return.
     */
    private static MainTab openMain(Intent intent) {
        return Robolectric.buildActivity(MainTab.class, intent).setup().get();
    }

    @Test
    public void firstRunShowsTheAgreementAndAcceptingOpensMainTab() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.agreement_layout).getVisibility());
        // On a fresh install the prefs still ask for the agreement, which is why the layout is
        // visible.
        assertTrue(new CalendarPrefs(start).isShowAgreement());

        start.findViewById(R.id.agree_button).performClick();

        assertFalse(new CalendarPrefs(start).isShowAgreement());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainTab.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void decliningLeavesAndALaterRunGoesStraightToMainTab() {
        StartActivity declined = Robolectric.buildActivity(StartActivity.class).setup().get();
        declined.findViewById(R.id.disagree_button).performClick();
        assertTrue(declined.isFinishing());
        assertEquals(null, shadowOf(declined).getNextStartedActivity());

        // Marks the agreement as already accepted; the launch extra notify_week must be passed on
        // to MainTab unchanged.
        new CalendarPrefs(RuntimeEnvironment.getApplication()).setShowAgreement(false);
        Intent launch = new Intent().putExtra("notify_week", true);
        StartActivity later = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        Intent next = shadowOf(later).getNextStartedActivity();
        assertEquals(MainTab.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("notify_week", false));
        assertTrue(later.isFinishing());
    }

    @Test
    public void eachTabShowsItsPageAndBackTwiceLeaves() {
        MainTab main = openMain(new Intent());
        // Tab buttons and expected page classes are paired by index, and the same index is used in
        // the fragment tag looked up below.
        int[] tabs = {R.id.goto_one_layuot, R.id.goto_two_layuot, R.id.goto_three, R.id.holiday_layuot, R.id.goto_four_layout};
        Class<?>[] pages = {MyListFragment.class, HuangliFragment.class, ScheduleTabFragment.class,
                HolidayPagerFragment.class, MyFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Idles the main looper so the work posted by the click, including the page switch,
            // finishes before the checks.
            ShadowLooper.idleMainLooper();
            assertTrue(main.findViewById(tabs[i]).isSelected());
            // Each page is found by the tag "android:switcher:" followed by the tab's index.
            android.support.v4.app.Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + i);
            assertTrue(pages[i].isInstance(page));
            assertTrue(page.isVisible());
        }
        // The first back press only keeps the activity open; the second one finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theBroadcastHubRefreshesTheCalendarTab() {
        MainTab main = openMain(new Intent());
        // Set to 23:00 of the current day so the schedule lands on today's date.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 23);
        at.set(Calendar.MINUTE, 0);
        Schedule meeting = new Schedule();
        meeting.setTitle("季度总结会");
        meeting.setFirstDate(at.getTime());
        new ScheduleDao(main).insert(meeting);
        View root = main.getWindow().getDecorView();
        // Right after the insert the tab does not show the new schedule, so a later appearance can
        // only come from the broadcast.
        assertFalse(shows(root, "季度总结会"));

        // The broadcast is delivered on the main looper, hence the idle before checking the screen
        // again.
        main.sendBroadcast(new Intent("com.taltedex.calendar.action.schedule.update"));
        ShadowLooper.idleMainLooper();
        assertTrue(shows(root, "季度总结会"));
    }

    /** Lays the screen out at a phone's size and looks for a visible text. */
    private static boolean shows(View root, String text) {
        // Measures and lays out with exact 1080 x 1920 sizes so views added since the last pass
        // get real bounds before the search.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, text);
    }

    private static boolean find(View view, String text) {
        // A view that is not VISIBLE cuts off its whole subtree, so text inside a hidden parent
        // counts as not shown.
        if (view.getVisibility() != View.VISIBLE) return false;
        // contentEquals compares the string with the view's CharSequence directly, with no
        // toString on the view's text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
