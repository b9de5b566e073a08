/*
 * Checks whether finishing a BaseFragmentActivity starts MainTab. Before each screen is built,
 * taskHolds fakes the ActivityManager's single running task with a chosen base activity. The
 * screen is then finished, and the next started activity is read from its shadow. Three cases run
 * in order: alone in the task, launched with the widget4x3_add_schedule extra, and sitting above
 * MainTab.
 */
package com.taltedex.calendar.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.taltedex.calendar.BaseFragmentActivity;
import com.taltedex.calendar.MainTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Closing a screen opened from outside (alone in its task) returns to MainTab. */
@RunWith(RobolectricTestRunner.class)
public class ReturnHomeTest {

    /**
     * Replaces the shadow ActivityManager's task list with one task of one activity whose base is
     * the given class. Each call overwrites the previous list, so a setting lasts until the next
     * taskHolds call.
     */
    private void taskHolds(Class<?> base) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        task.baseActivity = new ComponentName(app, base);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @Test
    public void closingAScreenOpenedFromOutsideOpensMainTab() {
        taskHolds(BaseFragmentActivity.class);
        BaseFragmentActivity screen = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        screen.finish();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainTab.class.getName(), next.getComponent().getClassName());

        // opened from the 4x3 widget: it just closes
        Intent fromWidget = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class)
                .putExtra("widget4x3_add_schedule", true);
        // The task set by the first taskHolds call still has BaseFragmentActivity as its base, so
        // only the widget extra differs from the first case.
        BaseFragmentActivity widgetScreen = Robolectric.buildActivity(BaseFragmentActivity.class, fromWidget).setup().get();
        widgetScreen.finish();
        assertNull(shadowOf(widgetScreen).getNextStartedActivity());

        // MainTab already below it: it just closes
        taskHolds(MainTab.class);
        BaseFragmentActivity overHome = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        overHome.finish();
        assertNull(shadowOf(overHome).getNextStartedActivity());
    }
}
