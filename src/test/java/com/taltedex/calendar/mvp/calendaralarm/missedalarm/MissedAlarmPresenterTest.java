package com.taltedex.calendar.mvp.calendaralarm.missedalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calendar.card.ScheduleItem;
import app.prefs.MissedAlarmPrefs;
import data.ScheduleGroup;

@RunWith(RobolectricTestRunner.class)
public class MissedAlarmPresenterTest {

  List<ScheduleGroup> shown;
  boolean toMain;

  @Test
  public void listsTheMissedSchedulesByDayOrGoesHomeWhenNone() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Schedule schedule = new Schedule();
    schedule.setTitle("交电费");
    schedule.setFirstDate(new Date(System.currentTimeMillis() - 3 * 3600000L));
    long id = new ScheduleDao(app).insert(schedule);
    new MissedAlarmPrefs(app).setScheduleIds(Arrays.asList(id));

    MissedAlarmContract.View view = new MissedAlarmContract.View() {
      @Override
      public void showSchedules(List<ScheduleGroup> items) {
        shown = items;
      }

      @Override
      public void navigateToMain() {
        toMain = true;
      }
    };
    new MissedAlarmPresenter(app, view).start();
    waitFor();
    assertEquals(1, shown.size());
    assertEquals("交电费", ((ScheduleItem) shown.get(0).children.get(0)).getTitle());

    new MissedAlarmPrefs(app).clear();
    new MissedAlarmPresenter(app, view).start();
    waitFor();
    assertTrue(toMain);
  }

  private void waitFor() throws InterruptedException {
    boolean before = toMain;
    List<ScheduleGroup> old = shown;
    for (int i = 0; i < 100 && shown == old && toMain == before; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
