/*
 * Robolectric test of the 4x3 weather-schedule widget setup screen. It launches
 * WidgetWeatherScheduleSetup for widget id 7, checks the defaults, changes the style and item
 * types and presses OK. It then reads back the saved SharedPreferences, the last broadcast and the
 * activity result.
 */
package com.taltedex.calendar.widget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.taltedex.calendar.WidgetWeatherScheduleSetup;
import com.taltedex.calendar.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetWeatherScheduleSetupTest {

    /** 4x3 小组件的设置页：选白色背景、去掉生日，保存后写入设置、发出刷新广播并返回配置结果 */
    @Test
    public void savesStyleAndTypesAndAsksForARedraw() {
        Application app = RuntimeEnvironment.getApplication();
        // The widget id must come back unchanged in the result intent.
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        Activity setup = Robolectric.buildActivity(WidgetWeatherScheduleSetup.class, intent).setup().get();

        // 没有设置过：默认背景，勾选日程和生日
        assertEquals(R.id.style_default, ((RadioGroup) setup.findViewById(R.id.style_group)).getCheckedRadioButtonId());
        assertTrue(((CheckBox) setup.findViewById(R.id.type_birthday)).isChecked());

        ((RadioGroup) setup.findViewById(R.id.style_group)).check(R.id.style_white);
        ((CheckBox) setup.findViewById(R.id.type_birthday)).setChecked(false);
        ((CheckBox) setup.findViewById(R.id.type_task)).setChecked(true);
        setup.findViewById(R.id.setup_ok).performClick();

        SharedPreferences prefs = app.getSharedPreferences("widgetScheduleWeather4x3", 0);
        // The white style is stored as position 1, and the ticked types as ids each followed by a
        // comma, giving "1,4,".
        assertEquals(1, prefs.getInt("selectedPosition", 0));
        assertEquals("1,4,", prefs.getString("cids", null));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, because others may be sent before it.
        assertEquals("com.taltedex.calendar.action.setup.widget.bg", sent.get(sent.size() - 1).getAction());

        ShadowActivity shadow = shadowOf(setup);
        // A successful save finishes the screen with RESULT_OK, as the widget host expects from a
        // configure screen.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(7, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(setup.isFinishing());
    }
}
