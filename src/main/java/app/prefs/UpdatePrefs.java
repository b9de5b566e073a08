/*
 * Stores update-related values in the "update_preference" file: a description, an APK URL, a
 * version string, a rate, two counters and a timestamp. Each value has its own getter and setter
 * with no checks between them. Writes use apply, so the in-memory value changes at once and
 * reaches disk later; strings default to "" and numbers to 0.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *存储更新相关ｐｒｅｆｓ。
 * 
 */
public class UpdatePrefs {

    private SharedPreferences prefs;
    private static final String PREFS_NAME = "update_preference";
    private static final String KEY_APP_UPDATE_TIME = "appUpdateTime";
    private static final String KEY_UPDATE_DESC = "updatedesc";
    private static final String KEY_UPDATE_TIMES = "updatetimes";
    private static final String KEY_UPDATE_RATE = "updaterate";
    private static final String KEY_APK_URL = "apkUrl";
    private static final String KEY_VERSION = "version";
    private static final String KEY_APP_UPDATE_COUNT = "appUpdateCount";
   
    public UpdatePrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, 0);
    }

    public long getAppUpdateTime() {
        return prefs.getLong(KEY_APP_UPDATE_TIME, 0);
    }

    public void setAppUpdateTime(long time) {
        prefs.edit().putLong(KEY_APP_UPDATE_TIME, time).apply();
    }

    public String getUpdateDesc() {
        return prefs.getString(KEY_UPDATE_DESC, "");
    }

    public void setUpdateDesc(String updateDesc) {
        prefs.edit().putString(KEY_UPDATE_DESC, updateDesc).apply();
    }

    public int getUpdateTimes() {
        // updateTimes and appUpdateCount are separate keys; each holds only what its setter
        // stores, and nothing here increments either.
        return prefs.getInt(KEY_UPDATE_TIMES, 0);
    }

    public void setUpdateTimes(int updateTimes) {
        prefs.edit().putInt(KEY_UPDATE_TIMES, updateTimes).apply();
    }

    public int getUpdateRate() {
        // 0 when unset; no range is enforced on the stored rate.
        return prefs.getInt(KEY_UPDATE_RATE, 0);
    }

    public void setUpdateRate(int rate) {
        prefs.edit().putInt(KEY_UPDATE_RATE, rate).apply();
    }

    public String getApkUrl() {
        return prefs.getString(KEY_APK_URL, "");
    }

    public void setApkUrl(String url) {
        prefs.edit().putString(KEY_APK_URL, url).apply();
    }

    public String getVersion() {
        // An empty string means no version has been stored.
        return prefs.getString(KEY_VERSION, "");
    }

    public void setVersion(String updateDesc) {
        prefs.edit().putString(KEY_VERSION, updateDesc).apply();
    }

    public int getAppUpdateCount() {
        return prefs.getInt(KEY_APP_UPDATE_COUNT, 0);
    }

    public void setAppUpdateCount(int value) {
        prefs.edit().putInt(KEY_APP_UPDATE_COUNT, value).apply();
    }

    /**
     * 清除
     */
    public void clear() {
        // Removes every key in update_preference at once, so all getters return their defaults
        // afterwards.
        prefs.edit().clear().apply();
    }
}
