/*
 * Checks that launching HolidayActivity puts a HolidayPagerFragment into the holiday_content
 * container and inflates a view pager, with no data or server prepared.
 */
package com.taltedex.calendar.views;

import com.taltedex.calendar.HolidayActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.HolidayPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HolidayActivityTest {

    @Test
    public void showsTheHolidayPages() {
        HolidayActivity a = Robolectric.buildActivity(HolidayActivity.class).setup().get();
        // The fragment is looked up by container id, so the check holds for whatever fragment sits
        // in that container.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.holiday_content) instanceof HolidayPagerFragment);
        assertTrue(a.findViewById(R.id.view_pager) != null);
    }
}
