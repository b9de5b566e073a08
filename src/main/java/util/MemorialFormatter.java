/*
 * Builds anniversary wording from a count. The counts and date strings come straight from
 * AgeCalculator, and the format methods wrap a count in plain or spannable Chinese text. Counts of
 * zero or below print only 纪念日, with no number. Most methods are alternate names that delegate to
 * one of these calls.
 */
package util;

import android.content.Context;
import android.text.SpannableStringBuilder;

/**
 * 纪念日的周年文字。周年数按“下一次纪念日（当天算）是第几周年”计算，
 * 不知道年份时为 {@link AgeCalculator#UNKNOWN}。月份从 0 起。
 */
public class MemorialFormatter {

    public static String formatDate(Context context, int year, int month, int day, boolean lunar) {
        return AgeCalculator.formatDate(context, year, month, day, lunar);
    }

    /** 纪念日当天是第几周年 */
    public static int getMemorialValue(Context context, int year, int month, int day, boolean lunar) {
        // Makes the same AgeCalculator.getAge call as getMemorialNext, so both return the same
        // count.
        return AgeCalculator.getAge(context, year, month, day, lunar);
    }

    public static int getCountToday(Context context, int year, int month, int day, boolean lunar) {
        return getMemorialValue(context, year, month, day, lunar);
    }

    public static int getSolarAge(Context context, int year, int month, int day, boolean lunar) {
        return getMemorialValue(context, year, month, day, lunar);
    }

    /** 下一次纪念日是第几周年 */
    public static int getMemorialNext(Context context, int year, int month, int day, boolean lunar) {
        return AgeCalculator.getAge(context, year, month, day, lunar);
    }

    public static int getUpcomingCount(Context context, int year, int month, int day, boolean lunar) {
        return getMemorialNext(context, year, month, day, lunar);
    }

    public static int getLunarAge(Context context, int year, int month, int day, boolean lunar) {
        return getMemorialNext(context, year, month, day, lunar);
    }

    /** “N周年”；第 0 年或不知道年份时“纪念日” */
    public static String formatMemorial(Context context, int count) {
        // Zero and negative counts, which a record with year 0 produces, drop the number; 10 gives
        // 10周年.
        if (count <= 0) {
            return "纪念日";
        }
        return count + "周年";
    }

    public static String formatCountToday(Context context, int count) {
        return formatMemorial(context, count);
    }

    public static String formatMemorialNext(Context context, int count) {
        return formatMemorial(context, count);
    }

    public static String formatUpcomingCount(Context context, int count) {
        return formatMemorial(context, count);
    }

    /** 纪念日当天：“今天是N周年纪念日”/“今天是纪念日” */
    public static SpannableStringBuilder formatSolarAge(Context context, int count) {
        // For count 10 this yields 今天是10周年纪念日; the number goes through AgeCalculator.appendNumber
        // rather than a plain append.
        SpannableStringBuilder sb = new SpannableStringBuilder("今天是");
        if (count > 0) {
            AgeCalculator.appendNumber(sb, count);
            sb.append("周年");
        }
        sb.append("纪念日");
        return sb;
    }

    /** “距N周年纪念日还有D天”/“距纪念日还有D天” */
    public static SpannableStringBuilder formatLunarAge(Context context, int count, int daysLeft) {
        SpannableStringBuilder sb = new SpannableStringBuilder("距");
        if (count > 0) {
            AgeCalculator.appendNumber(sb, count);
            sb.append("周年");
        }
        sb.append("纪念日还有");
        // The day count is always added, even when it is 0; count 0 with 30 days gives 距纪念日还有30天.
        AgeCalculator.appendNumber(sb, daysLeft);
        sb.append("天");
        return sb;
    }
}
