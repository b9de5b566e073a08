/*
 * Completion outranks the all-day rule, so on today or a later day a finished all-day event sorts
 * after an unfinished timed one. For past days completion is ignored and only the all-day rule and
 * start time count.
 */
package app.calendar.schedule;

import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.Calendar;
import java.util.Comparator;

/**
 * 一天内日程的顺序：全天在前，其余按开始的时刻；看的是今天或以后时已完成的排到最后。
 * dayDistance 为所看日期距今天的天数（负数为过去）。
 */
public class ScheduleComparator implements Comparator<Schedule> {

  private final int dayDistance;

  public ScheduleComparator(int dayDistance) {
    this.dayDistance = dayDistance;
  }

  @Override
  public int compare(Schedule a, Schedule b) {
    if (dayDistance >= 0 && a.isCheckCompleted() != b.isCheckCompleted()) {
      return a.isCheckCompleted() ? 1 : -1;
    }
    if (a.isAllDayEvent() != b.isAllDayEvent()) {
      return a.isAllDayEvent() ? -1 : 1;
    }
    int ta = minuteOfDay(a);
    int tb = minuteOfDay(b);
    return ta < tb ? -1 : (ta == tb ? 0 : 1);
  }

  /**
   * Returns the start time as minutes since midnight in the default time zone, e.g. 09:30 gives
   * 9*60+30 = 570. A missing first date counts as 0, so it sorts together with midnight starts.
   */
  private static int minuteOfDay(Schedule schedule) {
    if (schedule.getFirstDate() == null) {
      return 0;
    }
    Calendar c = Calendar.getInstance();
    c.setTime(schedule.getFirstDate());
    return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
  }
}
