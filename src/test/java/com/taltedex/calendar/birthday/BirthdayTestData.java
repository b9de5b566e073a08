/*
 * Helpers shared by the birthday and home screen tests: they reset the birthday database, build
 * dates relative to today, read view text, and store a solar record with its alarms through
 * BirthdayAlarmScheduler. Call freshDatabase first in each test so that save runs only after the
 * previous test's static connection has been closed and cleared.
 */
package com.taltedex.calendar.birthday;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.taltedex.calendar.birthday.dao.BirthdayDatabase;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import app.birthday.Birthday;
import app.birthday.BirthdayAlarm;
import app.birthday.alarm.BirthdayAlarmScheduler;

/** 测试用：每个测试一个新的生日数据库，按编辑页的方式保存记录 */
public class BirthdayTestData {

    /**
     * Reads the private static field named database by reflection; passing null to get and set
     * works only because the field is static.
     */
    public static void freshDatabase() throws Exception {
        Field db = BirthdayDatabase.class.getDeclaredField("database");
        db.setAccessible(true);
        SQLiteDatabase old = (SQLiteDatabase) db.get(null);
        // The old handle is closed before the field is cleared so that it does not stay open. A
        // null or already closed handle is simply dropped.
        if (old != null && old.isOpen()) {
            old.close();
        }
        db.set(null, null);
    }

    /** 今天起第 days 天 */
    public static Calendar inDays(int days) {
        // Only the date moves and the time of day is kept, so inDays(1) at 15:30 gives tomorrow at
        // 15:30, and a negative value goes back in time.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    public static String text(android.view.View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    /** 保存一条公历记录，日期为 date，提醒提前 offsets 分钟 */
    public static Birthday save(Context context, String name, int year, Calendar date, int memorial,
                                long... offsets) {
        Birthday b = new Birthday();
        b.setUuid(UUID.randomUUID().toString());
        b.setName(name);
        b.setYear(year);
        // The month is stored zero based, as Calendar keeps it, so January is 0; the tests compare
        // it against Calendar.MONTH in the same form.
        b.setMonth(date.get(Calendar.MONTH));
        b.setDay(date.get(Calendar.DAY_OF_MONTH));
        b.setCalendarType("S");
        b.setMemorial(memorial);
        b.setSyncState("n");
        b.setNote("");
        b.setBirthdayTime(new Date());
        b.setCreated(new Date());
        b.setModified(new Date());
        // Each offset becomes one alarm. Passing no offsets saves a record with no alarms, and a
        // repeated offset gives two alarms.
        for (long minutes : offsets) {
            BirthdayAlarm alarm = new BirthdayAlarm();
            alarm.setType(2L);
            alarm.setOffsetMinutes(minutes);
            b.getAlarms().add(alarm);
        }
        BirthdayAlarmScheduler.getInstance(context).addBirthday(b);
        // The same object is returned, so a caller can change it and pass it to updateBirthday, as
        // the memorial test does.
        return b;
    }
}
