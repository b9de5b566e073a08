/*
 * Turns a Gregorian date into string resource ids for the birthday page: fixed-date solar
 * holidays, lunar festivals with the solar term as fallback, the Western sign and the Chinese
 * zodiac animal. All methods are static and keep no state. The festival lookups pack a date as
 * month * 100 + day into one switch key. Lunar lookups convert through LunarDate, and the lunar
 * festival lookup also asks LunarCalendar for the solar term index. The other festival methods
 * only delegate to the two resolvers, so they give identical results.
 */
package util;

import android.content.Context;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.huangli.LunarCalendar;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 生日页用到的节日、节气、星座、生肖。都返回字符串资源 id，没有时返回空字符串资源。
 * 月份从 1 起。
 */
public class FestivalResolver {

    /**
     * Indexed directly by the value LunarCalendar.getSolarTermIndex returns, so its order must
     * follow that method's numbering of the 24 terms; an index of 24 or more would throw.
     */
    private static final int[] TERMS = {
            R.string.birthday_term_0, R.string.birthday_term_1, R.string.birthday_term_2,
            R.string.birthday_term_3, R.string.birthday_term_4, R.string.birthday_term_5,
            R.string.birthday_term_6, R.string.birthday_term_7, R.string.birthday_term_8,
            R.string.birthday_term_9, R.string.birthday_term_10, R.string.birthday_term_11,
            R.string.birthday_term_12, R.string.birthday_term_13, R.string.birthday_term_14,
            R.string.birthday_term_15, R.string.birthday_term_16, R.string.birthday_term_17,
            R.string.birthday_term_18, R.string.birthday_term_19, R.string.birthday_term_20,
            R.string.birthday_term_21, R.string.birthday_term_22, R.string.birthday_term_23};

    /** 鼠 … 猪，下标 = (农历年 - 4) % 12 */
    private static final int[] ANIMALS = {
            R.string.birthday_animal_rat, R.string.birthday_animal_ox, R.string.birthday_animal_tiger,
            R.string.birthday_animal_rabbit, R.string.birthday_animal_dragon, R.string.birthday_animal_snake,
            R.string.birthday_animal_horse, R.string.birthday_animal_goat, R.string.birthday_animal_monkey,
            R.string.birthday_animal_rooster, R.string.birthday_animal_dog, R.string.birthday_animal_pig};

    /** 星座起始日 {月, 日, 资源}，按一年中的顺序 */
    private static final int[][] SIGNS = {
            {1, 20, R.string.birthday_sign_aquarius}, {2, 19, R.string.birthday_sign_pisces},
            {3, 21, R.string.birthday_sign_aries}, {4, 20, R.string.birthday_sign_taurus},
            {5, 21, R.string.birthday_sign_gemini}, {6, 22, R.string.birthday_sign_cancer},
            {7, 23, R.string.birthday_sign_leo}, {8, 23, R.string.birthday_sign_virgo},
            {9, 23, R.string.birthday_sign_libra}, {10, 24, R.string.birthday_sign_scorpio},
            {11, 23, R.string.birthday_sign_sagittarius}, {12, 22, R.string.birthday_sign_capricorn}};

    /** 公历固定日期的节日 */
    public static int resolveSolarFestival(int month, int day) {
        // Day is below 100, so the key is unique per date, e.g. October 1 becomes 1001; any
        // unmatched date gets the none resource.
        switch (month * 100 + day) {
            case 101: return R.string.birthday_festival_new_year;
            case 214: return R.string.birthday_festival_valentine;
            case 308: return R.string.birthday_festival_women;
            case 312: return R.string.birthday_festival_arbor;
            case 401: return R.string.birthday_festival_april_fool;
            case 501: return R.string.birthday_festival_labour;
            case 504: return R.string.birthday_festival_youth;
            case 601: return R.string.birthday_festival_children;
            case 701: return R.string.birthday_festival_party;
            case 801: return R.string.birthday_festival_army;
            case 910: return R.string.birthday_festival_teacher;
            case 1001: return R.string.birthday_festival_national;
            case 1224: return R.string.birthday_festival_christmas_eve;
            case 1225: return R.string.birthday_festival_christmas;
            default: return R.string.birthday_festival_none;
        }
    }

    /**
     * Returns exactly what resolveSolarFestival returns, as getFestivalRes does.
     */
    public static int getFestivalId(int month, int day) {
        return resolveSolarFestival(month, day);
    }

    public static int getFestivalRes(int month, int day) {
        return resolveSolarFestival(month, day);
    }

    /** 落在公历 year-month-day 这一天的农历节日，没有时取这天的节气 */
    public static int resolveLunarFestival(Context context, int year, int month, int day) {
        // Years outside LunarDate's range return none before any conversion, so the solar term
        // lookup is skipped for them too.
        if (year < LunarDate.MIN_YEAR || year > LunarDate.MAX_YEAR) {
            return R.string.birthday_festival_none;
        }
        // Month is 1-based here, while GregorianCalendar takes 0-based months.
        LunarDate lunar = new LunarDate(new GregorianCalendar(year, month - 1, day));
        // Days in a leap month never count as lunar festivals, e.g. the 5th of a leap fifth month
        // is not Dragon Boat; they go straight to the solar term check.
        if (!lunar.isLeapMonth()) {
            // getMonth is 0-based, so adding 1 lets the same month * 100 + day packing apply: the
            // 15th of the eighth month becomes 815.
            int lm = lunar.getMonth() + 1;
            int ld = lunar.getDay();
            switch (lm * 100 + ld) {
                case 101: return R.string.birthday_festival_spring;
                case 115: return R.string.birthday_festival_lantern;
                case 202: return R.string.birthday_festival_dragon_head;
                case 505: return R.string.birthday_festival_dragon_boat;
                case 707: return R.string.birthday_festival_qixi;
                case 715: return R.string.birthday_festival_ghost;
                case 815: return R.string.birthday_festival_mid_autumn;
                case 909: return R.string.birthday_festival_double_ninth;
                case 1208: return R.string.birthday_festival_laba;
                case 1223: return R.string.birthday_festival_little_new_year;
                default:
                    break;
            }
            // New Year's Eve is the last day of the twelfth month, which may be the 29th or the
            // 30th, so the day is compared with that year's month length rather than a fixed
            // number.
            if (lm == 12 && ld == LunarDate.getDaysInMonth(lunar.getYear(), 12)) {
                return R.string.birthday_festival_new_year_eve;
            }
        }
        // Reached only when no lunar festival matched, so a festival wins over a solar term on the
        // same day; a negative index means the day is no term.
        int term = LunarCalendar.getSolarTermIndex(year, month, day);
        return term >= 0 ? TERMS[term] : R.string.birthday_festival_none;
    }

    public static int getOtherFestivalId(Context context, int year, int month, int day) {
        return resolveLunarFestival(context, year, month, day);
    }

    public static int getSolarTermRes(Context context, int year, int month, int day) {
        return resolveLunarFestival(context, year, month, day);
    }

    /** 星座 */
    public static int getHoroscopeResId(int month, int day) {
        // Capricorn is the default because January 1 to 19 match no row yet belong to the sign
        // that began on December 22.
        int res = R.string.birthday_sign_capricorn;
        // Every row is tested and the last one starting on or before the date wins, which relies
        // on calendar order: for March 25 the January, February and March rows match and April
        // does not, so Aries is kept.
        for (int[] sign : SIGNS) {
            if (month > sign[0] || (month == sign[0] && day >= sign[1])) {
                res = sign[2];
            }
        }
        return res;
    }

    /** 公历 year-month-day 所在农历年的生肖 */
    public static int getChineseHoroscopeResId(Context context, int year, int month, int day) {
        // The animal follows the lunar year, so a January date before Spring Festival takes the
        // previous year's animal.
        Calendar c = new GregorianCalendar(year, month - 1, day);
        int lunarYear = new LunarDate(c).getYear();
        // Adding 12 before the second modulo keeps the index non-negative for lunar years below 4:
        // year 2 gives (-2 % 12 + 12) % 12 = 10. For 2024 the index is 2020 % 12 = 4.
        return ANIMALS[((lunarYear - 4) % 12 + 12) % 12];
    }
}
