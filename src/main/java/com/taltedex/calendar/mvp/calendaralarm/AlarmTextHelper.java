/*
 * Builds the two-part reminder string. It finds the occurrence the reminder belongs to and
 * measures the minutes from the reminder to its start. ReminderUtil words that gap, and a short
 * start label is appended after a comma. getAlarmTimeText only supplies the reminder time from a
 * ReminderState.
 */
package com.taltedex.calendar.mvp.calendaralarm;

import android.content.Context;

import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.network.ReminderState;
import app.prefs.AlarmPrefs;
import app.reminder.ReminderUtil;

/**
 * 提醒文字："<提醒说明>,<这次开始的时间>"，如 "10分钟前提醒,今天 09:00"。调用方按逗号拆开。
 */
public class AlarmTextHelper {

  public static String getAlarmTimeText(Context context, ReminderState state, Schedule schedule) {
    return getAlarmText(context, state.getNextRemindDate(), schedule);
  }

  /**
   * remindDate 为提醒时刻；这次发生是它之后（全天日程为当天起）的第一次。
   */
  public static String getAlarmText(Context context, Date remindDate, Schedule schedule) {
    Calendar remind = Calendar.getInstance();
    remind.setTime(remindDate);
    Calendar from = (Calendar) remind.clone();
    // All-day schedules search from midnight of the reminder day, so an occurrence dated that same
    // day is not skipped.
    if (schedule.isAllDayEvent()) {
      from.set(Calendar.HOUR_OF_DAY, 0);
      from.set(Calendar.MINUTE, 0);
      from.set(Calendar.SECOND, 0);
      from.set(Calendar.MILLISECOND, 0);
    }
    Date occurrence = schedule.getNextOccurrence(from.getTime());
    if (occurrence == null) {
      // If there is no further occurrence, this falls back to the first date and then to the
      // reminder time itself, so a text is always built.
      occurrence = schedule.getFirstDate() != null ? schedule.getFirstDate() : remindDate;
    }
    Calendar start = Calendar.getInstance();
    start.setTime(occurrence);
    long startMillis = start.getTimeInMillis();
    if (schedule.isAllDayEvent()) {
      // 全天日程在当天的全天提醒时间开始提醒
      Calendar day = (Calendar) start.clone();
      day.set(Calendar.HOUR_OF_DAY, 0);
      day.set(Calendar.MINUTE, 0);
      day.set(Calendar.SECOND, 0);
      day.set(Calendar.MILLISECOND, 0);
      // getDefaultTime counts seconds after midnight: 32400 gives 09:00, and a reminder at 08:00
      // that day yields 60 minutes.
      startMillis = day.getTimeInMillis() + new AlarmPrefs(context).getDefaultTime() * 1000L;
    }
    // Rounded to whole minutes and never negative. A start 9 minutes 40 seconds after the reminder
    // gives 10; a start already past gives 0.
    int minutes = (int) Math.max(0, Math.round((startMillis - remindDate.getTime()) / 60000d));
    String label = new ReminderUtil().formatReminderText(minutes);
    return label + "," + formatStart(start, schedule.isAllDayEvent());
  }

  private static String formatStart(Calendar start, boolean allDay) {
    Calendar today = Calendar.getInstance();
    String day;
    if (start.get(Calendar.YEAR) == today.get(Calendar.YEAR)
        && start.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
      day = "今天";
    } else {
      day = new SimpleDateFormat("M月d日", Locale.CHINA).format(start.getTime());
    }
    if (allDay) {
      return day + " 全天";
    }
    return day + " " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(start.getTime());
  }
}
