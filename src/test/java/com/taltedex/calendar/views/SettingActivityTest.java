/*
 * Opens SettingActivity under Robolectric and clicks its controls in turn, checking that each
 * choice is saved to preferences and that a broadcast tells the rest of the app, read back through
 * lastAction. Five title taps reveal the version text, and the display row starts CalShowSetting.
 */
package com.taltedex.calendar.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendar.CalShowSetting;
import com.taltedex.calendar.SettingActivity;
import com.taltedex.calendar.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.prefs.NotifyPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Reads the most recent broadcast Robolectric recorded for the application; get throws when
     * nothing was sent, so each call must follow a click that broadcasts.
     */
    private static String lastAction() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void settingsStoreChoicesAndTellTheApp() {
        Context ctx = RuntimeEnvironment.getApplication();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // 每周起始日：周一 ↔ 周日，通知首页与小部件
        a.findViewById(R.id.switcher).performClick();
        // The choice is stored under key first_day in the preference file of the same name; the
        // default of -1 is not a day constant, so a missing write fails the check.
        assertEquals(SettingActivity.FIRST_DAY_SUNDAY, ctx.getSharedPreferences("first_day", Context.MODE_PRIVATE).getInt("first_day", -1));
        assertEquals("com.taltedex.calendar.action.firstday.change", lastAction());

        a.findViewById(R.id.week_switch).performClick();
        assertEquals("com.taltedex.calendar.action.SETUP_WEEK_NOTIFICATION", lastAction());

        // Reading the flag before the click lets the check hold whichever value the preferences
        // start with; the switch must flip it.
        boolean weather = new NotifyPrefs(ctx).isNotifyWeather();
        a.findViewById(R.id.weather_switch).performClick();
        assertEquals(!weather, new NotifyPrefs(ctx).isNotifyWeather());
        assertEquals("com.taltedex.calendar.action.notify.show.weather", lastAction());

        // 连点标题 5 次出现版本信息
        assertEquals(View.GONE, a.findViewById(R.id.app_info_layout).getVisibility());
        for (int i = 0; i < 5; i++) {
            a.findViewById(R.id.title_text).performClick();
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.app_info_layout).getVisibility());
        // Only the literal prefix is compared, so the version number itself can be anything.
        assertTrue(((TextView) a.findViewById(R.id.app_info_text)).getText().toString().startsWith("VersionCode : "));

        a.findViewById(R.id.show_layout).performClick();
        // The started intent is matched by component class name rather than by starting a second
        // activity.
        assertEquals(CalShowSetting.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
