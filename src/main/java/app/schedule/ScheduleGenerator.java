/*
 * Turns repeating schedules into per-occurrence copies for display. filterSchedules asks each
 * schedule for its next occurrence from a date, stepping past skipped ones. expand lists every
 * occurrence in a range and splits long ones across days. Both build results through copyAt, which
 * clones the schedule and rebases it onto the occurrence, and both rely on daysBetween for the
 * calendar-day offsets that flaggedDays and markedDays hold.
 */
package app.schedule;

import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.GsonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 把重复日程展开成一次次的发生。每次发生是日程的一个副本：首次日期和开始时间都是这次的开始，
 * 结束日期是这次显示所在的那一天，已完成的天（markedDays）相对这次计。已跳过（flaggedDays）的那次不生成。
 */
public class ScheduleGenerator {

  /**
   * 每个日程在 from 之后（含）的下一次发生。nextOnly 为 false 时，已跳过的那次也算作下一次。
   */
  public List<Schedule> filterSchedules(List<Schedule> schedules, Date from, boolean nextOnly) {
    List<Schedule> result = new ArrayList<Schedule>();
    for (Schedule schedule : schedules) {
      Date cursor = from;
      // 跳过被标记跳过的那次，最多找 1000 次
      for (int i = 0; i < 1000; i++) {
        Date next = schedule.getNextOccurrence(cursor);
        if (next == null) {
          break;
        }
        if (!nextOnly || !isFlagged(schedule, next)) {
          // Passing the occurrence as both arguments gives the copy an end date equal to its
          // start.
          result.add(copyAt(schedule, next, next));
          break;
        }
        // Moving the cursor one millisecond past a skipped occurrence makes getNextOccurrence
        // return the following occurrence instead of the same one again.
        cursor = new Date(next.getTime() + 1);
      }
    }
    return result;
  }

  /**
   * 与 [from, to) 有交集的各次发生，跨天的发生在每一天各有一个副本（结束日期为那一天）。
   */
  public List<Schedule> expand(Schedule schedule, Date from, Date to) {
    List<Schedule> result = new ArrayList<Schedule>();
    // The duration is getPriority() read as seconds and clamped at zero; for example, 10800 gives
    // three hours.
    long durationMillis = Math.max(0, schedule.getPriority()) * 1000L;
    for (Date start : schedule.getOccurrences(from, to)) {
      if (isFlagged(schedule, start)) {
        continue;
      }
      long end = start.getTime() + durationMillis;
      Calendar day = Calendar.getInstance();
      day.setTime(start);
      setMidnight(day);
      boolean first = true;
      // Example: a 22:00 start lasting three hours ends at 01:00. The first pass yields a copy
      // ending at the start, the next midnight is before 01:00 and yields a second copy ending at
      // that midnight, and the midnight after that stops the loop. A zero duration yields only the
      // first day.
      while (day.getTimeInMillis() < to.getTime()) {
        long dayStart = day.getTimeInMillis();
        if (!first && dayStart >= end) {
          break;
        }
        // 只取落在范围内的那些天
        if (dayStart + 86400000L > from.getTime()) {
          result.add(copyAt(schedule, start, first ? start : day.getTime()));
        }
        first = false;
        day.add(Calendar.DAY_OF_MONTH, 1);
      }
    }
    return result;
  }

  /** 这次发生是否在日程的跳过列表里 */
  public static boolean isFlagged(Schedule schedule, Date occurrence) {
    if (schedule.getFirstDate() == null || schedule.getExtension() == null) {
      return false;
    }
    return schedule.getExtension().getFlaggedDays().contains(daysBetween(schedule.getFirstDate(), occurrence));
  }

  /** b 与 a 相差的自然日数（b − a） */
  public static int daysBetween(Date a, Date b) {
    Calendar ca = Calendar.getInstance();
    ca.setTime(a);
    setMidnight(ca);
    Calendar cb = Calendar.getInstance();
    cb.setTime(b);
    setMidnight(cb);
    // 加半天消除夏令时带来的误差
    return (int) Math.floor((cb.getTimeInMillis() - ca.getTimeInMillis() + 43200000L) / 86400000d);
  }

  private static Schedule copyAt(Schedule schedule, Date start, Date day) {
    Schedule copy = (Schedule) schedule.clone();
    // 副本的首次日期是这次的开始，故带一份自己的扩展信息，其中已完成的天（相对首次日期的天数）随之平移
    copy.setExtensionJson(GsonUtils.getGson().toJson(schedule.getExtension()));
    List<Integer> marked = copy.getExtension().getMarkedDays();
    // Example: with the first date on a Monday and this occurrence on Thursday, shift is 3, so
    // marked day 5 becomes 2 relative to the copy's new first date.
    int shift = daysBetween(schedule.getFirstDate(), start);
    for (int i = 0; i < marked.size(); i++) {
      marked.set(i, marked.get(i) - shift);
    }
    copy.setStartDate(start);
    copy.setEndDate(day);
    copy.setBeginDate(start);
    return copy;
  }

  private static void setMidnight(Calendar c) {
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
  }
}
