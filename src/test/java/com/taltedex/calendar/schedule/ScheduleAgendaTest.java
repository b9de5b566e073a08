/*
 * Checks that stored schedules show up in the agenda screen, in the schedule page of the main tab
 * and in search results. Each test inserts rows through ScheduleDao and then polls the rendered
 * view tree until the text appears. The static helpers insert, dayAt, waitToShow, clickRow and
 * dragUp are also called from the other schedule test classes, so changing how they behave changes
 * those tests too. waitToShow pumps the main looper and forces a fixed 1080×1920 layout on every
 * attempt, because lists fill asynchronously and only laid-out rows exist as child views.
 */
package com.taltedex.calendar.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.birthday.BirthdayTestData;
import com.taltedex.calendar.birthday.activity.EditBirthdayActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAgendaTest {

  static long insert(String title) {
    // Placing the schedule one minute ahead makes it count as upcoming whatever time the test
    // runs.
    return insert(title, System.currentTimeMillis() + 60000L);
  }

  static long insert(String title, long first) {
    // Only title and first date are set, so every other field keeps the entity's defaults; the
    // returned value is the id ScheduleDao assigns.
    Schedule s = new Schedule();
    s.setTitle(title);
    s.setFirstDate(new Date(first));
    return new ScheduleDao(RuntimeEnvironment.getApplication()).insert(s);
  }

  /** 今天起第 days 天的 0:01（今天的这个时刻总已过去或就在眼前，与测试在几点跑无关） */
  static long dayAt(int days) {
    Calendar c = Calendar.getInstance();
    // Calendar normalises an overflowing or negative day of month. For example, days=1 on the 31st
    // rolls into the 1st of the next month, and days=-1 rolls back into the previous day or month.
    c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + days, 0, 1, 0);
    // getInstance carries the current milliseconds, so they are cleared to make the result for a
    // given day the same on every call.
    c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }

  /** 生日库是静态打开的，留给后面的测试会多出这里的生日 */
  @After
  public void closeBirthdays() throws Exception {
    BirthdayTestData.freshDatabase();
  }

  @Test
  public void agendaListsUpcomingSchedules() throws Exception {
    insert("牙医复诊");
    // setup() runs the activity through create, start and resume before the polling begins.
    assertNotNull(waitToShow(Robolectric.buildActivity(ScheduleList.class).setup().get().getWindow().getDecorView(), "牙医复诊"));
  }

  @Test
  public void scheduleTabListsSchedulesAndItsBirthdayEditorKeepsSave() throws Exception {
    insert("交房租");
    // Resetting here, after the schedule insert and before adding the birthday, keeps birthdays
    // left by earlier tests out of this page.
    BirthdayTestData.freshDatabase();
    BirthdayTestData.save(RuntimeEnvironment.getApplication(), "张三", 1990, BirthdayTestData.inDays(0), 0);
    MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
    // 第二页是日程列表，翻到时才加载
    View page = com.taltedex.calendar.countdown.CountDownTest.remindPage(main, 1).getView();
    assertNotNull(waitToShow(page, "交房租"));

    // The birthday sits in the same list as the schedules, and clicking its row starts the
    // birthday editor, whose intent is taken next.
    clickRow(page, "张三");
    Intent next = shadowOf(main).getNextStartedActivity();
    EditBirthdayActivity editor = Robolectric.buildActivity(EditBirthdayActivity.class, next).setup().get();
    ((EditText) editor.findViewById(R.id.name)).setText("张三丰");
    // After the name is changed, the save button in the title bar must still be visible.
    assertEquals(View.VISIBLE, editor.findViewById(R.id.right_button).getVisibility());
  }

  @Test
  public void schedulePageShowsEarlierTodayTomorrowAndTheNextPagesFirstDay() throws Exception {
    // dayAt(0) is 0:01 today, which has normally already passed, so this checks that earlier
    // entries from today are still listed.
    insert("早会", dayAt(0));
    insert("复诊", dayAt(1));
    insert("续签", dayAt(90));
    MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
    View page = com.taltedex.calendar.countdown.CountDownTest.remindPage(main, 1).getView();
    assertNotNull(waitToShow(page, "早会"));
    assertNotNull(waitToShow(page, "复诊"));
    // 90 天后是下一页的第一天：在列表底部上拉，下一页载入后才显示
    assertNull(find(page, "续签"));
    dragUp(page.findViewById(R.id.refresher));
    // Advancing the paused main looper's clock by two seconds lets the delayed load-more work run
    // before the new rows are polled for.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertNotNull(waitToShow(page, "续签"));
  }

  @Test
  public void searchFromTheCalendarTabListsSeveralMatches() throws Exception {
    insert("交房租");
    insert("交电费");
    MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
    main.findViewById(R.id.search_icon).performClick();
    ScheduleSearchActivity search = Robolectric.buildActivity(ScheduleSearchActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    ((EditText) search.findViewById(R.id.edit_text)).setText("交");
    View root = search.getWindow().getDecorView();
    assertNotNull(waitToShow(root, "房租"));
    assertNotNull(waitToShow(root, "电费"));
  }

  /** 手指在 view 下部从 y=1500 向上拖到 900 后抬起 */
  static void dragUp(View view) {
    long t = SystemClock.uptimeMillis();
    // Every event shares down time t. x=540 is the horizontal middle of the 1080-wide layout that
    // waitToShow forces, and the upward move totals 600 px, from 1500 to 900.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1500, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 540, 1400, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, 540, 900, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 540, 900, 0));
  }

  /** 点列表里显示 text 的那一行 */
  static void clickRow(View page, String text) throws InterruptedException {
    View row = waitToShow(page, text);
    while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
    row.performClick();
  }

  /** 等 text 显示出来，返回显示它的视图 */
  public static View waitToShow(View root, String text) throws InterruptedException {
    // The loop runs up to 150 rounds with a 20 ms sleep each, giving about three seconds of wall
    // time before it returns null.
    for (int i = 0; i < 150; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      // Measuring and laying out at a fixed screen size on each round makes the list create child
      // views for newly loaded data; without it, find would never see the new rows.
      root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      root.layout(0, 0, 1080, 1920);
      View found = find(root, text);
      if (found != null) return found;
      // The sleep gives background loaders time to post their results to the main looper, which
      // the next round idles.
      Thread.sleep(20);
    }
    return null;
  }

  private static View find(View view, String text) {
    // A hidden or gone view skips its whole subtree, so text inside an invisible container counts
    // as not shown.
    if (view.getVisibility() != View.VISIBLE) return null;
    // This is a substring match, so "房租" matches "交房租". The search is depth-first and returns the
    // first match in child order.
    if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }
}
