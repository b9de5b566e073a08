/*
 * Converts a lunar date to a Gregorian one by counting days from a fixed base. lunarToSolar adds
 * the lengths of all lunar years and months before the target, taken from LunarDate, to the day
 * number of 1900-01-31; fromJulianDay then turns that day number back into year, month and day.
 */
package com.taltedex.calendar.huangli;

import com.taltedex.calendar.weather.entities.LunarDate;

/**
 * 农历转公历。月份从 1 起算，指非闰月；日数超出该月时顺延到下月。
 */
public class LunarConverter {

    private static final int BASE_JDN = LunarDate.julianDay(1900, 1, 31);

    /**
     * 农历 year 年 month 月 day 日（非闰月）对应的公历日期
     *
     * @return {公历年, 月(从 1 起), 日}
     */
    public static int[] lunarToSolar(int year, int month, int day) {
        return lunarToSolar(year, month, day, false);
    }

    public static int[] toSolarDate(int year, int month, int day) {
        return lunarToSolar(year, month, day, false);
    }

    /**
     * 农历转公历，isLeap 为真且该年确有此闰月时按闰月换算
     */
    public static int[] lunarToSolar(int year, int month, int day, boolean isLeap) {
        // Years outside LunarDate's range are clamped, so an out-of-range year converts as the
        // nearest supported one.
        if (year < LunarDate.MIN_YEAR) {
            year = LunarDate.MIN_YEAR;
        } else if (year > LunarDate.MAX_YEAR) {
            year = LunarDate.MAX_YEAR;
        }
        int offset = 0;
        for (int y = LunarDate.MIN_YEAR; y < year; y++) {
            offset += LunarDate.yearDays(y);
        }
        int leap = LunarDate.getLeapMonth(year);
        for (int m = 1; m < month && m <= 12; m++) {
            offset += LunarDate.monthDays(year, m);
            if (m == leap) {
                offset += LunarDate.leapMonthDays(year);
            }
        }
        // Adds the regular month's length so counting starts at the leap month that follows it;
        // ignored when the year has no leap month with that number.
        if (isLeap && month == leap) {
            offset += LunarDate.monthDays(year, month);
        }
        // A day past the month's length simply runs on into the next month.
        offset += day - 1;
        return fromJulianDay(BASE_JDN + offset);
    }

    /** 儒略日数转公历 {年, 月(从 1 起), 日} */
    public static int[] fromJulianDay(int jdn) {
        // Integer Gregorian conversion with no floating point; for example 2460311 gives {2024, 1,
        // 1}.
        int a = jdn + 32044;
        int b = (4 * a + 3) / 146097;
        int c = a - 146097 * b / 4;
        int d = (4 * c + 3) / 1461;
        int e = c - 1461 * d / 4;
        int m = (5 * e + 2) / 153;
        int day = e - (153 * m + 2) / 5 + 1;
        int month = m + 3 - 12 * (m / 10);
        int year = 100 * b + d - 4800 + m / 10;
        return new int[]{year, month, day};
    }
}
