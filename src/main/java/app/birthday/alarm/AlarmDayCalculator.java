/*
 * Finds the next occurrence of a birthday or anniversary on or after a given day, returning the
 * day count, the Gregorian date and the year of that occurrence. The work is done once in compute
 * on the first getter call and cached in next, days and occurrenceYear. Lunar records are stepped
 * year by year through LunarDate and LunarConverter. Day counts come from UTC epoch days, so
 * daylight-saving shifts do not affect them.
 */
package app.birthday.alarm;

import android.content.Context;

import com.taltedex.calendar.huangli.LunarConverter;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.birthday.Birthday;

/**
 * 计算从某一天起到生日/纪念日下一次到来还有几天（当天为 0）。
 * 公历：每年同月同日，2 月 29 日在平年按 2 月 28 日算；
 * 农历：每个农历年的同月同日（非闰月），小月没有三十日时按该月最后一天算。
 * 有年份的记录从那一年起才开始出现。传入的 Calendar 不会被修改。
 */
public class AlarmDayCalculator {

    private final Birthday birthday;
    private final int fromYear;
    private final int fromMonth;
    private final int fromDay;

    /**
     * Stays -1 until compute runs; every public getter calls compute first, so callers never see
     * it.
     */
    private int days = -1;
    /** 下一次的公历日期 {年, 月(从 0 起), 日} */
    private int[] next;
    /** 下一次所在的年份（农历记录为农历年） */
    private int occurrenceYear;

    /**
     * Only the year, month and day of from are read at construction. Later changes to from have no
     * effect on this calculator.
     */
    public AlarmDayCalculator(Context context, Calendar from, Birthday birthday) {
        this.birthday = birthday;
        this.fromYear = from.get(Calendar.YEAR);
        this.fromMonth = from.get(Calendar.MONTH);
        this.fromDay = from.get(Calendar.DAY_OF_MONTH);
    }

    public int getDaysUntilAlarm() {
        compute();
        return days;
    }

    public int getDaysLeft() {
        return getDaysUntilAlarm();
    }

    public int getDaysUntil() {
        return getDaysUntilAlarm();
    }

    /** 下一次的公历日期（当天 0 点） */
    public Calendar getNextDate() {
        compute();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(next[0], next[1], next[2]);
        return c;
    }

    /** 下一次所在的年份，农历记录为农历年 */
    public int getOccurrenceYear() {
        compute();
        return occurrenceYear;
    }

    private void compute() {
        // next is the cache flag: once set, repeated getter calls reuse the first result.
        if (next != null) {
            return;
        }
        long fromEpoch = epochDay(fromYear, fromMonth, fromDay);
        // Only "L", in any case, means lunar; anything else, including null, takes the Gregorian
        // path.
        boolean lunar = "L".equalsIgnoreCase(birthday.getCalendarType());
        int month = birthday.getMonth();
        // A stored day of 0 or less is treated as the 1st.
        int day = Math.max(1, birthday.getDay());
        if (lunar) {
            Calendar c = new GregorianCalendar(fromYear, fromMonth, fromDay);
            // Starts one lunar year before the from-date's lunar year, so an occurrence in an
            // earlier lunar year that still falls on or after the from-date is not skipped. The
            // loop then moves forward one lunar year at a time.
            int ly = new LunarDate(c).getYear() - 1;
            // A record with a known year never gets an occurrence before that year; year 0 leaves
            // the start year unchanged.
            if (birthday.getYear() > ly) {
                ly = birthday.getYear();
            }
            for (; ; ly++) {
                // The stored month is 0-based, and lunarOccurrence takes it 1-based; the returned
                // month is 1-based and is converted back with s[1] - 1.
                int[] s = lunarOccurrence(ly, month + 1, day);
                // At LunarDate.MAX_YEAR the loop stops and takes that year's date even if it is
                // before the from-date, which gives a negative day count.
                if (epochDay(s[0], s[1] - 1, s[2]) >= fromEpoch || ly >= LunarDate.MAX_YEAR) {
                    set(s[0], s[1] - 1, s[2], ly, fromEpoch);
                    return;
                }
            }
        }
        int y = fromYear;
        if (birthday.getYear() > y) {
            y = birthday.getYear();
        }
        for (; ; y++) {
            // Clamps to the month's length, so 29 February (month 1, day 29) falls on the 28th in
            // 2025 and on the 29th in 2024.
            int d = Math.min(day, daysInMonth(y, month));
            // An occurrence on the from-date itself counts (>=), so days is 0 on the day.
            if (epochDay(y, month, d) >= fromEpoch) {
                set(y, month, d, y, fromEpoch);
                return;
            }
        }
    }

    private void set(int y, int m0, int d, int occurrenceYear, long fromEpoch) {
        next = new int[]{y, m0, d};
        this.occurrenceYear = occurrenceYear;
        // Both ends are UTC epoch days, so the difference is a whole number of calendar days.
        days = (int) (epochDay(y, m0, d) - fromEpoch);
    }

    /** 农历 ly 年 m 月（从 1 起，非闰月）d 日的公历日期；该月没有这一天时取月末 */
    static int[] lunarOccurrence(int ly, int m, int d) {
        // A day past the end of the lunar month is clamped, e.g. day 30 in a 29-day month becomes
        // the 29th.
        int max = LunarDate.getDaysInMonth(ly, m);
        return LunarConverter.lunarToSolar(ly, m, Math.min(d, max));
    }

    static int daysInMonth(int year, int month0) {
        // getActualMaximum gives 28 or 29 for February depending on the leap year.
        Calendar c = new GregorianCalendar(year, month0, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 公历日期到 1970-01-01 的天数 */
    static long epochDay(int year, int month0, int day) {
        // UTC midnight makes the milliseconds an exact multiple of 86400000, so the division is
        // exact. For example 1970-01-02 gives 1 and 1969-12-31 gives -1.
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month0, day);
        return c.getTimeInMillis() / 86400000L;
    }
}
