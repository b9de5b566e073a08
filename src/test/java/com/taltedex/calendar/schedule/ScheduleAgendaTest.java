package com.taltedex.calendar.schedule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAgendaTest {

  private static void insert(String title) {
    Schedule s = new Schedule();
    s.setTitle(title);
    s.setFirstDate(new Date(System.currentTimeMillis() + 3600000L));
    new ScheduleDao(RuntimeEnvironment.getApplication()).insert(s);
  }

  @Test
  public void agendaListsUpcomingSchedules() throws Exception {
    insert("牙医复诊");
    assertTrue(waitToShow(Robolectric.buildActivity(ScheduleList.class).setup().get().getWindow().getDecorView(), "牙医复诊"));
  }

  @Test
  public void scheduleTabFirstPageListsSchedules() throws Exception {
    insert("交房租");
    MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
    main.findViewById(R.id.goto_three).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    android.support.v4.app.Fragment tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:2");
    View page = null;
    for (android.support.v4.app.Fragment f : tab.getChildFragmentManager().getFragments()) {
      if (f instanceof com.taltedex.calendar.fragment.ScheduleListFragment) page = f.getView();
    }
    // 第二页是日程列表，翻到时才加载
    ((android.support.v4.view.ViewPager) tab.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
    assertTrue(waitToShow(page, "交房租"));
  }

  private static boolean waitToShow(View root, String text) throws InterruptedException {
    for (int i = 0; i < 150; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      root.layout(0, 0, 1080, 1920);
      if (find(root, text)) return true;
      Thread.sleep(20);
    }
    return false;
  }

  private static boolean find(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) return false;
    if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (find(((ViewGroup) view).getChildAt(i), text)) return true;
      }
    }
    return false;
  }
}
