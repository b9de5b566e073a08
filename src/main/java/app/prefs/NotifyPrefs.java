/*
 * Limits how many times each kind of notification may fire and stores related timestamps, an
 * interval, and week-calendar and weather switches in the "notify_preference" file. For a
 * caller-chosen key, a boolean under the key itself says whether that notification is enabled, and
 * an int under "time_" plus the key counts how many times it has been allowed. tryNotify and
 * canNotify use up one allowance per successful call until MAX_NOTIFY_TIMES is reached, then
 * disable the key; resetNotifyCount restores both values. All writes commit before returning.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通知的配置文件
 * 
 */
public class NotifyPrefs {

    public static final String PREFS_NAME = "notify_preference";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_INTERVAL = "interval";
    public static final String KEY_TIME_PREFIX = "time_";
    public static final String KEY_SOLAR_TERM = "solarTerm";
    public static final String KEY_MESSAGE = "message";
    public static final int MAX_NOTIFY_TIMES = 5;
    public static final long DEFAULT_MESSAGE_TIMESTAMP = 0;
    public static final String KEY_MESSAGE_TIMESTAMP = "messageTimestamp";
    public static final String KEY_NOTIFY_WEEK_CALENDAR = "notify_week_calendar";
    public static final String KEY_NOTIFY_WEATHER = "notify_weather";

    /**
     * Public, so outside code can read or write the keys directly without going through the
     * counters.
     */
    public SharedPreferences prefs;

    public NotifyPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, 0);
    }

    public void setTimestamp(long timestamp) {
        prefs.edit().putLong(KEY_TIMESTAMP, timestamp).commit();
    }

    public long getTimestamp() {
        return prefs.getLong(KEY_TIMESTAMP, 0);
    }

    public void setMessageTimestamp(long timestamp) {
        prefs.edit().putLong(KEY_MESSAGE_TIMESTAMP, timestamp).commit();
    }

    public long getMessageTimestamp() {
        return prefs.getLong(KEY_MESSAGE_TIMESTAMP, DEFAULT_MESSAGE_TIMESTAMP);
    }


    public void setInterval(int interval) {
        prefs.edit().putInt(KEY_INTERVAL, interval).commit();
    }

    public int getInterval() {
        return prefs.getInt(KEY_INTERVAL, 3600 * 1000);
    }

    /**
     * defVal applies only when the key has no stored flag; when the flag is false, stored or
     * defaulted, the method returns false and writes nothing.
     */
    public boolean tryNotify(String key, boolean defVal) {
        boolean canNotify = prefs.getBoolean(key, defVal);
        if (canNotify) {
            // With MAX_NOTIFY_TIMES at 5, calls that find counts 0 to 4 bump the count and return
            // true, so five calls succeed; the sixth finds 5, stores false for the key and returns
            // false, and later calls stop at the disabled flag without touching the count.
            int times = prefs.getInt(KEY_TIME_PREFIX + key, 0);
            if (times >= MAX_NOTIFY_TIMES) {
                prefs.edit().putBoolean(key, false).commit();
                return false;
            }
            prefs.edit().putInt(KEY_TIME_PREFIX + key, times + 1).commit();
        }
        return canNotify;
    }

    public boolean canNotify(String key) {
        return tryNotify(key, true);
    }

    public void resetNotifyCount(String key) {
        prefs.edit().putInt(KEY_TIME_PREFIX + key, 0).commit();
        // Two separate commits; the count is zeroed before the flag is enabled again.
        prefs.edit().putBoolean(key, true).commit();
    }

    /**
     * 设置是否通知周历
     *
     * @param isNotify
     */
    public void setNotifyWeekCalendar(boolean isNotify) {
        prefs.edit().putBoolean(KEY_NOTIFY_WEEK_CALENDAR, isNotify).commit();
    }

    /**
     * 判断周历是否通知
     *
     * @return
     */
    public boolean isNotifyWeekCalendar() {
        return prefs.getBoolean(KEY_NOTIFY_WEEK_CALENDAR, true);
    }

    /**
     * 设置是否通知天气
     *
     * @param isNotify
     */
    public void setNotifyWeather(boolean isNotify) {
        prefs.edit().putBoolean(KEY_NOTIFY_WEATHER, isNotify).commit();
    }

    /**
     * 判断天气是否通知
     *
     * @return
     */
    public boolean isNotifyWeather() {
        return prefs.getBoolean(KEY_NOTIFY_WEATHER, false);
    }

    public void disableNotify(String key) {
        // Only clears the enabled flag and keeps the use count; resetNotifyCount both enables the
        // key and zeroes its count.
        prefs.edit().putBoolean(key, false).commit();
    }

    /**
     * 清除
     */
    public void clear() {
        prefs.edit().clear().commit();
    }
}
