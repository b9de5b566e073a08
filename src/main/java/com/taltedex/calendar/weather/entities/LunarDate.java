/*
 * Converts a Gregorian date into a lunar year, month, day and leap flag by counting days from a
 * fixed base day, then names them in Chinese. setCalendar turns the date into a Julian day number,
 * subtracts whole lunar years, then walks the months, placing a leap month right after its regular
 * month. Every year and month length comes from the packed LUNAR_INFO table through info, which
 * clamps years to the table. The fields are mutable, and setCalendar overwrites them.
 */
package com.taltedex.calendar.weather.entities;

import java.util.Calendar;

/**
 * 农历日期：由公历日期换算出农历年、月（从 0 起算，与 Calendar 一致）、日及闰月，
 * 并给出月名、日名等显示文字。可换算 1900-01-31（农历 1900 年正月初一）至 2100 年末。
 */
public class LunarDate {

    /**
     * 农历 1900–2100 年每年的月份数据，一年一个整数：
     * 低 4 位为闰月月份（0 为无闰月）；第 4–15 位自高到低对应 1–12 月，置位为大月（30 天），否则小月（29 天）；
     * 第 16 位为闰月大小。
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520
    };

    /** 表中首年 */
    public static final int MIN_YEAR = 1900;
    /** 表中末年 */
    public static final int MAX_YEAR = 2100;

    /** 农历 1900 年正月初一（公历 1900-01-31）的儒略日数 */
    private static final int BASE_JDN = 2415051;

    /**
     * Index 0 is the first month; getMonthName appends the month character and checks the 0–11
     * range.
     */
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};

    /**
     * Indexed by day − 1 for days 1–30, the longest a lunar month gets here.
     */
    private static final String[] DAY_NAMES = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    /**
     * Only 1–6 have words; getOrdinal returns other numbers as digits.
     */
    private static final String[] ORDINALS = {"一", "二", "三", "四", "五", "六"};

    private int year;
    /** 农历月，0 = 正月 … 11 = 腊月 */
    private int month;
    private int day;
    /**
     * True when the date falls in the repeated leap month, which follows the regular month of the
     * same number.
     */
    private boolean leapMonth;

    public LunarDate(Calendar calendar) {
        setCalendar(calendar);
    }

    /** 按公历日期（只取年月日）重新换算 */
    public void setCalendar(Calendar calendar) {
        // Counts days since the base day: for 1900-01-31, julianDay gives 2415051, so offset is 0
        // and the result is year 1900, month 0, day 1.
        int offset = julianDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)) - BASE_JDN;
        // Dates before the base day are clamped to it rather than rejected.
        if (offset < 0) {
            offset = 0;
        }
        int y = MIN_YEAR;
        int days = yearDays(y);
        // Whole lunar years are subtracted until the rest fits in year y. The loop stops at
        // MAX_YEAR, so a later date can leave offset beyond that year, and that case is caught
        // below.
        while (offset >= days && y < MAX_YEAR) {
            offset -= days;
            y++;
            days = yearDays(y);
        }
        year = y;
        int leap = getLeapMonth(y);
        leapMonth = false;
        int m = 1;
        while (m <= 12) {
            int md = monthDays(y, m);
            if (offset < md) {
                break;
            }
            offset -= md;
            // After regular month m, its leap twin is checked before month m + 1, in the order the
            // months fall.
            if (m == leap) {
                int ld = leapMonthDays(y);
                if (offset < ld) {
                    leapMonth = true;
                    break;
                }
                offset -= ld;
            }
            m++;
        }
        if (m > 12) {
            // 超出表尾：停在末年腊月
            m = 12;
            offset = monthDays(y, 12) - 1;
        }
        // month is stored from 0 like Calendar.MONTH, while day stays 1-based.
        month = m - 1;
        day = offset + 1;
    }

    /** 公历年月日（月从 1 起）的儒略日数 */
    public static int julianDay(int y, int m, int d) {
        // Uses an integer-only formula for Gregorian dates. For 1900-01-31 it gives a = 1, yy =
        // 6699 and mm = 10, and the sum 31 + 306 + 2445135 + 1674 − 66 + 16 − 32045 = 2415051.
        int a = (14 - m) / 12;
        int yy = y + 4800 - a;
        int mm = m + 12 * a - 3;
        return d + (153 * mm + 2) / 5 + 365 * yy + yy / 4 - yy / 100 + yy / 400 - 32045;
    }

    private static int info(int y) {
        // Years outside the table are clamped to its nearest end, so every helper below returns
        // the first or last year's data instead of failing.
        if (y < MIN_YEAR) {
            y = MIN_YEAR;
        } else if (y > MAX_YEAR) {
            y = MAX_YEAR;
        }
        return LUNAR_INFO[y - MIN_YEAR];
    }

    /** 农历 y 年的总天数（含闰月） */
    public static int yearDays(int y) {
        // 348 is twelve 29-day months. Each of the 12 month bits from 0x8000 down to 0x10 that is
        // set adds one day, and then the leap month's days are added.
        int sum = 348;
        int data = info(y);
        for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
            if ((data & bit) != 0) {
                sum++;
            }
        }
        return sum + leapMonthDays(y);
    }

    /** 农历 y 年闰哪个月（1–12），没有闰月为 0 */
    public static int getLeapMonth(int y) {
        return info(y) & 0xf;
    }

    /** 农历 y 年闰月的天数，没有闰月为 0 */
    public static int leapMonthDays(int y) {
        if (getLeapMonth(y) == 0) {
            return 0;
        }
        // Bit 0x10000 gives the leap month's size, separate from the 12 regular month bits.
        return (info(y) & 0x10000) != 0 ? 30 : 29;
    }

    public static int getLeapMonthDays(int y) {
        return leapMonthDays(y);
    }

    /** 农历 y 年 m 月（从 1 起，非闰月）的天数 */
    public static int monthDays(int y, int m) {
        // Month m maps to bit 0x10000 >> m: m = 1 tests 0x8000 and m = 12 tests 0x10, the same
        // bits yearDays counts.
        return (info(y) & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    public static int getMonthDays(int y, int m) {
        return monthDays(y, m);
    }

    public static int getDaysInMonth(int y, int m) {
        return monthDays(y, m);
    }

    /** 本农历月（闰月按闰月算）的天数 */
    public int getMonthDays() {
        // month is 0-based, so month + 1 is passed to the 1-based static helper.
        return leapMonth ? leapMonthDays(year) : monthDays(year, month + 1);
    }

    /** 日名：1 → 初一 … 30 → 三十 */
    public static String getDayName(int d) {
        if (d < 1 || d > 30) {
            return "";
        }
        return DAY_NAMES[d - 1];
    }

    /** 月名（不含“闰”），月从 0 起：0 → 正月 … 11 → 腊月 */
    public static String getMonthName(int monthIndex) {
        if (monthIndex < 0 || monthIndex > 11) {
            return "";
        }
        return MONTH_NAMES[monthIndex] + "月";
    }

    /** “第 n 个”的 n：1 → 一 … 6 → 六 */
    public static String getOrdinal(int n) {
        if (n < 1 || n > ORDINALS.length) {
            return String.valueOf(n);
        }
        return ORDINALS[n - 1];
    }

    public int getYear() {
        return year;
    }

    /** 农历月，从 0 起（0 = 正月） */
    public int getMonth() {
        return month;
    }

    public int getMonthIndex() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isLeapMonth() {
        return leapMonth;
    }

    public int getLunarYear() {
        return year;
    }

    public int getLunarMonth() {
        return month;
    }

    public int getLunarDay() {
        return day;
    }

    /** 月份文字，闰月带“闰”：正月、闰四月 */
    public String getMonthText() {
        return (leapMonth ? "闰" : "") + getMonthName(month);
    }

    /** 日文字：初一…三十 */
    public String getDayText() {
        return getDayName(day);
    }

    /** 月日文字：正月初一、闰四月初五 */
    public String getLunarText() {
        return getMonthText() + getDayText();
    }

    public String getLunarMonthDay() {
        return getLunarText();
    }

    public String formatLunar() {
        return getLunarText();
    }

    public String getLunarDateText() {
        return getLunarText();
    }

    public String getChineseDate() {
        return getLunarText();
    }

    public String getDateText() {
        return getLunarText();
    }

    /** 带年份的农历日期：2024年正月初一 */
    public String getDisplayText() {
        // year is the lunar year, so a date in January before the lunar new year shows the
        // previous year's number; 1900-01-31 gives "1900年正月初一".
        return year + "年" + getLunarText();
    }

    public String toLunarString() {
        return getDisplayText();
    }

    public String format() {
        return getDisplayText();
    }

    /** 月名（不含“闰”），月初一的日历格中代替日名显示 */
    @Override
    public String toString() {
        return getMonthName(month);
    }
}
