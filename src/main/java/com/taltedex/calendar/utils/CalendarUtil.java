package com.taltedex.calendar.utils;

import java.util.Calendar;

/**
 * 日历计算
 */
public class CalendarUtil {

    /**
     * day 比 today 晚几天 (1 为明天, 负数为之前)
     */
    public static int getDayDifference(Calendar today, Calendar day) {
        return DateUtils.daysBetween(today, day);
    }
}
