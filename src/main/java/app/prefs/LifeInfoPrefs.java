/*
 * Keeps a holiday first-run flag, a measure-info string, a holiday data version number and
 * arbitrary boolean flags in the "life_info_preferences" file. A flag written through setFlag
 * reads back through isFlagSet, which reports true until false is stored. Every write uses commit,
 * so it is on disk before returning.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class LifeInfoPrefs {
    private SharedPreferences prefs;
    private static final String PREFS_NAME = "life_info_preferences";
    private static final String KEY_IS_FIRST_IN_HOLI = "is_first_in_holi";
    private static final String KEY_MEASURE_INFO = "measure_info";
    public static final String KEY_WEATHER = "WEATHER";
    public static final String KEY_HOLIDAY_VERSION = "holiday_version"; //用来标记当前库数据版本的，不要轻易改动。

    public LifeInfoPrefs(Context context) {
        // 4 is Context.MODE_MULTI_PROCESS
        prefs = context.getSharedPreferences(PREFS_NAME, 4);
    }

    public boolean isFirstInHoli() {
        return prefs.getBoolean(KEY_IS_FIRST_IN_HOLI, true);
    }

    public void setFirstInHoli(boolean isFirst) {
        prefs.edit().putBoolean(KEY_IS_FIRST_IN_HOLI, isFirst).commit();
    }

    public String getMeasureInfo() {
        return prefs.getString(KEY_MEASURE_INFO, "");
    }

    public void setMeasureInfo(String flag) {
        prefs.edit().putString(KEY_MEASURE_INFO, flag).commit();
    }

    public void setFlag(String key, boolean flag) {
        prefs.edit().putBoolean(key, flag).commit();
    }

    public void setHolidayVersion(int version) {
        prefs.edit().putInt(KEY_HOLIDAY_VERSION, version).commit();
    }

    public int getHolidayVersion() {
        // 0 when never stored, which is also what clear leaves behind.
        return prefs.getInt(KEY_HOLIDAY_VERSION, 0);
    }

    public boolean isFlagSet(String key) {
        // Works with any key, including KEY_WEATHER; an unset key reads as true.
        return prefs.getBoolean(key, true);
    }

    /**
     * 清除
     */
    public void clear() {
        prefs.edit().clear().commit();
    }
}
