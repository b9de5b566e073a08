/*
 * Records one boolean per widget type in the "widgetStatistics" file. Each flag reads false until
 * its setter stores true, and each setter commits before returning. There is no clear method, so a
 * flag stays set until a caller stores false.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 统计装的桌面小控建哪个用
 * 
 */
public class WidgetStatisticsPrefs {

    private SharedPreferences prefs;
    private Context context;
    /**
     * Public, like the key names, so other code can open the same file and read the flags
     * directly.
     */
    public static final String PREFS_NAME = "widgetStatistics";

    public static final String KEY_WIDGET_1X1 = "widget1x1";

    public static final String KEY_WIDGET_4X1 = "widget4x1";

    public static final String KEY_WIDGET_4X2 = "widget4x2";

    public static final String KEY_WIDGET_MONTH_4X3 = "widgetMonth4x3";

    /**
     * The stored key texts are spelled exactly as shown; changing them would make saved flags read
     * false again.
     */
    public static final String KEY_WIDGET_SCHEDULE_4X3 = "widgetSchendule4x3";

    public static final String KEY_WIDGET_SCHEDULE_4X4 = "widgetSchendule4x4";

    public WidgetStatisticsPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, 0);
    }

    public boolean isWidget1x1() {
        return prefs.getBoolean(KEY_WIDGET_1X1, false);
    }

    public void setWidget1x1(boolean flag) {
        prefs.edit().putBoolean(KEY_WIDGET_1X1, flag).commit();
    }

    public boolean isWidget4x1() {
        return prefs.getBoolean(KEY_WIDGET_4X1, false);
    }

    public void setWidget4x1(boolean flag) {
        prefs.edit().putBoolean(KEY_WIDGET_4X1, flag).commit();
    }

    public boolean isWidget4x2() {
        return prefs.getBoolean(KEY_WIDGET_4X2, false);
    }

    public void setWidget4x2(boolean flag) {
        prefs.edit().putBoolean(KEY_WIDGET_4X2, flag).commit();
    }

    public boolean isWidgetMonth4x3() {
        return prefs.getBoolean(KEY_WIDGET_MONTH_4X3, false);
    }

    public void setWidgetMonth4x3(boolean flag) {
        prefs.edit().putBoolean(KEY_WIDGET_MONTH_4X3, flag).commit();
    }

    public boolean isWidgetSchedule4x3() {
        return prefs.getBoolean(KEY_WIDGET_SCHEDULE_4X3, false);
    }

    public void setWidgetSchedule4x3(boolean flag) {
        prefs.edit().putBoolean(KEY_WIDGET_SCHEDULE_4X3, flag).commit();
    }

    public boolean isWidgetSchedule4x4() {
        return prefs.getBoolean(KEY_WIDGET_SCHEDULE_4X4, false);
    }

    public void setWidgetSchedule4x4(boolean flag) {
        prefs.edit().putBoolean(KEY_WIDGET_SCHEDULE_4X4, flag).commit();
    }

}
