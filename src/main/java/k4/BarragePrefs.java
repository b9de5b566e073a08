/*
 * Wraps a private preferences file with two keys, read with defaults and written asynchronously
 * through apply.
 */
package k4;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 弹幕设置：弹幕开关（默认开）与本次已发送弹幕的 id 列表（",id,id"）。
 */
public class BarragePrefs {

    private static final String PREFS_NAME = "barrage";
    private static final String KEY_OPEN = "barrage_open";
    private static final String KEY_SENT_IDS = "sent_ids";

    private final SharedPreferences prefs;

    public BarragePrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isBarrageOpen() {
        // An absent key means the barrage is on.
        return prefs.getBoolean(KEY_OPEN, true);
    }

    public void setBarrageOpen(boolean open) {
        prefs.edit().putBoolean(KEY_OPEN, open).apply();
    }

    public String getSentIds() {
        return prefs.getString(KEY_SENT_IDS, "");
    }

    public void setSentIds(String ids) {
        // Stores the string as given; keeping the id-list format is up to the caller.
        prefs.edit().putString(KEY_SENT_IDS, ids).apply();
    }
}
