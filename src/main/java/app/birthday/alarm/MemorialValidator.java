/*
 * Checks a birthday or memorial entry before it is saved. Each check shows a short toast naming
 * the failed rule and returns false, or returns true when the rule holds. The picker check first
 * runs the general date check, then adds a per-month day limit. The duplicate check asks
 * BirthdayDao2 how many matching rows already exist. Several public methods only forward to
 * another, so callers may use either name with the same result.
 */
package app.birthday.alarm;

import android.content.Context;
import android.widget.Toast;

import com.taltedex.calendar.birthday.dao.BirthdayDao2;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.entities.LunarDate;

import app.birthday.Birthday;

/**
 * 生日/纪念日编辑页保存前的检查。每个方法不通过时弹出提示并返回 false。月份从 0 起。
 */
public class MemorialValidator {

    /** 名称不能为空 */
    public static boolean validateName(Context context, String name) {
        // Trimming makes a name of only spaces count as empty; null is rejected before trim is
        // called.
        if (name == null || name.trim().length() == 0) {
            toast(context, R.string.birthday_name_empty);
            return false;
        }
        return true;
    }

    /** 已选了日期，且年份（有的话）在农历换算的范围内 */
    public static boolean validateDateRange(Context context, int year, int month, int day) {
        // A day of 0 or less, or a month outside 0 to 11, counts as no date chosen; for example
        // month 12 fails here.
        if (day <= 0 || month < 0 || month > 11) {
            toast(context, R.string.birthday_date_empty);
            return false;
        }
        // Year 0 means no year was given and skips the range check; any other year must lie within
        // the LunarDate limits, both ends included.
        if (year != 0 && (year < LunarDate.MIN_YEAR || year > LunarDate.MAX_YEAR)) {
            toast(context, R.string.birthday_date_out_of_range);
            return false;
        }
        return true;
    }

    public static boolean validateBirthdayDate(Context context, int year, int month, int day) {
        return validateDateRange(context, year, month, day);
    }

    /**
     * 日期选择器选中的日期：在换算范围内，农历日不超过三十，公历日不超过当月天数。
     */
    public static boolean validateBirthdayDate(Context context, int year, int month, int day,
                                               boolean isLunar, boolean isLeap) {
        if (!validateDateRange(context, year, month, day)) {
            return false;
        }
        // Lunar days are capped at 30 in every month; solar days use the real month length,
        // counted for year 2000 when no year is given.
        int max = isLunar ? 30 : AlarmDayCalculator.daysInMonth(year > 0 ? year : 2000, month);
        if (day > max) {
            toast(context, R.string.birthday_date_out_of_range);
            return false;
        }
        return true;
    }

    public static boolean validateSelectedDate(Context context, int year, int month, int day,
                                               boolean isLunar, boolean isLeap) {
        return validateBirthdayDate(context, year, month, day, isLunar, isLeap);
    }

    /** 新建前检查是否已有同名、同日期、同历法、同类别的记录 */
    public static boolean validateBeforeAdd(Context context, Birthday birthday) {
        // Any existing row with the same name, year, month, day, calendar type and memorial flag
        // blocks the add; a count of 0 lets it through.
        int count = new BirthdayDao2(context).countDuplicates(birthday.getName(), birthday.getYear(),
                birthday.getMonth(), birthday.getDay(), birthday.getCalendarType(), birthday.getMemorial());
        if (count > 0) {
            toast(context, R.string.birthday_duplicate);
            return false;
        }
        return true;
    }

    public static boolean validateBirthday(Context context, Birthday birthday) {
        return validateBeforeAdd(context, birthday);
    }

    /**
     * Every failure path shows its message through this short toast, using the given string
     * resource id.
     */
    private static void toast(Context context, int res) {
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }
}
