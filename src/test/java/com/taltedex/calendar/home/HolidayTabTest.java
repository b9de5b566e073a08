package com.taltedex.calendar.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltedex.calendar.HolidayDetailActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.HolidayPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.network.HolidayItem;
import app.reminder.HolidayManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HolidayTabTest {

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** 节日页放在一个空白 Activity 里，返回它的根布局 */
    private static FrameLayout hostHolidayPager() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        root.setId(View.generateViewId());
        host.setContentView(root);
        host.getSupportFragmentManager().beginTransaction().add(root.getId(), new HolidayPagerFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    @Test
    public void festivalsTermsAndDetailWithNeighbours() {
        FrameLayout root = hostHolidayPager();
        AppCompatActivity host = (AppCompatActivity) root.getContext();
        ViewPager pager = root.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        layout(root);

        // 公众节日：第一行是年份，点第一个节日打开详情
        RecyclerView festivals = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recycler_view);
        layout(festivals);
        festivals.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(HolidayDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertFalse(detail.getBooleanExtra("is_solar_term", true));
        String name = detail.getStringExtra("name");

        HolidayDetailActivity activity = Robolectric.buildActivity(HolidayDetailActivity.class, detail).setup().get();
        assertEquals(name, ((TextView) activity.findViewById(R.id.curr_name)).getText().toString());
        // 下一个节日
        String next = ((TextView) activity.findViewById(R.id.next_text)).getText().toString();
        assertTrue(next.length() > 0);
        activity.findViewById(R.id.right_bt).performClick();
        assertEquals(next, ((TextView) activity.findViewById(R.id.curr_name)).getText().toString());
        assertEquals(name, ((TextView) activity.findViewById(R.id.up_text)).getText().toString());
    }

    /** 元旦 follows a year header in the list; its detail names the festivals either side of it. */
    @Test
    public void newYearsDayDetailNamesItsNeighbours() {
        FrameLayout root = hostHolidayPager();
        AppCompatActivity host = (AppCompatActivity) root.getContext();
        layout(root);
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
        festivals.scrollToPosition(position);
        layout(festivals);
        festivals.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        HolidayDetailActivity activity = Robolectric.buildActivity(HolidayDetailActivity.class, detail).setup().get();
        int at = names.indexOf("元旦");
        assertEquals("元旦", ((TextView) activity.findViewById(R.id.curr_name)).getText().toString());
        assertEquals(at > 0 ? names.get(at - 1) : "", ((TextView) activity.findViewById(R.id.up_text)).getText().toString());
        assertEquals(names.get(at + 1), ((TextView) activity.findViewById(R.id.next_text)).getText().toString());
    }
}
