/*
 * Maps rows of birthday_alarm to BirthdayAlarm objects through the ContentResolver. query is the
 * single read path for all three getters and sorts by _id. One instance is kept per application
 * context in a static field and replaced when a different application context arrives. insert
 * reads the new row id back from the path of the returned Uri.
 */
package com.taltedex.calendar.birthday.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.birthday.BirthdayAlarm;

/**
 * 生日提醒表 birthday_alarm 的读写，经由生日 ContentProvider（与 BirthdayDao2 同一个数据库）。
 */
public class BirthdayAlarmDao {

    public static final String TABLE_NAME = "birthday_alarm";
    public static final Uri URI = Uri.parse(
            "content://com.taltedex.calendar.classic.birthday.provider.database/name/" + TABLE_NAME);

    /**
     * The shared instance is guarded by the synchronized getInstance.
     */
    private static BirthdayAlarmDao instance;

    private final Context context;
    private final ContentResolver resolver;

    private BirthdayAlarmDao(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    public static synchronized BirthdayAlarmDao getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Only the application context is stored, so the singleton never holds an activity.
        if (instance == null || instance.context != app) {
            instance = new BirthdayAlarmDao(app);
        }
        return instance;
    }

    /** 某个生日的所有提醒，没有时为空表 */
    public List<BirthdayAlarm> getAlarms(long birthdayId) {
        return query("birthday_id = ?", new String[]{String.valueOf(birthdayId)});
    }

    /** 所有提醒 */
    public List<BirthdayAlarm> getAllAlarms() {
        return query(null, null);
    }

    public BirthdayAlarm getAlarm(long id) {
        List<BirthdayAlarm> list = query("_id = ?", new String[]{String.valueOf(id)});
        // Returns the matching row, or null when no row matches.
        return list.isEmpty() ? null : list.get(0);
    }

    /** 插入一条提醒，返回新行 id，并写回 alarm */
    public long insertAlarm(BirthdayAlarm alarm) {
        ContentValues values = new ContentValues();
        values.put("birthday_id", alarm.getBirthdayId());
        values.put("alarm_id", alarm.getAlarmId());
        values.put("before_minutes", alarm.getBeforeMinutes());
        // A null next alarm is stored as 0 and reads back as Date(0), not null.
        values.put("next_alarm", alarm.getNextAlarm() == null ? 0L : alarm.getNextAlarm().getTime());
        Uri uri = resolver.insert(URI, values);
        // The provider returns a Uri whose path is just the id, so "12" gives 12. A null Uri gives
        // -1, and a failed insert yields -1 or 0 from the provider.
        long id = uri == null ? -1 : Long.parseLong(uri.getPath());
        // The id is written back to the object so the caller can use it directly.
        alarm.setId(id);
        return id;
    }

    public void updateNextAlarm(long id, long nextAlarm) {
        ContentValues values = new ContentValues();
        values.put("next_alarm", nextAlarm);
        // Matches by row id; when no row matches, nothing changes.
        resolver.update(URI, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAlarms(long birthdayId) {
        // Removes every alarm of one birthday in a single call.
        resolver.delete(URI, "birthday_id = ?", new String[]{String.valueOf(birthdayId)});
    }

    private List<BirthdayAlarm> query(String selection, String[] args) {
        List<BirthdayAlarm> alarms = new ArrayList<>();
        // A null projection returns all columns.
        Cursor c = resolver.query(URI, null, selection, args, "_id");
        if (c == null) {
            return alarms;
        }
        try {
            // If a column is missing, getColumnIndexOrThrow throws IllegalArgumentException; the
            // finally block still closes the cursor.
            int idIndex = c.getColumnIndexOrThrow("_id");
            int birthdayIdIndex = c.getColumnIndexOrThrow("birthday_id");
            int alarmIdIndex = c.getColumnIndexOrThrow("alarm_id");
            int beforeIndex = c.getColumnIndexOrThrow("before_minutes");
            int nextIndex = c.getColumnIndexOrThrow("next_alarm");
            while (c.moveToNext()) {
                BirthdayAlarm alarm = new BirthdayAlarm();
                alarm.setId(c.getLong(idIndex));
                alarm.setBirthdayId(c.getLong(birthdayIdIndex));
                alarm.setAlarmId(c.getLong(alarmIdIndex));
                alarm.setBeforeMinutes(c.getLong(beforeIndex));
                // Always non-null; 0 means the epoch, i.e. no next alarm was stored.
                alarm.setNextAlarm(new Date(c.getLong(nextIndex)));
                alarms.add(alarm);
            }
        } finally {
            c.close();
        }
        return alarms;
    }
}
