/*
 * Drives the schedule editor flows end to end: creating a schedule, editing and deleting it
 * through the detail screen, and reaching the description and reminder screens from the editor.
 * Each test follows a chain of activities: it takes the intent the previous activity started from
 * that activity's shadow and builds the next activity from it. Because of this, the order of the
 * getNextStartedActivity calls must match the order in which the screens are opened. Results are
 * checked by reading back through ScheduleDao rather than through the UI.
 */
package com.taltedex.calendar.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.taltedex.calendar.AllEdit;
import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.countdown.CountDownTest;
import com.taltedex.calendar.mvp.schedulepreview.SchedulePreviewActivity;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScheduleEditorTest {

  @Test
  public void createsAScheduleAndOpensItsDetail() {
    Application app = RuntimeEnvironment.getApplication();
    // The "starttime" extra, one day ahead, gives the new schedule a start time in the future.
    Intent intent = new Intent(app, ScheduleActivity.class).putExtra("starttime", System.currentTimeMillis() + 86400000L);
    ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    ((EditText) activity.findViewById(R.id.note_edit_text)).setText("看电影");
    // Saving both writes the row and starts the detail screen, and both effects are asserted
    // below.
    activity.findViewById(R.id.right_button).performClick();
    List<Schedule> all = new ScheduleDao(app).getAllSchedules();
    // Exactly one stored row shows that the save ran once.
    assertEquals(1, all.size());
    assertEquals("看电影", all.get(0).getTitle());
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(SchedulePreviewActivity.class.getName(), next.getComponent().getClassName());
    SchedulePreviewActivity preview = Robolectric.buildActivity(SchedulePreviewActivity.class, next).setup().get();
    assertEquals("看电影", ((android.widget.TextView) preview.findViewById(R.id.desc_text)).getText().toString());
  }

  @Test
  public void editorOfAScheduleDeletedMeanwhileCloses() {
    Application app = RuntimeEnvironment.getApplication();
    ScheduleDao dao = new ScheduleDao(app);
    Schedule s = new Schedule();
    s.setTitle("看电影");
    s.setFirstDate(new java.util.Date(System.currentTimeMillis() + 86400000L));
    long id = dao.insert(s);
    // The id was real but is now gone, which is the state an editor finds when its schedule was
    // deleted elsewhere.
    dao.delete(id);
    ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class,
        new Intent(app, ScheduleActivity.class).putExtra("id", id)).setup().get();
    // With no stored schedule for the id, the editor has to finish itself during setup.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void schedulePageCreatesEditsAndDeletesASchedule() throws Exception {
    // AsyncTask work now runs synchronously on the calling thread, so saves and reloads finish
    // before the assertions read the store.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    Application app = RuntimeEnvironment.getApplication();
    // The storage permission is granted before MainTab starts, so screens that check it go ahead
    // without asking.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ScheduleDao dao = new ScheduleDao(app);
    MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
    // The page fragment is fetched before the plus tap so that its view can be searched for the
    // new row later.
    Fragment page = CountDownTest.remindPage(main, 1);
    // “+”打开 AllEdit 的日程页，完成后存下
    AllEdit a = CountDownTest.tapPlus(main);
    ((EditText) a.findViewById(R.id.note_edit_text)).setText("看电影");
    a.findViewById(R.id.title_right_text).performClick();
    // get(0) relies on this being the only stored schedule.
    assertEquals("看电影", dao.getAllSchedules().get(0).getTitle());

    // 点列表里这一行打开详情，详情里编辑改名，再删除
    shadowOf(Looper.getMainLooper()).idle();
    ScheduleAgendaTest.clickRow(page.getView(), "看电影");
    SchedulePreviewActivity preview = Robolectric.buildActivity(SchedulePreviewActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    // On the detail screen, this button starts the editor for the same schedule.
    preview.findViewById(R.id.title_right_button2).performClick();
    ScheduleActivity edit = Robolectric.buildActivity(ScheduleActivity.class,
        shadowOf(preview).getNextStartedActivity()).setup().get();
    ((EditText) edit.findViewById(R.id.note_edit_text)).setText("看话剧");
    edit.findViewById(R.id.right_button).performClick();
    // Still get(0) with the new title, so the edit replaced the row instead of adding a second
    // one.
    assertEquals("看话剧", dao.getAllSchedules().get(0).getTitle());
    // Delete goes through a confirmation dialog, and its positive button commits the deletion.
    preview.findViewById(R.id.tv_delete).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    assertEquals(0, dao.getAllSchedules().size());
  }

  @Test
  public void scheduleTabEditorOpensTheDescriptionEditorAndTheAllDayReminderTime() {
    com.taltedex.calendar.MainTab main = Robolectric.buildActivity(com.taltedex.calendar.MainTab.class).setup().get();
    // create_schedule starts the editor for a result, which is why the ForResult queue is read
    // next.
    com.taltedex.calendar.countdown.CountDownTest.remindPage(main, 1).getView().findViewById(R.id.create_schedule).performClick();
    // 日程页新建、备注全屏编辑、提醒页依次打开（按打开的顺序取）
    ScheduleActivity editor = Robolectric.buildActivity(ScheduleActivity.class,
        shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    ((EditText) editor.findViewById(R.id.note_edit_text)).setText("体检");
    editor.findViewById(R.id.desc_open_editor).performClick();
    ShadowActivity.IntentForResult desc = shadowOf(editor).getNextStartedActivityForResult();
    ScheduleDescriptionActivity descEditor = Robolectric.buildActivity(ScheduleDescriptionActivity.class, desc.intent).setup().get();
    ((EditText) descEditor.findViewById(R.id.summary_text)).setText("空腹，带上医保卡");
    descEditor.findViewById(R.id.right_text).performClick();
    // The description screen's result is handed to the editor by hand, because separately built
    // activities do not pass results to each other.
    shadowOf(editor).receiveResult(desc.intent, shadowOf(descEditor).getResultCode(), shadowOf(descEditor).getResultIntent());

    // 新建的日程默认全天
    editor.findViewById(R.id.alarm_layout).performClick();
    ScheduleAlarmActivity alarms = Robolectric.buildActivity(ScheduleAlarmActivity.class,
        shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
    android.widget.TextView hint = (android.widget.TextView) alarms.findViewById(R.id.hint);
    // isShown needs the hint and every one of its ancestors to be visible.
    assertTrue(hint.isShown());
    assertTrue(hint.getText().toString().startsWith("全天提醒时间为：09:00"));
    hint.performClick();
    // Tapping the hint must lead to ScheduleAlertSetup, where the all-day reminder time is set.
    assertEquals(com.taltedex.calendar.ScheduleAlertSetup.class.getName(),
        shadowOf(alarms).getNextStartedActivityForResult().intent.getComponent().getClassName());

    // Saving after the round trip must keep the description that was fed back, and the all-day
    // flag.
    editor.findViewById(R.id.right_button).performClick();
    Schedule saved = new ScheduleDao(RuntimeEnvironment.getApplication()).getAllSchedules().get(0);
    assertEquals("空腹，带上医保卡", saved.getDescription());
    assertTrue(saved.isAllDayEvent());
  }
}
