/*
 * Exercises the schedule reminder chooser and the followed-schedule preview. ScheduleAlarmActivity
 * starts with one 10-minute reminder, adds a preset, and must return the list in ascending order.
 * FollowSchedulePreviewActivity is reached either from a MainTab schedule page or directly by id.
 * The tests check that it shows the category, lets the user leave the schedule, and shows the
 * number of reminders returned by the chooser. The last test groups one past schedule by day and
 * binds every adapter row, of which the second carries the title.
 */
package com.taltedex.calendar.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FollowAndAlarmTest {

  @Test
  public void reminderScreenAddsAPresetAndReturnsTheSortedList() {
    Schedule schedule = new Schedule();
    schedule.setFirstDate(new Date(System.currentTimeMillis() + 86400000L));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleAlarmActivity.class);
    // The chooser starts with a single reminder, 10, already chosen.
    intent.putIntegerArrayListExtra("alarms", new ArrayList<Integer>(Arrays.asList(10)));
    intent.putExtra("allday", false);
    // The cast selects the Parcelable overload of putExtra.
    intent.putExtra("schedule", (android.os.Parcelable) schedule);
    ScheduleAlarmActivity activity = Robolectric.buildActivity(ScheduleAlarmActivity.class, intent).setup().get();
    GridView grid = (GridView) activity.findViewById(R.id.gridview);
    // measure(0, 0) passes UNSPECIFIED specs, and a fixed 1080×4000 box is then laid out before
    // the item click.
    grid.measure(0, 0);
    grid.layout(0, 0, 1080, 4000);
    // 第 5 项为“30分钟前”
    grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
    // right_text confirms the choice, and the screen returns its result.
    activity.findViewById(R.id.right_text).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    // 10 was given and 30 was added; the result comes back in ascending order.
    assertEquals(Arrays.asList(10, 30), shadowOf(activity).getResultIntent().getIntegerArrayListExtra("alarms"));
  }

  @Test
  public void followedScheduleFromTheScheduleTabShowsItsCategoryAndCanBeLeft() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Schedule followed = new Schedule();
    followed.setTitle("读书会");
    followed.setType(95);
    // The remark is what the preview shows as the category, as asserted below.
    followed.setRemark("学习");
    followed.setFirstDate(new Date(System.currentTimeMillis() + 3600000L));
    ScheduleDao dao = new ScheduleDao(app);
    long id = dao.insert(followed);

    com.taltedex.calendar.MainTab main = Robolectric.buildActivity(com.taltedex.calendar.MainTab.class).setup().get();
    // Clicks the row titled 读书会 on page 1 of the schedule tab; the preview is then built from the
    // intent that MainTab started.
    ScheduleAgendaTest.clickRow(com.taltedex.calendar.countdown.CountDownTest.remindPage(main, 1).getView(), "读书会");
    FollowSchedulePreviewActivity activity = Robolectric.buildActivity(FollowSchedulePreviewActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    assertEquals("读书会", ((TextView) activity.findViewById(R.id.tv_context)).getText().toString());
    assertTrue(activity.findViewById(R.id.category_layout).isShown());
    assertEquals("学习", ((TextView) activity.findViewById(R.id.category)).getText().toString());
    assertEquals("退出此日程", ((Button) activity.findViewById(R.id.delete_button)).getText().toString());

    activity.findViewById(R.id.delete_layout).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Confirming the dialog must delete the row from the DAO and finish the preview.
    dialog.findViewById(R.id.dialog_positive).performClick();
    assertNull(dao.getById(id));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void followedScheduleShowsTheRemindersJustChosen() {
    Application app = RuntimeEnvironment.getApplication();
    Schedule followed = new Schedule();
    followed.setTitle("读书会");
    followed.setType(95);
    followed.setFirstDate(new Date(System.currentTimeMillis() + 86400000L));
    long id = new ScheduleDao(app).insert(followed);
    FollowSchedulePreviewActivity activity = Robolectric.buildActivity(FollowSchedulePreviewActivity.class,
        new Intent(app, FollowSchedulePreviewActivity.class).putExtra("id", id)).setup().get();
    activity.findViewById(R.id.alarm_layout).performClick();
    // Clicking the alarm row starts the chooser for a result, and receiveResult hands back two
    // reminders as though the user had picked them.
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
        new Intent().putIntegerArrayListExtra("alarms", new ArrayList<Integer>(Arrays.asList(10, 30))));
    // The summary shows how many reminders there are: 2 for [10, 30].
    assertEquals("2次", ((TextView) activity.findViewById(R.id.alarm_desc_text)).getText().toString());
  }

  @Test
  public void missedRowsBindUnderTheirDay() {
    Application app = RuntimeEnvironment.getApplication();
    Schedule s = new Schedule();
    s.setTitle("复诊");
    // One hour in the past.
    s.setFirstDate(new Date(System.currentTimeMillis() - 3600000L));
    java.util.List<data.ScheduleGroup> days = ScheduleDayGrouper.group(app, Arrays.asList(s));
    ScheduleFollowerAdapter adapter = new ScheduleFollowerAdapter(app, days);
    android.widget.FrameLayout parent = new android.widget.FrameLayout(app);
    // Grouping a single schedule yields two adapter rows.
    assertEquals(2, adapter.getItemCount());
    // Each row is created with its own view type and then bound, so a mismatch between type and
    // holder would throw here; only row 1 is checked for the title.
    for (int i = 0; i < adapter.getItemCount(); i++) {
      android.support.v7.widget.RecyclerView.ViewHolder holder =
          adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
      adapter.onBindViewHolder(holder, i);
      if (i == 1) {
        assertEquals("复诊", ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
      }
    }
  }
}
