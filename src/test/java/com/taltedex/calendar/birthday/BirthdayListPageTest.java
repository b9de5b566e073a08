package com.taltedex.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static com.taltedex.calendar.birthday.BirthdayTestData.inDays;
import static com.taltedex.calendar.birthday.BirthdayTestData.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.taltedex.calendar.AllEdit;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.BirthdayListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;


@RunWith(RobolectricTestRunner.class)
public class BirthdayListPageTest {

    @Test
    public void tabPageListsMemorialsAndCreatesThroughAllEdit() throws Exception {
        BirthdayTestData.freshDatabase();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 2; i++) {
            BirthdayTestData.save(app, i == 0 ? "结婚纪念日" : "初见", 2010 * (1 - i), inDays(5 - 2 * i), 1);
        }
        BirthdayTestData.save(app, "张三", 1990, inDays(10), 0);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BirthdayListFragment page = BirthdayListFragment.newInstance(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = page.getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("初见", text(list.getAdapter().getView(0, null, list), R.id.name));
        assertEquals(View.GONE, page.getView().findViewById(R.id.top_layout).getVisibility());

        page.getView().findViewById(R.id.create_birthday).performClick();
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AllEdit.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(3, next.intent.getIntExtra("index", 0));
        assertEquals(123, next.requestCode);
    }
}
