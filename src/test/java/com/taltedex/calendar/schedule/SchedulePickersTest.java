/*
 * Exercises the screens the schedule editor opens for results: repeat rule, custom repeat, repeat
 * type list, alarm list, category, description and all-day reminder time. Each test builds the
 * activity with the extras it reads, simulates a choice, taps the confirm control and decodes the
 * result intent. Repeat rules travel in both directions as strings through
 * RepeatUtils.toRepeatString and fromRepeatString, so these tests also pin that encoding; for
 * example, a weekly rule comes back with type 7 and weekday text "WED". Start dates are fixed in
 * 2030 so that weekdays and month lengths do not depend on when the tests run.
 */
package com.taltedex.calendar.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltedex.calendar.AlarmSelection;
import com.taltedex.calendar.ScheduleAlertSetup;
import com.taltedex.calendar.ScheduleRepeatEdit;
import com.taltedex.calendar.ScheduleRepeatSelection;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.RepeatRule;
import com.taltedex.calendar.scheduledata.RepeatUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SchedulePickersTest {

  private static void clickGrid(GridView grid, int position) {
    // measure(0, 0) passes UNSPECIFIED specs, and the 4000-pixel-tall layout gives the grid room
    // for every cell.
    grid.measure(0, 0);
    grid.layout(0, 0, 1080, 4000);
    // A fresh cell view is built from the adapter for the click, and the position is passed as
    // both the position and the id.
    grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
  }

  @Test
  public void repeatScreenReturnsTheWeeklyRule() {
    Calendar start = Calendar.getInstance();
    // 6 March 2030 is a Wednesday. Calendar.set leaves seconds and milliseconds from the current
    // time, but only the date matters here.
    start.set(2030, Calendar.MARCH, 6, 9, 0);
    RepeatRule rule = new RepeatRule();
    rule.setStartDate(start.getTime());
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleRepeatActivity.class);
    intent.putExtra("repeat", RepeatUtils.toRepeatString(rule));
    ScheduleRepeatActivity activity = Robolectric.buildActivity(ScheduleRepeatActivity.class, intent).setup().get();
    // Grid cell 2 yields a weekly rule on the start date's weekday, as the assertions below show.
    clickGrid((GridView) activity.findViewById(R.id.gridview), 2);
    activity.findViewById(R.id.right_text).performClick();
    ShadowActivity shadow = shadowOf(activity);
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    RepeatRule back = RepeatUtils.fromRepeatString(shadow.getResultIntent().getStringExtra("repeat"));
    assertEquals(7, back.getRepeatType());
    assertEquals("WED", back.getWeekDays());
    // The same choice also updates the summary line on the screen.
    assertEquals("每周三重复", ((TextView) activity.findViewById(R.id.summary_text)).getText().toString());
  }

  @Test
  public void customRepeatEditorTakesTheChosenPreset() {
    RepeatRule rule = new RepeatRule();
    // Type 1 is the same value the preview tests store as a daily rule.
    rule.setRepeatType(1);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleRepeatEdit.class);
    intent.putExtra("repeat", RepeatUtils.toRepeatString(rule));
    intent.putExtra("allday", false);
    // This is a nine-slot alarm array with every slot off; AlarmSelection below uses the same nine
    // positions.
    intent.putExtra("alarms", new boolean[9]);
    ScheduleRepeatEdit activity = Robolectric.buildActivity(ScheduleRepeatEdit.class, intent).setup().get();
    ShadowActivity shadow = shadowOf(activity);
    // During setup the editor immediately opens ScheduleRepeatSelection for a result.
    Intent chooser = shadow.getNextStartedActivityForResult().intent;
    assertEquals(ScheduleRepeatSelection.class.getName(), chooser.getComponent().getClassName());
    // 选“周一至周五”
    shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selected", 7));
    // Confirming must turn the preset returned under "selected" into the rule stored in the
    // result.
    activity.findViewById(R.id.title_right_button).performClick();
    RepeatRule back = RepeatUtils.fromRepeatString(shadow.getResultIntent().getStringExtra("repeat"));
    assertEquals(7, back.getRepeatType());
    // Weekdays are encoded as three-letter codes separated by colons.
    assertEquals("MON:TUE:WED:THU:FRI", back.getWeekDays());
  }

  @Test
  public void repeatTypeListIsBuiltWithTheCompatWidgets() {
    ScheduleRepeatSelection activity = Robolectric.buildActivity(ScheduleRepeatSelection.class).setup().get();
    // The title button must come out as an AppCompatTextView, the class the support library's
    // AppCompat inflater substitutes for plain TextView tags.
    assertTrue(activity.findViewById(R.id.title_left_button) instanceof android.support.v7.widget.AppCompatTextView);
  }

  @Test
  public void monthlyRuleOnTheFirstMondayIsStoredAsTheFirstMonday() {
    // 2030 年 1 月 1 日是周二，1 月 7 日是当月第一个周一（日历上却在第二行）
    Calendar start = Calendar.getInstance();
    start.set(2030, Calendar.JANUARY, 7, 9, 0);
    RepeatRule rule = new RepeatRule();
    rule.setStartDate(start.getTime());
    rule.setRepeatType(1);
    ScheduleRepeatEdit activity = Robolectric.buildActivity(ScheduleRepeatEdit.class,
        new Intent(RuntimeEnvironment.getApplication(), ScheduleRepeatEdit.class)
            .putExtra("repeat", RepeatUtils.toRepeatString(rule)).putExtra("allday", false)
            .putExtra("alarms", new boolean[9])).setup().get();
    ShadowActivity shadow = shadowOf(activity);
    // 选“每月”，再选按星期
    shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().putExtra("selected", 2));
    // week_day_box switches the monthly rule from a day of the month to a weekday within the
    // month.
    activity.findViewById(R.id.week_day_box).performClick();
    activity.findViewById(R.id.title_right_button).performClick();
    RepeatRule back = RepeatUtils.fromRepeatString(shadow.getResultIntent().getStringExtra("repeat"));
    // Type 31 with "1MON" means the occurrence is counted by weekday (the first Monday), not by
    // the row it falls on in the calendar grid.
    assertEquals(31, back.getRepeatType());
    assertEquals("1MON", back.getWeekDays());
  }

  @Test
  public void repeatTypeListAndAlarmChooserReturnTheirChoice() {
    // The "type" extra marks the current repeat type, but the result must report the row that was
    // clicked, not that type.
    ScheduleRepeatSelection selection = Robolectric.buildActivity(ScheduleRepeatSelection.class,
        new Intent().putExtra("type", 2)).setup().get();
    ListView list = (ListView) selection.findViewById(R.id.setup_list);
    list.performItemClick(null, 4, 4);
    // Position 4 is returned under "selected", with -1 as the default if the extra is missing.
    assertEquals(4, shadowOf(selection).getResultIntent().getIntExtra("selected", -1));

    AlarmSelection alarms = Robolectric.buildActivity(AlarmSelection.class,
        new Intent().putExtra("alarms", new boolean[9]).putExtra("allday", true)).setup().get();
    ((ListView) alarms.findViewById(R.id.setup_list)).performItemClick(null, 3, 3);
    alarms.findViewById(R.id.title_right_button).performClick();
    boolean[] expected = new boolean[9];
    expected[3] = true;
    // Only the clicked slot becomes true, and the other eight stay false.
    assertArrayEquals(expected, shadowOf(alarms).getResultIntent().getBooleanArrayExtra("alarms"));
  }

  @Test
  public void lastDayDialogShownAgainTakesTheCheckedFirstEntry() {
    Calendar start = Calendar.getInstance();
    // 31 March is the last day of the month, which is why the monthly cell brings up a dialog.
    start.set(2030, Calendar.MARCH, 31, 9, 0);
    RepeatRule rule = new RepeatRule();
    rule.setStartDate(start.getTime());
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleRepeatActivity.class);
    intent.putExtra("repeat", RepeatUtils.toRepeatString(rule));
    ScheduleRepeatActivity activity = Robolectric.buildActivity(ScheduleRepeatActivity.class, intent).setup().get();
    GridView grid = (GridView) activity.findViewById(R.id.gridview);
    // 每月：先选“每月最后一天重复”，再点一次关掉，第三次直接确定（勾着第一项）
    clickGrid(grid, 3);
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    ((ListView) dialog.findViewById(R.id.dialog_list)).performItemClick(null, 1, 1);
    dialog.findViewById(R.id.dialog_positive).performClick();
    clickGrid(grid, 3);
    // The second tap turned the monthly choice off, and this third tap opens the dialog again with
    // its first entry checked.
    clickGrid(grid, 3);
    // Confirming without picking anything must accept the checked first entry, so the stored rule
    // ends up as day 31 of each month.
    org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    activity.findViewById(R.id.right_text).performClick();
    RepeatRule back = RepeatUtils.fromRepeatString(shadowOf(activity).getResultIntent().getStringExtra("repeat"));
    assertEquals(31, back.getRepeatType());
    assertEquals("31", back.getMonthDays());
  }

  @Test
  public void categoryScreenReturnsThePickedCategory() {
    ScheduleCategoryActivity activity = Robolectric.buildActivity(ScheduleCategoryActivity.class,
        new Intent().putExtra("tag_cat", "")).setup().get();
    // Grid cell 2 is the category whose name the result must carry.
    clickGrid((GridView) activity.findViewById(R.id.gridview), 2);
    activity.findViewById(R.id.title_right_button).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals("工作", shadowOf(activity).getResultIntent().getStringExtra("category"));
  }

  @Test
  public void cancellingTheCustomCategoryKeepsThePickedCategory() {
    ScheduleCategoryActivity activity = Robolectric.buildActivity(ScheduleCategoryActivity.class,
        new Intent().putExtra("tag_cat", "")).setup().get();
    GridView grid = (GridView) activity.findViewById(R.id.gridview);
    clickGrid(grid, 2);
    // Cell 5 opens the custom-category dialog, and cancelling it must leave the earlier pick in
    // place.
    clickGrid(grid, 5);
    org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
    activity.findViewById(R.id.title_right_button).performClick();
    assertEquals("工作", shadowOf(activity).getResultIntent().getStringExtra("category"));
  }

  @Test
  public void descriptionScreenReturnsTheText() {
    ScheduleDescriptionActivity activity = Robolectric.buildActivity(ScheduleDescriptionActivity.class,
        new Intent().putExtra("des", "旧的")).setup().get();
    EditText text = (EditText) activity.findViewById(R.id.summary_text);
    assertEquals("旧的", text.getText().toString());
    text.setText("带上身份证");
    activity.findViewById(R.id.right_text).performClick();
    assertEquals("带上身份证", shadowOf(activity).getResultIntent().getStringExtra("des"));
  }

  @Test
  public void allDayReminderTimeScreenShowsTheStoredTime() {
    ScheduleAlertSetup activity = Robolectric.buildActivity(ScheduleAlertSetup.class).setup().get();
    // With no stored time, the row shows 09:00, the same time the reminder hint in the editor test
    // starts with.
    assertEquals("09:00", ((TextView) activity.findViewById(R.id.more_item_right_first_text)).getText().toString());
    activity.findViewById(R.id.top_layout).performClick();
    // Tapping the row must open a dialog for picking the time.
    assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
  }
}
