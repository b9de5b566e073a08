package com.taltedex.calendar.weather.entities;

/**
 * 小部件用的周次计算，与 DateUtils.getWeekOfYear 相同。
 */
public class CalendarHelper extends DateUtils {
}
