/*
 * Drives the almanac screens under Robolectric: HuangliFragment hosted on its own through
 * FragmentHost, the same tab inside MainTab, and the detail screens HuangliModernActivity and
 * ShiChenListActivity started with their extras. The tests read view text by id, click views, and
 * inspect the next started intent and the latest dialog. swipe builds real touch sequences and
 * dispatches them to a window's root view, so the app's own gesture handling decides between a
 * page turn and a tap. The first intent test fixes its dates around Spring Festival 2024, so the
 * lunar text it expects is known.
 */
package com.taltedex.calendar.huangli;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.picker.DatePickerDialog2;

import org.junit.Test;
import testsupport.FragmentHost;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.calendar.card.CalendarItem;
import model.HuangliDay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HuangliScreensTest {

    /**
     * The cast throws ClassCastException if the id is not a TextView, and findViewById gives null,
     * hence a NullPointerException, if the id is absent.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Creates and binds a holder straight through the adapter, with the view type of that
     * position, so any row can be inspected without a layout pass or scrolling.
     */
    private static View bindRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void almanacTabShowsTheDayOpenedFromTheHomeCardAndSteps() {
        HuangliFragment fragment = new HuangliFragment();
        // The activity is taken from the fragment's context so that its started activities can be
        // read through shadowOf.
        FragmentActivity activity = (FragmentActivity) FragmentHost.host(fragment).getContext();

        Calendar springFestival = Calendar.getInstance();
        springFestival.clear();
        // 9:00 on 2024-02-10, which is 正月初一 of 甲辰; a time past midnight checks that only the day
        // counts.
        springFestival.set(2024, Calendar.FEBRUARY, 10, 9, 0);
        // 首页黄历卡片发来的广播：date 为毫秒
        fragment.handleIntent(new Intent("com.taltedex.calendar.goto.huangli").putExtra("date", springFestival.getTimeInMillis()));
        View page = fragment.getView();
        assertEquals("2024年2月10日", text(page, R.id.time_title_text));
        assertEquals("正月", text(page, R.id.month));
        assertEquals("初一", text(page, R.id.day));
        assertTrue(text(page, R.id.time_summary_text).startsWith("甲辰(龙)年  丙寅月  甲辰日  "));
        assertEquals("冲狗   煞南", text(page, R.id.chongsha_text));
        assertEquals("甲不开仓财物耗散 辰不哭泣必主重丧", text(page, R.id.pzu_text));
        assertTrue(text(page, R.id.yi).length() > 0);
        assertTrue(!"暂无".equals(text(page, R.id.ji)));
        assertTrue(text(page, R.id.taishen_text).length() > 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.back_today).getVisibility());
        // One row for each of the twelve 时辰.
        assertEquals(12, ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // ← goes back to 2024-02-09, 腊月三十 of 癸卯; the two → clicks that follow land on 2024-02-11,
        // 初二.
        page.findViewById(R.id.left_bt).performClick();
        assertEquals("腊月", text(page, R.id.month));
        assertEquals("三十", text(page, R.id.day));
        assertTrue(text(page, R.id.time_summary_text).startsWith("癸卯(兔)年"));
        page.findViewById(R.id.right_bt).performClick();
        page.findViewById(R.id.right_bt).performClick();
        assertEquals("初二", text(page, R.id.day));

        // 点时辰区打开黄历详情，带上当天的黄历与日期
        page.findViewById(R.id.baihua_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HuangliModernActivity.class.getName(), started.getComponent().getClassName());
        HuangliDay day = (HuangliDay) started.getSerializableExtra("structure");
        // 2024-02-11 is an 乙巳 day, and a 巳 day 冲猪 煞东, as in the factory test's 己巳 case.
        assertEquals("冲猪   煞东", day.getChongsha());
        Calendar sent = Calendar.getInstance();
        sent.setTimeInMillis(started.getLongExtra("calendar", 0));
        assertEquals(11, sent.get(Calendar.DAY_OF_MONTH));

        // 点日期打开选择框，选“今天”确定后回到今天
        page.findViewById(R.id.date_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DatePickerDialog2 && picker.isShowing());
        // The picker opens on the day the page is showing, the 11th.
        assertEquals(11, ((DatePickerDialog2) picker).getDay());
        picker.findViewById(R.id.picker_today).performClick();
        picker.findViewById(R.id.picker_ok).performClick();
        // After 今天 and OK the title is today's date in the same pattern, and back_today is hidden
        // because the page is on today.
        assertEquals(new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date()), text(page, R.id.time_title_text));
        assertEquals(View.GONE, page.findViewById(R.id.back_today).getVisibility());
    }

    /**
     * On the almanac tab a swipe to the left turns to the next day, also when it starts on a part
     * with a click of its own (the big date, the 时辰 block); a vertical drag leaves the day. A tap
     * on a cell of the 时辰 strip opens the 时辰 detail for the day shown.
     */
    @Test
    @Config(qualifiers = PHONE)
    public void almanacTabTurnsItsDayOnASwipeFromAnyPart() {
        // setup() runs the whole lifecycle; the click switches to the almanac tab and idling the
        // looper lets the fragment transaction and layout finish.
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        main.findViewById(R.id.goto_two_layuot).performClick();
        ShadowLooper.idleMainLooper();
        View root = main.getWindow().getDecorView();
        // The tab's fragment is looked up by the tag it is registered under.
        View tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:1").getView();
        SimpleDateFormat title = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
        Calendar day = Calendar.getInstance();
        // A 300 px vertical drag on the big date must leave the page on today.
        swipe(root, tab.findViewById(R.id.day), 0, 300);
        assertEquals(title.format(day.getTime()), text(tab, R.id.time_title_text));
        // A 400 px drag to the left from each of the three parts turns one day each time; day is
        // advanced in step, so after the loop the page shows today + 3.
        for (int id : new int[]{R.id.down_layout, R.id.day, R.id.baihua_layout}) {
            swipe(root, tab.findViewById(id), -400, 0);
            day.add(Calendar.DATE, 1);
            assertEquals(title.format(day.getTime()), text(tab, R.id.time_title_text));
        }
        // 滑过时辰条只翻日子，不打开详情
        assertNull(shadowOf(main).getNextStartedActivity());
        // dx = dy = 0 is a tap on the third 时辰 cell; the detail it opens must carry the day shown,
        // today + 3, as "calendar".
        swipe(root, ((RecyclerView) tab.findViewById(R.id.recycler_view)).getChildAt(2), 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HuangliModernActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(title.format(day.getTime()), title.format(new Date(started.getLongExtra("calendar", 0))));
    }

    /** 手机大小的屏幕 (1080 x 1920 像素) */
    public static final String PHONE = "w360dp-h640dp-xxhdpi";

    /** 手指按在 from 的中间拖动 (dx, dy) 后抬起 (都为 0 即点一下)，事件交给窗口的根视图 root 分发 */
    public static void swipe(View root, View from, float dx, float dy) {
        // Idling first lets pending layout and posted work finish, so the location read below is
        // current.
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        // getLocationInWindow gives the view's top-left in window coordinates, the same space the
        // decor view receives events in.
        from.getLocationInWindow(at);
        float x = at[0] + from.getWidth() / 2f, y = at[1] + from.getHeight() / 2f;
        // All events share the down time t and are spaced 20 ms apart, 100 ms from ACTION_DOWN to
        // ACTION_UP.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves at quarter steps; for dx = -400 the x offsets are -100, -200, -300 and -400,
        // and ACTION_UP is sent at the full offset.
        for (int i = 1; i <= 4; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Idling again runs the click or page turn that the gesture posted before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void almanacDetailListsTheSevenSections() {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(2024, Calendar.JANUARY, 1);
        HuangliDay day = HuangliFactory.getHuangliDay(date, "甲", "子");
        // 宜, 忌 and 胎神 are set by hand so the 宜忌 section has known items.
        day.setYi("嫁娶 祭祀");
        day.setJi("安葬");
        day.setTaishen("占门碓外东南");
        Bundle extras = new Bundle();
        extras.putSerializable("structure", day);
        extras.putLong("calendar", date.getTimeInMillis());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuangliModernActivity.class).putExtras(extras);
        HuangliModernActivity activity = Robolectric.buildActivity(HuangliModernActivity.class, intent).setup().get();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Seven sections are expected for the day.
        assertEquals(7, list.getAdapter().getItemCount());
        View yiji = bindRow(list, 0);
        assertEquals("宜忌", text(yiji, R.id.section_title));
        // Three items are expected, matching the two 宜 words and the one 忌 word set above.
        assertEquals(3, ((android.view.ViewGroup) yiji.findViewById(R.id.section_items)).getChildCount());
        View chongsha = bindRow(list, 2);
        // Row 2 is the 冲煞 section; a 甲子 day 冲马, so its explanation is about people born in the
        // year of the horse.
        assertTrue(text(chongsha, R.id.entry_explanation).startsWith("本日对属马的人不太有利"));
        View xingxiu = bindRow(list, 6);
        // Row 6 is the 星宿 section; the factory gives 毕 for this day.
        assertTrue(text(xingxiu, R.id.entry_explanation).startsWith("毕宿"));

        activity.findViewById(R.id.back_bt).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shiChenListShowsTwelveHoursWithTheSelectedOne() {
        String[] names = {"子时", "丑时", "寅时", "卯时", "辰时", "巳时", "午时", "未时", "申时", "酉时", "戌时", "亥时"};
        ArrayList<CalendarItem> hours = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            CalendarItem item = new CalendarItem();
            item.setTitle(names[i]);
            // The start hour is (2i + 23) mod 24 and the end hour is 2i: i = 0 gives 23:00-00:59
            // and i = 3 gives 05:00-06:59.
            item.setTimeText(String.format("%02d:00-%02d:59", (i * 2 + 23) % 24, i * 2));
            // Even rows are marked 吉 and odd rows 凶.
            item.setDescription(i % 2 == 0 ? "吉" : "凶");
            hours.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShiChenListActivity.class)
                .putExtra("shichens", hours).putExtra("sel", 3);
        ShiChenListActivity activity = Robolectric.buildActivity(ShiChenListActivity.class, intent).setup().get();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(12, list.getAdapter().getItemCount());
        View row = bindRow(list, 3);
        assertEquals("卯时", text(row, R.id.shichen_name));
        assertEquals("05:00-06:59", text(row, R.id.shichen_time));
        assertNotNull(row.getBackground());

        activity.findViewById(R.id.back_bt).performClick();
        assertTrue(activity.isFinishing());
    }
}
