/*
 * Checks the reminder window AlarmActivity, opened with the extras id, name, leftDay, age and
 * isBirthday, against a memorial saved by BirthdayTestData. It verifies the text shown and that
 * the view button opens EditMemorialActivity with the same id and then finishes. The database is
 * rebuilt before each test.
 */
package com.taltedex.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.taltedex.calendar.birthday.activity.AlarmActivity;
import com.taltedex.calendar.classic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.birthday.Birthday;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        BirthdayTestData.freshDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    /** 安卓 10 以前由 AlarmReceiver 打开的提醒窗口：纪念日按记录说成“周年纪念日”，“查看”打开它的编辑页 */
    @Test
    public void showsTheMemorialAndOpensItsEditor() {
        Calendar today = Calendar.getInstance();
        // Dated today five years ago, matching the leftDay 0 and age 5 extras; the 1 is the
        // memorial flag, as the other birthday tests use it.
        Birthday memorial = BirthdayTestData.save(app, "结婚", today.get(Calendar.YEAR) - 5, today, 1, 0);
        Intent intent = new Intent(app, AlarmActivity.class)
                .putExtra("id", memorial.getId())
                .putExtra("name", "结婚")
                .putExtra("leftDay", 0)
                .putExtra("age", 5)
                .putExtra("isBirthday", true);
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();

        assertEquals("结婚5周年纪念日",
                ((TextView) activity.findViewById(R.id.birthday_alarm_text)).getText().toString());
        // The view button both starts the editor and finishes the reminder window.
        activity.findViewById(R.id.birthday_alarm_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.taltedex.calendar.birthday.activity.EditMemorialActivity",
                next.getComponent().getClassName());
        assertEquals(memorial.getId(), next.getLongExtra("id", 0));
        assertTrue(activity.isFinishing());
    }
}
