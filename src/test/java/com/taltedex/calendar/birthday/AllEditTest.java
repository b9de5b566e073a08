package com.taltedex.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.taltedex.calendar.AllEdit;
import com.taltedex.calendar.CountDownDetailActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.BirthEditFragment;
import com.taltedex.calendar.fragment.MemorialEditFragment;
import com.taltedex.calendar.fragment.ScheduleEditFragment;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.birthday.Birthday;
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

    private AllEdit open(int index) {
        Intent intent = new Intent(app, AllEdit.class).putExtra("index", index)
                .putExtra("starttime", System.currentTimeMillis()).putExtra("isFromBirthdayList", true);
        AllEdit a = Robolectric.buildActivity(AllEdit.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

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
    public void fourPagesSaveACountdownABirthdayAndAMemorial() {
        AllEdit a = open(2);
        FragmentPagerAdapter pages = pages(a);
        assertEquals(4, pages.getCount());
        assertTrue(pages.getItem(0) instanceof ScheduleEditFragment);
        assertTrue(pages.getItem(1) instanceof com.taltedex.calendar.schedule.ScheduleEditFragment);
        assertTrue(pages.getItem(2) instanceof BirthEditFragment);
        assertTrue(pages.getItem(3) instanceof MemorialEditFragment);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        // 页面改动后标题随当前页变化（加“提前1天”提醒）
        tap(a, 2, R.id.birthday_before_one_day);
        assertEquals("新建生日", title(a));
        type(a, 2, R.id.name, "张三");
        a.findViewById(R.id.title_right_text).performClick();
        assertEquals(12, shadowOf(a).getResultCode());

        a = open(3);
        tap(a, 3, R.id.birthday_before_one_day);
        assertEquals("新建纪念日", title(a));
        type(a, 3, R.id.mem_name, "结婚纪念日");
        a.findViewById(R.id.title_right_text).performClick();
        assertEquals(12, shadowOf(a).getResultCode());
        List<Birthday> records = BirthdayAlarmScheduler.getInstance(app).getAllBirthdays();
        assertEquals(2, records.size());
        int memorials = 0;
        for (Birthday b : records) {
            memorials += b.getMemorial();
        }
        assertEquals(1, memorials);

        a = open(0);
        type(a, 0, R.id.note_edit_text, "考试");
        a.findViewById(R.id.title_right_text).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CountDownDetailActivity.class.getName(), detail.getComponent().getClassName());
        Schedule saved = detail.getParcelableExtra("schedule");
        assertEquals("考试", new ScheduleDao(app).getSchedule(saved.getId()).getTitle());
        assertTrue(a.isFinishing());
    }
}
