/*
 * Launches WidgetActivity with different extras and checks which screen it forwards to. The open
 * helper runs only create, asserts the activity finished itself, and returns the intent it
 * started, so each case is one routing decision. Targets are compared by class name strings.
 */
package com.taltedex.calendar.views;

import android.content.Intent;

import com.taltedex.calendar.WidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetActivityTest {

    /**
     * Finishing is asserted right after create, so the routing must be decided and the next
     * activity started within create.
     */
    private static Intent open(Intent extras) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WidgetActivity.class).putExtras(extras);
        WidgetActivity a = Robolectric.buildActivity(WidgetActivity.class, in).create().get();
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void widgetAndReminderTapsOpenTheirScreens() {
        // 小部件"+"：新建日程，停在日程页
        Intent add = open(new Intent().putExtra("widget4x3_add_schedule", true));
        // The add flag routes to AllEdit with type schedule and index 1, and the flag itself is
        // passed on.
        assertEquals("com.taltedex.calendar.AllEdit", add.getComponent().getClassName());
        assertEquals("schedule", add.getStringExtra("type"));
        assertEquals(1, add.getIntExtra("index", -1));
        assertTrue(add.getBooleanExtra("widget4x3_add_schedule", false));

        // 提醒通知（itemType 3 日程）：日程详情
        Intent schedule = open(new Intent().putExtra("widget", true).putExtra("scheduleId", 42L).putExtra("itemType", 3));
        // itemType 3 with a scheduleId opens SchedulePreviewActivity, forwarding the id under the
        // key id.
        assertEquals("com.taltedex.calendar.mvp.schedulepreview.SchedulePreviewActivity", schedule.getComponent().getClassName());
        assertEquals(42L, schedule.getLongExtra("id", 0));

        // 列表中的纪念日：纪念日编辑页
        Intent memorial = open(new Intent().putExtra("scheduleId", 7L).putExtra("itemType", 6));
        // itemType 6 opens EditMemorialActivity even without the widget flag.
        assertEquals("com.taltedex.calendar.birthday.activity.EditMemorialActivity", memorial.getComponent().getClassName());
        assertEquals(7L, memorial.getLongExtra("id", 0));

        // 其他点击：首页
        assertEquals("com.taltedex.calendar.MainTab", open(new Intent()).getComponent().getClassName());
    }
}
