/*
 * Drives HolidayPagerFragment and HolidayDetailActivity under Robolectric. Each test clicks a list
 * row, takes the Intent that the host activity's shadow recorded, builds the detail activity from
 * it and reads the name, neighbour labels and text it shows. The up and next labels and the left
 * and right buttons step through neighbouring festivals, which are checked against
 * HolidayManager.getHolidayEntries. Two tests start from MainTab with the PHONE qualifiers. One of
 * them draws the detail screen into a bitmap with native graphics to sample pixel colours.
 */
package com.taltedex.calendar.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltedex.calendar.HolidayDetailActivity;
import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.HolidayPagerFragment;
import com.taltedex.calendar.huangli.HuangliScreensTest;
import com.taltedex.calendar.schedule.ScheduleAgendaTest;

import org.junit.Test;
import testsupport.FragmentHost;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.network.FestivalIntro;
import app.network.HolidayItem;
import app.reminder.Holiday;
import app.reminder.HolidayManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HolidayTabTest {

    /**
     * Lays the view out at a fixed 1080x1920. Without a measure and layout the RecyclerView
     * creates no view holders, and findViewHolderForAdapterPosition returns null.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void festivalsTermsAndDetailWithNeighbours() {
        FrameLayout root = FragmentHost.host(new HolidayPagerFragment());
        AppCompatActivity host = (AppCompatActivity) root.getContext();
        ViewPager pager = root.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        layout(root);

        // 公众节日：第一行是年份，点第一个节日打开详情
        RecyclerView festivals = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recycler_view);
        layout(festivals);
        // Clicking a row only starts an activity; getNextStartedActivity then hands back the
        // Intent so the test can build the detail itself.
        festivals.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(HolidayDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The default is true, so this fails both when the extra is missing and when it is true.
        assertFalse(detail.getBooleanExtra("is_solar_term", true));
        String name = detail.getStringExtra("name");

        HolidayDetailActivity activity = Robolectric.buildActivity(HolidayDetailActivity.class, detail).setup().get();
        assertEquals(name, ((TextView) activity.findViewById(R.id.curr_name)).getText().toString());
        // 下一个节日
        String next = ((TextView) activity.findViewById(R.id.next_text)).getText().toString();
        assertTrue(next.length() > 0);
        // After the right button the old next label becomes the current name, and the old current
        // name becomes the up label.
        activity.findViewById(R.id.right_bt).performClick();
        assertEquals(next, ((TextView) activity.findViewById(R.id.curr_name)).getText().toString());
        assertEquals(name, ((TextView) activity.findViewById(R.id.up_text)).getText().toString());
    }

    /** 元旦 follows a year header in the list; its detail names the festivals either side of it. */
    @Test
    public void newYearsDayDetailNamesItsNeighbours() {
        FrameLayout root = FragmentHost.host(new HolidayPagerFragment());
        AppCompatActivity host = (AppCompatActivity) root.getContext();
        layout(root);
        // names keeps only rows with status 1, the rows the detail steps through. position ends at
        // the last row named 元旦 because the loop does not stop at a match.
        List<HolidayItem> rows = new HolidayManager().getHolidayEntries();
        List<String> names = new ArrayList<>();
        int position = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getStatus() == 1) {
                names.add(rows.get(i).getName());
            }
            if ("元旦".equals(rows.get(i).getName())) {
                position = i;
            }
        }
        RecyclerView festivals = (RecyclerView) ((ViewPager) root.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.recycler_view);
        // Scrolling first makes sure the row at position is bound during the layout that follows.
        festivals.scrollToPosition(position);
        layout(festivals);
        festivals.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        HolidayDetailActivity activity = Robolectric.buildActivity(HolidayDetailActivity.class, detail).setup().get();
        int at = names.indexOf("元旦");
        assertEquals("元旦", ((TextView) activity.findViewById(R.id.curr_name)).getText().toString());
        // When 元旦 is the first status-1 row (at is 0) the up label must be empty. The next label
        // must name the row after it, so the list needs a later festival.
        assertEquals(at > 0 ? names.get(at - 1) : "", ((TextView) activity.findViewById(R.id.up_text)).getText().toString());
        assertEquals(names.get(at + 1), ((TextView) activity.findViewById(R.id.next_text)).getText().toString());
    }

    /**
     * 节日 tab from the home: every row of 公众节日 and every term of 节气 opens a detail showing its
     * own 简介, and 下一个 to the end then 上一个 back show each neighbour's own 简介.
     */
    @Test
    @Config(qualifiers = HuangliScreensTest.PHONE)
    public void everyRowAndEveryNeighbourShowsItsOwnText() throws Exception {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        View decor = main.getWindow().getDecorView();
        // A swipe with zero offsets, sent through the decor view, is used as a tap on the holiday
        // tab.
        HuangliScreensTest.swipe(decor, main.findViewById(R.id.holiday_layuot), 0, 0);
        ViewPager pager = main.getSupportFragmentManager().findFragmentByTag("android:switcher:3").getView().findViewById(R.id.view_pager);
        Set<String> texts = new HashSet<>();
        int opened = 0;
        // Pages 0 and 1 are visited: the festival list and the solar-term list.
        for (int page = 0; page < 2; page++) {
            pager.setCurrentItem(page, false);
            RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.recycler_view);
            HolidayDetailActivity first = null;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                View row = list.findViewHolderForAdapterPosition(i).itemView;
                // A solar-term row holds two terms, each in its own cell. A festival row is a
                // single cell.
                View[] cells = page == 0 ? new View[]{row} : new View[]{row.findViewById(R.id.relative_first), row.findViewById(R.id.relative_second)};
                for (View cell : cells) {
                    HuangliScreensTest.swipe(decor, cell, 0, 0);
                    Intent detail = shadowOf(main).getNextStartedActivity();
                    // 只有年份标题行不打开详情
                    assertEquals(page == 0 && list.getAdapter().getItemViewType(i) == 0, detail == null);
                    if (detail == null) continue;
                    HolidayDetailActivity activity = Robolectric.buildActivity(HolidayDetailActivity.class, detail).setup().get();
                    texts.add(ownText(activity));
                    opened++;
                    // The first detail opened on each page is kept for stepping through its
                    // neighbours afterwards.
                    first = first == null ? activity : first;
                }
            }
            // Steps right until the right button is hidden, then left back until the left button
            // is hidden. ownText checks each neighbour's own intro text on the way.
            for (int button : new int[]{R.id.right_bt, R.id.left_bt}) {
                while (first.findViewById(button).getVisibility() == View.VISIBLE) {
                    HuangliScreensTest.swipe(first.getWindow().getDecorView(), first.findViewById(button), 0, 0);
                    ownText(first);
                }
            }
        }
        // texts is a set, so it matches the count only when every opened detail showed a different
        // intro. Two details with the same text would leave the set one smaller.
        assertEquals(opened, texts.size());
    }

    /** 节日 tab → 平安夜, a festival with no picture: the detail's top shows the placeholder's colour across the screen. */
    @Test
    @Config(qualifiers = HuangliScreensTest.PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFestivalWithoutPictureShowsThePlaceholderAcrossTheTop() {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        View decor = main.getWindow().getDecorView();
        HuangliScreensTest.swipe(decor, main.findViewById(R.id.holiday_layuot), 0, 0);
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("android:switcher:3").getView().findViewById(R.id.recycler_view);
        List<HolidayItem> rows = new HolidayManager().getHolidayEntries();
        int row = 0;
        while (!"平安夜".equals(rows.get(row).getName())) row++;
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(row, 0);
        ShadowLooper.idleMainLooper();
        HuangliScreensTest.swipe(decor, list.findViewHolderForAdapterPosition(row).itemView, 0, 0);
        HolidayDetailActivity detail = Robolectric.buildActivity(HolidayDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("平安夜", ((TextView) detail.findViewById(R.id.curr_name)).getText().toString());
        View page = detail.getWindow().getDecorView(), top = detail.findViewById(R.id.img_top);
        // The bitmap takes the full decor size so that window coordinates can be used as pixel
        // coordinates.
        Bitmap screen = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(screen));
        int[] at = new int[2];
        // at[1] is img_top's y in the window. Each sample is taken halfway down that image.
        top.getLocationInWindow(at);
        // 占位图的颜色 (res/drawable/solar_terms_bg.xml) 铺满图片位置的整个宽度
        for (int x : new int[]{0, page.getWidth() / 2, page.getWidth() - 1}) {
            assertEquals(0xFFD9B38C, screen.getPixel(x, at[1] + top.getHeight() / 2));
        }
    }

    /** 详情页上显示着它当前名称在节日库里的简介；返回这段简介 */
    private static String ownText(HolidayDetailActivity detail) throws InterruptedException {
        // Reads the shown name, looks it up in the festival library and takes the first paragraph
        // of the first card in its FestivalIntro JSON. It then waits until that text is shown in
        // the window; the name is the failure message for both asserts. The text is returned so
        // callers can collect it.
        String name = ((TextView) detail.findViewById(R.id.curr_name)).getText().toString();
        Holiday festival = new HolidayManager().queryFestival(detail, name);
        assertNotNull(name, festival);
        String text = new Gson().fromJson(festival.getDescription(), FestivalIntro.class).getCardInfos().get(0).getDetail().get(0);
        assertNotNull(name, ScheduleAgendaTest.waitToShow(detail.getWindow().getDecorView(), text));
        return text;
    }
}
