/*
 * Gives day-of-week names from a string resource and week-of-year numbers counted with Monday as
 * the first day.
 */
package com.taltedex.calendar.weather.entities;

import android.content.Context;

import com.taltedex.calendar.classic.R;

import java.util.Calendar;

/**
 * 星期名、一年中的第几周。
 */
public class DateUtils {

    /**
     * @param dayOfWeek Calendar.DAY_OF_WEEK（SUNDAY = 1 … SATURDAY = 7）
     * @return 星期日、星期一……星期六
     */
    public static String getWeekName(Context context, int dayOfWeek) {
        String[] names = context.getResources().getStringArray(R.array.weather_week_names);
        if (dayOfWeek < Calendar.SUNDAY || dayOfWeek > Calendar.SATURDAY) {
            return "";
        }
        // Calendar.SUNDAY is 1, so index 0 of the resource array is Sunday and the array must hold
        // seven names.
        return names[dayOfWeek - Calendar.SUNDAY];
    }

    /**
     * 一年中的第几周，周一为一周的第一天
     */
    public static int getWeekOfYear(Context context, Calendar calendar) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        // With one minimal day, the week holding January 1 is week 1: if January 1 is a Sunday,
        // Monday January 2 starts week 2.
        c.setMinimalDaysInFirstWeek(1);
        c.setTimeInMillis(calendar.getTimeInMillis());
        return c.get(Calendar.WEEK_OF_YEAR);
    }
}
