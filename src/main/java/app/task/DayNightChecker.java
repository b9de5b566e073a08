/*
 * Decides day or night by comparing the current minute of the day with sunrise and sunset minutes
 * parsed from text. toMinutes extracts an hour:minute pair and falls back to fixed defaults. The
 * package-private overload takes the current time as a Calendar, so a fixed time can be passed in.
 */
package app.task;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 根据日出日落时间判断当前是白天还是夜晚
 */
public class DayNightChecker {

    private static final Pattern CLOCK = Pattern.compile("(\\d{1,2}):(\\d{2})");

    /**
     * 现在处于日出 (含) 与日落之间时为 true; 时间可为 "HH:mm" 或 "yyyy-MM-dd HH:mm:ss",
     * 无法解析时按 06:00 / 18:00
     */
    public static boolean isDaytime(String sunrise, String sunset) {
        return isDaytime(sunrise, sunset, Calendar.getInstance());
    }

    public static boolean isNight(String sunrise, String sunset) {
        return !isDaytime(sunrise, sunset);
    }

    static boolean isDaytime(String sunrise, String sunset, Calendar now) {
        int rise = toMinutes(sunrise, 6 * 60);
        int set = toMinutes(sunset, 18 * 60);
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // The interval is half-open and does not wrap past midnight. Sunrise 06:30 (390) and
        // sunset 18:45 (1125) make 06:30 day and 18:45 night, and a sunset earlier than sunrise
        // makes every time night.
        return current >= rise && current < set;
    }

    private static int toMinutes(String time, int defaultValue) {
        if (time == null) {
            return defaultValue;
        }
        Matcher matcher = CLOCK.matcher(time);
        int result = -1;
        // 取最后一个 HH:mm, 跳过日期部分
        while (matcher.find()) {
            int hour = Integer.parseInt(matcher.group(1));
            int minute = Integer.parseInt(matcher.group(2));
            if (hour < 24 && minute < 60) {
                result = hour * 60 + minute;
                break;
            }
        }
        return result < 0 ? defaultValue : result;
    }
}
