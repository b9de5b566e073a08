/*
 * Turns birthday dates into display text and ages. formatDate builds a label from the Gregorian
 * month and day, or from LunarDate month and day names. getAge gets an occurrence year from
 * AlarmDayCalculator and subtracts the birth year. The format and build methods turn that age into
 * plain or highlighted text, and the last group turns a date into epoch milliseconds at local
 * midnight. Most public methods are one-line aliases of these, so changing a core method changes
 * every alias.
 */
package util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.huangli.LunarConverter;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.birthday.Birthday;
import app.birthday.alarm.AlarmDayCalculator;

/**
 * 生日的日期、年龄文字。月份从 0 起。
 * 年龄都按“下一次生日（当天算）时满几岁”计算；不知道年份（年份 ≤ 0）时返回 {@link #UNKNOWN}。
 */
public class AgeCalculator {

    /** 不知道年份 */
    public static final int UNKNOWN = Integer.MIN_VALUE;

    /** 数字的强调色 */
    static final int HIGHLIGHT = 0xFFFF747A;

    /**
     * Indexed by DAY_OF_WEEK - 1; Calendar.SUNDAY is 1, so Sunday maps to index 0.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    // ---------------------------------------------------------------- 日期文字

    /**
     * 公历“yyyy年M月d日”，农历“yyyy年四月初八”；年份 ≤ 0 时不带年份。
     */
    public static String formatDate(Context context, int year, int month, int day, boolean lunar) {
        StringBuilder sb = new StringBuilder();
        // A year of 0 or below leaves the year and its suffix out entirely.
        if (year > 0) {
            sb.append(year).append(context.getString(R.string.nian));
        }
        if (lunar) {
            // Month names are only looked up for 0 to 11; outside that range the day name is still
            // appended, without a month.
            if (month >= 0 && month < 12) {
                sb.append(LunarDate.getMonthName(month));
            }
            sb.append(LunarDate.getDayName(day));
        } else {
            // The stored month starts at 0, so month 4 and day 20 give "5月20日".
            sb.append(month + 1).append("月").append(day).append("日");
        }
        return sb.toString();
    }

    public static String formatBirthdayLabel(Context context, int year, int month, int day, boolean lunar) {
        return formatDate(context, year, month, day, lunar);
    }

    public static String getDisplayDate(Context context, int year, int month, int day, boolean lunar) {
        return formatDate(context, year, month, day, lunar);
    }

    /** 今天之后第 days 天的日期，如“5月20日” */
    public static String getDateText(Context context, int days) {
        // Calendar.add rolls over month and year ends: December 30 plus 3 gives "1月2日". Negative
        // days count backwards.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
    }

    public static String formatDateAfterDays(Context context, int days) {
        return getDateText(context, days);
    }

    /** 今天之后第 days 天是星期几 */
    public static String getWeekDayText(Context context, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String formatWeekDayAfterDays(Context context, int days) {
        return getWeekDayText(context, days);
    }

    // ---------------------------------------------------------------- 年龄

    /**
     * 从 from 那天算起，下一次生日（当天算）时的岁数；出生当天为 0。
     */
    public static int getAge(Context context, Calendar from, int year, int month, int day, boolean lunar) {
        if (year <= 0) {
            return UNKNOWN;
        }
        // A throwaway Birthday carries only the date and a calendar type of "L" or "S", so that
        // AlarmDayCalculator can work out the occurrence.
        Birthday birthday = new Birthday();
        birthday.setYear(year);
        birthday.setMonth(month);
        birthday.setDay(day);
        birthday.setCalendarType(lunar ? "L" : "S");
        // The result is the occurrence year minus the birth year: if the calculator reports 2024
        // for a 1990 birth, the age is 34.
        return new AlarmDayCalculator(context, from, birthday).getOccurrenceYear() - year;
    }

    public static int getAge(Context context, int year, int month, int day, boolean lunar) {
        return getAge(context, Calendar.getInstance(), year, month, day, lunar);
    }

    /** 生日当天的岁数（调用处只在当天用它） */
    public static int getAgeValue(Context context, int year, int month, int day, boolean lunar) {
        return getAge(context, year, month, day, lunar);
    }

    public static int getCountToday(Context context, int year, int month, int day, boolean lunar) {
        return getAge(context, year, month, day, lunar);
    }

    public static int getCurrentAge(Context context, int year, int month, int day, boolean lunar) {
        return getAge(context, year, month, day, lunar);
    }

    public static int getDayOffset(Context context, int year, int month, int day, boolean lunar) {
        return getAge(context, year, month, day, lunar);
    }

    /** 下一次生日时的岁数 */
    public static int getNextAge(Context context, int year, int month, int day, boolean lunar) {
        return getAge(context, year, month, day, lunar);
    }

    public static int getUpcomingCount(Context context, int year, int month, int day, boolean lunar) {
        return getAge(context, year, month, day, lunar);
    }

    public static int getUpcomingAge(Context context, int year, int month, int day, boolean lunar) {
        return getAge(context, year, month, day, lunar);
    }

    /** “N岁”；出生当天“出生”；不知道年份“生日” */
    public static String formatAge(Context context, int age) {
        // UNKNOWN is Integer.MIN_VALUE and is caught along with every other negative age. So -3
        // gives "生日", 0 gives "出生" and 7 gives "7岁".
        if (age == UNKNOWN || age < 0) {
            return "生日";
        }
        if (age == 0) {
            return "出生";
        }
        return age + "岁";
    }

    public static String formatCountToday(Context context, int age) {
        return formatAge(context, age);
    }

    public static String formatNextAge(Context context, int age) {
        return formatAge(context, age);
    }

    public static String formatUpcomingCount(Context context, int age) {
        return formatAge(context, age);
    }

    /** 生日当天的说明：“今天N岁生日”/“今天出生”/“今天生日” */
    public static SpannableStringBuilder buildOffsetText(Context context, int age) {
        // Same three cases as formatAge; for age 18 the result is "今天18岁生日", with only "18"
        // coloured.
        SpannableStringBuilder sb = new SpannableStringBuilder("今天");
        if (age == UNKNOWN || age < 0) {
            sb.append("生日");
        } else if (age == 0) {
            sb.append("出生");
        } else {
            appendNumber(sb, age);
            sb.append("岁生日");
        }
        return sb;
    }

    /** “距N岁生日还有D天”，age 为 0（不知道年份）时“距生日还有D天” */
    public static SpannableStringBuilder buildAgeText(Context context, int age, int daysLeft) {
        SpannableStringBuilder sb = new SpannableStringBuilder("距");
        // Only an age above 0 is shown, so both 0 and UNKNOWN drop the age part. Age 3 with 12
        // days left gives "距3岁生日还有12天", with 3 and 12 highlighted; age 0 with 5 days gives
        // "距生日还有5天".
        if (age > 0) {
            appendNumber(sb, age);
            sb.append("岁");
        }
        sb.append("生日还有");
        appendNumber(sb, daysLeft);
        sb.append("天");
        return sb;
    }

    static void appendNumber(SpannableStringBuilder sb, int n) {
        int start = sb.length();
        sb.append(String.valueOf(n));
        // The span covers exactly the digits just appended, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text appended later from taking the colour.
        sb.setSpan(new ForegroundColorSpan(HIGHLIGHT), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // ---------------------------------------------------------------- 提醒

    public static boolean hasReminder(Birthday birthday) {
        // A null birthday, a null alarm list and an empty list all count as having no reminder.
        return birthday != null && birthday.getAlarms() != null && !birthday.getAlarms().isEmpty();
    }

    public static boolean hasAlarm(Birthday birthday) {
        return hasReminder(birthday);
    }

    public static boolean hasAlarms(Birthday birthday) {
        return hasReminder(birthday);
    }

    public static boolean hasAlarmReminders(Birthday birthday) {
        return hasReminder(birthday);
    }

    // ---------------------------------------------------------------- birthdaytime 列

    /** 公历日期当天 0 点的毫秒数；年份 ≤ 0 用今年 */
    public static long getSolarTimestamp(Context context, int year, int month, int day) {
        if (year <= 0) {
            year = Calendar.getInstance().get(Calendar.YEAR);
        }
        // GregorianCalendar takes a month starting at 0, uses the default time zone and is
        // lenient, so (2023, 1, 29) rolls forward to March 1, 2023.
        return new GregorianCalendar(year, month, day).getTimeInMillis();
    }

    public static long solarToMillis(Context context, int year, int month, int day) {
        return getSolarTimestamp(context, year, month, day);
    }

    /** 农历日期（非闰月）换成公历后当天 0 点的毫秒数；年份 ≤ 0 用今年的农历年 */
    public static long getLunarTimestamp(Context context, int year, int month, int day) {
        if (year <= 0) {
            year = new LunarDate(Calendar.getInstance()).getYear();
        }
        // LunarConverter is given a month starting at 1. The code reads its result as {year, month
        // from 1, day}, so s[1] - 1 converts back to Calendar's month numbering.
        int[] s = LunarConverter.lunarToSolar(year, month + 1, day);
        return new GregorianCalendar(s[0], s[1] - 1, s[2]).getTimeInMillis();
    }

    public static long lunarToMillis(Context context, int year, int month, int day) {
        return getLunarTimestamp(context, year, month, day);
    }
}
