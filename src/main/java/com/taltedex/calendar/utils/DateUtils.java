/*
 * Static date helpers built on one primitive: dayNumber maps a Calendar to a count of whole days,
 * and every day difference, same-day test and relative-day label comes from daysBetween over it. A
 * Date is turned into a Calendar in the default time zone, so the day it falls on depends on the
 * device's zone. Parsing tries a fixed list of patterns strictly and in order, and parseTime and
 * formatTime build on parseDate. Many methods are aliases that return another method's result
 * unchanged.
 */
package com.taltedex.calendar.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具: 按日历日比较 (只看年月日), 相对日期文字, 时间格式化。
 * 两日之差一律为"后者减前者"的整天数, 例如 daysBetween(今天, 明天) = 1。
 * (app.task.DateUtils 是同一个类。)
 */
public class DateUtils {

    /** 日期键格式 (节日表等以此为键) */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Indexed by DAY_OF_WEEK - 1, since Calendar numbers Sunday as 1.
     */
    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Tried in this order and the first exact match wins, so a longer pattern comes before any
     * pattern that is its prefix, e.g. yyyy-MM-dd HH:mm:ss before yyyy-MM-dd.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd", "HH:mm:ss", "HH:mm"};

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    // ---------------- 日差 ----------------

    /**
     * 从 from 到 to 相差的日历天数 (to 在前时为负)
     */
    public static int daysBetween(Calendar from, Calendar to) {
        // Example: from 2024-02-28 to 2024-03-01 gives 2, crossing the leap day; times of day are
        // ignored.
        return (int) (dayNumber(to) - dayNumber(from));
    }

    public static int daysBetween(Date from, Date to) {
        return daysBetween(toCalendar(from), toCalendar(to));
    }

    public static int getDayDiff(Calendar from, Calendar to) {
        return daysBetween(from, to);
    }

    public static int getDayDistance(Calendar from, Calendar to) {
        return daysBetween(from, to);
    }

    public static int compareDays(Calendar from, Calendar to) {
        return daysBetween(from, to);
    }

    /**
     * 两个日期是否为同一天: 0 为同一天, 其余为 to - from 的天数
     */
    public static int compareDay(Date from, Date to) {
        return daysBetween(from, to);
    }

    public static int daysSince(Date from, Date to) {
        return daysBetween(from, to);
    }

    /**
     * 日历日的先后: 相同为 0, to 在 from 之后为正
     */
    public static int compareDate(Calendar from, Calendar to) {
        // Same sign rule as daysBetween, reduced to -1, 0 or 1.
        return Integer.signum(daysBetween(from, to));
    }

    /**
     * 按日比较 (同 compareTo): a 早于 b 的那天为负, 同一天为 0
     */
    public static int compareDate(Date a, Date b) {
        // Arguments are swapped relative to the Calendar overload, so the sign follows a minus b:
        // a yesterday and b today give -1.
        return Integer.signum(daysBetween(b, a));
    }

    public static int compareDates(Date a, Date b) {
        return compareDate(a, b);
    }

    /** 自 1970-01-01 起的本地日序号 */
    private static long dayNumber(Calendar calendar) {
        // Copying year, month and day into a cleared UTC calendar gives exact midnights, so
        // dividing by DAY_MILLIS is not thrown off by 23- or 25-hour daylight-saving days or by
        // the local offset.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return c.getTimeInMillis() / DAY_MILLIS;
    }

    // ---------------- 同日 / 同月 / 同年 ----------------

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a != null && b != null && daysBetween(a, b) == 0;
    }

    public static boolean isSameDay(Date a, Date b) {
        return a != null && b != null && daysBetween(a, b) == 0;
    }

    public static boolean isSameDate(Date a, Date b) {
        return isSameDay(a, b);
    }

    public static boolean isSameMonth(Calendar a, Calendar b) {
        // Neither argument may be null here, unlike isSameDay.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    public static boolean isSameYear(Date a, Date b) {
        return toCalendar(a).get(Calendar.YEAR) == toCalendar(b).get(Calendar.YEAR);
    }

    public static boolean isToday(Date date) {
        return date != null && isSameDay(date, new Date());
    }

    // ---------------- 转换 ----------------

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * 解析日期或时间文字 ("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "HH:mm" 等); 无法解析时返回 null
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year.
            format.setLenient(false);
            try {
                Date date = format.parse(value);
                // parse accepts a matching prefix and short numbers, so the re-formatted length
                // must equal the input: "2024-5-1" parses under yyyy-MM-dd but formats as
                // "2024-05-01", so that pattern is rejected.
                if (format.format(date).length() == value.length()) {
                    return date;
                }
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * 解析时间; 只有时分时取今天的该时刻
     */
    public static Date parseTime(String text) {
        Date date = parseDate(text);
        if (date == null) {
            return null;
        }
        Calendar parsed = toCalendar(date);
        // Time-only patterns leave the date at 1970-01-01, which is how a bare time such as
        // "08:30" is recognised and moved onto today.
        if (parsed.get(Calendar.YEAR) == 1970) {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
            today.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
            today.set(Calendar.SECOND, parsed.get(Calendar.SECOND));
            // Milliseconds are zeroed so that equal times parsed on the same day compare equal.
            today.set(Calendar.MILLISECOND, 0);
            return today.getTime();
        }
        return date;
    }

    public static Date parseClock(String text) {
        return parseTime(text);
    }

    /**
     * 取出时间中的 "HH:mm"; 无法解析时原样返回
     */
    public static String formatTime(String text) {
        Date date = parseDate(text);
        if (date == null) {
            return text;
        }
        // A date without a time yields "00:00", e.g. for "2024-05-01".
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
    }

    public static String formatClock(String text) {
        return formatTime(text);
    }

    /**
     * 以日出时刻判断现在是否白天: 日出后 12 小时内
     */
    public static boolean isDaytime(Date sunrise) {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Sunrise defaults to 06:00 when unknown. Example: sunrise 05:40 gives minute 340, so
        // daytime lasts until minute 1060, 17:40; the window does not wrap past midnight.
        int rise = 6 * 60;
        if (sunrise != null) {
            Calendar c = toCalendar(sunrise);
            rise = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        }
        return minutes >= rise && minutes < rise + 12 * 60;
    }

    /**
     * 两个时间戳 (毫秒) 相差的分钟数
     */
    public static long timeDiff(long start, long end) {
        // Direction is ignored and partial minutes are dropped: 90 000 ms gives 1.
        return Math.abs(end - start) / (60 * 1000);
    }

    // ---------------- 文字 ----------------

    /**
     * 相对今天的说法: 今天 / 明天 / 昨天 / N天后 / N天前
     */
    public static String getRelativeDayName(Context context, Calendar calendar) {
        // Compares calendar days, not 24-hour spans, so a time early tomorrow is still 明天 late
        // tonight. Example: 3 gives "3天后" and -5 gives "5天前".
        int days = daysBetween(Calendar.getInstance(), calendar);
        if (days == 0) {
            return "今天";
        } else if (days == 1) {
            return "明天";
        } else if (days == -1) {
            return "昨天";
        } else if (days > 0) {
            return days + "天后";
        }
        return (-days) + "天前";
    }

    public static String getDayLabel(Context context, Calendar calendar) {
        return getRelativeDayName(context, calendar);
    }

    public static String getDayDescription(Context context, Calendar calendar) {
        return getRelativeDayName(context, calendar);
    }

    public static String getDaysAfterText(Context context, Calendar calendar) {
        return getRelativeDayName(context, calendar);
    }

    public static String getWeekDayName(Calendar calendar) {
        return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String getWeekName(Calendar calendar) {
        return getWeekDayName(calendar);
    }

    /**
     * 今天: "M月d日"
     */
    public static String getTodayText() {
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date());
    }

    /**
     * 今天的星期: "星期X"
     */
    public static String getTodayDetailText() {
        return getWeekDayName(Calendar.getInstance());
    }

    public static String getYearString() {
        return new SimpleDateFormat("yyyy年", Locale.CHINA).format(new Date());
    }

    public static String getMonthDayString() {
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date());
    }

    /**
     * 更新时间: 今天的为 "HH:mm 更新", 其余为 "M月d日 HH:mm 更新"
     */
    public static String formatUpdateTime(long time) {
        Date date = new Date(time);
        // Which day counts as today follows the default time zone.
        String pattern = isToday(date) ? "HH:mm" : "M月d日 HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date) + " 更新";
    }

    /**
     * 某年显示的节日名 (去掉首尾空白; null 仍为 null)
     */
    public static String formatFestival(String name, int year) {
        return name == null ? null : name.trim();
    }

    // ---------------- 年内 ----------------

    /**
     * 某月天数, month 为 1-12
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() removes the current time fields so only year and month decide the result; 2024
        // and 2 give 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 一年中的第几天, month 为 1-12
     */
    public static int getDayOfYear(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Example: 2024, 3, 1 gives 61 (31 + 29 + 1).
        calendar.set(year, month - 1, day);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }
}
