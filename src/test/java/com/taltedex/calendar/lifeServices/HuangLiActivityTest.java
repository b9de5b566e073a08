/*
 * HuangLiActivity loads a day's almanac and its twelve 时辰 from StubServer, keeps them in
 * almanacCache and shiChenCache, and steps between days with its buttons or the date picker. The
 * first test shows today, moves to tomorrow, and checks that each day is cached and that going
 * back to today reuses the stored 宜. The second test removes the network after today is loaded and
 * expects the no-data view for the next day.
 */
package com.taltedex.calendar.lifeServices;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taltedex.calendar.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HuangLiActivityTest {

    /** The day view shows the served 宜/忌 and twelve 时辰, and → steps to the next day. */
    @Test
    public void almanacDayWithShichen() throws Exception {
        try (StubServer server = StubServer.start()) {
            final HuangLiActivity activity = Robolectric.buildActivity(HuangLiActivity.class).setup().get();
            final View root = activity.getWindow().getDecorView();
            final RecyclerView shichen = (RecyclerView) activity.findViewById(R.id.recycler_view);
            // Both parts arrive asynchronously: twelve 时辰 rows and a non-empty 宜 text.
            LifeWait.until(() -> shichen.getAdapter().getItemCount() == 12 && LifeWait.text(root, R.id.yi_text).length() > 0);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.yi_ji_taisheng_layout).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.no_data_layout).getVisibility());
            // back_today stays hidden while the screen shows today.
            assertEquals(View.GONE, activity.findViewById(R.id.back_today).getVisibility());
            assertTrue(LifeWait.text(root, R.id.chongsha_text).startsWith("冲"));
            assertTrue(LifeWait.text(root, R.id.pzu_text).length() > 0);
            assertTrue(LifeWait.text(root, R.id.lunar_year).endsWith(")年"));
            String todayYi = LifeWait.text(root, R.id.yi_text);
            // Kept to check that the next day brings its own 时辰 list.
            String todayHour = activity.shiChenItems.get(0).getDescription();

            activity.findViewById(R.id.right_bt).performClick();
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            // This title pads month and day with zeros, unlike the fragment's title.
            assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(tomorrow.getTime()), LifeWait.text(root, R.id.date_title));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.back_today).getVisibility());
            // Once tomorrow has loaded, each cache holds exactly two days, today and tomorrow.
            LifeWait.until(() -> activity.almanacCache.size() == 2 && activity.shiChenCache.size() == 2);
            // each day is cached under its own date
            assertEquals(todayYi, activity.almanacCache.get(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime())).getYi());
            // For this to hold, the stub's 时辰 data must differ between the two days.
            assertNotEquals(todayHour, activity.shiChenItems.get(0).getDescription());

            // the date picker goes back to today, served from the cache
            LifeWait.until(() -> true);
            activity.findViewById(R.id.date_title).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            picker.findViewById(R.id.picker_today).performClick();
            picker.findViewById(R.id.picker_ok).performClick();
            assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(Calendar.getInstance().getTime()), LifeWait.text(root, R.id.date_title));
            assertEquals(View.GONE, activity.findViewById(R.id.back_today).getVisibility());
            // Checked straight after the click with no wait, so today's 宜 must be shown at once.
            assertEquals(todayYi, LifeWait.text(root, R.id.yi_text));
        }
    }

    /** Offline, a day not yet loaded shows the no-data view instead of the previous day's sections. */
    @Test
    public void offlineNextDayShowsNoData() throws Exception {
        try (StubServer server = StubServer.start()) {
            final HuangLiActivity activity = Robolectric.buildActivity(HuangLiActivity.class).setup().get();
            // Waiting until today is cached in both maps makes the next day the only one missing
            // when the network goes.
            LifeWait.until(() -> activity.almanacCache.size() == 1 && activity.shiChenCache.size() == 1);
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network makes the device look offline.
            shadowOf(cm).setActiveNetworkInfo(null);
            activity.findViewById(R.id.right_bt).performClick();
            // Checked straight after the click: the sections are hidden rather than left showing
            // the previous day.
            assertEquals(View.GONE, activity.findViewById(R.id.yi_ji_taisheng_layout).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_layout).getVisibility());
        }
    }
}
