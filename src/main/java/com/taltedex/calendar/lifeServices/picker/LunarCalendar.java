/*
 * Wraps one LunarDate computed from a Gregorian Calendar and exposes its month, day and display
 * names.
 */
package com.taltedex.calendar.lifeServices.picker;

import com.taltedex.calendar.weather.entities.LunarDate;

import java.util.Calendar;

/**
 * 黄历页表头的农历月、日：由公历日期算出（LunarDate），月份从 0 起，月名按 1..12 取。
 */
public class LunarCalendar {

    private final LunarDate lunarDate;

    public LunarCalendar(Calendar calendar) {
        lunarDate = new LunarDate(calendar);
    }

    /** 农历月，从 0 起（0 = 正月） */
    public int getMonth() {
        return lunarDate.getMonth();
    }

    /** 月名：1 → 正月 … 12 → 腊月，闰月前加“闰” */
    public String getMonthName(int month) {
        // Month names are asked for 1-based here but looked up 0-based in LunarDate. The leap
        // prefix goes only on the month equal to this date's own: a leap month with index 3 gets
        // the prefix for argument 4 alone.
        return (lunarDate.isLeapMonth() && month == getMonth() + 1 ? "闰" : "") + LunarDate.getMonthName(month - 1);
    }

    /** 农历日 1..30 */
    public int getDay() {
        return lunarDate.getDay();
    }

    /** 日名：1 → 初一 … 30 → 三十 */
    public static String getDayName(int day) {
        return LunarDate.getDayName(day);
    }
}
