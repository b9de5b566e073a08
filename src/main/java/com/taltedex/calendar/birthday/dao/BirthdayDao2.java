/*
 * Reads and writes birthday and memorial records through a content provider, turning provider rows
 * into Birthday objects and Birthday objects back into ContentValues. Query methods build SQL
 * selection strings, and most of them drop rows whose sync state is 'd'. Each cursor is mapped by
 * readOne or fillList, which turn the stored 1-based month into the 0-based month held on
 * Birthday. insert, update and updateById send an update broadcast after a write that changed
 * rows, and deleteAll sends one every time. The sync helpers rewrite syncstate, ownerid and uuid
 * across every row in one applyBatch call.
 */
package com.taltedex.calendar.birthday.dao;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.taltedex.calendar.weather.entities.LunarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.birthday.Birthday;

public class BirthdayDao2 {

    /**
     * Supplies the content resolver and is the sender for every update broadcast.
     */
    private Context context;

    public static final String TABLE_NAME = "birthday";
    public static final String ID_COLUMN = "_id";
    public static final String UUID_COLUMN = "uuid";
    public static final String NAME_COLUMN = "name";
    public static final String BIRTHDAY_TIME_COLUMN = "birthdaytime";
    public static final String IS_LUNAR_COLUMN = "islunar";
    public static final String NOTE_COLUMN = "note";
    public static final String SYNC_STATE_COLUMN = "syncstate";
    public static final String CREATED_COLUMN = "created";
    public static final String MODIFIED_COLUMN = "modified";
    public static final String IS_IGNORE_YEAR_COLUMN = "isignoreyear";
    public static final String OWNER_ID_COLUMN = "ownerid";
    public static final String MOBILE_COLUMN = "mobile";
    public static final String SEX_COLUMN = "sex";
    public static final String YEAR_COLUMN = "year";
    public static final String MONTH_COLUMN = "month";
    public static final String DAY_COLUMN = "day";
    public static final String IS_MEMORIAL_COLUMN = "is_memorial";

    /**
     * Schema for the provider's table. Month is stored 1-based, and islunar holds 'S' or 'L',
     * which queries compare case-insensitively. A year of 0 matches any date year. A syncstate of
     * 'd' hides a row from most queries, and an empty syncstate means nothing is waiting to sync.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + " (" +
            ID_COLUMN + " INTEGER PRIMARY KEY," +
            UUID_COLUMN + " VARCHAR(60)," +
            NAME_COLUMN + " VARCHAR(60)," +
            BIRTHDAY_TIME_COLUMN + " INTEGER," +
            IS_LUNAR_COLUMN + " VARCHAR(5)," +
            NOTE_COLUMN + " VARCHAR(200)," +
            SYNC_STATE_COLUMN + " VARCHAR(5)," +
            CREATED_COLUMN + " INTEGER," +
            MODIFIED_COLUMN + " INTEGER," +
            IS_IGNORE_YEAR_COLUMN + " INTEGER," +
            OWNER_ID_COLUMN + " INTEGER," +
            MOBILE_COLUMN + " VARCHAR(20)," +
            SEX_COLUMN + " INTEGER," +
            YEAR_COLUMN + " INTEGER," +
            MONTH_COLUMN + " INTEGER," +
            DAY_COLUMN + " INTEGER," +
            IS_MEMORIAL_COLUMN + " INTEGER" +
            ")";

    /**
     * Set in the constructor and fetched again by each method if it is null. insert and update use
     * their own local resolver instead.
     */
    ContentResolver resolver;

    public BirthdayDao2(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    /**
     * 根据uuid获取生日
     */
    public Birthday getByUuid(String uuid) {

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");
        // The uuid is bound as a selection argument. String.valueOf turns a null uuid into the
        // text "null", so the query then matches only rows whose uuid is that literal text.
        Cursor cursor = resolver.query(uri, null, "uuid = ?", new String[]{String.valueOf(uuid)}, null);
        // readOne takes over the cursor: it closes it and returns null when there are no rows.
        return readOne(cursor);

    }

    /**
     * 添加生日
     */
    public long insert(Birthday birthday) {

        ContentValues values = new ContentValues();

        values.put(UUID_COLUMN, birthday.getUuid());
        values.put(NAME_COLUMN, birthday.getName());
        // Stored as epoch milliseconds. getBirthdayTime, getCreated and getModified must not
        // return null, or these lines throw.
        values.put(BIRTHDAY_TIME_COLUMN, birthday.getBirthdayTime().getTime());
        values.put(IS_LUNAR_COLUMN, birthday.getLunar());
        values.put(NOTE_COLUMN, birthday.getNote());
        values.put(SYNC_STATE_COLUMN, birthday.getSyncState());
        values.put(CREATED_COLUMN, birthday.getCreated().getTime());
        values.put(MODIFIED_COLUMN, birthday.getModified().getTime());
        values.put(IS_IGNORE_YEAR_COLUMN, birthday.getIgnoreYear());
        values.put(OWNER_ID_COLUMN, birthday.getOwnerId());
        values.put(MOBILE_COLUMN, birthday.getMobile());
        values.put(SEX_COLUMN, birthday.getSex());
        values.put(YEAR_COLUMN, birthday.getYear());
        // Birthday keeps a 0-based month while the column is 1-based, so January (0) is stored as
        // 1. readOne and fillList subtract the 1 again.
        values.put(MONTH_COLUMN, birthday.getMonth() + 1);
        values.put(DAY_COLUMN, birthday.getDay());
        values.put(IS_MEMORIAL_COLUMN, birthday.getMemorial());
        // This local variable hides the field, so this method always asks the context for a fresh
        // resolver.
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");
        Uri uri0 = resolver.insert(uri, values);
        // Expects the provider to return a Uri whose path parses as a long. A null Uri or a
        // non-numeric path throws before any broadcast is sent.
        long id = Long.parseLong(uri0.getPath());
        if(id > 0) {
            // The first broadcast is implicit and reaches any receivers registered for the action.
            // The second names the widget receiver class directly, so that component gets it even
            // where implicit broadcasts are not delivered.
            context.sendBroadcast(new Intent("com.taltedex.calendar.action.birthday.update"));
            Intent intent = new Intent("com.taltedex.calendar.action.birthday.update");
            intent.setComponent(new ComponentName(context, "com.taltedex.calendar.receiver.WidgetReceiver"));
            context.sendBroadcast(intent);
        }
        return id;

    }

    /**
     * 获取所有生日记录
     */
    public List<Birthday> getAll() {

        List<Birthday> birthdays = new ArrayList<Birthday>();

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");
        // Hides soft-deleted rows, and LOWER also catches 'D'. A NULL syncstate makes the
        // comparison NULL, so those rows are dropped as well.
        Cursor c = resolver.query(uri, null, "LOWER(" + SYNC_STATE_COLUMN + ") <> 'd' ", null, null);
        if (c == null) {
            return birthdays;
        }
        fillList(c, birthdays);

        c.close();

        return birthdays;

    }

    /**
     * 根据出生日期获取生日
     *
     * @param date
     */
    public List<Birthday> getByDate(Calendar date) {

        List<Birthday> birthdays = new ArrayList<Birthday>();

        int solarYear = date.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added to match the stored 1-based month.
        int solarMonth = date.get(Calendar.MONTH) + 1;
        int solarDay = date.get(Calendar.DATE);

        // The same day is also converted to a lunar date, so lunar birthdays can be matched in the
        // same query. Its month is shifted by 1 in the same way as Calendar.MONTH.
        LunarDate lunarDate = new LunarDate(date);

        int lunarYear = lunarDate.getYear();
        int lunarMonth = lunarDate.getMonth() + 1;
        int lunarDay = lunarDate.getDay();

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");

        // Matches solar rows on month and day where the birth year is unknown (0) or is not after
        // the queried year. For 15 March 2024, a row with year 2020, month 3, day 15 and 'S'
        // matches, and a row with year 2025 does not.
        String solarSql = "( (" + YEAR_COLUMN + " = 0 or " + YEAR_COLUMN + " <= " + solarYear + ")  and " + MONTH_COLUMN + " = " + solarMonth
                + " and " + DAY_COLUMN + " = " + solarDay + " and UPPER(" + IS_LUNAR_COLUMN + ") = 'S') ";
        // The lunar branch checks lunar rows against the lunar year, month and day of the same
        // date. A solar row and a lunar row can therefore both match one day.
        String lunarSql = "( (" + YEAR_COLUMN + " = 0 or " + YEAR_COLUMN + " <= " + lunarYear + ")  and " + MONTH_COLUMN + " = " + lunarMonth
                + " and " + DAY_COLUMN + " = " + lunarDay + " and UPPER(" + IS_LUNAR_COLUMN + ") = 'L') ";

        // Both branches are ORed together and wrapped in parentheses, so the soft-delete filter
        // applies to each branch.
        String sql = " ( " + solarSql + " or " + lunarSql + " )  and LOWER(" + SYNC_STATE_COLUMN + ") <> 'd' ";

        Cursor c = resolver.query(uri, null, sql, null, null);
        if (c == null) {
            return birthdays;
        }
        fillList(c, birthdays);

        c.close();

        return birthdays;

    }

    /**
     * 根据阳历出生日期获取生日
     *
     * @param solarYear
     * @param solarMonth
     * @param solarDay
     */
    public List<Birthday> getSolarOn(int solarYear, int solarMonth, int solarDay) {

        // solarMonth is compared straight with the stored column, so callers must pass a 1-based
        // month here. countDuplicates takes a 0-based month instead.
        List<Birthday> birthdays = new ArrayList<Birthday>();

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");

        // Uses the same year rule as getByDate: a year of 0 or a year not after solarYear matches.
        String solarSql = "( (" + YEAR_COLUMN + " = 0 or " + YEAR_COLUMN + " <= " + solarYear + ")  and " + MONTH_COLUMN + " = " + solarMonth
                + " and " + DAY_COLUMN + " = " + solarDay + " and UPPER(" + IS_LUNAR_COLUMN + ") = 'S') ";
        String sql = " ( " + solarSql + " )  and LOWER(" + SYNC_STATE_COLUMN + ") <> 'd' ";

        Cursor c = resolver.query(uri, null, sql, null, null);
        if (c == null) {
            return birthdays;
        }
        fillList(c, birthdays);

        c.close();

        return birthdays;
    }

    /**
     * 根据农历出生日期获取生日
     *
     * @param lunarYear
     * @param lunarMonth
     * @param lunarDay
     */
    public List<Birthday> getLunarOn(int lunarYear, int lunarMonth, int lunarDay) {

        List<Birthday> birthdays = new ArrayList<Birthday>();

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");

        // Same shape as the solar query, but restricted to rows marked 'L'. lunarMonth must be
        // 1-based.
        String lunarSql = "( (" + YEAR_COLUMN + " = 0 or " + YEAR_COLUMN + " <= " + lunarYear + ")  and " + MONTH_COLUMN + " = " + lunarMonth
                + " and " + DAY_COLUMN + " = " + lunarDay + " and UPPER(" + IS_LUNAR_COLUMN + ") = 'L') ";

        String sql = " ( " + lunarSql + " )  and LOWER(" + SYNC_STATE_COLUMN + ") <> 'd' ";

        Cursor c = resolver.query(uri, null, sql, null, null);
        if (c == null) {
            return birthdays;
        }
        fillList(c, birthdays);

        c.close();

        return birthdays;
    }

    /**
     * 根据calendar1和calendar2之间获取生日
     *
     * @param calendar1
     * @param calendar2
     */
    public List<Birthday> getBetween(Calendar calendar1, Calendar calendar2) {

        List<Birthday> birthdays = new ArrayList<Birthday>();

        // Rows are matched only on the month and day of the start date; its year is not used.
        // Birth years are checked against the end date after the query.
        int solarMonth1 = calendar1.get(Calendar.MONTH) + 1;
        int solarDay1 = calendar1.get(Calendar.DATE);

        int solarYear2 = calendar2.get(Calendar.YEAR);
        int solarMonth2 = calendar2.get(Calendar.MONTH) + 1;
        int solarDay2 = calendar2.get(Calendar.DATE);

        LunarDate lunarDate1 = new LunarDate(calendar1);

        int lunarMonth1 = lunarDate1.getMonth() + 1;
        int lunarDay1 = lunarDate1.getDay();

        LunarDate lunarDate2 = new LunarDate(calendar2);

        int lunarYear2 = lunarDate2.getYear();
        int lunarMonth2 = lunarDate2.getMonth() + 1;
        int lunarDay2 = lunarDate2.getDay();
        // Looks up the leap month of the end date's lunar year, so the day bounds can be widened
        // below.
        int leapMonth = LunarDate.getLeapMonth(lunarDate2.getYear());

        // && binds tighter than ||, so this holds when the end month number equals a positive leap
        // month, or when the end date lies in a leap month. For example, with leap month 4 and an
        // end date of lunar month 4 day 10, the day bounds become 1 and 30.
        if (lunarMonth2 == leapMonth && leapMonth > 0 || lunarDate2.isLeapMonth()) {
            lunarDay1 = 1;
            lunarDay2 = 30;
        }

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");

        String solarSql = "";
        // When the start month and day are not after the end month and day, the range stays within
        // one year and both bounds must hold (AND). Example: 3/10 to 5/2 matches month 3 with day
        // ≥ 10, month 4, or month 5 with day ≤ 2.
        if (solarMonth1 <= solarMonth2 && (solarMonth1 != solarMonth2 || solarDay1 <= solarDay2)) {
            solarSql = "( ((" + MONTH_COLUMN + " = " + solarMonth1 + " and " + DAY_COLUMN + " >= " + solarDay1 + ") or (" + MONTH_COLUMN + " > "
                    + solarMonth1 + ")) and "
                    + "  ((" + MONTH_COLUMN + " = " + solarMonth2 + " and " + DAY_COLUMN + " <= " + solarDay2 + ") or (" + MONTH_COLUMN + " < "
                    + solarMonth2 + ")) and UPPER(" + IS_LUNAR_COLUMN + ") = 'S' ) ";
        } else {
            // Otherwise the range wraps past year end, so either bound is enough (OR). For 12/25
            // to 1/5, this matches month 12 with day ≥ 25, or month 1 with day ≤ 5.
            solarSql = "( ( ((" + MONTH_COLUMN + " = " + solarMonth1 + " and " + DAY_COLUMN + " >= " + solarDay1 + ") or (" + MONTH_COLUMN + " > "
                    + solarMonth1 + ")) or "
                    + " ((" + MONTH_COLUMN + " = " + solarMonth2 + " and " + DAY_COLUMN + " <= " + solarDay2 + ") or (" + MONTH_COLUMN + " < "
                    + solarMonth2 + ")) ) and UPPER(" + IS_LUNAR_COLUMN + ") = 'S' ) ";
        }
        String lunarSql = "";
        // Uses the same rule for lunar rows, with the possibly widened lunar day bounds.
        if (lunarMonth1 <= lunarMonth2 && (lunarMonth1 != lunarMonth2 || lunarDay1 <= lunarDay2)) {
            lunarSql = "( ((" + MONTH_COLUMN + " = " + lunarMonth1 + " and " + DAY_COLUMN + " >= " + lunarDay1 + ") or (" + MONTH_COLUMN + ">"
                    + lunarMonth1 + ")) and "
                    + "  ((" + MONTH_COLUMN + " = " + lunarMonth2 + " and " + DAY_COLUMN + " <= " + lunarDay2 + ") or (" + MONTH_COLUMN + " < "
                    + lunarMonth2 + ")) and UPPER(" + IS_LUNAR_COLUMN + ") = 'L') ";
        } else {
            lunarSql = "( ( ((" + MONTH_COLUMN + " = " + lunarMonth1 + " and " + DAY_COLUMN + " >= " + lunarDay1 + ") or (" + MONTH_COLUMN + ">"
                    + lunarMonth1 + ")) or "
                    + "  ((" + MONTH_COLUMN + " = " + lunarMonth2 + " and " + DAY_COLUMN + " <= " + lunarDay2 + ") or (" + MONTH_COLUMN + " < "
                    + lunarMonth2 + ")) ) and UPPER(" + IS_LUNAR_COLUMN + ") = 'L') ";
        }

        // Solar and lunar matches are combined, and soft-deleted rows are excluded.
        String sql = "(" + solarSql + " or " + lunarSql + ") and LOWER(" + SYNC_STATE_COLUMN + ") <> 'd' ";
        Cursor c = resolver.query(uri, null, sql, null, null);
        if (c == null) {
            return birthdays;
        }
        fillList(c, birthdays);

        // 去掉出生日期晚于结束日期的生日（年份为0的不过滤）
        for (int i = birthdays.size() - 1; i >= 0; i--) {
            Birthday birthday = birthdays.get(i);
            if (birthday.getYear() != 0) {
                // Any calendar value other than 'L' (in any case) is treated as solar. A null
                // calendar value throws here.
                if (birthday.getLunar().equalsIgnoreCase("L")) {
                    // Removes lunar birthdays that come after the lunar end date. getMonth() is
                    // 0-based, so 1 is added first. With a lunar end date of 2024-3-10, a row with
                    // year 2024, month index 2 and day 12 is removed.
                    if (birthday.getYear() > lunarYear2
                            || (birthday.getYear() == lunarYear2 && birthday.getMonth() + 1 > lunarMonth2)
                            || (birthday.getYear() == lunarYear2 && birthday.getMonth() + 1 == lunarMonth2 && birthday.getDay() > lunarDay2)) {
                        birthdays.remove(i);
                    }
                } else {
                    // Same comparison against the solar end date for solar birthdays.
                    if ((birthday.getYear() > solarYear2)
                            || (birthday.getYear() == solarYear2 && birthday.getMonth() + 1 > solarMonth2)
                            || (birthday.getYear() == solarYear2 && birthday.getMonth() + 1 == solarMonth2 && birthday.getDay() > solarDay2)) {
                        birthdays.remove(i);
                    }
                }
            }
        }

        // The cursor stays open until the Java filtering is done and is closed only after it.
        c.close();

        return birthdays;

    }

    /**
     * 检查填写信息是否已经在数据库中存在相同项
     *
     * @param name
     * @param year
     * @param month
     * @param day
     * @param isLunar
     * @param memorial
     */
    public int countDuplicates(String name, int year, int month, int day, String isLunar, int memorial) {

        int result = 0;

        // 统一历法类型的大小写
        isLunar = isLunar.toUpperCase();

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");

        // Removes single quotes because the name is placed inside a quoted SQL literal. The
        // compared name is the stripped form: O'Neil is searched as ONeil.
        name = name.replaceAll("'", "");
        // month is 0-based here and is shifted to the stored 1-based value. The memorial flag is
        // part of the match, so a birthday and a memorial with the same details are not counted as
        // duplicates of each other.
        Cursor c = resolver.query(uri, null, NAME_COLUMN + " = '" + name + "' and " + YEAR_COLUMN + "=" + year + " and " + MONTH_COLUMN + "="
                + (month + 1) + " and " + IS_MEMORIAL_COLUMN + "=" + memorial + " and " + DAY_COLUMN + "=" + day
                + " and LOWER(" + SYNC_STATE_COLUMN + ") <> 'd'"
                + " and UPPER(" + IS_LUNAR_COLUMN + ") = '" + isLunar + "'", null, null);

        if (c != null) {
            result = c.getCount();
            c.close();
        }

        // Returns 0 when the provider returns no cursor.
        return result;

    }

    /**
     * 获取纪念日
     */
    public Birthday getMemorial() {

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");
        // There is no soft-delete filter, so a row marked 'd' can be returned. When several rows
        // match, only the first is read.
        Cursor cursor = resolver.query(uri, null, IS_MEMORIAL_COLUMN + " = '1'", null, null);
        return readOne(cursor);

    }

    /**
     * 根据id获取生日
     */
    public Birthday getById(long id) {

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");
        // Looks up by primary key with no sync-state filter.
        Cursor cursor = resolver.query(uri, null, ID_COLUMN + " = " + id, null, null);
        return readOne(cursor);

    }

    /**
     * 根据名字模糊搜索生日
     */
    public List<Birthday> searchByName(String name) {

        List<Birthday> birthdays = new ArrayList<>();

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");
        String selection = NAME_COLUMN + " like ? and LOWER(" + SYNC_STATE_COLUMN + ") <> 'd' ";
        // The name is bound as an argument and wrapped in %, so it matches anywhere in the stored
        // name. Any % or _ in the input also act as LIKE wildcards.
        String[] selectionArgs = {"%" + name + "%"};
        // This query overload takes a fourth argument, a cancellation signal, which is passed as
        // null.
        Cursor c = resolver.query(uri, null, selection, selectionArgs, null, null);
        if (c != null) {
            fillList(c, birthdays);
            c.close();
        }
        return birthdays;

    }

    /**
     * 根据id删除生日
     */
    public void deleteById(long id) {

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");
        // This is a hard delete, not the soft 'd' marking, and no update broadcast is sent.
        resolver.delete(uri, ID_COLUMN + " = " + id, null);

    }

    /**
     * 删除所有生日
     */
    public void deleteAll() {

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");
        // A null selection removes every row, including soft-deleted ones. The broadcasts below
        // are sent whether or not any row existed.
        resolver.delete(uri, null, null);

        context.sendBroadcast(new Intent("com.taltedex.calendar.action.birthday.update"));
        Intent intent = new Intent("com.taltedex.calendar.action.birthday.update");
        intent.setComponent(new ComponentName(context, "com.taltedex.calendar.receiver.WidgetReceiver"));
        context.sendBroadcast(intent);

    }

    /**
     * 将Cursor中指定的生日信息读取到Birthday类或者子类中
     */
    private Birthday readOne(Cursor cursor) {

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        // Only the first row is read, and any further rows are ignored.
        cursor.moveToFirst();

        int uuidIndex = cursor.getColumnIndexOrThrow(UUID_COLUMN);
        int idIndex = cursor.getColumnIndexOrThrow(ID_COLUMN);
        int nameIndex = cursor.getColumnIndexOrThrow(NAME_COLUMN);
        int birthdayTimeIndex = cursor.getColumnIndexOrThrow(BIRTHDAY_TIME_COLUMN);
        int isLunarIndex = cursor.getColumnIndexOrThrow(IS_LUNAR_COLUMN);
        int noteIndex = cursor.getColumnIndexOrThrow(NOTE_COLUMN);
        int syncStateIndex = cursor.getColumnIndexOrThrow(SYNC_STATE_COLUMN);
        int createdIndex = cursor.getColumnIndexOrThrow(CREATED_COLUMN);
        int modifiedIndex = cursor.getColumnIndexOrThrow(MODIFIED_COLUMN);
        int isIgnoreYearIndex = cursor.getColumnIndexOrThrow(IS_IGNORE_YEAR_COLUMN);
        int ownerIdIndex = cursor.getColumnIndexOrThrow(OWNER_ID_COLUMN);
        int mobileIndex = cursor.getColumnIndexOrThrow(MOBILE_COLUMN);
        int sexIndex = cursor.getColumnIndexOrThrow(SEX_COLUMN);
        int yearIndex = cursor.getColumnIndexOrThrow(YEAR_COLUMN);
        int monthIndex = cursor.getColumnIndexOrThrow(MONTH_COLUMN);
        int dayIndex = cursor.getColumnIndexOrThrow(DAY_COLUMN);
        int memorialIndex = cursor.getColumnIndexOrThrow(IS_MEMORIAL_COLUMN);

        Birthday birthday = new Birthday();
        birthday.setId(cursor.getLong(idIndex));
        birthday.setUuid(cursor.getString(uuidIndex));
        birthday.setName(cursor.getString(nameIndex));
        birthday.setBirthdayTime(new Date(cursor.getLong(birthdayTimeIndex)));
        birthday.setLunar(cursor.getString(isLunarIndex));
        birthday.setNote(cursor.getString(noteIndex));
        birthday.setSyncState(cursor.getString(syncStateIndex));
        birthday.setCreated(new Date(cursor.getLong(createdIndex)));
        birthday.setModified(new Date(cursor.getLong(modifiedIndex)));
        birthday.setIgnoreYear(cursor.getInt(isIgnoreYearIndex));
        birthday.setOwnerId(cursor.getInt(ownerIdIndex));
        birthday.setMobile(cursor.getString(mobileIndex));
        birthday.setSex(cursor.getInt(sexIndex));
        birthday.setYear(cursor.getInt(yearIndex));
        // Turns the stored 1-based month back into the 0-based month used on Birthday, the reverse
        // of insert and update.
        birthday.setMonth(cursor.getInt(monthIndex) - 1);
        birthday.setDay(cursor.getInt(dayIndex));
        birthday.setMemorial(cursor.getInt(memorialIndex));

        cursor.close();

        return birthday;

    }

    /**
     * 读取所有Cursor中的生日添加到ArrayList中
     */
    private void fillList(Cursor cursor, List<Birthday> birthdays) {

        int uuidIndex = cursor.getColumnIndexOrThrow(UUID_COLUMN);
        int idIndex = cursor.getColumnIndexOrThrow(ID_COLUMN);
        int nameIndex = cursor.getColumnIndexOrThrow(NAME_COLUMN);
        int birthdayTimeIndex = cursor.getColumnIndexOrThrow(BIRTHDAY_TIME_COLUMN);
        int isLunarIndex = cursor.getColumnIndexOrThrow(IS_LUNAR_COLUMN);
        int noteIndex = cursor.getColumnIndexOrThrow(NOTE_COLUMN);
        int syncStateIndex = cursor.getColumnIndexOrThrow(SYNC_STATE_COLUMN);
        int createdIndex = cursor.getColumnIndexOrThrow(CREATED_COLUMN);
        int modifiedIndex = cursor.getColumnIndexOrThrow(MODIFIED_COLUMN);
        int isIgnoreYearIndex = cursor.getColumnIndexOrThrow(IS_IGNORE_YEAR_COLUMN);
        int ownerIdIndex = cursor.getColumnIndexOrThrow(OWNER_ID_COLUMN);
        int mobileIndex = cursor.getColumnIndexOrThrow(MOBILE_COLUMN);
        int sexIndex = cursor.getColumnIndexOrThrow(SEX_COLUMN);
        int yearIndex = cursor.getColumnIndexOrThrow(YEAR_COLUMN);
        int monthIndex = cursor.getColumnIndexOrThrow(MONTH_COLUMN);
        int dayIndex = cursor.getColumnIndexOrThrow(DAY_COLUMN);
        int memorialIndex = cursor.getColumnIndexOrThrow(IS_MEMORIAL_COLUMN);

        // On an empty cursor moveToFirst fails and isAfterLast returns true, so the loop adds
        // nothing.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Birthday birthday = new Birthday();
            birthday.setId(cursor.getLong(idIndex));
            birthday.setUuid(cursor.getString(uuidIndex));
            birthday.setName(cursor.getString(nameIndex));
            birthday.setBirthdayTime(new Date(cursor.getLong(birthdayTimeIndex)));
            birthday.setLunar(cursor.getString(isLunarIndex));
            birthday.setNote(cursor.getString(noteIndex));
            birthday.setSyncState(cursor.getString(syncStateIndex));
            birthday.setCreated(new Date(cursor.getLong(createdIndex)));
            birthday.setModified(new Date(cursor.getLong(modifiedIndex)));
            birthday.setIgnoreYear(cursor.getInt(isIgnoreYearIndex));
            birthday.setOwnerId(cursor.getInt(ownerIdIndex));
            birthday.setMobile(cursor.getString(mobileIndex));
            birthday.setSex(cursor.getInt(sexIndex));
            birthday.setYear(cursor.getInt(yearIndex));
            birthday.setMonth(cursor.getInt(monthIndex) - 1);
            birthday.setDay(cursor.getInt(dayIndex));
            birthday.setMemorial(cursor.getInt(memorialIndex));
            birthdays.add(birthday);
            cursor.moveToNext();
        }

    }

    /**
     * 更新生日
     */
    public void update(Birthday birthday) {

        ContentValues values = new ContentValues();

        values.put(NAME_COLUMN, birthday.getName());
        values.put(BIRTHDAY_TIME_COLUMN, birthday.getBirthdayTime().getTime());
        values.put(IS_LUNAR_COLUMN, birthday.getLunar());
        values.put(NOTE_COLUMN, birthday.getNote());
        // This also changes the modified time on the caller's Birthday object, not only in the
        // stored row.
        birthday.setModified(new Date());
        values.put(MODIFIED_COLUMN, birthday.getModified().getTime());
        values.put(IS_IGNORE_YEAR_COLUMN, birthday.getIgnoreYear());
        values.put(OWNER_ID_COLUMN, birthday.getOwnerId());
        // uuid and created are not written, so update keeps the values already in the row.
        values.put(SYNC_STATE_COLUMN, birthday.getSyncState());
        values.put(MOBILE_COLUMN, birthday.getMobile());
        values.put(SEX_COLUMN, birthday.getSex());
        values.put(YEAR_COLUMN, birthday.getYear());
        values.put(MONTH_COLUMN, birthday.getMonth() + 1);
        values.put(DAY_COLUMN, birthday.getDay());
        values.put(IS_MEMORIAL_COLUMN, birthday.getMemorial());

        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");
        // The row is chosen by getId(). The broadcasts are sent only if at least one row changed.
        int result = resolver.update(uri, values, ID_COLUMN + " = " + birthday.getId(), null);
        if(result > 0) {
            context.sendBroadcast(new Intent("com.taltedex.calendar.action.birthday.update"));
            Intent intent = new Intent("com.taltedex.calendar.action.birthday.update");
            intent.setComponent(new ComponentName(context, "com.taltedex.calendar.receiver.WidgetReceiver"));
            context.sendBroadcast(intent);
        }

    }

    /**
     * Writes the caller's values exactly as given, with no month shift or other conversion, so a
     * month value must already be 1-based. Null values do nothing.
     */
    public void updateById(long id, ContentValues values) {

        if (values == null) {
            return;
        }

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");
        int result = resolver.update(uri, values, ID_COLUMN + " = " + id, null);
        if(result > 0) {
            context.sendBroadcast(new Intent("com.taltedex.calendar.action.birthday.update"));
            Intent intent = new Intent("com.taltedex.calendar.action.birthday.update");
            intent.setComponent(new ComponentName(context, "com.taltedex.calendar.receiver.WidgetReceiver"));
            context.sendBroadcast(intent);
        }

    }

    /**
     * 是否存在未删除的生日
     */
    public boolean hasAny() {

        boolean result = false;

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");
        // Same soft-delete filter as getAll, so rows marked 'd' or with a NULL syncstate do not
        // count.
        Cursor cursor = resolver.query(uri, null, "LOWER(" + SYNC_STATE_COLUMN + ") <> 'd' ", null, null);
        if (cursor != null) {
            result = cursor.getCount() > 0;
            cursor.close();
        }

        return result;
    }

    /**
     * Reads every row id, including soft-deleted rows, and builds one update operation per row
     * that sets ownerid. The operations are then sent together in a single applyBatch call.
     */
    public void setOwnerIdForAll(long ownerId) {
        if (resolver == null) {
            resolver = context.getContentResolver();
        }
        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");
        Cursor c = resolver.query(uri, new String[]{ID_COLUMN}, null, null, null);
        if (c != null) {

            ContentValues values = new ContentValues();
            values.put("ownerid", ownerId);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            while (c.moveToNext()) {
                ContentProviderOperation operation = ContentProviderOperation.newUpdate(uri)
                        .withValues(values)
                        .withSelection(ID_COLUMN + " = " + c.getLong(0), null)
                        .build();
                operations.add(operation);
            }
            try {
                // The authority here must match the one in the uri. Failures are only printed, so
                // the caller cannot tell whether the batch worked.
                resolver.applyBatch("com.taltedex.calendar.classic.birthday.provider.database", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }

            c.close();

        }
    }

    /**
     * Gives every row the same sync state and owner, and a new uuid each. This makes the whole
     * table look unsynced, ready to be uploaded again.
     */
    public void resetAllForSync(String state, long ownerId) {

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");
        Cursor c = resolver.query(uri, new String[]{ID_COLUMN}, null, null, null);
        if (c != null) {

            ContentValues values = new ContentValues();
            values.put("syncstate", state);
            values.put("ownerid", ownerId);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            while (c.moveToNext()) {
                // A new random uuid is put into the shared values before each row's operation is
                // built.
                values.put("uuid", UUID.randomUUID().toString());
                ContentProviderOperation operation = ContentProviderOperation.newUpdate(uri)
                        .withValues(values)
                        .withSelection(ID_COLUMN + " = " + c.getLong(0), null)
                        .build();
                operations.add(operation);
            }
            try {
                // The count of results is stored in a local variable and not returned. Errors are
                // printed and swallowed, just as in setOwnerIdForAll.
                int result = resolver.applyBatch("com.taltedex.calendar.classic.birthday.provider.database", operations).length;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }

            c.close();

        }

    }

    public boolean hasPendingSync() {
        if (resolver == null) {
            resolver = context.getContentResolver();
        }
        Cursor c = resolver.query(
                Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday"),
                null,
                SYNC_STATE_COLUMN + " != '' AND " + SYNC_STATE_COLUMN + " NOT NULL LIMIT 1",
                null,
                null
        );
        // The cursor is used without a null check.
        int result = c.getCount();
        c.close();
        return result > 0;
    }

    public int countPendingSync() {
        if (resolver == null) {
            resolver = context.getContentResolver();
        }
        Cursor c = resolver.query(
                Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday"),
                null,
                SYNC_STATE_COLUMN + " != ''",
                null,
                null
        );
        int result = 0;
        if (c != null) {
            result = c.getCount();
            c.close();
        }
        return result;
    }

    public void resetSyncState(long id) {

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Uri uri = Uri.parse("content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday");
        ContentValues values = new ContentValues();
        // An empty syncstate marks the row as synced, so it no longer counts for hasPendingSync or
        // countPendingSync. No broadcast is sent.
        values.put(SYNC_STATE_COLUMN, "");
        resolver.update(uri, values, ID_COLUMN + " = " + id, null);

    }

}
