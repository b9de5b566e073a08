/*
 * Caches JSON text for two sets of zodiac data, a selected position and a news id in the
 * "xing_zuo_preferences" file. Strings read as "" and the position as -1 until stored; every write
 * commits before returning, and clear removes all four values.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class XingZuoPrefs {

    private SharedPreferences prefs;
    private static final String PREFS_NAME = "xing_zuo_preferences";
    // 本地缓存的生肖星座json数据
    public static final String KEY_LOCAL_XINGZUO_DATA = "local_xingzuo_data";
    // 本地缓存的生肖星座json数据
    public static final String KEY_LOCAL_OTHER_XINGZUO_DATA = "local_other_xingzuo_data";
    // 生肖的ID
    public static final String KEY_POSITION = "position";
    // 新闻id
    public static final String KEY_NEWS_ID = "news_id";

    public XingZuoPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, 0);
    }

    public String getLocalXingzuoData() {
        return prefs.getString(KEY_LOCAL_XINGZUO_DATA, "");
    }

    public void setLocalXingzuoData(String json) {
        // Stored as given with no JSON check, so a malformed string comes back unchanged.
        prefs.edit().putString(KEY_LOCAL_XINGZUO_DATA, json).commit();
    }

    public String getLocalOtherXingzuoData() {
        return prefs.getString(KEY_LOCAL_OTHER_XINGZUO_DATA, "");
    }

    public void setLocalOtherXingzuoData(String json) {
        prefs.edit().putString(KEY_LOCAL_OTHER_XINGZUO_DATA, json).commit();
    }

    public int getPosition() {
        // -1 when no position is stored; setPosition accepts any int, so callers must check the
        // range before using it as an index.
        return prefs.getInt(KEY_POSITION, -1);
    }

    public void setPosition(int json) {
        prefs.edit().putInt(KEY_POSITION, json).commit();
    }

    public String getNewsId() {
        return prefs.getString(KEY_NEWS_ID, "");
    }

    public void setNewsId(String json) {
        prefs.edit().putString(KEY_NEWS_ID, json).commit();
    }

    /**
     * 清除
     */
    public void clear() {
        prefs.edit().clear().commit();
    }
}
