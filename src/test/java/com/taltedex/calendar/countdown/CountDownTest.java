/*
 * Exercises countdown days from start to finish. save writes all-day countdown schedules through
 * ScheduleDao. remindPage opens the remind tab of MainTab and moves its ViewPager to a page.
 * tapPlus follows the tab's add button into AllEdit. The first test checks which schedules the
 * countdown page lists and how it shows them, then creates one through AllEdit and discards a
 * draft. The second test walks through the create, detail, edit and delete screens.
 */
package com.taltedex.calendar.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltedex.calendar.AllEdit;
import com.taltedex.calendar.CountBackwardsEditActivity;
import com.taltedex.calendar.CountDownDetailActivity;
import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CountDownTest {

    private Application app;
    private ScheduleDao dao;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dao = new ScheduleDao(app);
        // AsyncTask bodies run inline, so list reloads and saves have finished when the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** 存一个全天倒数日，从今天起 days 天（负数为已过） */
    private Schedule save(String title, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // The time is set to midnight so the day difference from today is exactly days: 10 is
        // shown as 10 days ahead and -20 as 20 days past.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Schedule s = new Schedule();
        s.setTitle(title);
        s.setFirstDate(c.getTime());
        s.setStartDate(c.getTime());
        s.setTimeZone(TimeZone.getDefault().getID());
        s.setCalendarType("S");
        s.setAllDayEvent(true);
        s.setCountBackwards(true);
        // insert returns the new id, which is set back on the object so tests can match list rows
        // and Intent extras by getId.
        s.setId(dao.insert(s));
        return s;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T open(Class<T> type, Intent extras) {
        T a = Robolectric.buildActivity(type, new Intent(app, type).putExtras(extras)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** 从首页进入“提醒”tab，翻到第 index 页（0 倒数日，1 日程，2 生日，3 纪念日） */
    public static Fragment remindPage(MainTab main, int index) {
        main.findViewById(R.id.goto_three).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The remind tab fragment is looked up by this tag after goto_three has been clicked.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:2");
        ViewPager pager = tab.getView().findViewById(R.id.view_pager);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** 点 tab 标题栏的“+”，打开它启动的 AllEdit */
    public static AllEdit tapPlus(MainTab main) {
        main.getSupportFragmentManager().findFragmentByTag("android:switcher:2").getView()
                .findViewById(R.id.add_schedule).performClick();
        // The click only records an Intent. getNextStartedActivity consumes that Intent, and
        // AllEdit is built from it here.
        AllEdit a = Robolectric.buildActivity(AllEdit.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void tabListsCountdownsOnlyAndCreatesThroughAllEdit() {
        save("考试", 10);
        // A past countdown dated 20 days ago.
        Schedule joined = save("入职", -20);
        Schedule plain = new Schedule();
        plain.setTitle("开会");
        plain.setFirstDate(new Date());
        // A plain schedule without the countdown flag, which must be left off the countdown page.
        dao.insert(plain);
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        Fragment tab = remindPage(main, 0);

        // 普通日程不在倒数日页
        ListView list = tab.getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // 已过的排在前，第一行用大字显示天数
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("入职", text(first, R.id.title_text));
        assertEquals("累计日", text(first, R.id.down_type));
        // The past row shows the 20 days since its date, under the elapsed label instead of the
        // countdown label.
        assertEquals("20天", text(first, R.id.left_days));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("倒数日", text(second, R.id.type));
        assertEquals("10天", text(second, R.id.count_down_text));
        assertTrue(text(second, R.id.date_text).startsWith("目标日: "));
        // Clicking a row starts the detail screen with the schedule as a Parcelable extra under
        // the key schedule.
        list.performItemClick(first, 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CountDownDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(joined.getId(), ((Schedule) detail.getParcelableExtra("schedule")).getId());

        // “+”在倒数日页打开 AllEdit 的倒数日页：完成后存为倒数日，列表随即多出一行
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AllEdit a = tapPlus(main);
        ((EditText) a.findViewById(R.id.note_edit_text)).setText("春节");
        // After the save and a looper idle, the list adapter fetched earlier reports the new row,
        // and AllEdit has started the detail screen.
        a.findViewById(R.id.title_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(CountDownDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // 编辑页的“删除”：确认后新建的内容不保存，编辑页关闭
        a = tapPlus(main);
        ((EditText) a.findViewById(R.id.note_edit_text)).setText("草稿");
        a.findViewById(R.id.title_delete_text).performClick();
        // Confirming delete on an unsaved draft only closes the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(a.isFinishing());
        // There are four schedules: the plain one, the two saved countdowns and the one created
        // through AllEdit. The discarded draft adds none.
        assertEquals(4, dao.getAllSchedules().size());
    }

    @Test
    public void createsACountdownThenShowsEditsAndDeletesIt() {
        Schedule ahead = save("旅行", 10);
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        Fragment tab = remindPage(main, 0);
        tab.getView().findViewById(R.id.create_countdown).performClick();
        // open copies only the extras of the consumed Intent into a new Intent that targets
        // CountBackwardsEditActivity.
        CountBackwardsEditActivity editor = open(CountBackwardsEditActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("创建倒数日", text(editor.getWindow().getDecorView(), R.id.title_text));
        ((EditText) editor.findViewById(R.id.note_edit_text)).setText("考试");
        editor.findViewById(R.id.right_button).performClick();
        // Saving starts the detail screen with the created schedule, and its id is used to read
        // the title back from the DAO.
        Intent shown = shadowOf(editor).getNextStartedActivity();
        Schedule created = shown.getParcelableExtra("schedule");
        assertEquals("考试", dao.getSchedule(created.getId()).getTitle());

        // 点列表里的一行打开详情：未来的显示“余N天”，已过的显示“已N天”
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = tab.getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Row order is not assumed, so the row holding the earlier countdown is found by its id.
        int row = ((Schedule) list.getAdapter().getItem(0)).getId() == ahead.getId() ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        CountDownDetailActivity detail = open(CountDownDetailActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("旅行", text(detail.getWindow().getDecorView(), R.id.title_text));
        assertEquals("目标日", text(detail.getWindow().getDecorView(), R.id.name_text));
        assertEquals("余", text(detail.getWindow().getDecorView(), R.id.surplus));
        assertEquals("10", text(detail.getWindow().getDecorView(), R.id.left_days));
        Schedule past = save("入职", -5);
        // The detail screen also opens from an id extra alone, here for a record dated 5 days ago.
        CountDownDetailActivity pastDetail = open(CountDownDetailActivity.class, new Intent().putExtra("id", past.getId()));
        assertEquals("已", text(pastDetail.getWindow().getDecorView(), R.id.surplus));
        assertEquals("5", text(pastDetail.getWindow().getDecorView(), R.id.left_days));

        // 编辑：带着记录打开编辑页，改名保存
        detail.findViewById(R.id.edit_layout).performClick();
        // The edit screen is started for a result, so its Intent comes from
        // getNextStartedActivityForResult.
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        editor = open(CountBackwardsEditActivity.class, edit);
        assertEquals("编辑倒数日", text(editor.getWindow().getDecorView(), R.id.title_text));
        ((EditText) editor.findViewById(R.id.note_edit_text)).setText("毕业旅行");
        editor.findViewById(R.id.right_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("毕业旅行", dao.getSchedule(ahead.getId()).getTitle());

        // 删除：确认后记录不在了，详情页关闭
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.delete_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_positive).performClick();
        // getSchedule returns null for the deleted id.
        assertNull(dao.getSchedule(ahead.getId()));
        assertTrue(detail.isFinishing());
    }
}
