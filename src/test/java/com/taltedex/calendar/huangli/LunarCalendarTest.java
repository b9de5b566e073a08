/*
 * Plain JUnit with no Android runner, checking the lunar arithmetic: LunarDate converts solar
 * dates to lunar, LunarConverter goes from lunar back to solar, and LunarCalendar gives 干支,
 * zodiac, solar terms, 伏/九 counts and festival maps. The cases sit on boundaries where mistakes
 * show: the leap months of 2020 (闰四月) and 2023 (闰二月), Spring Festival 2024, the 节 that opens a 干支
 * month, and the first day of the conversion table.
 */
package com.taltedex.calendar.huangli;

import com.taltedex.calendar.weather.entities.LunarDate;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LunarCalendarTest {

    /**
     * Same date helper as the factory test: all fields cleared, and the month is given 1-based.
     */
    private static Calendar date(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d);
        return c;
    }

    private static LunarDate lunar(int y, int m, int d) {
        return new LunarDate(date(y, m, d));
    }

    @Test
    public void solarToLunarAroundLeapMonthsAndSpringFestival() {
        // 2023 闰二月：二月三十之后是闰二月初一
        LunarDate before = lunar(2023, 3, 21);
        assertEquals(2023, before.getYear());
        // LunarDate's month is 0-based: 1 stands for 二月 here, and 0 for 正月 below.
        assertEquals(1, before.getMonth());
        assertEquals(30, before.getDay());
        assertFalse(before.isLeapMonth());
        LunarDate leap = lunar(2023, 3, 22);
        assertTrue(leap.isLeapMonth());
        assertEquals("闰二月", leap.getMonthText());
        assertEquals("初一", leap.getDayText());
        assertEquals(2, LunarDate.getLeapMonth(2023));
        // 2020 闰四月
        assertEquals("四月三十", lunar(2020, 5, 22).getLunarText());
        assertEquals("闰四月初一", lunar(2020, 5, 23).getLunarText());
        assertEquals(4, LunarDate.getLeapMonth(2020));
        // 春节 2024 = 2024-02-10，前一日为 2023 年腊月三十
        LunarDate eve = lunar(2024, 2, 9);
        assertEquals(2023, eve.getYear());
        assertEquals("腊月三十", eve.getLunarText());
        LunarDate newYear = lunar(2024, 2, 10);
        assertEquals(2024, newYear.getYear());
        assertEquals(0, newYear.getMonth());
        assertEquals("正月初一", newYear.getLunarText());
        // 农历 1900 年正月初一是表的起点
        assertEquals("正月初一", lunar(1900, 1, 31).getLunarText());
    }

    @Test
    public void lunarToSolarAroundLeapMonthsAndSpringFestival() {
        // lunarToSolar takes a 1-based lunar month and returns {year, 1-based month, day}; the
        // optional boolean picks the leap month of that number.
        assertArrayEquals(new int[]{2024, 2, 10}, LunarConverter.lunarToSolar(2024, 1, 1));
        assertArrayEquals(new int[]{2024, 2, 9}, LunarConverter.toSolarDate(2023, 12, 30));
        assertArrayEquals(new int[]{2023, 3, 21}, LunarConverter.lunarToSolar(2023, 2, 30));
        assertArrayEquals(new int[]{2023, 3, 22}, LunarConverter.lunarToSolar(2023, 2, 1, true));
        // 闰月之后的三月
        assertArrayEquals(new int[]{2023, 4, 20}, LunarConverter.lunarToSolar(2023, 3, 1));
        assertArrayEquals(new int[]{2020, 5, 23}, LunarConverter.lunarToSolar(2020, 4, 1, true));
        // 超出该月天数时顺延（HolidayManager 以此判断腊月是否有三十）
        assertArrayEquals(new int[]{2025, 1, 29}, LunarConverter.lunarToSolar(2024, 12, 30));
    }

    @Test
    public void ganzhiAndZodiac() {
        assertEquals("戊午", LunarCalendar.getDayName(2000, 1, 1));
        assertEquals("甲子", LunarCalendar.getDayName(1949, 10, 1));
        // 1949-10-01 is 甲子 and has index 0, so the index counts positions in the sixty-day cycle
        // from 甲子.
        assertEquals(0, LunarCalendar.getDayIndex(1949, 10, 1));
        // 年干支、生肖以正月初一为界
        assertEquals("癸卯", LunarCalendar.getYearName(2024, 2, 9));
        assertEquals("兔", LunarCalendar.getShengxiao(2024, 2, 9));
        assertEquals("甲辰", LunarCalendar.getGanzhiYear(2024, 2, 10));
        assertEquals("龙", LunarCalendar.getZodiac(2024, 2, 10));
        // 月干支以节为界：立春入丙寅月，前一日仍是乙丑月
        assertEquals("乙丑", LunarCalendar.getMonthName(2024, 2, 3));
        assertEquals("丙寅", LunarCalendar.getMonthName(2024, 2, 4));
        assertEquals("丙子", LunarCalendar.getMonthName(2000, 1, 1));
    }

    @Test
    public void solarTermsAndFuJiu() {
        Calendar[] terms = LunarCalendar.getSolarTermDates(2024);
        assertEquals(24, terms.length);
        // The array is in the year's order and starts with 小寒 at index 0, so index 2 is 立春.
        assertEquals(6, terms[0].get(Calendar.DAY_OF_MONTH));       // 小寒 1月6日
        assertEquals(Calendar.FEBRUARY, terms[2].get(Calendar.MONTH));
        assertEquals(4, terms[2].get(Calendar.DAY_OF_MONTH));       // 立春 2月4日
        assertEquals("冬至", LunarCalendar.getSolarTerm(2024, 12, 21));
        assertEquals("春分", LunarCalendar.getSolarTermName(2023, 3, 21));
        // A day with no term gives an empty string.
        assertEquals("", LunarCalendar.getSolarTerm(2024, 12, 20));
        // 当天或下一个节气
        assertEquals("冬至", LunarCalendar.getSolarTermOn(null, date(2024, 12, 21)).name);
        assertEquals("小寒", LunarCalendar.getSolarTermOn(null, date(2024, 12, 22)).name);
        assertEquals(2025, LunarCalendar.getSolarTermOn(null, date(2024, 12, 22)).date.get(Calendar.YEAR));
        assertEquals("惊蛰", LunarCalendar.getSolarTermOn(null, date(2024, 2, 20)).name);
        // 三伏：夏至后第三个庚日入伏；数九自冬至起
        LunarCalendar lc = new LunarCalendar(null);
        assertEquals("初伏", lc.getLunarDescription(2024, 7, 15));
        assertEquals("中伏第1天", LunarCalendar.getFuJiuText(2024, 7, 25));
        assertEquals("末伏第1天", LunarCalendar.getFuJiuText(2024, 8, 14));
        assertEquals("冬至", lc.getLunarDescription(2024, 12, 21));
        // 冬至 1999 fell on 12-22, so 2000-01-01 is day 11; days 1–9 are 一九 and days 10–18 are 二九,
        // which makes it 二九第2天.
        assertEquals("二九第2天", LunarCalendar.getFuJiuText(2000, 1, 1));
        // getLunarDescription names only the first day of a 伏 period; the day after 初伏 begins
        // gives an empty string.
        assertEquals("", lc.getLunarDescription(2024, 7, 16));
    }

    @Test
    public void festivalsOfAMonth() {
        LunarCalendar lc = new LunarCalendar(null);
        // Festival maps cover one solar month (1-based) and are keyed by yyyy-MM-dd.
        assertEquals("春节", lc.getLunarFestivals(2024, 2).get("2024-02-10"));
        // 2023 年腊月大，除夕为腊月三十（2024-02-09）；2024 年腊月小，除夕取腊月廿九（2025-01-28）
        assertEquals("除夕", lc.getLunarFestivals(2024, 2).get("2024-02-09"));
        // Because 2024's 腊月 is short, January 2025 lists 除夕 on 廿九, the 28th.
        assertEquals("除夕", lc.getLunarFestivals(2025, 1).get("2025-01-28"));
        assertEquals("腊八节", lc.getLunarFestivals(2025, 1).get("2025-01-07"));
        assertEquals("国庆节", lc.getSolarFestivals(2024, 10).get("2024-10-01"));
        assertEquals("建党节", lc.getSolarFestivals(2024, 7).get("2024-07-01"));
    }
}
