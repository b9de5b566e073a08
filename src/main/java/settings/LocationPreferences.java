/*
 * Stores the last located position in the "location" preferences file: city id, display name,
 * city, province and coordinates. getLocationCityId, getLocatedCityId, getCityCode and
 * getLocationCity all return the same stored id. getLocationCityName and getLocatedCityName return
 * the display name. Every write uses commit. requestLocation resets only the id, so later reads
 * report no location while the other values keep their old contents.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 最近一次定位的结果：城市 id（"0" 表示没有定位）、显示名（区县 + 地点）、城市、省份、坐标。
 * 各处写作 store/location/settings/prefs/k4/app.city/app.location/app.preference 的 LocationHelper
 * 都指向本类（与百度定位的 entities.LocationHelper 不同名）。
 */
public class LocationPreferences {

    public static final String PREFS_NAME = "location";
    /**
     * Also the default when nothing has been stored, so a fresh install reads as not located.
     */
    public static final String NO_LOCATION = "0";

    private static final String KEY_CITY_ID = "city_id";
    private static final String KEY_CITY_NAME = "city_name";
    private static final String KEY_CITY = "city";
    private static final String KEY_PROVINCE = "province";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";

    private final SharedPreferences prefs;

    public LocationPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getCityId() {
        return prefs.getString(KEY_CITY_ID, NO_LOCATION);
    }

    public void setCityId(String cityId) {
        // commit writes to disk before returning, so a read right after sees the new value; its
        // boolean result is discarded.
        prefs.edit().putString(KEY_CITY_ID, cityId).commit();
    }

    public String getLocationCityId() {
        return getCityId();
    }

    public String getLocatedCityId() {
        return getCityId();
    }

    public String getCityCode() {
        return getCityId();
    }

    /**
     * 定位地点的显示名，没有时为 ""
     */
    public String getCityName() {
        return prefs.getString(KEY_CITY_NAME, "");
    }

    public void setCityName(String name) {
        prefs.edit().putString(KEY_CITY_NAME, name).commit();
    }

    public String getLocationCityName() {
        return getCityName();
    }

    public String getLocatedCityName() {
        return getCityName();
    }

    /**
     * 定位城市的 id，"0" 表示没有定位
     */
    public String getLocationCity() {
        return getCityId();
    }

    public void setCity(String city) {
        prefs.edit().putString(KEY_CITY, city).commit();
    }

    public String getProvince() {
        return prefs.getString(KEY_PROVINCE, "");
    }

    public void setProvince(String province) {
        prefs.edit().putString(KEY_PROVINCE, province).commit();
    }

    public float getLatitude() {
        // Reads 0f when nothing has been stored. A float near 116 holds about five decimal places,
        // to within roughly 0.00001 degrees.
        return prefs.getFloat(KEY_LATITUDE, 0f);
    }

    public void setLatitude(float latitude) {
        prefs.edit().putFloat(KEY_LATITUDE, latitude).commit();
    }

    public float getLongitude() {
        return prefs.getFloat(KEY_LONGITUDE, 0f);
    }

    public void setLongitude(float longitude) {
        prefs.edit().putFloat(KEY_LONGITUDE, longitude).commit();
    }

    /**
     * 要求重新定位：忘掉上次定位的城市，下次定位结果按新城市处理
     */
    public void requestLocation() {
        // Leaves the name, city, province and coordinates as they were.
        prefs.edit().putString(KEY_CITY_ID, NO_LOCATION).commit();
    }
}
