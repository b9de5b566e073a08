/*
 * Persists two display settings for system calendar events in private SharedPreferences: an on/off
 * flag and a list of calendar ids. The ids are stored as one comma-separated string, and an empty
 * string stands for no selection.
 */
package app.systemcalendar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 是否显示系统日历的事件，以及选中的系统日历（CalendarContract 日历 _id）。
 */
public class SystemCalendarStore {

  private static final String PREFS_NAME = "system_calendar";
  private static final String KEY_DISPLAYED = "displayed";
  private static final String KEY_IDS = "ids";

  private final SharedPreferences prefs;

  public SystemCalendarStore(Context context) {
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public boolean isDisplayed() {
    return prefs.getBoolean(KEY_DISPLAYED, false);
  }

  public void setDisplayed(boolean displayed) {
    prefs.edit().putBoolean(KEY_DISPLAYED, displayed).apply();
  }

  /** 选中的日历 id，未选时为 null（不限日历） */
  public Long[] getDisplayedIds() {
    // Ids come back in stored order. An empty string yields null rather than an empty array, and
    // that includes what setDisplayedIds writes for null or for an empty array.
    String text = prefs.getString(KEY_IDS, "");
    if (text.length() == 0) {
      return null;
    }
    String[] parts = text.split(",");
    Long[] ids = new Long[parts.length];
    for (int i = 0; i < parts.length; i++) {
      ids[i] = Long.parseLong(parts[i]);
    }
    return ids;
  }

  public void setDisplayedIds(Long[] ids) {
    StringBuilder sb = new StringBuilder();
    if (ids != null) {
      for (Long id : ids) {
        sb.append(sb.length() == 0 ? "" : ",").append(id);
      }
    }
    // apply writes to disk asynchronously, while later reads through these preferences see the new
    // value at once.
    prefs.edit().putString(KEY_IDS, sb.toString()).apply();
  }
}
