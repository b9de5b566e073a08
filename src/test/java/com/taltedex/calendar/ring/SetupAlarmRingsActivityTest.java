/*
 * Checks the alarm-ring picker. Its first page lists the default ring, and its second lists local
 * music read from a MediaStore provider registered for the test. Media supplies two rows through
 * RowsProvider, and setUp registers it under the MediaStore authority and grants the storage and
 * audio permissions. The helper list switches the ViewPager to a page and returns that page's
 * ListView. After each choice, the ring name and path written to AlarmPrefs are checked.
 */
package com.taltedex.calendar.ring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.taltedex.calendar.SetupAlarmRingsActivity;
import com.taltedex.calendar.birthday.RowsProvider;
import com.taltedex.calendar.classic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.AlarmPrefs;

@RunWith(RobolectricTestRunner.class)
public class SetupAlarmRingsActivityTest {

    /** 手机里的音乐：一首够长的 mp3，一首太短（不超过 300 KiB）的 */
    public static class Media extends RowsProvider {
        @Override
        protected Object[][] rows() {
            // Each row holds a title, a path and a size in bytes: 500000 exceeds 300 KiB (307200
            // bytes) and 1000 does not, so only 晨曦 is listed.
            return new Object[][]{{"晨曦", "/sdcard/Music/chenxi.mp3", 500000L}, {"叮", "/sdcard/Music/ding.mp3", 1000L}};
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Both permission names are granted, since READ_MEDIA_AUDIO replaces storage reading for
        // audio on newer API levels.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_AUDIO");
    }

    private ListView list(SetupAlarmRingsActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.rings_pager);
        // false switches pages without animation, and idling the looper lets the pager settle
        // before its child is read.
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) pager.getChildAt(page).findViewById(R.id.listView);
    }

    @Test
    public void picksTheDefaultThenALocalRing() {
        SetupAlarmRingsActivity activity = Robolectric.buildActivity(SetupAlarmRingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView system = list(activity, 0);
        assertEquals(1, system.getAdapter().getCount());
        // getView builds the row directly, so no layout pass is needed to read its text.
        TextView first = system.getAdapter().getView(0, null, system).findViewById(R.id.text);
        assertEquals("默认铃声", first.getText().toString());

        ListView local = list(activity, 1);
        assertEquals(1, local.getAdapter().getCount());
        // Clicks position 0 with no view; the list's item-click listener receives it.
        local.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlarmPrefs prefs = new AlarmPrefs(app);
        assertEquals("晨曦", prefs.getAlertRingName());
        assertEquals("/sdcard/Music/chenxi.mp3", prefs.getAlertRingPath());

        system.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("默认铃声", prefs.getAlertRingName());
        // Choosing the default ring stores an empty path.
        assertEquals("", prefs.getAlertRingPath());
    }
}
