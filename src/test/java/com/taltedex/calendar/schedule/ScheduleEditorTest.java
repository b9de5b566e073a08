package com.taltedex.calendar.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.mvp.schedulepreview.SchedulePreviewActivity;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleEditorTest {

  @Test
  public void createsAScheduleAndOpensItsDetail() {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent(app, ScheduleActivity.class).putExtra("starttime", System.currentTimeMillis() + 86400000L);
    ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    ((EditText) activity.findViewById(R.id.note_edit_text)).setText("看电影");
    activity.findViewById(R.id.right_button).performClick();
    List<Schedule> all = new ScheduleDao(app).getAllSchedules();
    assertEquals(1, all.size());
    assertEquals("看电影", all.get(0).getTitle());
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(SchedulePreviewActivity.class.getName(), next.getComponent().getClassName());
    SchedulePreviewActivity preview = Robolectric.buildActivity(SchedulePreviewActivity.class, next).setup().get();
    assertEquals("看电影", ((android.widget.TextView) preview.findViewById(R.id.desc_text)).getText().toString());
  }

  @Test
  public void editsAStoredSchedule() {
    Application app = RuntimeEnvironment.getApplication();
    Schedule stored = new Schedule();
    stored.setTitle("买菜");
    stored.setFirstDate(new java.util.Date(System.currentTimeMillis() + 86400000L));
    long id = new ScheduleDao(app).insert(stored);
    Intent intent = new Intent(app, ScheduleActivity.class).putExtra("type", "schedule").putExtra("id", id);
    ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    EditText note = (EditText) activity.findViewById(R.id.note_edit_text);
    assertEquals("买菜", note.getText().toString());
    note.setText("买水果");
    activity.findViewById(R.id.right_button).performClick();
    List<Schedule> all = new ScheduleDao(app).getAllSchedules();
    assertEquals(1, all.size());
    assertEquals("买水果", all.get(0).getTitle());
  }
}
