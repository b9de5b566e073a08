/*
 * Tests BirthdayActivity, which lists birthdays by default and memorials when isBirthday is false,
 * each ordered by days left. setUp saves two birthdays and two memorials, one memorial with year
 * 0, and keeps the wedding record to check the id passed to the editor. The test also checks the
 * "days since" line, its absence for the no-year memorial, and the row click.
 */
package com.taltedex.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static com.taltedex.calendar.birthday.BirthdayTestData.inDays;
import static com.taltedex.calendar.birthday.BirthdayTestData.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.taltedex.calendar.birthday.activity.BirthdayActivity;
import com.taltedex.calendar.birthday.activity.EditMemorialActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

import app.birthday.Birthday;

@RunWith(RobolectricTestRunner.class)
public class BirthdayListsTest {

    private Application app;
    private Birthday wedding;

    @Before
    public void setUp() throws Exception {
        BirthdayTestData.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BirthdayTestData.save(app, "张三", 1990, inDays(10), 0, 0);
        BirthdayTestData.save(app, "李四", 1985, inDays(40), 0);
        wedding = BirthdayTestData.save(app, "结婚纪念日", 2010, inDays(5), 1);
        // Year 0 is the memorial with no known year.
        BirthdayTestData.save(app, "初见", 0, inDays(3), 1);
    }

    @Test
    public void listsBirthdaysAndMemorialsByDaysLeft() {
        BirthdayActivity a = Robolectric.buildActivity(BirthdayActivity.class,
                new Intent(app, BirthdayActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.list);
        // Only the two birthdays out of the four saved records are listed.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("张三", text(first, R.id.name));
        // The left-days field shows 10 for the birthday ten days out.
        assertEquals("10", text(first, R.id.left_days));

        a = Robolectric.buildActivity(BirthdayActivity.class,
                new Intent(app, BirthdayActivity.class).putExtra("isBirthday", false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = a.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // 不知年份的纪念日不显示“已经有N天”；有年份的从那天数起
        View noYear = list.getAdapter().getView(0, null, list);
        // "初见" at 3 days sorts ahead of the wedding at 5 days.
        assertEquals("初见", text(noYear, R.id.name));
        assertEquals("", text(noYear, R.id.other));
        View withYear = list.getAdapter().getView(1, null, list);
        // Rebuilds the wedding's start date the way it was saved, five days from now but in 2010,
        // and counts days from there to today.
        Calendar start = inDays(5);
        start.set(Calendar.YEAR, 2010);
        assertEquals("已经有" + DateUtils.daysBetween(start, Calendar.getInstance()) + "天",
                text(withYear, R.id.other));
        // Reusing the dated row as convertView for the no-year row must clear the "days since"
        // text, so recycled rows keep no stale value.
        assertEquals("", text(list.getAdapter().getView(0, withYear, list), R.id.other));

        // 点一行打开纪念日编辑
        list.performItemClick(withYear, 1, 0);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(EditMemorialActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(wedding.getId(), next.intent.getLongExtra("id", 0));
    }
}
