/*
 * Stores a single string under "list" in the "calendar_category" preferences file, returning ""
 * when nothing is saved. Writes commit synchronously, and clear removes the list along with
 * anything else in that file.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class CalendarCategoryPrefs {

    private static final String PREFS_NAME = "calendar_category";
    private SharedPreferences prefs;
    private static final String KEY_LIST = "list";

    public CalendarCategoryPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, 0);
    }

    public String getList() {
        return prefs.getString(KEY_LIST, "");
    }

    public void setList(String list) {
        prefs.edit().putString(KEY_LIST, list).commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }

}
