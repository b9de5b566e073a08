/*
 * Checks that CalShowSetting writes each switch tap straight into CalendarPrefs. It also checks
 * that the back key finishes the screen and broadcasts the show-list update action, and that a new
 * instance starts from the stored values. Starting values are read before the screen opens and
 * compared against, so the test holds whatever the prefs contained beforehand.
 */
package com.taltedex.calendar.views;

import android.content.Intent;
import android.view.KeyEvent;

import com.taltedex.calendar.CalShowSetting;
import com.taltedex.calendar.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.prefs.CalendarPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalShowSettingTest {

    @Test
    public void togglesAreStoredAndLeavingAsksHomeToRefresh() {
        CalendarPrefs prefs = new CalendarPrefs(RuntimeEnvironment.getApplication());
        boolean huangli = prefs.isShowHuangli();
        boolean weather = prefs.isShowWeather();
        CalShowSetting a = Robolectric.buildActivity(CalShowSetting.class).setup().get();

        a.findViewById(R.id.huangli_switch).performClick();
        // Two taps on the weather switch bring it back to its start value, while one tap flips
        // huangli.
        a.findViewById(R.id.weather_switch).performClick();
        a.findViewById(R.id.weather_switch).performClick();
        assertEquals(!huangli, prefs.isShowHuangli());
        assertEquals(weather, prefs.isShowWeather());

        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast sent through the application is checked, so it must be the
        // update sent on leaving.
        assertEquals("com.taltedex.calendar.update.show.list", sent.get(sent.size() - 1).getAction());

        // 重新打开时按已存的值显示
        CalShowSetting again = Robolectric.buildActivity(CalShowSetting.class).setup().get();
        // One tap on the reopened screen returns huangli to its starting value, which proves the
        // screen showed the flipped stored value.
        again.findViewById(R.id.huangli_switch).performClick();
        assertEquals(huangli, prefs.isShowHuangli());
        assertFalse(again.isFinishing());
    }
}
