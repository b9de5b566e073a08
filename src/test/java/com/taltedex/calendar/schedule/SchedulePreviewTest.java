/*
 * Tests the schedule detail screen: editing, completing, counting down and deleting single and
 * daily schedules, and the URL and location rows. It also covers how the schedule page redraws
 * rows after a completion, along with ScheduleOpener, the alert screen and search. A detail screen
 * is opened either directly with an "id" extra or by clicking a row in the main tab's schedule
 * page; the click also supplies the start time of that occurrence for a repeating schedule.
 * Actions with several options go through a list dialog that choose() answers, while single
 * schedules get a plain confirmation. Each step reads the store back through ScheduleDao or
 * ScheduleGenerator, so later steps rely on the state the earlier ones left.
 */
package com.taltedex.calendar.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.schedule.ScheduleGenerator;
import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.WebViewActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.mvp.calendaralarm.CalendarAlert;
import com.taltedex.calendar.mvp.schedulepreview.SchedulePreviewActivity;
import com.taltedex.calendar.scheduledata.RepeatRule;
import com.taltedex.calendar.scheduledata.RepeatUtils;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SchedulePreviewTest {

  private SchedulePreviewActivity open(long id) {
    // This opens the screen with only an id, so no occurrence start time is passed.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchedulePreviewActivity.class).putExtra("id", id);
    return Robolectric.buildActivity(SchedulePreviewActivity.class, intent).setup().get();
  }

  /** 日程标签页（MainTab 第三个标签的第二页）里点开标题为 title 的第一行，返回它打开详情的 Intent */
  private static Intent openFromScheduleTab(String title) throws InterruptedException {
    MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
    ScheduleAgendaTest.clickRow(com.taltedex.calendar.countdown.CountDownTest.remindPage(main, 1).getView(), title);
    // The returned intent carries the extras the list attaches to the row, such as
    // REPEAT_START_TIME, which is read below.
    return shadowOf(main).getNextStartedActivity();
  }

  /** 在最近弹出的选项框里选第 item 项并确定 */
  private static void choose(int item) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((ListView) dialog.findViewById(R.id.dialog_list)).performItemClick(null, item, item);
    dialog.findViewById(R.id.dialog_positive).performClick();
  }

  private static String rowText(Activity activity, int row) {
    // Every detail row contains its own title_text, so finding the row by its id first picks the
    // right one.
    return ((TextView) activity.findViewById(row).findViewById(R.id.title_text)).getText().toString();
  }

  @Test
  public void detailEditsCompletesCountsDownAndDeletes() {
    Application app = RuntimeEnvironment.getApplication();
    ScheduleDao dao = new ScheduleDao(app);
    // Starting one day in the past makes this an overdue single schedule that is not yet
    // completed.
    long id = ScheduleAgendaTest.insert("体检", System.currentTimeMillis() - 86400000L);
    SchedulePreviewActivity activity = open(id);

    activity.findViewById(R.id.title_right_button2).performClick();
    Intent edit = shadowOf(activity).getNextStartedActivity();
    assertEquals(ScheduleActivity.class.getName(), edit.getComponent().getClassName());
    // The editor intent must carry the same id as the screen that opened it.
    assertEquals(id, edit.getLongExtra("id", 0));

    // 过期未完成的单次日程：以倒计时方式展示
    activity.findViewById(R.id.v_countdown).performClick();
    // The countdown switch is stored in the schedule's extension as state 1.
    assertEquals(1, dao.getById(id).getExtension().getState());

    activity.findViewById(R.id.v_complete).performClick();
    assertTrue(dao.getById(id).isCheckCompleted());

    activity.findViewById(R.id.tv_delete).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    // After confirmation, the row is gone and the screen closes itself.
    assertNull(dao.getById(id));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void urlAndSourceRowsShowAndOpenTheirPages() throws Exception {
    Schedule s = new Schedule();
    s.setTitle("读书会");
    s.setFirstDate(new Date(System.currentTimeMillis() + 3600000L));
    s.setUrl("http://127.0.0.1/book.html");
    // The location holds a label and an address separated by "@". The row shows only the label,
    // and clicking it opens the part after the separator.
    s.setLocation("书友群@http://127.0.0.1/group.html");
    new ScheduleDao(RuntimeEnvironment.getApplication()).insert(s);
    SchedulePreviewActivity activity = Robolectric.buildActivity(SchedulePreviewActivity.class, openFromScheduleTab("读书会")).setup().get();
    assertEquals("http://127.0.0.1/book.html", rowText(activity, R.id.lay_detail));
    assertEquals("书友群", rowText(activity, R.id.lay_location));
    activity.findViewById(R.id.lay_detail).performClick();
    Intent page = shadowOf(activity).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    assertEquals("http://127.0.0.1/book.html", page.getStringExtra(WebViewActivity.KEY_URL));
    activity.findViewById(R.id.lay_location).performClick();
    assertEquals("http://127.0.0.1/group.html", shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.KEY_URL));
  }

  @Test
  public void laterDayOfADailyScheduleCompletesAndDeletesAsChosen() throws Exception {
    ScheduleDao dao = new ScheduleDao(RuntimeEnvironment.getApplication());
    Schedule s = new Schedule();
    s.setTitle("晨跑");
    // The first date is two days back plus one hour, and state 1 is the value the editor stores
    // after a daily rule is chosen (see the test further down).
    s.setFirstDate(new Date(System.currentTimeMillis() + 3600000L - 2 * 86400000L));
    s.setState(1);
    long id = dao.insert(s);
    Intent open = openFromScheduleTab("晨跑");
    // The occurrence the row stands for comes from REPEAT_START_TIME; it falls back to 0 if the
    // extra is missing.
    Date day = new Date(open.getLongExtra("REPEAT_START_TIME", 0));
    Calendar later = Calendar.getInstance();
    later.setTime(day);
    // Five days after that occurrence marks the end of the window checked after "this and later"
    // is deleted.
    later.add(Calendar.DAY_OF_MONTH, 5);
    SchedulePreviewActivity activity = Robolectric.buildActivity(SchedulePreviewActivity.class, open).setup().get();
    // 仅标记完成此条 / 仅取消标记完成此条 / 全部标记完成
    activity.findViewById(R.id.v_complete).performClick();
    // Option 0 marks only this occurrence, which is recorded as a marked date on the stored
    // schedule.
    choose(0);
    assertTrue(dao.getById(id).isMarkedOn(day));
    activity.findViewById(R.id.v_complete).performClick();
    // Once this occurrence is marked, option 0 removes the mark again; option 1 then marks the
    // whole schedule completed.
    choose(0);
    activity.findViewById(R.id.v_complete).performClick();
    choose(1);
    assertTrue(dao.getById(id).isCheckCompleted());
    // 删除当前日程 / 删除当前和后续日程 / 删除所有日程
    activity.findViewById(R.id.tv_delete).performClick();
    choose(0);
    // Deleting only this occurrence flags its date on the stored schedule instead of removing the
    // row, and closes the screen.
    assertTrue(ScheduleGenerator.isFlagged(dao.getById(id), day));
    assertTrue(activity.isFinishing());
    // The previous screen has finished, so a new one is built from the same intent and occurrence.
    activity = Robolectric.buildActivity(SchedulePreviewActivity.class, open).setup().get();
    activity.findViewById(R.id.tv_delete).performClick();
    choose(1);
    // After option 1, no occurrence remains from that day through the next five days.
    assertEquals(0, dao.querySchedulesBetween(day, later.getTime()).size());
    // Two occurrences remain between the first date and the chosen day, so the earlier part of the
    // series is kept.
    assertEquals(2, dao.querySchedulesBetween(s.getFirstDate(), day).size());
    activity = Robolectric.buildActivity(SchedulePreviewActivity.class, open).setup().get();
    activity.findViewById(R.id.tv_delete).performClick();
    choose(2);
    // Option 2 removes the stored schedule itself.
    assertNull(dao.getById(id));
  }

  /** 昨天 0:01 起每天一次的晨跑，尚未存入 */
  public static Schedule dailyRun() {
    Schedule s = new Schedule();
    s.setTitle("晨跑");
    // dayAt(-1) is 0:01 yesterday, so the daily series already has a past occurrence.
    s.setFirstDate(new Date(ScheduleAgendaTest.dayAt(-1)));
    s.setState(1);
    return s;
  }

  @Test
  public void completingOneDayOfADailyScheduleGreysThatDaysRowOnly() throws Exception {
    new ScheduleDao(RuntimeEnvironment.getApplication()).insert(dailyRun());
    MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
    View page = com.taltedex.calendar.countdown.CountDownTest.remindPage(main, 1).getView();
    ScheduleAgendaTest.clickRow(page, "晨跑");
    SchedulePreviewActivity detail = Robolectric.buildActivity(SchedulePreviewActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    detail.findViewById(R.id.v_complete).performClick();
    // Option 0 marks only the occurrence whose row was clicked.
    choose(0);
    // 列表随日程更新重新载入：今天那一行变灰，明天那一行照旧
    int grey = -1299673454;
    // Polls up to 150 rounds while the list reloads after the update. The rows are sorted top to
    // bottom, so index 0 is the row that was clicked.
    for (int i = 0; i < 150 && rows(page, "晨跑").get(0).getCurrentTextColor() != grey; i++) {
      ScheduleAgendaTest.waitToShow(page, "晨跑");
      Thread.sleep(20);
    }
    assertEquals(grey, rows(page, "晨跑").get(0).getCurrentTextColor());
    assertNotEquals(grey, rows(page, "晨跑").get(1).getCurrentTextColor());
  }

  @Test
  public void scrollingTheSchedulePageShowsEveryOpenRowsTimeInItsNormalColour() throws Exception {
    Schedule s = dailyRun();
    // 今天起隔一天标记完成一条，复用的行在完成与未完成之间来回
    for (int day = 0; day < 30; day += 2) s.addMarkedDate(new Date(ScheduleAgendaTest.dayAt(day)));
    new ScheduleDao(RuntimeEnvironment.getApplication()).insert(s);
    MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
    View page = com.taltedex.calendar.countdown.CountDownTest.remindPage(main, 1).getView();
    int grey = -1299673454;
    int marked = 0;
    // Eight upward drags, with the visible rows checked before each one, make recycled row views
    // switch between marked and unmarked data.
    for (int drag = 0; drag < 8; drag++) {
      ScheduleAgendaTest.waitToShow(page, "晨跑");
      for (TextView title : rows(page, "晨跑")) {
        // The time label is a sibling of the title inside the same row.
        TextView time = ((View) title.getParent()).findViewById(R.id.summary);
        if (title.getCurrentTextColor() == grey) marked++;
        else assertEquals(0xff333333, time.getCurrentTextColor());
      }
      ScheduleAgendaTest.dragUp(page.findViewById(R.id.refresher));
    }
    // At least one marked row must have been seen, so both states were covered.
    assertTrue(marked > 0);
  }

  /** 日程页里标题为 title 的各行的标题，自上而下 */
  private static List<TextView> rows(View page, String title) {
    RecyclerView list = page.findViewById(R.id.recycler_view);
    List<View> children = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) children.add(list.getChildAt(i));
    // Child index order can differ from on-screen order after recycling, so the rows are sorted by
    // their top edge.
    children.sort((a, b) -> a.getTop() - b.getTop());
    List<TextView> rows = new ArrayList<>();
    for (View row : children) {
      TextView text = row.findViewById(R.id.title);
      // contentEquals requires an exact title, unlike the substring match in find.
      if (text != null && title.contentEquals(text.getText())) rows.add(text);
    }
    return rows;
  }

  @Test
  public void completingAnAllDayScheduleKeepsItsDate() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Calendar day = Calendar.getInstance();
    day.add(Calendar.DAY_OF_MONTH, 1);
    // Midnight at the start of tomorrow, with seconds cleared here and milliseconds on the next
    // line.
    day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    day.set(Calendar.MILLISECOND, 0);
    Schedule s = new Schedule();
    s.setTitle("年假");
    s.setAllDayEvent(true);
    s.setFirstDate(day.getTime());
    s.setId(new ScheduleDao(app).insert(s));
    // One alarm entry is stored for the schedule through ScheduleFilter before the list is opened.
    new ScheduleFilter().saveAlarms(app, Arrays.asList(0), s);
    SchedulePreviewActivity activity = Robolectric.buildActivity(SchedulePreviewActivity.class, openFromScheduleTab("年假")).setup().get();
    activity.findViewById(R.id.v_complete).performClick();
    Schedule stored = new ScheduleDao(app).getById(s.getId());
    assertTrue(stored.isCheckCompleted());
    // Completing the schedule must leave its first date at exactly that midnight.
    assertEquals(day.getTime(), stored.getFirstDate());
  }

  @Test
  public void okOnTheOnlyDeleteOptionOfADailyScheduleOnItsFirstDayDeletesIt() throws Exception {
    ScheduleDao dao = new ScheduleDao(RuntimeEnvironment.getApplication());
    Schedule s = dailyRun();
    // Starting the series today means there is no earlier occurrence, so the delete dialog offers
    // a single option.
    s.setFirstDate(new Date(ScheduleAgendaTest.dayAt(0)));
    long id = dao.insert(s);
    SchedulePreviewActivity activity = Robolectric.buildActivity(SchedulePreviewActivity.class, openFromScheduleTab("晨跑")).setup().get();
    // 只有「删除所有日程」一项且未勾选：确定即删除
    activity.findViewById(R.id.tv_delete).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    assertNull(dao.getById(id));
  }

  @Test
  public void deletingADailyScheduleRightAfterSavingDeletesIt() {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent(app, ScheduleActivity.class).putExtra("starttime", System.currentTimeMillis() + 86400000L);
    ScheduleActivity editor = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    ((EditText) editor.findViewById(R.id.note_edit_text)).setText("喝水");
    editor.findViewById(R.id.repeat_layout).performClick();
    RepeatRule daily = new RepeatRule();
    daily.setRepeatType(1);
    // repeat_layout's intent comes from the plain started-activity queue, and the daily rule is
    // handed back as its result.
    shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
        new Intent().putExtra("repeat", RepeatUtils.toRepeatString(daily)));
    editor.findViewById(R.id.right_button).performClick();
    // Choosing the daily rule in the editor is stored as state 1.
    assertEquals(1, new ScheduleDao(app).getAllSchedules().get(0).getState());
    SchedulePreviewActivity preview = Robolectric.buildActivity(SchedulePreviewActivity.class,
        shadowOf(editor).getNextStartedActivity()).setup().get();
    preview.findViewById(R.id.tv_delete).performClick();
    // On the first occurrence, index 0 is the only option, and choosing it removes the whole
    // schedule.
    choose(0);
    assertEquals(0, new ScheduleDao(app).getAllSchedules().size());
  }

  @Test
  public void openerShowsTheDetailOfAStoredSchedule() {
    Application app = RuntimeEnvironment.getApplication();
    long id = ScheduleAgendaTest.insert("开会", System.currentTimeMillis() + 3600000L);
    android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
    // Opening by id alone, with a null uuid and zero for the remaining arguments, must lead to the
    // detail screen.
    ScheduleOpener.openSchedule(from, id, null, 0, 0);
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(SchedulePreviewActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(id, next.getLongExtra("id", 0));
    // 既无此 id 也无 uuid 时什么都不打开
    ScheduleOpener.openSchedule(from, 9999, null, 0, 0);
    assertNull(shadowOf(from).getNextStartedActivity());
  }

  @Test
  public void alertRowOfAScheduleDeletedMeanwhileClosesItsPreview() {
    Application app = RuntimeEnvironment.getApplication();
    long id = ScheduleAgendaTest.insert("看牙医", System.currentTimeMillis() + 600000L);
    Schedule s = new ScheduleDao(app).getById(id);
    // A single alarm entry is saved, and getItemsBySchedule turns the stored items into the array
    // the alert screen reads.
    new ScheduleFilter().saveAlarms(app, Arrays.asList(10), s);
    Intent intent = new Intent(app, CalendarAlert.class).putExtra("is_schedule", true)
        .putExtra("alarm_list", new ScheduleFilter().getItemsBySchedule(app, id).toArray());
    CalendarAlert alert = Robolectric.buildActivity(CalendarAlert.class, intent).setup().get();
    // 提醒页开着时日程在别处删了，再点提醒页里的这一行
    new ScheduleDao(app).deleteById(id);
    ((LinearLayout) alert.findViewById(R.id.alert_list)).getChildAt(0).performClick();
    SchedulePreviewActivity preview = Robolectric.buildActivity(SchedulePreviewActivity.class,
        shadowOf(alert).getNextStartedActivity()).setup().get();
    // The preview built from that intent must finish itself because the id no longer exists.
    assertTrue(preview.isFinishing());
  }

  @Test
  public void searchListsMatchingSchedules() {
    ScheduleAgendaTest.insert("游泳课", System.currentTimeMillis() + 3600000L);
    ScheduleSearchActivity activity = Robolectric.buildActivity(ScheduleSearchActivity.class).setup().get();
    ((EditText) activity.findViewById(R.id.edit_text)).setText("游泳");
    android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.recycler_view);
    // The looper is not idled between setText and this check, so the matches must already be in
    // the adapter.
    assertTrue(list.getAdapter().getItemCount() > 0);
    ((EditText) activity.findViewById(R.id.edit_text)).setText("爬山");
    // A term that matches nothing must bring up the empty-result layout.
    assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.no_schedule_layout).getVisibility());
  }
}
