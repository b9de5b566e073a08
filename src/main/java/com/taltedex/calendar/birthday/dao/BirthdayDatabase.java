/*
 * Keeps the birthday and birthday_alarm tables in SQLite and turns stored birthdays into
 * AlarmManager alarms. getDatabase caches one writable database for the whole process, and its
 * first open runs onCreate or onUpgrade. migrateBirthdays rewrites each birthday's split year,
 * month and day columns. It then asks updateNextAlarm for the next time of every linked alarm, and
 * that method uses daysToNextBirthday when this year's occurrence has already passed. Only the
 * alarms that share the earliest time go to scheduleAlarms, which registers broadcasts handled by
 * AlarmReceiver. The context kept from the constructor is shared by these methods for preferences,
 * day calculation and the alarm service.
 */
package com.taltedex.calendar.birthday.dao;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import app.birthday.alarm.AlarmDayCalculator;
import app.prefs.AlarmPrefs;

import com.taltedex.calendar.birthday.receiver.AlarmReceiver;
import com.taltedex.calendar.utils.LogUtils;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.birthday.Birthday;
import app.birthday.BirthdayAlarm;

public class BirthdayDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "birthdaydb";
    /**
     * Raising this from 1 to 2 is what makes SQLite call onUpgrade for old installs, which adds
     * the is_memorial column.
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * Static, so every caller of getDatabase shares one open connection for the life of the
     * process, whatever context it passes.
     */
    private static SQLiteDatabase database;
    private Context context;

    /**
     * Used only to format times for debug log lines; the angle brackets are not pattern letters,
     * so they are printed as literal markers.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(">>>yyyy-MM-dd/HH:mm<<<");

    /**
     * Private, so outside code reaches the data through getDatabase instead of building helpers
     * itself.
     */
    private BirthdayDatabase(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * @param context 应用程序上下文对象
     * @return SQLiteDatabase 对象
     */
    public static SQLiteDatabase getDatabase(Context context) {
        // Only the first call creates the helper and uses its context; later calls return the
        // cached handle and ignore their argument.
        if (database == null) {
            BirthdayDatabase db = new BirthdayDatabase(
                    context, DATABASE_NAME, null, DATABASE_VERSION);
            // Opening for writing is what triggers onCreate on a fresh install or onUpgrade on an
            // older schema.
            database = db.getWritableDatabase();
            database.disableWriteAheadLogging();
        }
        return database;
    }

    /**
     * Returns the gap in days from the coming occurrence to the one after it. If the birthday is
     * today (days = 0), counting restarts tomorrow; if the calculator then gives 364, the result
     * is 365.
     */
    private int daysToNextBirthday(Birthday bd) {
        // get the number of days until the next occurrence of the birthday
        // based on the current day.
        Calendar c = Calendar.getInstance();
        AlarmDayCalculator dayCal = new AlarmDayCalculator(context, c, bd);
        int days = dayCal.getDaysUntilAlarm();

        // start counting from the day after that occurrence
        Calendar b = Calendar.getInstance();
        // The calendar is lenient, so a day past the month's end rolls into the next month: the
        // 30th of January plus 5 becomes the 4th of February.
        b.set(Calendar.DAY_OF_MONTH, b.get(Calendar.DAY_OF_MONTH) + days + 1);
        dayCal = new AlarmDayCalculator(context, b, bd);
        // get the number of days until the occurrence after that
        return dayCal.getDaysUntilAlarm() + 1;
    }

    /**
     * Used by onUpgrade after the column is added, and sets is_memorial to 0 on every existing row
     * one at a time.
     */
    private void resetMemorialFlags(SQLiteDatabase db) {
        Cursor cursor = db.query("birthday", new String[]{"_id",
                        "birthdaytime", "islunar", "isignoreyear"}, null,
                null, null, null, null);

        if (cursor != null) {
            int id_index = cursor.getColumnIndex("_id");

            // moveToFirst on an empty table leaves the cursor after the last row, so the loop body
            // never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(id_index);
                ContentValues cv = new ContentValues();
                cv.put("is_memorial", 0);
                db.update("birthday", cv, "_id = " + id, null);
                cursor.moveToNext();
            }

            cursor.close();
        }
    }

    /**
     * Fills the year, month and day columns from the old birthdaytime millisecond value, then
     * recomputes next_alarm for every linked alarm and schedules the earliest ones.
     */
    private void migrateBirthdays(SQLiteDatabase db) {
        Map<Long, Birthday> mapBirthdays = new HashMap<>();
        Cursor cursor = db.query("birthday",
                new String[]{"_id", "birthdaytime", "islunar", "isignoreyear"},
                null, null, null, null, null);
        if (cursor != null) {
            // collect the birthdays into a map so their
            // alarms can be matched below.
            int id_index = cursor.getColumnIndex("_id");
            int time_index = cursor.getColumnIndex("birthdaytime");
            int lunar_index = cursor.getColumnIndex("islunar");
            int ignore_year_index = cursor.getColumnIndex("isignoreyear");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(id_index);
                long time = cursor.getLong(time_index);
                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(time);

                // Any value other than "L" in any case counts as a solar date.
                boolean isLunar = cursor.getString(lunar_index)
                        .equalsIgnoreCase("L") ? true : false;

                boolean ignore_year = cursor.getInt(ignore_year_index) == 1 ? true
                        : false;

                int year;
                int month;
                int day;

                if (isLunar) {
                    LunarDate lunarDate = new LunarDate(date);
                    year = lunarDate.getYear();
                    // LunarDate's month gets 1 added here, so the month column holds 1 to 12. The
                    // Birthday object built below subtracts 1 again for its 0-based month.
                    month = lunarDate.getMonth() + 1;
                    day = lunarDate.getDay();
                } else {
                    year = date.get(Calendar.YEAR);
                    month = date.get(Calendar.MONTH) + 1;
                    day = date.get(Calendar.DAY_OF_MONTH);
                }

                if (ignore_year) {
                    // Year 0 in the year column marks a birthday whose year is ignored.
                    year = 0;
                }

                ContentValues cv = new ContentValues();
                // Every migrated row gets sex 2.
                cv.put("sex", 2);
                cv.put("year", year);
                cv.put("month", month);
                cv.put("day", day);
                db.update("birthday", cv, "_id = " + id, null);

                Birthday birthday = new Birthday();
                birthday.setId(id);
                birthday.setIgnoreYear(ignore_year ? 1 : 0);
                birthday.setCalendarType(isLunar ? "L" : "S");
                birthday.setYear(year);
                birthday.setMonth(month - 1);
                birthday.setDay(day);

                mapBirthdays.put(id, birthday);
                cursor.moveToNext();
            }
            cursor.close();
        }

        List<BirthdayAlarm> listAlarm = new ArrayList<>();


        // Long.MIN_VALUE means "no alarm seen yet". If no alarm matches a birthday it stays that
        // way, the list stays empty and nothing is scheduled.
        long earlyNextAlarm = Long.MIN_VALUE;
        cursor = db.query("birthday_alarm",
                new String[]{"_id", "birthday_id", "alarm_id",
                        "before_minutes", "next_alarm"}, null,
                null, null, null, null);


        if (cursor != null) {
            int id_index = cursor.getColumnIndex("_id");
            int birthday_id_index = cursor.getColumnIndex("birthday_id");
            int alarm_id_index = cursor.getColumnIndex("alarm_id");
            int before_minutes_index = cursor.getColumnIndex("before_minutes");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BirthdayAlarm alarm = new BirthdayAlarm();
                alarm.setId(cursor.getLong(id_index));
                alarm.setBirthdayId(cursor.getLong(birthday_id_index));
                alarm.setAlarmId(cursor.getLong(alarm_id_index));
                alarm.setBeforeMinutes(cursor.getLong(before_minutes_index));

                Birthday bd = mapBirthdays.get(alarm.getBirthdayId());

                // Alarm rows whose birthday_id has no birthday row are skipped and keep their
                // stored next_alarm.
                if (bd != null) {
                    // Also writes next_alarm back to this alarm's row, so every matched alarm is
                    // refreshed, not just the earliest.
                    long nextAlarm = updateNextAlarm(db, bd, alarm);

                    alarm.setNextAlarm(new Date(nextAlarm));

                    if (earlyNextAlarm == Long.MIN_VALUE) {
                        earlyNextAlarm = nextAlarm;
                        listAlarm.add(alarm);
                    }

                    else if (earlyNextAlarm > nextAlarm) {
                        earlyNextAlarm = nextAlarm;
                        listAlarm.clear();
                        listAlarm.add(alarm);
                    } else if (earlyNextAlarm == nextAlarm) {
                        listAlarm.add(alarm);
                    }
                }

                cursor.moveToNext();
            }

            cursor.close();
        }

        LogUtils.printDebug(">>>earlyNextAlarm = " + dateFormat.format(new Date(earlyNextAlarm)));

        scheduleAlarms(listAlarm);
    }

    /**
     * The stored time is the preferred time of day on the occurrence day. beforeMinutes only
     * decides whether that occurrence counts as passed; it is not subtracted from the saved value.
     */
    public long updateNextAlarm(SQLiteDatabase db, Birthday bd, BirthdayAlarm birthdayAlarm) {
        AlarmPrefs prefs = new AlarmPrefs(context);

        int time = prefs.getDefaultTime();
        // The preference holds seconds since midnight: 34200 gives hour 9 and minute 30.
        int hour = time / 3600;
        int minute = (time % 3600) / 60;

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // The calculator gets the alarm time one minute earlier than the preferred time, with
        // seconds left as they are.
        c.add(Calendar.MINUTE, -1);

        AlarmDayCalculator dayCal = new AlarmDayCalculator(context, c, bd);
        int days = dayCal.getDaysUntilAlarm();

        Calendar nextAlarm = Calendar.getInstance();
        nextAlarm.set(Calendar.HOUR_OF_DAY, hour);
        nextAlarm.set(Calendar.MINUTE, minute);
        nextAlarm.set(Calendar.SECOND, 0);
        nextAlarm.set(Calendar.MILLISECOND, 0);
        // add the number of days until the alarm
        nextAlarm.set(Calendar.DAY_OF_MONTH, nextAlarm.get(Calendar.DAY_OF_MONTH) + days);

        // set the minutes to account for any before alarm settings
        // this allows use to check if the alarm has past
        Calendar preBirthday = (Calendar) nextAlarm.clone();

        // we need to subtract the number of minutes prior to the alarm
        // before testing if the alarm has past.

        if (birthdayAlarm.getBeforeMinutes() > 0) {
            // Example: a 9:30 alarm with beforeMinutes 60 is tested as 8:30. A negative minute
            // makes the lenient calendar step back into the previous hour.
            preBirthday.set(Calendar.MINUTE,
                    preBirthday.get(Calendar.MINUTE) - (int) birthdayAlarm.getBeforeMinutes());
        }

        // because we calculate days until the next occurrence (including today)
        // we have to test, if the birthday today has past.
        if (preBirthday.before(Calendar.getInstance())) {
            // Jumps straight to the occurrence after this one, so an alarm whose time has passed
            // moves to next year's date.
            int daysToNext = daysToNextBirthday(bd);
            nextAlarm.set(Calendar.DAY_OF_MONTH, nextAlarm.get(Calendar.DAY_OF_MONTH) + daysToNext);
        }

        ContentValues cv = new ContentValues();
        cv.put("next_alarm", nextAlarm.getTimeInMillis());
        db.update("birthday_alarm", cv, "_id = " + birthdayAlarm.getId(),
                null);

        LogUtils.printDebug(">>>create a new alarm = " + dateFormat.format(nextAlarm.getTime()));
        return nextAlarm.getTimeInMillis();
    }

    /**
     * Registers one RTC_WAKEUP broadcast per non-null alarm at its next time, which getNextAlarm
     * must already hold.
     */
    public void scheduleAlarms(List<BirthdayAlarm> listAlarm) {
        LogUtils.printDebug(">>>MyHelper.startNextAlarm");
        for (BirthdayAlarm alarm : listAlarm) {
            if (alarm != null) {
                LogUtils.printDebug(">>>MyHelper.startNextAlarm - alarm!=null,alarmId=" + alarm.getId() + ",birthdayId=" + alarm.getBirthdayId());
                Intent intent = new Intent(context, AlarmReceiver.class);
                intent.setAction("com.taltedex.calendar.action.birthday.nextalarm");
                // The category makes intents for different birthdays unequal, so each gets its own
                // PendingIntent. Two alarms for the same birthday share one, and the later set
                // replaces the earlier.
                intent.addCategory(String.valueOf(alarm.getBirthdayId()));

                Bundle bundle = new Bundle();
                // AlarmReceiver reads these three extras; it compares alarmTime with the current
                // time to spot late deliveries.
                bundle.putLong("alarmId", alarm.getId());
                bundle.putLong("birthdayId", alarm.getBirthdayId());
                bundle.putLong("alarmTime", alarm.getNextAlarm().getTime());
                intent.putExtras(bundle);

                // FLAG_UPDATE_CURRENT puts the new extras on an existing matching PendingIntent
                // instead of keeping the old ones.
                PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                try {
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // Non-exact set, so newer Android versions may deliver the broadcast somewhat
                    // later than the requested time.
                    am.set(AlarmManager.RTC_WAKEUP, alarm.getNextAlarm().getTime(), sender);
                } catch (Exception e) {

                }

                LogUtils.printDebug(">>>next alarm = " + dateFormat.format(alarm.getNextAlarm()));
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created in one transaction, so a failure leaves neither half-built.
        db.beginTransaction();

        // birthdaytime holds epoch milliseconds; year, month and day are the split form written by
        // migrateBirthdays.
        String command = "CREATE TABLE IF NOT EXISTS birthday ("
                + "_id INTEGER PRIMARY KEY,"
                + "uuid VARCHAR(60),"
                + "name VARCHAR(60),"
                + "birthdaytime INTEGER,"
                + "islunar VARCHAR(5),"
                + "note VARCHAR(200),"
                + "syncstate VARCHAR(5),"
                + "created INTEGER,"
                + "modified INTEGER,"
                + "isignoreyear INTEGER,"
                + "ownerid INTEGER,"
                + "mobile VARCHAR(20),"
                + "sex INTEGER,"
                + "year INTEGER,"
                + "month INTEGER,"
                + "day INTEGER,"
                + "is_memorial INTEGER"
                + ")";
        db.execSQL(command);

        // birthday_id links an alarm to a birthday row; next_alarm holds epoch milliseconds.
        command = "CREATE TABLE IF NOT EXISTS birthday_alarm ("
                + "_id INTEGER PRIMARY KEY,"
                + "birthday_id INTEGER,"
                + "alarm_id INTEGER,"
                + "before_minutes INTEGER,"
                + "next_alarm INTEGER"
                + ")";
        db.execSQL(command);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // upgrading from version 1 adds the is_memorial column
        if (oldVersion == 1) {
            // Only a database at version 1 changes; existing rows get is_memorial 0 through the
            // default and again through resetMemorialFlags.
            db.execSQL("ALTER TABLE birthday"
                    + " ADD is_memorial INTEGER default 0 ");
            resetMemorialFlags(db);
        }
    }

}
