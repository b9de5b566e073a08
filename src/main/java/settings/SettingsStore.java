/*
 * Keeps weather settings in the "weather_settings" preferences file: the cached JSON for all
 * cities, the added city id list, the current city id and two flags. getCurrentCity, getCityId,
 * getCityCode and getSelectedCityId all read the current city id, and setCurrentCity writes the
 * same key. setPendingRefresh alone uses apply, which returns before the disk write; the other
 * setters use commit.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 天气设置：全部城市天气缓存（JSON）、已添加城市 id 列表（"id,id,"）、当前选中的城市。
 * 其它短包名（store、prefs、k4、misc、app.city、app.location、app.preference 的 SettingsStore，
 * misc.CityPrefs）都指向本类。
 */
public class SettingsStore {

    private static final String PREFS_NAME = "weather_settings";
    private static final String KEY_CITIES_JSON = "cities_json";
    private static final String KEY_CITY_IDS = "city_ids";
    private static final String KEY_CURRENT_CITY_ID = "current_city_id";
    private static final String KEY_SAVE_CITY_IDS = "save_city_ids";
    private static final String KEY_PENDING_REFRESH = "pending_refresh";

    private final SharedPreferences prefs;

    public SettingsStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getCitiesJson() {
        // Returns "" when nothing is cached; treat that as no cache before handing the text to a
        // JSON parser.
        return prefs.getString(KEY_CITIES_JSON, "");
    }

    public void setCitiesJson(String json) {
        prefs.edit().putString(KEY_CITIES_JSON, json).commit();
    }

    public String getCityIds() {
        // The list ends with a comma, as in "1,2,". String.split(",") drops trailing empty
        // strings, so it gives ["1", "2"], while "" gives [""].
        return prefs.getString(KEY_CITY_IDS, "");
    }

    public void setCityIds(String ids) {
        prefs.edit().putString(KEY_CITY_IDS, ids).commit();
    }

    /**
     * 当前选中的城市 id，没有时为 ""
     */
    public String getCurrentCityId() {
        return prefs.getString(KEY_CURRENT_CITY_ID, "");
    }

    public void setCurrentCityId(String cityId) {
        prefs.edit().putString(KEY_CURRENT_CITY_ID, cityId).commit();
    }

    public String getCurrentCity() {
        return getCurrentCityId();
    }

    public void setCurrentCity(String cityId) {
        setCurrentCityId(cityId);
    }

    public String getCityId() {
        return getCurrentCityId();
    }

    public String getCityCode() {
        return getCurrentCityId();
    }

    public String getSelectedCityId() {
        return getCurrentCityId();
    }

    /**
     * 是否由城市分页重写 id 列表（不含定位城市），默认否
     */
    public boolean isSaveCityIdsEnabled() {
        return prefs.getBoolean(KEY_SAVE_CITY_IDS, false);
    }

    /**
     * 回到前台时需要重新定位、刷新天气
     */
    public void setPendingRefresh(boolean pending) {
        // apply updates the in-memory value at once, so later reads in this process see it even
        // before the disk write finishes.
        prefs.edit().putBoolean(KEY_PENDING_REFRESH, pending).apply();
    }

    public boolean isPendingRefresh() {
        return prefs.getBoolean(KEY_PENDING_REFRESH, false);
    }
}
