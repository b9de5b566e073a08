/*
 * Saves a list of schedule ids as one comma-separated string in the "missed_alarm" file and turns
 * it back into a list on read. joinScheduleIds and parseScheduleIds are the two halves of that
 * format; both are static and need no instance, while getScheduleIds and setScheduleIds add the
 * storage step and commit writes before returning.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import app.task.StringUtils;

/**
 * 
 * 需要显示的错过的提醒的列表
 * 
 */
public class MissedAlarmPrefs {

    private static final String PREFS_NAME = "missed_alarm";
    private SharedPreferences prefs;
    private static final String KEY_SCHEDULE_ID = "schedule_id";

    public MissedAlarmPrefs(Context context) {
        // 4 is Context.MODE_MULTI_PROCESS
        prefs = context.getSharedPreferences(PREFS_NAME, 4);
    }

    public List<Long> getScheduleIds() {
        String value = prefs.getString(KEY_SCHEDULE_ID, "");
        return parseScheduleIds(value);
    }

    public void setScheduleIds(List<Long> ids) {
        String value = joinScheduleIds(ids);
        prefs.edit().putString(KEY_SCHEDULE_ID, value).commit();
    }

    public static List<Long> parseScheduleIds(String value) {
        List<Long> ids = new ArrayList<Long>();
        if (StringUtils.isEmpty(value)) {
            return ids;
        }

        // Each piece goes through Long.parseLong, so "3,7" yields [3, 7], while a non-numeric or
        // empty piece, such as the middle of "1,,2", throws NumberFormatException.
        for (String str : value.split(",")) {
            ids.add(Long.parseLong(str));
        }
        return ids;
    }

    public static String joinScheduleIds(List<Long> ids) {
        // A null or empty list is stored as an empty string.
        if (ids == null || ids.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // isFirst turns true after the first id, so a comma goes before every later id: [3, 7]
        // becomes "3,7".
        boolean isFirst = false;
        for (Long item : ids) {
            if (isFirst) {
                sb.append(",");
            } else {
                isFirst = true;
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * 清除
     */
    public void clear() {
        prefs.edit().clear().commit();
    }

}
