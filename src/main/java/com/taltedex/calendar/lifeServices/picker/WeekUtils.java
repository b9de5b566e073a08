/*
 * Static pass-through to DateUtil.getWeekdayName for a Calendar.DAY_OF_WEEK value; both overloads
 * give the same result.
 */
package com.taltedex.calendar.lifeServices.picker;

import android.content.Context;

import app.reminder.DateUtil;

/**
 * 星期名称，与 DateUtil.getWeekdayName 相同（Calendar.DAY_OF_WEEK → "周X"）
 */
public class WeekUtils {

    public static String getWeekName(int dayOfWeek) {
        return DateUtil.getWeekdayName(dayOfWeek);
    }

    public static String getWeekName(Context context, int dayOfWeek) {
        return DateUtil.getWeekdayName(dayOfWeek);
    }
}
