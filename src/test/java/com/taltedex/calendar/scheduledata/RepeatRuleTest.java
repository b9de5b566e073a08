/*
 * Checks RepeatRule's next-occurrence arithmetic for solar and lunar rules, its end conditions,
 * and its string round trip through RepeatUtils. Each case builds a rule with the rule helper and
 * asks next for the following occurrence after a moment. The query and the answer both pass
 * through one minute-precision pattern, and an expected null means the rule has nothing left.
 * Rules are changed between assertions, so later checks in a method depend on the setters called
 * before them.
 */
package com.taltedex.calendar.scheduledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class RepeatRuleTest {

  /**
   * Parses and formats in the JVM default time zone, so every expected string is a local
   * wall-clock time.
   */
  private static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm");

  private static Date d(String s) throws Exception {
    return F.parse(s);
  }

  private static RepeatRule rule(int type, String first) throws Exception {
    RepeatRule r = new RepeatRule();
    r.setRepeatType(type);
    r.setFirstDate(d(first));
    return r;
  }

  private static String next(RepeatRule r, String from) throws Exception {
    Date n = r.getNextOccurrence(d(from));
    return n == null ? null : F.format(n);
  }

  @Test
  public void nextOccurrenceOfSolarRules() throws Exception {
    // 不重复：只有首次
    RepeatRule none = rule(0, "2026-03-02 09:00");
    assertEquals("2026-03-02 09:00", next(none, "2026-01-01 00:00"));
    assertNull(next(none, "2026-03-02 09:01"));
    // 每天，每 3 天
    RepeatRule daily = rule(1, "2026-03-02 09:00");
    assertEquals("2026-03-05 09:00", next(daily, "2026-03-04 10:00"));
    daily.setInterval(3);
    // With interval 3 the steps count from the first date, so occurrences fall on the first,
    // fourth and seventh day; a query from the start of the fifth day lands on the seventh.
    assertEquals("2026-03-08 09:00", next(daily, "2026-03-06 00:00"));
    // 每个工作日：周五之后是下周一
    assertEquals("2026-03-09 09:00", next(rule(5, "2026-03-02 09:00"), "2026-03-06 10:00"));
    // 每周一、三
    RepeatRule weekly = rule(7, "2026-03-02 09:00");
    weekly.setWeekDays("MON:WED");
    assertEquals("2026-03-04 09:00", next(weekly, "2026-03-02 10:00"));
    // From a Thursday neither listed weekday is left that week, so the answer wraps to the next
    // Monday.
    assertEquals("2026-03-09 09:00", next(weekly, "2026-03-05 00:00"));
    // 每月 31 日（没有 31 日的月份跳过），每月最后一天
    RepeatRule monthly = rule(31, "2026-01-31 08:00");
    assertEquals("2026-03-31 08:00", next(monthly, "2026-02-01 00:00"));
    monthly.setMonthDays("-1");
    // The same query on the same rule moves from the next 31st to February's last day once
    // monthDays is set, so monthDays overrides the day taken from the first date.
    assertEquals("2026-02-28 08:00", next(monthly, "2026-02-01 00:00"));
    // 每月第 3 个周五
    RepeatRule nth = rule(31, "2026-01-16 08:00");
    nth.setWeekDays("3FRI");
    // The first date is itself January's third Friday; from the next day the rule moves on to
    // February's third Friday, the 20th.
    assertEquals("2026-02-20 08:00", next(nth, "2026-01-17 00:00"));
    // 每年 2 月 29 日只在闰年
    RepeatRule yearly = rule(365, "2024-02-29 07:00");
    assertEquals("2028-02-29 07:00", next(yearly, "2024-03-01 00:00"));
  }

  @Test
  public void nextOccurrenceOfLunarRules() throws Exception {
    // 农历每月初一，2025 年有闰六月
    RepeatRule monthly = rule(29, "2025-06-25 08:00");
    assertEquals("2025-07-25 08:00", next(monthly, "2025-06-26 00:00"));
    // Each query starts the day after the previous answer so it cannot return that answer again;
    // the two results are 29 days apart.
    assertEquals("2025-08-23 08:00", next(monthly, "2025-07-26 00:00"));
    // 农历每年八月十五、正月初一
    assertEquals("2026-09-25 20:00", next(rule(354, "2025-10-06 20:00"), "2025-10-07 00:00"));
    assertEquals("2027-02-06 00:00", next(rule(354, "2026-02-17 00:00"), "2026-02-18 00:00"));
  }

  @Test
  public void repeatEndsAfterCountOrOnDate() throws Exception {
    RepeatRule count = rule(1, "2026-03-02 09:00");
    count.setEndCount(3);
    // The first date counts as the first of the three occurrences, so the third falls two days
    // later and any query past it returns null.
    assertEquals("2026-03-04 09:00", next(count, "2026-03-03 10:00"));
    assertNull(next(count, "2026-03-04 10:00"));
    // 结束日期当天仍重复
    RepeatRule until = rule(7, "2026-03-02 09:00");
    until.setRepeatEndDate(d("2026-03-09 00:00"));
    assertEquals("2026-03-09 09:00", next(until, "2026-03-03 00:00"));
    assertNull(next(until, "2026-03-10 00:00"));
    List<Date> list = until.getOccurrences(d("2026-03-01 00:00"), d("2026-04-01 00:00"));
    // Only the two Mondays up to the end date fall in the range, though the range runs on for
    // weeks after it.
    assertEquals(2, list.size());
  }

  @Test
  public void repeatStringRoundTrips() throws Exception {
    RepeatRule r = rule(31, "2026-01-16 08:00");
    r.setWeekDays("3FRI");
    r.setInterval(2);
    r.setDuration(3600);
    RepeatRule back = RepeatUtils.fromRepeatString(RepeatUtils.toRepeatString(r));
    // Relies on RepeatRule.equals, so the parsed rule must compare equal to the one that was
    // serialized.
    assertEquals(r, back);
    // An empty string still parses to a rule object, one of type 0, so getRepeatType can be called
    // on it.
    assertEquals(0, RepeatUtils.fromRepeatString("").getRepeatType());
  }
}
