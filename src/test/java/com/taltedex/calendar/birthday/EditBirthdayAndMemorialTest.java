/*
 * Drives the birthday and memorial edit screens through their views and then reads back what the
 * scheduler stored. open builds and idles an activity with isFromBirthdayList set. pickLunarToday
 * switches the date picker to lunar and confirms today. stored finds a record by name and reloads
 * it by id through getBirthday. The tests cover solar and lunar creation, editing an existing
 * record, a yearless lunar memorial, and keeping unsaved edits after leaving the app and coming
 * back.
 */
package com.taltedex.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.taltedex.calendar.birthday.activity.EditBirthdayActivity;
import com.taltedex.calendar.birthday.activity.EditMemorialActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.huangli.LunarConverter;
import com.taltedex.calendar.weather.entities.LunarDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.birthday.Birthday;
import app.birthday.BirthdayAlarm;
import app.birthday.alarm.BirthdayAlarmScheduler;

@RunWith(RobolectricTestRunner.class)
public class EditBirthdayAndMemorialTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        BirthdayTestData.freshDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    private <T extends Activity> T open(Class<T> type, Intent extras) {
        // The caller's extras are copied first and isFromBirthdayList is set afterwards, so every
        // screen opened here sees the flag as true whatever extras holds.
        Intent intent = new Intent(app, type).putExtras(extras).putExtra("isFromBirthdayList", true);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The looper is idled so that work queued during setup has run before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_text)).getText().toString();
    }

    /** 在日期选择框里切到农历并确定（选的是今天） */
    private static void pickLunarToday(Activity a) {
        a.findViewById(R.id.birthday_header_right).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.picker_lunar).performClick();
        picker.findViewById(R.id.picker_ok).performClick();
    }

    /**
     * Returns the first record whose name matches, so names must be unique within a test. If no
     * name matches, the test fails with an AssertionError.
     */
    private Birthday stored(String name) {
        for (Birthday b : BirthdayAlarmScheduler.getInstance(app).getAllBirthdays()) {
            if (name.equals(b.getName())) {
                return BirthdayAlarmScheduler.getInstance(app).getBirthday(b.getId());
            }
        }
        throw new AssertionError(name + " not stored");
    }

    /**
     * Collects alarm offsets in stored order, so tests can compare them as a string such as [0,
     * 1440].
     */
    private static List<Long> offsets(Birthday b) {
        List<Long> list = new ArrayList<>();
        for (BirthdayAlarm alarm : b.getAlarms()) {
            list.add(alarm.getOffsetMinutes());
        }
        return list;
    }

    @Test
    public void createsSolarAndLunarBirthdaysAndEditsOne() {
        Calendar today = Calendar.getInstance();
        EditBirthdayActivity a = open(EditBirthdayActivity.class, new Intent());
        assertEquals("新建生日", title(a));
        ((EditText) a.findViewById(R.id.name)).setText("张三");
        a.findViewById(R.id.right_button).performClick();
        // The test expects result code 12 after a save.
        assertEquals(12, shadowOf(a).getResultCode());
        Birthday solar = stored("张三");
        assertEquals("S", solar.getCalendarType());
        assertEquals(0, solar.getMemorial());
        assertEquals(today.get(Calendar.MONTH), solar.getMonth());
        assertEquals(today.get(Calendar.DATE), solar.getDay());
        // A new birthday saved without touching the reminder options is expected to have exactly
        // one alarm, at offset 0.
        assertEquals("[0]", offsets(solar).toString());

        // 农历生日，另加“提前1天”提醒
        a = open(EditBirthdayActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.name)).setText("李四");
        pickLunarToday(a);
        // This adds a 1440 minute alarm, which is 24 times 60 minutes, or one day. The check below
        // uses contains, so any other alarms are left unchecked.
        a.findViewById(R.id.birthday_before_one_day).performClick();
        a.findViewById(R.id.right_button).performClick();
        assertEquals(12, shadowOf(a).getResultCode());
        Birthday lunar = stored("李四");
        // The picker was confirmed on today, so today's lunar month and day are the expected
        // stored values.
        LunarDate lunarToday = new LunarDate(today);
        assertEquals("L", lunar.getCalendarType());
        assertEquals(lunarToday.getMonth(), lunar.getMonth());
        assertEquals(lunarToday.getDay(), lunar.getDay());
        assertTrue(offsets(lunar).contains(1440L));

        // 打开已有的农历生日：标题带名字，底部给出换算后的公历日期；改名保存
        a = open(EditBirthdayActivity.class, new Intent().putExtra("id", lunar.getId()));
        assertEquals("李四的生日", title(a));
        // The stored month is zero based while the converter is given a one based month, hence the
        // plus 1, as the later call with 8 for a month stored as Calendar.AUGUST also shows. s[1]
        // and s[2] are then matched as the displayed month and day.
        int[] s = LunarConverter.lunarToSolar(lunar.getYear(), lunar.getMonth() + 1, lunar.getDay());
        String solarText = ((TextView) a.findViewById(R.id.birthday_date_content)).getText().toString();
        assertTrue(solarText, solarText.contains(s[1] + "月" + s[2] + "日"));
        ((EditText) a.findViewById(R.id.name)).setText("李四四");
        a.findViewById(R.id.right_button).performClick();
        assertEquals("L", stored("李四四").getCalendarType());
        // There are still two records, so renaming updated the lunar record in place instead of
        // adding a third.
        assertEquals(2, BirthdayAlarmScheduler.getInstance(app).getAllBirthdays().size());
    }

    @Test
    public void createsSolarAndLunarMemorialsAndShowsOneWithoutYear() {
        Calendar today = Calendar.getInstance();
        EditMemorialActivity a = open(EditMemorialActivity.class, new Intent());
        assertEquals("新建纪念日", title(a));
        ((EditText) a.findViewById(R.id.mem_name)).setText("结婚纪念日");
        a.findViewById(R.id.right_button).performClick();
        assertEquals(12, shadowOf(a).getResultCode());
        Birthday solar = stored("结婚纪念日");
        // The memorial screen stores memorial 1, while the birthday screen stored 0.
        assertEquals(1, solar.getMemorial());
        assertEquals("S", solar.getCalendarType());
        assertEquals(today.get(Calendar.DATE), solar.getDay());

        a = open(EditMemorialActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.mem_name)).setText("相识纪念日");
        pickLunarToday(a);
        a.findViewById(R.id.right_button).performClick();
        Birthday lunar = stored("相识纪念日");
        assertEquals(1, lunar.getMemorial());
        assertEquals("L", lunar.getCalendarType());
        assertEquals(new LunarDate(today).getDay(), lunar.getDay());

        // 不知年份的农历纪念日：公历日期按今年换算，不显示"已经有N天"
        Calendar date = Calendar.getInstance();
        // Calendar.AUGUST is the zero based value 7. The lunarToSolar call below passes 8 for the
        // same month.
        date.set(Calendar.MONTH, Calendar.AUGUST);
        date.set(Calendar.DATE, 15);
        // Year 0 gives a record with no year. save always writes S, so the type is changed to L
        // and written back through updateBirthday.
        Birthday noYear = BirthdayTestData.save(app, "中秋相聚", 0, date, 1);
        noYear.setCalendarType("L");
        BirthdayAlarmScheduler.getInstance(app).updateBirthday(noYear);
        a = open(EditMemorialActivity.class, new Intent().putExtra("id", noYear.getId()));
        assertEquals("编辑纪念日", title(a));
        // With no stored year, the lunar date is converted for the current year, and the full
        // year, month and day from s must appear in the text.
        int[] s = LunarConverter.lunarToSolar(today.get(Calendar.YEAR), 8, 15);
        String solarText = ((TextView) a.findViewById(R.id.birthday_date_content)).getText().toString();
        assertTrue(solarText, solarText.contains(s[0] + "年" + s[1] + "月" + s[2] + "日"));
        String total = ((TextView) a.findViewById(R.id.total_days)).getText().toString();
        // With no year to count from, the day count text must not begin with the elapsed-days
        // wording.
        assertTrue(total, !total.startsWith("已经有"));
    }

    @Test
    public void leavingTheAppAndComingBackKeepsUnsavedBirthdayEdits() {
        // Offset 0 gives a starting alarm list of [0].
        Birthday b = BirthdayTestData.save(app, "张三", 1990, Calendar.getInstance(), 0, 0);
        Intent intent = new Intent(app, EditBirthdayActivity.class).putExtra("id", b.getId());
        ActivityController<EditBirthdayActivity> c = Robolectric.buildActivity(EditBirthdayActivity.class, intent).setup();
        ((EditText) c.get().findViewById(R.id.name)).setText("张三丰");
        c.get().findViewById(R.id.birthday_before_one_day).performClick();
        // 切到别的应用再回来
        c.pause().stop().restart().start().resume();
        assertEquals("张三丰", ((EditText) c.get().findViewById(R.id.name)).getText().toString());
        c.get().findViewById(R.id.right_button).performClick();
        // The one day alarm added before leaving is kept after the original 0, in that order.
        assertEquals("[0, 1440]", offsets(stored("张三丰")).toString());
    }
}
