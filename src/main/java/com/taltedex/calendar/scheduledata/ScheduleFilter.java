/*
 * Reads and writes reminder rows in the schedule_item table, filters schedule lists for display,
 * builds per-day flags from ScheduleDao's expanded occurrences, and renders repeat rules and time
 * ranges as Chinese text. saveAlarms gets each reminder time from AlarmScheduler on a cloned
 * schedule, stores the rows with saveItems, and only then calls AlarmScheduler.setNextAlarm.
 * getPendingItems and getAllItems split the rows by whether their start time lies after the
 * current time. The text methods read the rule's state, rank (interval), level (count), end date,
 * keyword, extra and repeatTypeName.
 */
package com.taltedex.calendar.scheduledata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.reminder.AlarmScheduler;
import db.ScheduleDbHelper;
import repeat.WeekDayParser;

/**
 * 提醒行（schedule_item 表）的读写，以及日程的显示过滤、重复和时间的文字。
 */
public class ScheduleFilter {

  /**
   * Indexed by Calendar.DAY_OF_WEEK minus 1, since Sunday is 1.
   */
  private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

  // ---- 提醒行 ----

  private static SQLiteDatabase db(Context context) {
    return ScheduleDbHelper.getInstance(context).getWritableDatabase();
  }

  /** 某日程的提醒，按提前分钟数排序 */
  public List<ScheduleItem> getItemsBySchedule(Context context, long scheduleId) {
    return queryItems(context, ScheduleDbHelper.COLUMN_SCHEDULE_ID + "=?",
        new String[]{String.valueOf(scheduleId)}, ScheduleDbHelper.COLUMN_ADVANCE_MINUTES + " ASC");
  }

  public List<ScheduleItem> getItems(Context context, long scheduleId) {
    return getItemsBySchedule(context, scheduleId);
  }

  public List<ScheduleItem> getScheduleItems(Context context, long scheduleId) {
    return getItemsBySchedule(context, scheduleId);
  }

  public List<ScheduleItem> getAlarms(Context context, long scheduleId) {
    return getItemsBySchedule(context, scheduleId);
  }

  /** 尚未到时的提醒，按提醒时刻先后 */
  public List<ScheduleItem> getPendingItems(Context context) {
    // The start_time column holds the alarm instant in milliseconds; only rows strictly later than
    // now are returned.
    return queryItems(context, ScheduleDbHelper.COLUMN_START_TIME + ">?",
        new String[]{String.valueOf(System.currentTimeMillis())}, ScheduleDbHelper.COLUMN_START_TIME + " ASC");
  }

  /** 已到时（还没有重新计算下一次）的提醒，按提醒时刻先后 */
  public List<ScheduleItem> getAllItems(Context context) {
    // Rows with a start time of 0 are excluded; rows at or before now count as due.
    return queryItems(context, ScheduleDbHelper.COLUMN_START_TIME + ">0 AND " + ScheduleDbHelper.COLUMN_START_TIME + "<=?",
        new String[]{String.valueOf(System.currentTimeMillis())}, ScheduleDbHelper.COLUMN_START_TIME + " ASC");
  }

  /** 保存提醒行：有 id 的更新，没有的新建 */
  public void saveItems(Context context, List<ScheduleItem> items) {
    SQLiteDatabase db = db(context);
    for (ScheduleItem item : items) {
      ContentValues values = new ContentValues();
      values.put(ScheduleDbHelper.COLUMN_SCHEDULE_ID, item.scheduleId);
      values.put(ScheduleDbHelper.COLUMN_ADVANCE_MINUTES, item.advanceMinutes);
      values.put(ScheduleDbHelper.COLUMN_START_TIME, item.startTime);
      values.put(ScheduleDbHelper.COLUMN_END_TIME, item.endTime);
      values.put(ScheduleDbHelper.COLUMN_CHECK_TIME, item.checkTime);
      values.put(ScheduleDbHelper.COLUMN_SHOW_COUNT, item.showCount);
      // Rows are matched by item.id. A new row's id is written back into the item, so saving the
      // same item again updates that row instead of adding another.
      if (item.id > 0) {
        db.update(ScheduleDbHelper.TABLE_SCHEDULE_ITEM, values, ScheduleDbHelper.COLUMN_ID + "=?",
            new String[]{String.valueOf(item.id)});
      } else {
        item.id = db.insert(ScheduleDbHelper.TABLE_SCHEDULE_ITEM, null, values);
      }
    }
  }

  /**
   * 按提前的分钟数为日程建提醒行（提醒时刻为下一次发生减去提前量），然后重新设置下一个闹钟。
   */
  public void saveAlarms(Context context, List<Integer> minutes, Schedule schedule) {
    List<ScheduleItem> items = new ArrayList<ScheduleItem>();
    if (minutes != null) {
      for (Integer minute : minutes) {
        // Null or negative values are skipped; 0 is kept as a reminder at the occurrence itself.
        if (minute == null || minute < 0) {
          continue;
        }
        ScheduleItem item = new ScheduleItem(schedule.getId(), minute);
        // 计算会改动全天日程的首次日期，所以用副本
        Date alarm = AlarmScheduler.getAlarmDate(context, (Schedule) schedule.clone(), minute);
        item.setStartTime(alarm);
        // The end time is the alarm plus the lead time; for example, with 15 minutes the end falls
        // 15 minutes after the alarm.
        item.setEndTime(new Date(alarm.getTime() + minute * 60 * 1000L));
        items.add(item);
      }
    }
    // Only the rows built here are written. Existing reminder rows of the schedule are not
    // removed; removeAlarms does that.
    saveItems(context, items);
    AlarmScheduler.setNextAlarm(context);
  }

  public void addAlarms(Context context, List<Integer> minutes, Schedule schedule) {
    saveAlarms(context, minutes, schedule);
  }

  public void removeAlarms(Context context, long scheduleId) {
    db(context).delete(ScheduleDbHelper.TABLE_SCHEDULE_ITEM, ScheduleDbHelper.COLUMN_SCHEDULE_ID + "=?",
        new String[]{String.valueOf(scheduleId)});
  }

  /** 删除给出的提醒行 */
  public void removeItems(Context context, List<ScheduleItem> items) {
    for (ScheduleItem item : items) {
      // One delete per item, matched by its row id.
      db(context).delete(ScheduleDbHelper.TABLE_SCHEDULE_ITEM, ScheduleDbHelper.COLUMN_ID + "=?",
          new String[]{String.valueOf(item.id)});
    }
  }

  /** 日程改动（跳过、结束、完成）后重新计算其提醒并设置下一个闹钟 */
  public void updateReminder(Schedule schedule, Context context) {
    // The reset works on a clone, as in saveAlarms, and then the next alarm is chosen.
    new AlarmScheduler().resetScheduleAlarm(context, (Schedule) schedule.clone());
    AlarmScheduler.setNextAlarm(context);
  }

  /** 与卡片键（日程 uuid）相关的提醒行 */
  public List<ScheduleItem> queryRelated(Context context, String key) {
    // The key is looked up in the uuid column only, not in cid. An unknown key gives an empty
    // list.
    Schedule schedule = new ScheduleDao(context).getByUuid(key);
    if (schedule == null) {
      return new ArrayList<ScheduleItem>();
    }
    return getItemsBySchedule(context, schedule.getId());
  }

  private List<ScheduleItem> queryItems(Context context, String selection, String[] args, String order) {
    List<ScheduleItem> list = new ArrayList<ScheduleItem>();
    // The column order here fixes the cursor indices 0 to 6 read below.
    Cursor cursor = db(context).query(ScheduleDbHelper.TABLE_SCHEDULE_ITEM, new String[]{
            ScheduleDbHelper.COLUMN_ID, ScheduleDbHelper.COLUMN_SCHEDULE_ID, ScheduleDbHelper.COLUMN_ADVANCE_MINUTES,
            ScheduleDbHelper.COLUMN_START_TIME, ScheduleDbHelper.COLUMN_END_TIME, ScheduleDbHelper.COLUMN_CHECK_TIME,
            ScheduleDbHelper.COLUMN_SHOW_COUNT},
        selection, args, null, null, order);
    try {
      while (cursor.moveToNext()) {
        ScheduleItem item = new ScheduleItem();
        item.id = cursor.getLong(0);
        item.scheduleId = cursor.getLong(1);
        item.advanceMinutes = cursor.getInt(2);
        item.startTime = cursor.getLong(3);
        item.endTime = cursor.getLong(4);
        item.checkTime = cursor.getLong(5);
        item.showCount = cursor.getInt(6);
        list.add(item);
      }
    } finally {
      cursor.close();
    }
    return list;
  }

  // ---- 日程列表 ----

  /** 显示用过滤：去掉隐藏的和已删除的，顺序不变 */
  public static List<Schedule> filter(Context context, List<Schedule> schedules) {
    List<Schedule> list = new ArrayList<Schedule>();
    for (Schedule schedule : schedules) {
      // Null entries, hidden schedules and schedules whose sync state is "d" are dropped.
      if (schedule != null && schedule.isVisible() && !ScheduleDao.SYNC_DELETED.equals(schedule.getSyncState())) {
        list.add(schedule);
      }
    }
    return list;
  }

  public static List<Schedule> filterSchedules(Context context, List<Schedule> schedules) {
    return filter(context, schedules);
  }

  public static Schedule parseSchedule(String json) {
    return ScheduleDao.fromJson(json);
  }

  /** 首次开始时间（毫秒） */
  public static long getStartTimeMillis(Schedule schedule) {
    return schedule.getFirstDate() == null ? 0 : schedule.getFirstDate().getTime();
  }

  /**
   * 从 begin 起 days 天内有日程的日子，下标为日期（几号），数组长 32。
   */
  public static boolean[] getScheduleFlags(Context context, Calendar begin, int days, long calendarId) {
    // Has 32 entries so that day-of-month values 1 to 31 index it directly; index 0 stays false.
    // Only the day number is used, so a range crossing a month boundary marks days of both months
    // in this one array.
    boolean[] flags = new boolean[32];
    Calendar day = (Calendar) begin.clone();
    day.set(Calendar.HOUR_OF_DAY, 0);
    day.set(Calendar.MINUTE, 0);
    day.set(Calendar.SECOND, 0);
    day.set(Calendar.MILLISECOND, 0);
    Calendar end = (Calendar) day.clone();
    // The end is the last day, inclusive. For example, begin on the 1st with 31 days gives an end
    // on the 31st, and querySchedulesBetween then extends the window to the end of that day.
    end.add(Calendar.DAY_OF_MONTH, days - 1);
    for (Schedule schedule : new ScheduleDao(context).querySchedulesBetween(day.getTime(), end.getTime())) {
      if (calendarId != 0 && schedule.getCalendarId() != calendarId) {
        continue;
      }
      Calendar c = Calendar.getInstance();
      // Each copy is flagged by the day of its end date.
      c.setTime(schedule.getEndDate());
      flags[c.get(Calendar.DAY_OF_MONTH)] = true;
    }
    return flags;
  }

  /** 所在月份每天是否有日程，下标为日期（几号） */
  public static boolean[] getMonthScheduleFlags(Context context, Calendar month, long calendarId) {
    Calendar first = (Calendar) month.clone();
    first.set(Calendar.DAY_OF_MONTH, 1);
    // getActualMaximum gives the length of that month, from 28 to 31 days.
    return getScheduleFlags(context, first, first.getActualMaximum(Calendar.DAY_OF_MONTH), calendarId);
  }

  // ---- 文字 ----

  /** Calendar.DAY_OF_WEEK → "MON" 等 */
  public static String getWeekDayCode(int dayOfWeek) {
    // (dayOfWeek + 6) % 7 equals dayOfWeek - 1 for values 1 to 7: Sunday (1) maps to index 0 and
    // Saturday (7) to index 6.
    return RepeatRule.WEEK_CODES[(dayOfWeek + 6) % 7];
  }

  public static String getWeekdayName(int dayOfWeek) {
    return getWeekDayCode(dayOfWeek);
  }

  public static String getWeekKeyword(int dayOfWeek) {
    return getWeekDayCode(dayOfWeek);
  }

  public static String getWeekCode(int dayOfWeek) {
    return getWeekDayCode(dayOfWeek);
  }

  /**
   * 规则的文字，如“每周一、三重复”“农历每年八月十五重复，共5次”。
   */
  public static String getRepeatSummary(Context context, RepeatRule rule, boolean allDay) {
    // A rank below 1 is treated as 1. An interval of 1 gives "每", and 2 gives "每2".
    int interval = Math.max(1, rule.getRank());
    String every = interval > 1 ? "每" + interval : "每";
    // Without a first date, the current time is used for the fallbacks below.
    Calendar first = Calendar.getInstance();
    if (rule.getFirstDate() != null) {
      first.setTime(rule.getFirstDate());
    }
    String text;
    switch (rule.getState()) {
      case RepeatRule.TYPE_NONE:
        return "不重复";
      case RepeatRule.TYPE_DAILY:
        text = every + "天";
        break;
      case RepeatRule.TYPE_WORKDAY:
        text = "每个工作日";
        break;
      case RepeatRule.TYPE_WEEKLY: {
        // The parsed values index WEEK_NAMES as Calendar.DAY_OF_WEEK values from 1 to 7. An empty
        // list falls back to the first date's weekday.
        List<Integer> days = WeekDayParser.parseWeekDays(rule.getKeyword());
        if (days.isEmpty()) {
          days.add(first.get(Calendar.DAY_OF_WEEK));
        }
        StringBuilder sb = new StringBuilder(every + "周");
        for (int i = 0; i < days.size(); i++) {
          sb.append(i == 0 ? "" : "、").append(WEEK_NAMES[days.get(i) - 1]);
        }
        text = sb.toString();
        break;
      }
      case RepeatRule.TYPE_MONTHLY: {
        String week = rule.getKeyword() == null ? "" : rule.getKeyword();
        // Matches an optional minus sign, one digit and three capital letters. For example, "2TUE"
        // gives nth 2 and "第2个", while any negative nth, as in "-1FRI", gives "最后一个".
        if (week.matches("-?\\d[A-Z]{3}")) {
          int nth = Integer.parseInt(week.substring(0, week.length() - 3));
          String day = WEEK_NAMES[RepeatRule.weekDayOf(week.substring(week.length() - 3)) - 1];
          text = every + "月" + (nth < 0 ? "最后一个" : "第" + nth + "个") + "周" + day;
        } else {
          // Otherwise the day numbers come from extra; -1 stands for the last day of the month.
          List<Integer> days = RepeatRule.parseNumbers(rule.getExtra());
          if (days.isEmpty()) {
            days.add(first.get(Calendar.DAY_OF_MONTH));
          }
          StringBuilder sb = new StringBuilder(every + "月");
          for (int i = 0; i < days.size(); i++) {
            sb.append(i == 0 ? "" : "、").append(days.get(i) == -1 ? "最后一天" : days.get(i) + "日");
          }
          text = sb.toString();
        }
        break;
      }
      case RepeatRule.TYPE_YEARLY:
        // The fallback is Calendar.MONTH, which starts at 0, so the stored month is read as
        // starting at 0 too. For example, with no month stored and a first date in March, MONTH is
        // 2 and the text shows "3月".
        text = every + "年" + (RepeatRule.parseFirst(rule.getRepeatTypeName(), first.get(Calendar.MONTH)) + 1) + "月"
            + RepeatRule.parseFirst(rule.getExtra(), first.get(Calendar.DAY_OF_MONTH)) + "日";
        break;
      case RepeatRule.TYPE_LUNAR_MONTHLY: {
        // The lunar month and day of the first date are the fallbacks when extra or repeatTypeName
        // names none.
        LunarDate lunar = new LunarDate(first);
        text = "农历" + every + "月" + LunarDate.getDayName(RepeatRule.parseFirst(rule.getExtra(), lunar.getDay()));
        break;
      }
      case RepeatRule.TYPE_LUNAR_YEARLY: {
        LunarDate lunar = new LunarDate(first);
        text = "农历" + every + "年" + LunarDate.getMonthName(RepeatRule.parseFirst(rule.getRepeatTypeName(), lunar.getMonth()))
            + LunarDate.getDayName(RepeatRule.parseFirst(rule.getExtra(), lunar.getDay()));
        break;
      }
      default:
        return "不重复";
    }
    text += "重复";
    // A positive count takes precedence, and the end date is shown only when there is no count.
    if (rule.getLevel() > 0) {
      text += "，共" + rule.getLevel() + "次";
    } else if (rule.getRepeatEndDate() != null) {
      text += "，" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(rule.getRepeatEndDate()) + "结束";
    }
    return text;
  }

  public static String getRepeatText(Context context, RepeatRule rule, boolean allDay) {
    return getRepeatSummary(context, rule, allDay);
  }

  /** 按给定的重复类型（不看日程本身的类型）给出文字 */
  public static String getRepeatText(Context context, RepeatRule rule, int repeatType) {
    // The copy is a new object, so setState here leaves the caller's rule unchanged.
    RepeatRule copy = RepeatUtils.copyRule(rule);
    copy.setState(repeatType);
    return getRepeatSummary(context, copy, false);
  }

  public static String formatRepeat(Context context, RepeatRule rule, boolean allDay) {
    return getRepeatSummary(context, rule, allDay);
  }

  public static String getRepeatDescription(Context context, RepeatRule rule, boolean allDay) {
    return getRepeatSummary(context, rule, allDay);
  }

  public static String formatRepeatInfo(Context context, RepeatRule rule, boolean allDay) {
    return getRepeatSummary(context, rule, allDay);
  }

  /**
   * 时间文字：全天为“2026年03月02日 周一 全天”（跨天时加结束日），否则“2026年03月02日 周一 09:00 - 10:00”，
   * 结束不在同一天时写出结束日期。
   */
  public static String formatTime(boolean allDay, Schedule schedule) {
    Date start = schedule.getFirstDate();
    if (start == null) {
      return "";
    }
    Calendar s = Calendar.getInstance();
    s.setTime(start);
    Calendar e = (Calendar) s.clone();
    // priority is used as the duration in seconds, with negatives treated as 0. For example, 3600
    // starting at 09:00 ends at 10:00.
    e.add(Calendar.SECOND, Math.max(0, schedule.getPriority()));
    SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.CHINA);
    String text = day.format(s.getTime()) + " 周" + WEEK_NAMES[s.get(Calendar.DAY_OF_WEEK) - 1];
    if (allDay) {
      // 全天日程的时长是整天数，最后一天为开始加时长减一天
      e.add(Calendar.SECOND, -1);
      if (schedule.getPriority() > 86400 && e.get(Calendar.DAY_OF_YEAR) != s.get(Calendar.DAY_OF_YEAR)) {
        return text + " - " + day.format(e.getTime()) + " 全天";
      }
      return text + " 全天";
    }
    text += " " + time.format(s.getTime());
    // A zero duration shows only the start time.
    if (schedule.getPriority() <= 0) {
      return text;
    }
    // Both year and day of year must match for the end date to be left out.
    boolean sameDay = e.get(Calendar.YEAR) == s.get(Calendar.YEAR)
        && e.get(Calendar.DAY_OF_YEAR) == s.get(Calendar.DAY_OF_YEAR);
    return text + " - " + (sameDay ? "" : day.format(e.getTime()) + " ") + time.format(e.getTime());
  }

  public static String getTimeInfo(boolean allDay, Schedule schedule) {
    return formatTime(allDay, schedule);
  }

}
