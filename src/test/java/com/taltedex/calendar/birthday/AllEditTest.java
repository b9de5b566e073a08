/*
 * Exercises AllEdit, the four-page editor opened from the reminder tab's pages, from the 4x3
 * widget and from a page's create button. Helpers reach each page's fragment through the
 * ViewPager's FragmentPagerAdapter and type into or click its views, while started builds
 * whichever activity MainTab last launched and idles the main looper. Each test starts from a
 * rebuilt birthday database with external storage permissions granted. The tests cover delete
 * confirmations on every page, recreation, back-key prompts, and a full create, edit and delete
 * round through EditBirthdayActivity and EditMemorialActivity.
 */
package com.taltedex.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltedex.calendar.AllEdit;
import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.WidgetActivity;
import com.taltedex.calendar.birthday.activity.EditBirthdayActivity;
import com.taltedex.calendar.birthday.activity.EditMemorialActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.countdown.CountDownTest;
import com.taltedex.calendar.scheduledata.ScheduleDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.birthday.alarm.BirthdayAlarmScheduler;

@RunWith(RobolectricTestRunner.class)
public class AllEditTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        BirthdayTestData.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** 点提醒 tab 某页启动的那个界面 */
    private static <T extends Activity> T started(MainTab main, Class<T> type) {
        // Consumes the next intent MainTab started, so it must be called straight after the click
        // that launches the screen; the idle lets posted loading work finish.
        T a = Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * The helpers rely on getItem(page) returning the fragment on screen with its view already
     * created; a page not yet shown would give a null view.
     */
    private static FragmentPagerAdapter pages(AllEdit a) {
        return (FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter();
    }

    private static void type(AllEdit a, int page, int id, String text) {
        ((EditText) pages(a).getItem(page).getView().findViewById(id)).setText(text);
    }

    private static void tap(AllEdit a, int page, int id) {
        pages(a).getItem(page).getView().findViewById(id).performClick();
    }

    private static String title(AllEdit a) {
        return ((TextView) a.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void deleteOnEachPageAsksAndClosesWithoutSaving() {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        // Both arrays are indexed by pager page: pages 0 and 1 share the same question and note
        // field, while page 2 is birthdays and page 3 memorials.
        String[] questions = {"确定删除吗？", "确定删除吗？", "确定删除这个生日吗？", "确定删除这个纪念日吗？"};
        int[] nameIds = {R.id.note_edit_text, R.id.note_edit_text, R.id.name, R.id.mem_name};
        for (int k = 0; k < 4; k++) {
            // 提醒 tab 各页的“+”打开 AllEdit 的对应页；写了内容后点标题栏的“删除”
            CountDownTest.remindPage(main, k);
            AllEdit a = CountDownTest.tapPlus(main);
            // A draft is typed first so the delete happens on a page that has content.
            type(a, k, nameIds[k], "草稿");
            a.findViewById(R.id.title_delete_text).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(questions[k], ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
            // Confirming closes the editor; the counts after the loop prove neither store kept the
            // drafts.
            dialog.findViewById(R.id.dialog_positive).performClick();
            assertTrue(a.isFinishing());
        }
        // Empty schedule and birthday stores after four confirmed deletes mean nothing was saved
        // on any page.
        assertEquals(0, new ScheduleDao(app).getAllSchedules().size());
        assertEquals(0, BirthdayAlarmScheduler.getInstance(app).getAllBirthdays().size());
    }

    @Test
    public void laterPagesOpenAfterTheScreenIsRecreated() {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        CountDownTest.remindPage(main, 0);
        // The add button lives on the MainTab fragment tagged "android:switcher:2"; clicking it
        // queues the AllEdit intent used below.
        main.getSupportFragmentManager().findFragmentByTag("android:switcher:2").getView()
                .findViewById(R.id.add_schedule).performClick();
        // 停在第一页时旋转屏幕，再切到纪念日页
        AllEdit a = Robolectric.buildActivity(AllEdit.class, shadowOf(main).getNextStartedActivity())
                .setup().recreate().get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3);
        // Switching to page 3 and idling creates that page's view; the typing step then fails with
        // a null view if recreation left the page without one.
        shadowOf(Looper.getMainLooper()).idle();
        type(a, 3, R.id.mem_name, "结婚纪念日");
    }

    @Test
    public void backOnAnEditedBirthdayAsksInsteadOfClosing() {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        CountDownTest.remindPage(main, 2);
        AllEdit a = CountDownTest.tapPlus(main);
        // Toggling a reminder and typing a name make the birthday page count as edited.
        tap(a, 2, R.id.birthday_before_one_day);
        type(a, 2, R.id.name, "张三");
        // Both the down and the up event are sent, as a real back key press delivers them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("放弃对生日的修改吗？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The discard question is shown and the editor stays open until the user answers.
        assertFalse(a.isFinishing());
    }

    @Test
    public void backOnTheBirthdayOrMemorialPageOfTheWidgetsScheduleEditorCloses() {
        // 4x3 小部件的“+”以 type=schedule 打开 AllEdit；切到生日、纪念日页后按返回键
        Intent add = new Intent(app, WidgetActivity.class).putExtra("widget4x3_add_schedule", true);
        // Pages 2 and 3 are the birthday and memorial pages; a new widget is built each time
        // because each loop consumes its started intent.
        for (int page = 2; page <= 3; page++) {
            WidgetActivity widget = Robolectric.buildActivity(WidgetActivity.class, add).setup().get();
            AllEdit a = Robolectric.buildActivity(AllEdit.class, shadowOf(widget).getNextStartedActivity()).setup().get();
            ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Without any edits, back on these pages closes at once instead of asking.
            assertTrue(a.isFinishing());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void birthdayAndMemorialPagesCreateEditAndDelete() {
        // AsyncTasks run inline on the calling thread, so list loads and saves finish before the
        // assertions that follow them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        // Each row holds the name used on creation and the name it is renamed to.
        String[][] names = {{"张三", "张三丰"}, {"结婚纪念日", "相识纪念日"}};
        int[] nameIds = {R.id.name, R.id.mem_name};
        Class<?>[] editors = {EditBirthdayActivity.class, EditMemorialActivity.class};
        for (int k = 0; k < 2; k++) {
            // 页内“新建”打开 AllEdit 的对应页；改动后标题随当前页变化（加“提前1天”提醒），完成后存下
            Fragment page = CountDownTest.remindPage(main, 2 + k);
            page.getView().findViewById(R.id.create_birthday).performClick();
            AllEdit a = started(main, AllEdit.class);
            // Tapping a reminder edits the page first; the title then follows the page currently
            // shown.
            tap(a, 2 + k, R.id.birthday_before_one_day);
            assertEquals(k == 0 ? "新建生日" : "新建纪念日", title(a));
            type(a, 2 + k, nameIds[k], names[k][0]);
            a.findViewById(R.id.title_right_text).performClick();
            // The done button finishes AllEdit with result code 12.
            assertEquals(12, shadowOf(a).getResultCode());
            // The idle lets the list page reload after the save.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = page.getView().findViewById(R.id.list);
            assertEquals(1, list.getAdapter().getCount());
            // getMemorial is 0 for the record made on the birthday page and 1 for the one made on
            // the memorial page.
            assertEquals(k, BirthdayAlarmScheduler.getInstance(app).getAllBirthdays().get(0).getMemorial());

            // 点这一行打开编辑页改名保存；再点开删除
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            // The unchecked cast picks the editor class for this round; started consumes the
            // intent the row click just queued.
            Activity edit = started(main, (Class<? extends Activity>) editors[k]);
            ((EditText) edit.findViewById(nameIds[k])).setText(names[k][1]);
            // Saving under the new name updates the stored record checked below.
            edit.findViewById(R.id.right_button).performClick();
            assertEquals(names[k][1], BirthdayAlarmScheduler.getInstance(app).getAllBirthdays().get(0).getName());
            // The row is opened a second time to delete it.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            edit = started(main, (Class<? extends Activity>) editors[k]);
            edit.findViewById(R.id.delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
            // The store is empty again, so the next round's get(0) reads the record it creates.
            assertEquals(0, BirthdayAlarmScheduler.getInstance(app).getAllBirthdays().size());
        }
    }
}
