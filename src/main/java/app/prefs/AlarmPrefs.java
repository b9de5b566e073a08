/*
 * Wraps the "alarm" SharedPreferences file with typed getters and setters for a default time, the
 * alert ring's display name and path, and a repeat flag. Every setter writes through commit, so
 * the value is on disk when the call returns. Getters fall back to fixed defaults when a key is
 * absent.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltedex.calendar.classic.R;

public class AlarmPrefs {

    private static final String PREFS_NAME = "alarm";
    private SharedPreferences prefs;
    /**
     * Kept only so getAlertRingName can read the default ring name from resources each time it is
     * called.
     */
    private Context context;
    private static final String KEY_DEFAULT_TIME = "default_time";
    public static final String KEY_ALERT_RING_NAME = "alert_ring_name";
    public static final String KEY_ALERT_RING_PATH = "alert_ring_path";
    public static final String KEY_IS_ALERT_REPEAT = "is_alert_repeat";

    public AlarmPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, 0);
    }

    public int getDefaultTime() {
        return prefs.getInt(KEY_DEFAULT_TIME, 32400);
    }

    public void setDefaultTime(int time) {
        prefs.edit().putInt(KEY_DEFAULT_TIME, time).commit();
    }

    public String getAlertRingName() {
        String name = prefs.getString(KEY_ALERT_RING_NAME, context.getString(R.string.alarm_default_ring));
        // A stored empty string is handled like a missing key, so both an unset and a blank name
        // come back as the resource default, never as "".
        if (name.equals("")) {
            name = context.getString(R.string.alarm_default_ring);
        }
        return name;
    }

    public void setAlertRingName(String name) {
        prefs.edit().putString(KEY_ALERT_RING_NAME, name).commit();
    }

    public String getAlertRingPath() {
        // An empty string means no path has been saved; unlike the name, no default is substituted
        // here.
        return prefs.getString(KEY_ALERT_RING_PATH, "");
    }

    public void setAlertRingPath(String path) {
        prefs.edit().putString(KEY_ALERT_RING_PATH, path).commit();
    }

    public void setAlertRepeat(boolean isRepeat) {
        prefs.edit().putBoolean(KEY_IS_ALERT_REPEAT, isRepeat).commit();
    }

    public boolean isAlertRepeat() {
        return prefs.getBoolean(KEY_IS_ALERT_REPEAT, false);
    }
}
