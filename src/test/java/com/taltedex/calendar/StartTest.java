package com.taltedex.calendar;

import android.content.Intent;
import android.view.View;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher's agreement gate, then MainTab with its five tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static MainTab openMain(Intent intent) {
        return Robolectric.buildActivity(MainTab.class, intent).setup().get();
    }

    @Test
    public void firstRunShowsTheAgreementAndAcceptingOpensMainTab() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.agreement_layout).getVisibility());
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

        new CalendarPrefs(RuntimeEnvironment.getApplication()).setShowAgreement(false);
        Intent launch = new Intent().putExtra("notify_week", true);
        StartActivity later = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        Intent next = shadowOf(later).getNextStartedActivity();
        assertEquals(MainTab.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("notify_week", false));
        assertTrue(later.isFinishing());
    }
}
