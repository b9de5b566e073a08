package com.taltedex.calendar.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.mvp.schedulepreview.SchedulePreviewActivity;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SchedulePreviewTest {

  private long insert(String title, long first) {
    Schedule s = new Schedule();
    s.setTitle(title);
    s.setFirstDate(new Date(first));
    return new ScheduleDao(RuntimeEnvironment.getApplication()).insert(s);
  }

  private SchedulePreviewActivity open(long id) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchedulePreviewActivity.class).putExtra("id", id);
    return Robolectric.buildActivity(SchedulePreviewActivity.class, intent).setup().get();
  }

  @Test
  public void detailEditsCompletesCountsDownAndDeletes() {
    Application app = RuntimeEnvironment.getApplication();
    ScheduleDao dao = new ScheduleDao(app);
    long id = insert("体检", System.currentTimeMillis() - 86400000L);
    SchedulePreviewActivity activity = open(id);

    activity.findViewById(R.id.title_right_button2).performClick();
    Intent edit = shadowOf(activity).getNextStartedActivity();
    assertEquals(ScheduleActivity.class.getName(), edit.getComponent().getClassName());
    assertEquals(id, edit.getLongExtra("id", 0));

    // 过期未完成的单次日程：以倒计时方式展示
    activity.findViewById(R.id.v_countdown).performClick();
    assertEquals(1, dao.getById(id).getExtension().getState());

    activity.findViewById(R.id.v_complete).performClick();
    assertTrue(dao.getById(id).isCheckCompleted());

    activity.findViewById(R.id.tv_delete).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    assertNull(dao.getById(id));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void openerShowsTheDetailOfAStoredSchedule() {
    Application app = RuntimeEnvironment.getApplication();
    long id = insert("开会", System.currentTimeMillis() + 3600000L);
    android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
    ScheduleOpener.openSchedule(from, id, null, 0, 0);
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(SchedulePreviewActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(id, next.getLongExtra("id", 0));
    // 既无此 id 也无 uuid 时什么都不打开
    ScheduleOpener.openSchedule(from, 9999, null, 0, 0);
    assertNull(shadowOf(from).getNextStartedActivity());
  }

  @Test
  public void searchListsMatchingSchedules() {
    insert("游泳课", System.currentTimeMillis() + 3600000L);
    ScheduleSearchActivity activity = Robolectric.buildActivity(ScheduleSearchActivity.class).setup().get();
    ((EditText) activity.findViewById(R.id.edit_text)).setText("游泳");
    android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.recycler_view);
    assertTrue(list.getAdapter().getItemCount() > 0);
    ((EditText) activity.findViewById(R.id.edit_text)).setText("爬山");
    assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.no_schedule_layout).getVisibility());
  }
}
