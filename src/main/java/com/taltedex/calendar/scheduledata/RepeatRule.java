/*
 * Stores a repeat rule and expands it into concrete start times. getNextOccurrence, getOccurrences
 * and occursOn all go through iterate. iterate works out an end limit from the query bound and
 * repeatEndDate, then wraps the caller's visitor in a CountingVisitor that enforces that limit,
 * the repeat count and a step cap. It then runs the stepper for the repeat type. Each stepper
 * produces candidates in time order: offer delivers an occurrence, pass moves past a candidate
 * that is not one, and a false from either ends the stepper. Many accessors are aliases over the
 * same few fields.
 */
package com.taltedex.calendar.scheduledata;

import com.taltedex.calendar.huangli.LunarConverter;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 重复规则：首次开始时间、持续时长（秒）、重复类型、间隔、结束条件以及星期/日/月。
 * 重复类型：0 不重复，1 每天，5 每个工作日，7 每周，31 每月，365 每年，29 农历每月，354 农历每年。
 * 同一个字段在调用方有多个名字（见各别名方法）。
 */
public class RepeatRule implements Serializable, Cloneable {

  private static final long serialVersionUID = 3620719311716846103L;

  public static final int TYPE_NONE = 0;
  public static final int TYPE_DAILY = 1;
  public static final int TYPE_WORKDAY = 5;
  public static final int TYPE_WEEKLY = 7;
  public static final int TYPE_LUNAR_MONTHLY = 29;
  public static final int TYPE_MONTHLY = 31;
  public static final int TYPE_LUNAR_YEARLY = 354;
  public static final int TYPE_YEARLY = 365;

  /**
   * Index + 1 equals the Calendar DAY_OF_WEEK constant, from SUNDAY = 1 to SATURDAY = 7, and
   * weekDayOf relies on this.
   */
  static final String[] WEEK_CODES = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

  /** 最多遍历的次数，防止规则异常时死循环 */
  private static final int MAX_STEPS = 200000;

  protected boolean visible = true;
  protected String displayName;
  /** 重复类型 */
  protected int state;
  protected String timeZone;
  /** 星期，如 "MON:WED"；每月第 n 个星期几为 "3FRI"（-1 为最后一个） */
  protected String keyword;
  /**
   * clone copies this list, but the ScheduleDate elements inside it are shared between the copies.
   */
  protected List<ScheduleDate> scheduleDates;
  protected String shortText;
  /** 日（公历日或农历日；-1 为每月最后一天），可用 "," 或 ":" 分隔多个 */
  protected String extra;
  /** 持续时长（秒） */
  protected int priority;
  /** 间隔（每 n 天/周/月/年） */
  protected int rank = 1;
  /** 重复次数，0 为不限 */
  protected int level;
  /** 月份，从 0 开始（农历同样） */
  protected String repeatTypeName;
  /** 首次开始时间（毫秒），新建时为当前时刻 */
  protected long firstDate = System.currentTimeMillis();
  /** 重复结束日期（毫秒，当天仍重复），0 为不结束 */
  protected long repeatEndDate;
  protected String note;

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public String getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  public String getKeyword() {
    return keyword;
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  public List<ScheduleDate> getFlaggedDates() {
    return scheduleDates;
  }

  public void setFlaggedDates(List<ScheduleDate> flaggedDates) {
    this.scheduleDates = flaggedDates;
  }

  /** 单独的规则没有标记日期；日程（Schedule）由标记列表给出 */
  public List<Date> getMarkedDates() {
    // Returns a new empty list each time; nothing in this class records marked dates.
    return new ArrayList<Date>();
  }

  public String getShortText() {
    return shortText;
  }

  public void setShortText(String shortText) {
    this.shortText = shortText;
  }

  public String getExtra() {
    return extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public int getRank() {
    return rank;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public String getRepeatTypeName() {
    return repeatTypeName;
  }

  public void setRepeatTypeName(String repeatTypeName) {
    this.repeatTypeName = repeatTypeName;
  }

  public Date getFirstDate() {
    return firstDate == 0 ? null : new Date(firstDate);
  }

  public void setFirstDate(Date firstDate) {
    this.firstDate = firstDate == null ? 0 : firstDate.getTime();
  }

  public Date getRepeatEndDate() {
    return repeatEndDate == 0 ? null : new Date(repeatEndDate);
  }

  public void setRepeatEndDate(Date date) {
    this.repeatEndDate = date == null ? 0 : date.getTime();
  }

  // ---- 其他调用方使用的名字 ----

  public Date getStartDate() {
    return getFirstDate();
  }

  public void setStartDate(Date date) {
    setFirstDate(date);
  }

  public Date getBeginDate() {
    return getFirstDate();
  }

  public void setBeginDate(Date date) {
    setFirstDate(date);
  }

  public Date getStartTime() {
    return getFirstDate();
  }

  public void setStartTime(Date date) {
    setFirstDate(date);
  }

  public Date getDate() {
    return getFirstDate();
  }

  public Date getEndDate() {
    return getRepeatEndDate();
  }

  public void setEndDate(Date date) {
    setRepeatEndDate(date);
  }

  public int getDuration() {
    return getPriority();
  }

  public void setDuration(int seconds) {
    setPriority(seconds);
  }

  public int getRepeatType() {
    return getState();
  }

  public void setRepeatType(int type) {
    setState(type);
  }

  public int getType() {
    return getState();
  }

  public void setType(int type) {
    setState(type);
  }

  public String getWeekDays() {
    return getKeyword();
  }

  public void setWeekDays(String weekDays) {
    setKeyword(weekDays);
  }

  public void setRepeatWeekDays(String weekDays) {
    setKeyword(weekDays);
  }

  public String getMonthDays() {
    return getExtra();
  }

  public void setMonthDays(String days) {
    setExtra(days);
  }

  public void setDay(String day) {
    setExtra(day);
  }

  public void setRepeatMonthDay(String day) {
    setExtra(day);
  }

  public String getMonths() {
    return getRepeatTypeName();
  }

  public void setMonths(String months) {
    setRepeatTypeName(months);
  }

  public void setMonth(String month) {
    setRepeatTypeName(month);
  }

  public void setRepeatMonth(String month) {
    setRepeatTypeName(month);
  }

  public int getInterval() {
    return getRank();
  }

  public void setInterval(int interval) {
    setRank(interval);
  }

  public int getFrequency() {
    return getRank();
  }

  public void setFrequency(int frequency) {
    setRank(frequency);
  }

  public int getCount() {
    return getLevel();
  }

  public int getEndCount() {
    return getLevel();
  }

  public void setEndCount(int count) {
    setLevel(count);
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  @Override
  public Object clone() {
    try {
      // super.clone copies the fields, and the date list is then copied so that adding to or
      // removing from the clone's list leaves this rule's list alone.
      RepeatRule rule = (RepeatRule) super.clone();
      if (scheduleDates != null) {
        rule.scheduleDates = new ArrayList<ScheduleDate>(scheduleDates);
      }
      return rule;
    } catch (CloneNotSupportedException e) {
      // This cannot happen, because the class implements Cloneable.
      throw new AssertionError(e);
    }
  }

  /** 只比较规则本身（类型、开始、时长、间隔、结束条件、星期/日/月） */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof RepeatRule)) {
      return false;
    }
    RepeatRule r = (RepeatRule) o;
    // An interval of 0 or less counts as 1, the same value iterate uses, so rank 0 and rank 1 are
    // equal. visible, displayName, timeZone, shortText, note and the date list are not compared.
    return state == r.state && firstDate == r.firstDate && priority == r.priority
        && Math.max(1, rank) == Math.max(1, r.rank) && level == r.level
        && repeatEndDate == r.repeatEndDate && same(keyword, r.keyword) && same(extra, r.extra)
        && same(repeatTypeName, r.repeatTypeName);
  }

  @Override
  public int hashCode() {
    // Uses only firstDate and state, and equals compares both, so equal rules get equal hashes.
    return (int) (firstDate ^ (firstDate >>> 32)) * 31 + state;
  }

  private static boolean same(String a, String b) {
    // null and the empty string count as the same value.
    if (a == null || a.length() == 0) {
      return b == null || b.length() == 0;
    }
    return a.equals(b);
  }

  // ---- 重复计算 ----

  /** 一次发生的开始时间，供遍历回调 */
  interface OccurrenceVisitor {
    /** 返回 false 停止遍历 */
    boolean visit(Calendar start);
  }

  /**
   * 返回开始时间不早于 from 的第一次发生，没有则返回 null。
   */
  public Date getNextOccurrence(Date from) {
    final long fromMillis = from.getTime();
    final Date[] found = new Date[1];
    // The search has no upper bound. It ends only when a start reaches from, or when the count,
    // the repeat end date or the step cap stops the walk; in those cases the result stays null.
    iterate(Long.MAX_VALUE, new OccurrenceVisitor() {
      @Override
      public boolean visit(Calendar start) {
        if (start.getTimeInMillis() >= fromMillis) {
          found[0] = start.getTime();
          return false;
        }
        return true;
      }
    });
    return found[0];
  }

  /**
   * 返回与 [from, to) 有交集的各次发生的开始时间（按时间先后）。持续时长为 0 的发生在开始时刻。
   */
  public List<Date> getOccurrences(Date from, Date to) {
    final long fromMillis = from.getTime();
    // A negative duration is treated as 0.
    final long durationMillis = Math.max(0, priority) * 1000L;
    final List<Date> result = new ArrayList<Date>();
    iterate(to.getTime(), new OccurrenceVisitor() {
      @Override
      public boolean visit(Calendar start) {
        long s = start.getTimeInMillis();
        // Occurrences that started before from but are still running are included. With from
        // 10:00, a 09:30 start lasting 3600 s runs until 10:30 and is included, while a 0 s start
        // at 09:59 is not. The visitor never stops early, so every earlier occurrence from
        // firstDate is walked.
        if (s >= fromMillis || s + durationMillis > fromMillis) {
          result.add(start.getTime());
        }
        return true;
      }
    });
    return result;
  }

  /** 指定日期（本地日）是否有一次发生开始 */
  public boolean occursOn(Date day) {
    Calendar c = Calendar.getInstance();
    c.setTime(day);
    setMidnight(c);
    Date from = c.getTime();
    c.add(Calendar.DAY_OF_MONTH, 1);
    Date to = c.getTime();
    for (Date d : getOccurrences(from, to)) {
      // getOccurrences also returns occurrences that began on the day before and run into this
      // one. Those are dropped here, so only starts within the day count.
      if (!d.before(from)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 依次遍历各次发生（开始时间早于 toMillis），遵守间隔、次数和结束日期。
   */
  void iterate(long toMillis, OccurrenceVisitor visitor) {
    if (firstDate == 0) {
      return;
    }
    // Counting starts at firstDate, not at the query window, so a repeat count applies to the
    // whole series.
    long endLimit = toMillis;
    if (repeatEndDate != 0) {
      Calendar end = Calendar.getInstance();
      end.setTimeInMillis(repeatEndDate);
      setMidnight(end);
      // The end date is inclusive because the limit becomes the next local midnight. For example,
      // an end on the 10th at 08:00 allows starts until 00:00 on the 11th.
      end.add(Calendar.DAY_OF_MONTH, 1);
      endLimit = Math.min(endLimit, end.getTimeInMillis());
    }
    // A rule that does not repeat is capped at one occurrence. For repeating rules, a level of 0
    // or below sets no cap, because offer checks maxCount only when it is above 0.
    CountingVisitor counting = new CountingVisitor(visitor, endLimit, state == TYPE_NONE ? 1 : level);
    Calendar first = Calendar.getInstance();
    first.setTimeInMillis(firstDate);
    // A rank of 0 or less is treated as 1.
    int interval = Math.max(1, rank);
    switch (state) {
      case TYPE_NONE:
        counting.offer(first);
        break;
      case TYPE_DAILY:
        iterateDays(first, interval, null, counting);
        break;
      case TYPE_WORKDAY:
        // Indexed by DAY_OF_WEEK from 1 to 7, with slot 0 unused, and true for Monday to Friday.
        // Workdays always step one day, whatever the rank.
        iterateDays(first, 1, new boolean[]{false, false, true, true, true, true, true, false},
            counting);
        break;
      case TYPE_WEEKLY:
        iterateWeeks(first, interval, counting);
        break;
      case TYPE_MONTHLY:
        iterateMonths(first, interval, counting);
        break;
      case TYPE_YEARLY:
        iterateYears(first, interval, counting);
        break;
      case TYPE_LUNAR_MONTHLY:
        iterateLunarMonths(first, interval, counting);
        break;
      case TYPE_LUNAR_YEARLY:
        iterateLunarYears(first, interval, counting);
        break;
      default:
        // 其他类型不重复
        counting.offer(first);
        break;
    }
  }

  /** 计数并检查结束条件 */
  static class CountingVisitor {
    /**
     * One instance serves a single iterate call. Once stopped, it refuses every further candidate,
     * so a stepper can return at the first false.
     */
    final OccurrenceVisitor visitor;
    final long endLimit;
    final int maxCount;
    /**
     * count holds offered occurrences and steps holds passed candidates. Only steps is capped by
     * MAX_STEPS.
     */
    int count;
    boolean stopped;
    int steps;

    CountingVisitor(OccurrenceVisitor visitor, long endLimit, int maxCount) {
      this.visitor = visitor;
      this.endLimit = endLimit;
      this.maxCount = maxCount;
    }

    /** 返回 false 表示停止 */
    boolean offer(Calendar start) {
      if (stopped) {
        return false;
      }
      // Steppers offer candidates in time order, so the first candidate at or past the end limit
      // ends the series.
      if (start.getTimeInMillis() >= endLimit) {
        stopped = true;
        return false;
      }
      // The count goes up before the visitor runs, so the occurrence that reaches maxCount is
      // still delivered. With maxCount 3, the third occurrence is visited and then iteration
      // stops.
      count++;
      // The visitor gets a clone, so a Calendar it keeps is not changed when the stepper moves its
      // own copy.
      if (!visitor.visit((Calendar) start.clone())) {
        stopped = true;
        return false;
      }
      if (maxCount > 0 && count >= maxCount) {
        stopped = true;
        return false;
      }
      return true;
    }

    /** 跳过一个不匹配的候选日期，日期已超过上限时停止 */
    boolean pass(Calendar candidate) {
      // steps is incremented before the check, so the 200001st passed candidate stops iteration
      // even when it lies before the limit.
      if (candidate.getTimeInMillis() >= endLimit || ++steps > MAX_STEPS) {
        stopped = true;
        return false;
      }
      return true;
    }
  }

  private static void iterateDays(Calendar first, int interval, boolean[] weekdays,
      CountingVisitor counting) {
    Calendar c = (Calendar) first.clone();
    while (true) {
      // Days that are not in the weekday table go through pass, so they still hit the end-limit
      // check and count toward the step cap.
      if (weekdays == null || weekdays[c.get(Calendar.DAY_OF_WEEK)]) {
        if (!counting.offer(c)) {
          return;
        }
      } else if (!counting.pass(c)) {
        return;
      }
      // Calendar.add on a day field keeps the local time of day across daylight-saving changes.
      c.add(Calendar.DAY_OF_MONTH, interval);
    }
  }

  private void iterateWeeks(Calendar first, int interval, CountingVisitor counting) {
    boolean[] days = new boolean[8];
    boolean any = false;
    for (int d : parseWeekDayList(keyword)) {
      days[d] = true;
      any = true;
    }
    // If no week day in keyword can be parsed, the weekday of the first date is used.
    if (!any) {
      days[first.get(Calendar.DAY_OF_WEEK)] = true;
    }
    // 以首次日期所在周（周一开始）为第 0 周
    Calendar weekStart = (Calendar) first.clone();
    // Days back to Monday: (DAY_OF_WEEK + 5) % 7 gives 0 for Monday (2), 6 for Sunday (1) and 5
    // for Saturday (7).
    int offset = (weekStart.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    weekStart.add(Calendar.DAY_OF_MONTH, -offset);
    while (true) {
      Calendar c = (Calendar) weekStart.clone();
      for (int i = 0; i < 7; i++) {
        // Days before the first date in week 0 are passed rather than offered, and so are days
        // that do not match.
        if (!c.before(first) && days[c.get(Calendar.DAY_OF_WEEK)]) {
          if (!counting.offer(c)) {
            return;
          }
        } else if (!counting.pass(c)) {
          return;
        }
        c.add(Calendar.DAY_OF_MONTH, 1);
      }
      // The step starts from the Monday, so with interval 2 weeks 0, 2, 4 and so on are visited.
      weekStart.add(Calendar.DAY_OF_MONTH, 7 * interval);
    }
  }

  private void iterateMonths(Calendar first, int interval, CountingVisitor counting) {
    int nth = 0;
    int nthDay = 0;
    String week = keyword == null ? "" : keyword.trim();
    // A keyword such as "3FRI" or "-1FRI" selects the nth-weekday mode: "3FRI" gives nth 3 and
    // Calendar.FRIDAY. Any other form leaves nth at 0, and the day list is used.
    if (week.matches("-?\\d[A-Z]{3}")) {
      nth = Integer.parseInt(week.substring(0, week.length() - 3));
      nthDay = weekDayOf(week.substring(week.length() - 3));
    }
    List<Integer> monthDays = parseNumbers(extra);
    if (nth == 0 && monthDays.isEmpty()) {
      // With neither mode set, the first date's day repeats. If that day is the 31st, months with
      // fewer days have no occurrence.
      monthDays.add(first.get(Calendar.DAY_OF_MONTH));
    }
    Calendar month = (Calendar) first.clone();
    month.set(Calendar.DAY_OF_MONTH, 1);
    while (true) {
      List<Integer> days = new ArrayList<Integer>();
      int max = month.getActualMaximum(Calendar.DAY_OF_MONTH);
      if (nth != 0) {
        int day = nthWeekDay(month, nth, nthDay);
        if (day > 0) {
          days.add(day);
        }
      } else {
        for (int d : monthDays) {
          // -1 becomes the month's last day. Days below 1 or past the month's end are dropped, as
          // are duplicates, and the rest are sorted so offers stay in time order.
          int day = d == -1 ? max : d;
          if (day >= 1 && day <= max && !days.contains(day)) {
            days.add(day);
          }
        }
        java.util.Collections.sort(days);
      }
      for (int day : days) {
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        // Days before the first start in the first month are skipped without going through pass.
        if (!c.before(first)) {
          if (!counting.offer(c)) {
            return;
          }
        }
      }
      // Each month is passed once at its first day, so the end limit and the step cap are checked
      // even in months with no match.
      if (!counting.pass(month)) {
        return;
      }
      month.add(Calendar.MONTH, interval);
    }
  }

  private void iterateYears(Calendar first, int interval, CountingVisitor counting) {
    // repeatTypeName gives the 0-based month and extra gives the day. Each defaults to the first
    // date's value when it has no number.
    int monthOfYear = parseFirst(repeatTypeName, first.get(Calendar.MONTH));
    int day = parseFirst(extra, first.get(Calendar.DAY_OF_MONTH));
    Calendar year = (Calendar) first.clone();
    // The loop works on the 1st of the target month, so the year step never shifts the month. A
    // day such as 29 February is offered only in years that have it.
    year.set(Calendar.DAY_OF_MONTH, 1);
    year.set(Calendar.MONTH, monthOfYear);
    while (true) {
      int max = year.getActualMaximum(Calendar.DAY_OF_MONTH);
      int d = day == -1 ? max : day;
      if (d >= 1 && d <= max) {
        Calendar c = (Calendar) year.clone();
        c.set(Calendar.DAY_OF_MONTH, d);
        if (!c.before(first) && !counting.offer(c)) {
          return;
        }
      }
      if (!counting.pass(year)) {
        return;
      }
      year.add(Calendar.YEAR, interval);
    }
  }

  /**
   * 农历每月：依次经过每个农历月（含闰月），该月没有这一天（如三十）时跳过。
   */
  private void iterateLunarMonths(Calendar first, int interval, CountingVisitor counting) {
    LunarDate lunar = new LunarDate(first);
    int day = parseFirst(extra, lunar.getDay());
    // getMonth is 0-based here, hence the + 1 to get the 1-based month that lunarToCalendar
    // expects.
    int year = lunar.getYear();
    int month = lunar.getMonth() + 1;
    boolean leap = lunar.isLeapMonth();
    // The walk also ends once the year reaches LunarDate.MAX_YEAR.
    while (year < LunarDate.MAX_YEAR) {
      int length = leap ? LunarDate.leapMonthDays(year) : LunarDate.monthDays(year, month);
      // The day is clamped only to build a valid date to pass. A month shorter than the day is
      // passed, not offered; for example, day 30 in a 29-day month.
      Calendar c = lunarToCalendar(first, year, month, Math.min(day, length), leap);
      if (day <= length && !c.before(first)) {
        if (!counting.offer(c)) {
          return;
        }
      } else if (!counting.pass(c)) {
        return;
      }
      // Each interval step moves one lunar month, and a leap month counts as a month of its own.
      for (int i = 0; i < interval; i++) {
        // 下一个农历月：本月有闰月且当前不是闰月时先到闰月
        if (!leap && LunarDate.getLeapMonth(year) == month) {
          leap = true;
        } else {
          leap = false;
          if (++month > 12) {
            month = 1;
            year++;
          }
        }
      }
    }
  }

  /**
   * 农历每年：月份从 0 起（不含闰月），该月没有这一天时取该月最后一天。
   */
  private void iterateLunarYears(Calendar first, int interval, CountingVisitor counting) {
    LunarDate lunar = new LunarDate(first);
    // repeatTypeName is 0-based like solar months, so one is added for LunarDate.
    int month = parseFirst(repeatTypeName, lunar.getMonth()) + 1;
    int day = parseFirst(extra, lunar.getDay());
    for (int year = lunar.getYear(); year < LunarDate.MAX_YEAR; year += interval) {
      // The day is clamped to the month's length, so day 30 in a year where that month has 29 days
      // becomes 29. Leap months are never used.
      int d = Math.min(day, LunarDate.monthDays(year, month));
      Calendar c = lunarToCalendar(first, year, month, d, false);
      if (!c.before(first)) {
        if (!counting.offer(c)) {
          return;
        }
      } else if (!counting.pass(c)) {
        return;
      }
    }
  }

  /** 农历日期（月从 1 起）对应的公历日，时分取首次日期的 */
  private static Calendar lunarToCalendar(Calendar first, int year, int month, int day, boolean leap) {
    // The result is read as year, 1-based month and day. The month is made 0-based for
    // Calendar.set, and the time of day is kept from first.
    int[] solar = LunarConverter.lunarToSolar(year, month, day, leap);
    Calendar c = (Calendar) first.clone();
    c.set(solar[0], solar[1] - 1, solar[2]);
    return c;
  }

  /** 某月第 n 个（n 为 -1 时最后一个）星期几的日期，不存在时为 0 */
  static int nthWeekDay(Calendar month, int nth, int dayOfWeek) {
    Calendar c = (Calendar) month.clone();
    int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
    // Collects every matching day. For Friday with nth 2, in a month whose Fridays fall on 3, 10,
    // 17, 24 and 31, the result is 10.
    List<Integer> matches = new ArrayList<Integer>();
    for (int d = 1; d <= max; d++) {
      c.set(Calendar.DAY_OF_MONTH, d);
      if (c.get(Calendar.DAY_OF_WEEK) == dayOfWeek) {
        matches.add(d);
      }
    }
    if (nth < 0) {
      // Any negative nth takes the last match.
      return matches.get(matches.size() - 1);
    }
    // An nth past the number of matches, such as 5 in a month with four, gives 0, and
    // iterateMonths then adds no day for that month.
    return nth <= matches.size() ? matches.get(nth - 1) : 0;
  }

  /** "MON" → Calendar.MONDAY，无法识别时为 0 */
  static int weekDayOf(String code) {
    for (int i = 0; i < WEEK_CODES.length; i++) {
      if (WEEK_CODES[i].equalsIgnoreCase(code)) {
        return i + 1;
      }
    }
    return 0;
  }

  /** "MON:WED" → [Calendar.MONDAY, Calendar.WEDNESDAY] */
  static List<Integer> parseWeekDayList(String text) {
    List<Integer> list = new ArrayList<Integer>();
    if (text == null) {
      return list;
    }
    // Colon and comma both separate codes. Unknown codes and repeats are dropped, and the order of
    // first appearance is kept.
    for (String part : text.split("[:,]")) {
      int d = weekDayOf(part.trim());
      if (d > 0 && !list.contains(d)) {
        list.add(d);
      }
    }
    return list;
  }

  static List<Integer> parseNumbers(String text) {
    List<Integer> list = new ArrayList<Integer>();
    if (text == null) {
      return list;
    }
    // Parts that are not integers, empty ones included, are skipped, so "1,,15" gives [1, 15].
    for (String part : text.split("[:,]")) {
      try {
        list.add(Integer.parseInt(part.trim()));
      } catch (NumberFormatException e) {
        // 忽略无法识别的部分
      }
    }
    return list;
  }

  static int parseFirst(String text, int defaultValue) {
    List<Integer> list = parseNumbers(text);
    // Only the first parsed number is used, so "5:20" gives 5.
    return list.isEmpty() ? defaultValue : list.get(0);
  }

  static void setMidnight(Calendar c) {
    // Keeps the date and time zone and clears only the time of day.
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
  }
}
