package com.taltedex.calendar.weather.entities;

/**
 * 预报列表用的星期名，与 DateUtils.getWeekName 相同。
 */
public class WeekNames extends DateUtils {
}
