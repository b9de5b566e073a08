/*
 * Tests the birthday list page in two hosts. BirthdayListFragment alone in a plain
 * FragmentActivity lists memorials and starts AllEdit for a result, and the reminder tab's
 * birthday page inside MainTab has a top-bar popup menu that opens the delete and import screens
 * and re-sorts the list. The menu helper clicks the top-right button, clicks the matching item in
 * the latest popup window, idles the main looper and returns the next activity started on the
 * application. The database is rebuilt at the start of each test and again afterwards, and
 * AsyncTasks run inline.
 */
package com.taltedex.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.taltedex.calendar.birthday.BirthdayTestData.inDays;
import static com.taltedex.calendar.birthday.BirthdayTestData.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.taltedex.calendar.AllEdit;
import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.birthday.activity.DeleteBirthdayActivity;
import com.taltedex.calendar.birthday.activity.ImportTypeActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.BirthdayListFragment;
import com.taltedex.calendar.schedule.ScheduleAgendaTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;


@RunWith(RobolectricTestRunner.class)
public class BirthdayListPageTest {

    @After
    public void closeDatabase() throws Exception {
        // Rebuilt after every test as well, so records saved here do not leak into the next one.
        BirthdayTestData.freshDatabase();
    }

    @Test
    public void tabPageListsMemorialsAndCreatesThroughAllEdit() throws Exception {
        BirthdayTestData.freshDatabase();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 2; i++) {
            // i = 0 saves "结婚纪念日" in 2010, five days ahead; i = 1 saves "初见" with year 0 (2010 ×
            // 0), three days ahead.
            BirthdayTestData.save(app, i == 0 ? "结婚纪念日" : "初见", 2010 * (1 - i), inDays(5 - 2 * i), 1);
        }
        // A birthday that must not appear on the memorial list.
        BirthdayTestData.save(app, "张三", 1990, inDays(10), 0);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With false the fragment lists only the two memorials and leaves out the birthday, as the
        // count below requires.
        BirthdayListFragment page = BirthdayListFragment.newInstance(false);
        // commitNow attaches the fragment synchronously so its view exists before the idle and the
        // lookups.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = page.getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // "初见" at 3 days comes before "结婚纪念日" at 5 days, so rows are ordered by days left.
        assertEquals("初见", text(list.getAdapter().getView(0, null, list), R.id.name));

        page.getView().findViewById(R.id.create_birthday).performClick();
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AllEdit.class.getName(), next.intent.getComponent().getClassName());
        // AllEdit opens on index 3, the memorial page, with request code 123.
        assertEquals(3, next.intent.getIntExtra("index", 0));
        assertEquals(123, next.requestCode);
    }

    @Test
    public void reminderTabBirthdayPageMenuDeletesImportsAndSorts() throws Exception {
        BirthdayTestData.freshDatabase();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        BirthdayTestData.save(app, "王五", 1990, inDays(3), 0);
        BirthdayTestData.save(app, "李四", 1990, inDays(10), 0);
        // Index 2 of the reminder tab is its birthday page.
        Fragment page = com.taltedex.calendar.countdown.CountDownTest.remindPage(Robolectric.buildActivity(MainTab.class).setup().get(), 2);
        ListView list = page.getView().findViewById(R.id.list);
        // "王五" (3 days) comes before "李四" (10 days) until the name sort is applied.
        assertEquals("王五", text(list.getAdapter().getView(0, null, list), R.id.name));
        assertEquals(DeleteBirthdayActivity.class.getName(), menu(page, "删除生日").getComponent().getClassName());
        assertEquals(ImportTypeActivity.class.getName(), menu(page, "导入生日").getComponent().getClassName());
        // Sorting starts no screen, so its returned intent is ignored.
        menu(page, "按名称排序");
        // After the name sort "李四" is first, so the order no longer follows days left.
        assertEquals("李四", text(list.getAdapter().getView(0, null, list), R.id.name));
    }

    /** 点页面顶栏的菜单按钮和菜单里的 item，返回打开的界面 */
    private static Intent menu(Fragment page, String item) {
        View button = page.getView().findViewById(R.id.right_button);
        // isShown also requires every ancestor to be visible, so this checks the button is really
        // on screen.
        assertTrue(button.isShown());
        button.performClick();
        Application app = RuntimeEnvironment.getApplication();
        ViewGroup items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Each child whose text matches is clicked; every child is cast to TextView, so other
            // view types would fail here.
            if (item.equals(((android.widget.TextView) items.getChildAt(i)).getText().toString())) items.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The intent is read from the application's shadow rather than from a particular activity.
        return shadowOf(app).getNextStartedActivity();
    }
}
