/*
 * Exercises ScheduleDao on the Robolectric application's storage: insert, lookup by id and uuid,
 * title search, expansion of schedules into per-occurrence copies over a range, skipping a flagged
 * occurrence, and delete. The second test feeds one day's occurrences through ScheduleFilter and
 * ScheduleDayGrouper and checks the day groups and their time texts. Two content providers are
 * also read through the content resolver, so both must be registered for the test application.
 */
package com.taltedex.calendar.scheduledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDaoTest {

  private static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm");

  private static Schedule schedule(String title, Date first, int type) {
    Schedule s = new Schedule();
    s.setTitle(title);
    s.setFirstDate(first);
    s.setRepeatType(type);
    return s;
  }

  @Test
  public void storesSchedulesAndListsTheirOccurrences() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ScheduleDao dao = new ScheduleDao(app);
    Schedule weekly = schedule("周会", F.parse("2030-03-04 09:00"), 7);
    weekly.setWeekDays("MON");
    long id = dao.insert(weekly);
    // 跨两天的日程每天各出现一次
    Schedule trip = schedule("出差", F.parse("2030-03-05 20:00"), 0);
    // Duration is in seconds: one day from an evening start crosses midnight, so this schedule
    // gives one entry on each of two days.
    trip.setDuration(24 * 3600);
    dao.insert(trip);

    assertEquals("周会", dao.getById(id).getTitle());
    assertEquals(id, dao.getByUuid(weekly.getUuid()).getId());
    // Only the weekly meeting's title contains the search text; the trip's does not.
    assertEquals(1, dao.searchSchedules("周").size());

    List<Schedule> list = dao.querySchedulesBetween(F.parse("2030-03-04 00:00"), F.parse("2030-03-12 00:00"));
    // Four entries: the two Monday meetings inside the eight-day range plus the trip's two daily
    // pieces.
    assertEquals(4, list.size());
    assertEquals("2030-03-04 09:00", F.format(list.get(0).getBeginDate()));
    // One trip entry ends at midnight instead of at the schedule's full end, which shows the
    // copies are cut at day boundaries.
    assertEquals("2030-03-06 00:00", F.format(list.get(2).getEndDate()));
    // An occurrence copy carries that occurrence's time as its firstDate, not the schedule's
    // original first date.
    assertEquals("2030-03-11 09:00", F.format(list.get(3).getFirstDate()));

    // 跳过一次后不再列出
    weekly.addFlaggedDate(F.parse("2030-03-11 09:00"));
    // update writes the flagged date back to storage; the count below drops from four to three.
    dao.update(weekly);
    assertEquals(3, dao.querySchedulesBetween(F.parse("2030-03-04 00:00"), F.parse("2030-03-12 00:00")).size());

    // 每天的数量由 ScheduleProvider 给出，表由 DatabaseProvider 直接读
    Cursor count = app.getContentResolver().query(
        Uri.parse("content://com.taltedex.calendar.provider.database/num/" + F.parse("2030-03-05 12:00").getTime()),
        null, null, null, null);
    count.moveToFirst();
    // Only the trip touches that day, since the weekly meeting falls on Mondays.
    assertEquals(1, count.getInt(0));
    count.close();
    Cursor rows = app.getContentResolver().query(
        Uri.parse("content://com.taltedex.calendar.classic.provider.database/name/schedule"), null, null, null, null);
    // The raw table holds one row per stored schedule, not one per occurrence.
    assertEquals(2, rows.getCount());
    rows.close();

    dao.delete(id);
    assertNull(dao.getById(id));
  }

  @Test
  public void agendaGroupsOccurrencesByDay() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ScheduleDao dao = new ScheduleDao(app);
    Schedule meeting = schedule("开会", F.parse("2030-05-06 09:00"), 1);
    meeting.setDuration(3600);
    dao.insert(meeting);
    Schedule holiday = schedule("休假", F.parse("2030-05-06 00:00"), 0);
    holiday.setAllDayEvent(true);
    holiday.setDuration(86400);
    dao.insert(holiday);

    List<Schedule> list = ScheduleFilter.filter(app,
        dao.querySchedulesBetween(F.parse("2030-05-06 00:00"), F.parse("2030-05-07 00:00")));
    List<data.ScheduleGroup> days = com.taltedex.calendar.schedule.ScheduleDayGrouper.group(app, list);
    assertEquals(2, days.size());
    assertEquals(2, days.get(0).children.size());
    app.calendar.card.ScheduleItem first = (app.calendar.card.ScheduleItem) days.get(0).children.get(0);
    app.calendar.card.ScheduleItem second = (app.calendar.card.ScheduleItem) days.get(0).children.get(1);
    // The all-day schedule sorts ahead of the timed one with a fixed label; the meeting's end text
    // is its start plus the 3600-second duration.
    assertEquals("全天", first.getTimeText());
    assertEquals("09:00", second.getTimeText());
    assertEquals("10:00 结束", second.getEndText());
    // DAY_OF_MONTH minus one equals 6, so the second group is the 7th, the day after the range
    // start.
    assertEquals(6, days.get(1).date.get(java.util.Calendar.DAY_OF_MONTH) - 1);
  }
}
