/*
 * Keeps the last background refresh time in private SharedPreferences.
 */
package com.taltedex.calendar.weather.entities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 最近一次后台刷新天气的时间（毫秒），0 表示从未刷新。
 */
public class RefreshTimeStore {

    private static final String PREFS_NAME = "weather_refresh";
    private static final String KEY_TIME = "refresh_time";

    public static void saveRefreshTime(Context context, long time) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but a later getRefreshTime in the same process
        // already sees the new value.
        prefs.edit().putLong(KEY_TIME, time).apply();
    }

    public static long getRefreshTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(KEY_TIME, 0L);
    }
}
