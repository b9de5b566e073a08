/*
 * Keeps a default time and background ids for the widgets in the "widget_pre" file. Background ids
 * are stored as plain ints and are not checked against anything here. Background setters use
 * apply, while the time setter uses commit.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetPrefs {

    private SharedPreferences prefs;
    private Context context;
    private static final String PREFS_NAME = "widget_pre";
    private static final String KEY_DEFAULT_TIME = "default_time";
    /**
     * widget4x4日程的背景ID
     */
    private static final String KEY_WIDGET_4X4_BG = "widget_4x4_bg";
    /**
     * widget4x2日期、星期背景ID
     */
    private static final String KEY_WIDGET_DAY_MONTH_4X2_BG = "widget_day_month_4x2_bg";
    /**
     * widget4x2节日背景ID
     */
    private static final String KEY_WIDGET_HOLIDAY_4X2_BG = "widget_holiday_4x2_bg";

    public WidgetPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, 0);
    }

    public long getDefaultTime() {
        // 0 when no time is stored; this default time is a long, unlike the int under the same key
        // name in AlarmPrefs, and the two are kept in different files.
        return prefs.getLong(KEY_DEFAULT_TIME, 0);
    }

    public void setDefaultTime(long time) {
        prefs.edit().putLong(KEY_DEFAULT_TIME, time).commit();
    }

    public int getWidget4x4Bg() {
        // -1 when nothing is stored for the 4x4 and holiday backgrounds, while the day-month
        // background reads 1 when unset.
        return prefs.getInt(KEY_WIDGET_4X4_BG, -1);
    }

    public void setWidget4x4Bg(int id) {
        prefs.edit().putInt(KEY_WIDGET_4X4_BG, id).apply();
    }

    public int getWidgetDayMonth4x2Bg() {
        return prefs.getInt(KEY_WIDGET_DAY_MONTH_4X2_BG, 1);
    }

    public void setWidgetDayMonth4x2Bg(int id) {
        prefs.edit().putInt(KEY_WIDGET_DAY_MONTH_4X2_BG, id).apply();
    }

    public int getWidgetHoliday4x2Bg() {
        return prefs.getInt(KEY_WIDGET_HOLIDAY_4X2_BG, -1);
    }

    public void setWidgetHoliday4x2Bg(int id) {
        prefs.edit().putInt(KEY_WIDGET_HOLIDAY_4X2_BG, id).apply();
    }
}
