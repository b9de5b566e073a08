/*
 * Reads almanac tables from one database opened through HuangliFactory. queryYiJiRow turns a date
 * into a month index and a day index via LunarCalendar and looks up one row. getYiJi and
 * queryNotes format that row, while getTaishen and getNote look up single strings through
 * queryString. Every query goes through open, which keeps one static helper for the current
 * application context.
 */
package model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltedex.calendar.huangli.HuangliFactory;
import com.taltedex.calendar.huangli.LunarCalendar;

/**
 * 查黄历数据库：一天的宜忌（按月建与日干支）、日胎神、各项释义。
 */
public class DailyNoteProvider {

    /**
     * 一天的宜忌，date 为 yyyy-MM-dd，返回“宜|忌”（各自以空格分隔），查不到返回 ""
     */
    public String getYiJi(String date, Context context) {
        String[] row = queryYiJiRow(date, context);
        // E.g. yi "A B" and ji "C" give "A B|C"; jishen and xiongsha are dropped.
        return row == null ? "" : row[0] + "|" + row[1];
    }

    public String queryNotes(String date, Context context) {
        return getYiJi(date, context);
    }

    /**
     * 一天的宜、忌、吉神、凶煞，date 为 yyyy-MM-dd；日期不合法或查不到返回 null
     */
    public String[] queryYiJiRow(String date, Context context) {
        int y;
        int m;
        int d;
        try {
            // A null date, fewer than three parts or non-numeric parts all throw runtime
            // exceptions, and so the method returns null.
            String[] parts = date.trim().split("-");
            y = Integer.parseInt(parts[0]);
            m = Integer.parseInt(parts[1]);
            d = Integer.parseInt(parts[2]);
        } catch (RuntimeException e) {
            return null;
        }
        // The month index is reduced mod 12 to match the month_zhi column.
        int monthZhi = LunarCalendar.getMonthIndex(y, m, d) % 12;
        int dayIndex = LunarCalendar.getDayIndex(y, m, d);
        Cursor cursor = open(context).query(HuangliFactory.TABLE_YIJI, new String[]{"yi", "ji", "jishen", "xiongsha"},
                "month_zhi = ? AND day_index = ?", new String[]{String.valueOf(monthZhi), String.valueOf(dayIndex)},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // Only the first matching row is used, in the column order yi, ji, jishen,
                // xiongsha.
                return new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)};
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 日胎神占方，dayIndex 为日的六十甲子序号（0 = 甲子）；序号不在 0–59 时按日干支 dayName 求序号
     */
    public String getTaishen(int dayIndex, String dayName, Context context) {
        // The first two characters of dayName are compared with each of the 60 ganzhi names, and
        // no match queries index -1. An out-of-range index with no usable dayName is queried
        // unchanged.
        if ((dayIndex < 0 || dayIndex >= 60) && dayName != null && dayName.length() >= 2) {
            dayIndex = -1;
            for (int i = 0; i < 60; i++) {
                if (LunarCalendar.ganzhi(i).equals(dayName.substring(0, 2))) {
                    dayIndex = i;
                    break;
                }
            }
        }
        return queryString(context, HuangliFactory.TABLE_TAISHEN, "taishen", "day_index = ?", String.valueOf(dayIndex));
    }

    /**
     * 释义：宜忌词、彭祖百忌句、胎神、纳音、“建日”等建除、“角宿星”等星宿；没有释义返回 ""
     */
    public String getNote(String key, Context context) {
        if (key == null) {
            return "";
        }
        return queryString(context, HuangliFactory.TABLE_NOTES, "note", "name = ?", key.trim());
    }

    private String queryString(Context context, String table, String column, String where, String arg) {
        Cursor cursor = open(context).query(table, new String[]{column}, where, new String[]{arg}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                String value = cursor.getString(0);
                // A null column value and a missing row both come back as an empty string.
                return value == null ? "" : value;
            }
            return "";
        } finally {
            cursor.close();
        }
    }

    /** 全进程共用一个黄历库连接（按应用上下文） */
    private static HuangliFactory helper;
    private static Context helperContext;

    private static synchronized SQLiteDatabase open(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the helper; the readable database is requested
        // on every call.
        if (helper == null || helperContext != app) {
            helper = new HuangliFactory(app);
            helperContext = app;
        }
        return helper.getReadableDatabase();
    }
}
