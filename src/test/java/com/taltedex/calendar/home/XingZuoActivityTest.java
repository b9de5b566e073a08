/*
 * Tests XingZuoActivity against StubServer, with XingZuoPrefs holding the chosen sign position and
 * XingZuoCache holding fetched data by sign name and a number. It also holds waitFor, which
 * NewsPanelTest uses as well. The first two tests set position 0 before launching, wait for the
 * horoscope and articles, then switch period or pick another sign from the dialog. The last test
 * needs no network: it checks the date-to-sign index and a cache write and read.
 */
package com.taltedex.calendar.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendar.XingZuoActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.ecogallery.EcoGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import app.prefs.XingZuoPrefs;
import app.reminder.XingZuoCache;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XingZuoActivityTest {

    /** 等后台任务完成并把主线程上的回调、广播跑完 */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fetchesShowsPeriodsAndChangesSign() throws Exception {
        try (StubServer server = StubServer.start()) {
            // 首页星座卡片先存下星座位置，再打开本页
            new XingZuoPrefs(org.robolectric.RuntimeEnvironment.getApplication()).setPosition(0);
            ActivityController<XingZuoActivity> controller = Robolectric.buildActivity(XingZuoActivity.class).setup();
            final XingZuoActivity activity = controller.get();
            final TextView overall = activity.findViewById(R.id.zonghe_des);
            final RecyclerView articles = activity.findViewById(R.id.recycler_view);
            // Waits for both the overall text and the article list, since they arrive separately.
            waitFor(() -> overall.getText().length() > 0 && articles.getAdapter().getItemCount() > 0);
            // 白羊座（位置 0）的今天运势和第一页文章已取得并缓存
            assertEquals("3.21 - 4.19", ((TextView) activity.findViewById(R.id.date)).getText().toString());
            assertNotNull(XingZuoCache.readCache(activity, "aries", 1));
            assertTrue(articles.getAdapter().getItemCount() > 0);

            // 五个时段：切到“本年”显示另一组文字
            String today = overall.getText().toString();
            EcoGallery gallery = activity.findViewById(R.id.gallery);
            assertEquals(5, gallery.getAdapter().getCount());
            activity.findViewById(R.id.year).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The year button selects gallery index 4, the last of the five periods.
            assertEquals(4, gallery.getSelectedItemPosition());

            // 换星座：对话框里点巨蟹座（位置 3）
            activity.findViewById(R.id.linear_change_xingzuo).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Cancer is not cached before the pick, so a non-null read later shows that choosing
            // the sign fetched its data.
            assertNull(XingZuoCache.readCache(activity, "cancer", 1));
            RecyclerView signs = (RecyclerView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
            // The dialog's list is measured with an AT_MOST height so that it creates view holders
            // for its rows.
            signs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            signs.layout(0, 0, 1080, 1920);
            signs.findViewHolderForAdapterPosition(3).itemView.performClick();
            waitFor(() -> XingZuoCache.readCache(activity, "cancer", 1) != null
                    && "6.22 - 7.22".equals(((TextView) activity.findViewById(R.id.date)).getText().toString()));
            assertEquals(3, new XingZuoPrefs(activity).getPosition());
            assertEquals("6.22 - 7.22", ((TextView) activity.findViewById(R.id.date)).getText().toString());
            // The activity is torn down inside the try, before the stub server stops.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void switchingPeriodsKeepsTheArticlesOnce() throws Exception {
        try (StubServer server = StubServer.start()) {
            new XingZuoPrefs(org.robolectric.RuntimeEnvironment.getApplication()).setPosition(0);
            ActivityController<XingZuoActivity> controller = Robolectric.buildActivity(XingZuoActivity.class).setup();
            final RecyclerView articles = controller.get().findViewById(R.id.recycler_view);
            waitFor(() -> articles.getAdapter().getItemCount() > 0);
            int count = articles.getAdapter().getItemCount();
            controller.get().findViewById(R.id.year).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            controller.get().findViewById(R.id.today).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Switching to the year and back to today must leave the article count as it was, with
            // no articles added twice.
            assertEquals(count, articles.getAdapter().getItemCount());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void signOfDateAndDailyCache() {
        Calendar day = Calendar.getInstance();
        // The dates are checked at the edges of sign ranges. March 21 gives 0 and March 20 gives
        // 11. December 31 and January 19 both give 9, so index 9 spans the turn of the year, and
        // January 20 gives 10.
        day.set(2024, Calendar.MARCH, 21);
        assertEquals(0, XingZuoCache.getConstellationIndex(day));
        day.set(2024, Calendar.MARCH, 20);
        assertEquals(11, XingZuoCache.getConstellationIndex(day));
        day.set(2024, Calendar.DECEMBER, 31);
        assertEquals(9, XingZuoCache.getConstellationIndex(day));
        day.set(2024, Calendar.JANUARY, 19);
        assertEquals(9, XingZuoCache.getConstellationIndex(day));
        day.set(2024, Calendar.JANUARY, 20);
        assertEquals(10, XingZuoCache.getConstellationIndex(day));

        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Slot 1 for "leo" is empty at first. After putValue, read parses the stored JSON and
        // returns "x" as the overall comprehensive text. Slot 2 stays empty, so each number keeps
        // its own entry.
        assertNull(XingZuoCache.getValue(context, "leo", 1));
        XingZuoCache.putValue(context, "leo", 1, "{\"today\":{\"comprehensive\":\"x\"}}");
        assertEquals("x", XingZuoCache.read(context, "leo", 1).getOverall().getComprehensive());
        assertNull(XingZuoCache.getValue(context, "leo", 2));
    }
}
