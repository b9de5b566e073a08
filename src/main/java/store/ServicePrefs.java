/*
 * Reads the selected life-service ids from the "life_service" preferences as one string, or ""
 * when none are saved; there is no setter here.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 生活服务的选择: 已选服务 id 的列表文字, 如 "[3, 7]"
 */
public class ServicePrefs {

    private final SharedPreferences prefs;

    public ServicePrefs(Context context) {
        prefs = context.getSharedPreferences("life_service", Context.MODE_PRIVATE);
    }

    public String getSelectedIds() {
        return prefs.getString("selected_ids", "");
    }
}
