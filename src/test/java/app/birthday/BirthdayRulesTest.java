/*
 * Robolectric tests for birthday and anniversary rules. AlarmDayCalculator finds the next solar or
 * lunar occurrence and its day count, while AgeCalculator and MemorialFormatter turn ages and
 * counts into text. Dates are built with 0-based months, and results are compared as short
 * strings, so one assertion checks both the day count and the date.
 */
package app.birthday;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.birthday.alarm.AlarmDayCalculator;
import util.AgeCalculator;
import util.MemorialFormatter;

@RunWith(RobolectricTestRunner.class)
public class BirthdayRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * month0 is 0-based; in these tests type "S" marks a solar date and "L" a lunar one.
     */
    private static Birthday record(int year, int month0, int day, String type) {
        Birthday b = new Birthday();
        b.setYear(year);
        b.setMonth(month0);
        b.setDay(day);
        b.setCalendarType(type);
        return b;
    }

    /**
     * Gives "days:year-month-day" with the month made 1-based, e.g. 1:2026-5-20 one day before a
     * May 20 birthday.
     */
    private static String next(Calendar from, Birthday b) {
        AlarmDayCalculator c = new AlarmDayCalculator(null, from, b);
        Calendar n = c.getNextDate();
        return c.getDaysUntilAlarm() + ":" + n.get(Calendar.YEAR) + "-" + (n.get(Calendar.MONTH) + 1)
                + "-" + n.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void nextSolarBirthday() {
        Birthday may20 = record(2000, 4, 20, "S");
        assertEquals("1:2026-5-20", next(new GregorianCalendar(2026, 4, 19), may20));
        assertEquals("0:2026-5-20", next(new GregorianCalendar(2026, 4, 20), may20));
        // The day after rolls to next year: 2026-05-21 to 2027-05-20 is 364 days, as 2027 has no
        // February 29.
        assertEquals("364:2027-5-20", next(new GregorianCalendar(2026, 4, 21), may20));
        // 2 月 29 日在平年落在 2 月 28 日
        assertEquals("364:2027-2-28", next(new GregorianCalendar(2026, 2, 1), record(2000, 1, 29, "S")));
        // 起点不被改动
        Calendar from = new GregorianCalendar(2026, 4, 21);
        next(from, may20);
        assertEquals(21, from.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Day counts from 2026-01-01: to February 17 is 31 + 16 = 47 and to February 16 is 46; from
     * 2025-07-30 to 2026-07-23 is 365 - 7 = 358.
     */
    @Test
    public void nextLunarBirthday() {
        // 正月初一：2026 年春节是 2 月 17 日
        assertEquals("47:2026-2-17", next(new GregorianCalendar(2026, 0, 1), record(0, 0, 1, "L")));
        // 腊月三十：农历 2025 年腊月只有 29 天，落在除夕 2026-02-16（廿九）
        assertEquals("46:2026-2-16", next(new GregorianCalendar(2026, 0, 1), record(0, 11, 30, "L")));
        // 2025 年闰六月：六月初十（2025-07-04）已过，闰六月里不再算，下一次是 2026 年六月初十
        assertEquals("358:2026-7-23", next(new GregorianCalendar(2025, 6, 30), record(1990, 5, 10, "L")));
    }

    @Test
    public void ageAndAnniversaryTexts() {
        Calendar onDay = new GregorianCalendar(2026, 4, 20);
        Calendar after = new GregorianCalendar(2026, 4, 21);
        // getAge gives the age at the next birthday, counting today: 26 on May 20 and 27 from May
        // 21. A birth year equal to the current year gives 出生, and year 0 gives 生日.
        assertEquals("26岁", AgeCalculator.formatAge(context, AgeCalculator.getAge(context, onDay, 2000, 4, 20, false)));
        assertEquals("27岁", AgeCalculator.formatNextAge(context, AgeCalculator.getAge(context, after, 2000, 4, 20, false)));
        assertEquals("出生", AgeCalculator.formatAge(context, AgeCalculator.getAge(context, onDay, 2026, 4, 20, false)));
        assertEquals("生日", AgeCalculator.formatAge(context, AgeCalculator.getAge(context, onDay, 0, 4, 20, false)));
        assertEquals("今天26岁生日", AgeCalculator.buildOffsetText(context, 26).toString());
        assertEquals("距27岁生日还有5天", AgeCalculator.buildAgeText(context, 27, 5).toString());
        // 农历生日按农历年算岁数：1990 年正月初一出生，2026-01-01 时下一次是 2026 年春节
        assertEquals(36, AgeCalculator.getAge(context, new GregorianCalendar(2026, 0, 1), 1990, 0, 1, true));
        // Solar month 4 prints as 5月; lunar month 3 and day 8 print as 四月初八.
        assertEquals("2000年5月20日", AgeCalculator.formatDate(context, 2000, 4, 20, false));
        assertEquals("1990年四月初八", AgeCalculator.formatDate(context, 1990, 3, 8, true));
        assertEquals("10周年", MemorialFormatter.formatMemorialNext(context, 10));
        assertEquals("今天是10周年纪念日", MemorialFormatter.formatSolarAge(context, 10).toString());
    }

    @Test
    public void memorialWithoutYear() {
        Birthday memorial = record(0, 9, 1, "S");
        memorial.setMemorial(1);
        // September 1 to October 1 is 30 days for a memorial whose record has year 0.
        assertEquals("30:2026-10-1", next(new GregorianCalendar(2026, 8, 1), memorial));
        // With year 0 the count drops the number from both texts, and formatDate leaves out the
        // year.
        int count = MemorialFormatter.getMemorialNext(context, 0, 9, 1, false);
        assertEquals("纪念日", MemorialFormatter.formatMemorialNext(context, count));
        assertEquals("距纪念日还有30天", MemorialFormatter.formatLunarAge(context, count, 30).toString());
        assertEquals("10月1日", MemorialFormatter.formatDate(context, 0, 9, 1, false));
    }
}
