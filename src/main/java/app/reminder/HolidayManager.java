/*
 * Supplies festival names, rest/work-day statuses and upcoming-holiday lists for a calendar,
 * mixing fixed solar and lunar festival tables, weekday-based festivals, a computed Qingming date
 * and per-year status data fetched from a server. Fetched data flows fetchHolidays →
 * saveYearHolidays → the "holidayData" SharedPreferences file keyed by year. Each constructor call
 * reloads the previous, current and next year from that file into the static holidayCache, which
 * getHolidayStatusOn reads. The display helpers join the solar tables, LunarCalendar descriptions
 * and lunar festivals into strings, some prefixed with a "true,"/"false," flag. getHolidayEntries
 * builds a sorted list of upcoming festivals split into this-year and next-year sections.
 */
package app.reminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.taltedex.calendar.BaseApplication;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.huangli.LunarCalendar;
import com.taltedex.calendar.huangli.LunarConverter;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.weather.entities.LunarDate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.network.ApiPostTask;
import app.network.HolidayItem;
import app.network.UrlConfig;
import app.task.FileUtils2;
import app.task.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The methods fall into month/day-to-name lookups, per-year status persistence, and list builders
 * for the festival and solar-term screens. They share no instance state except dateFormat, and the
 * database and cursor fields that only queryFestival uses.
 */
public class HolidayManager {


    /**
     * These are the status codes kept in Holiday.status and returned by getHolidayStatusOn. The
     * values 1 and 2 are the status values used in HOLIDAY_JSON_SAMPLE, and 0 is returned for any
     * date that has no cached entry.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_REST = 1;
    public static final int STATUS_WORK = 2;
    public static final int STATUS_SPECIAL = 4;
    public static final String HOLIDAY_DATE_KEY = "holiday_date_key";
    public static final String HOLIDAY_DESC_KEY = "holiday_desc_key";

    /**
     * Holds the cursor from the latest queryFestival call, which closes it after reading the first
     * row; no other method reads it.
     */
    private Cursor cursor;
    /**
     * Static, so every instance sees the same map, and each new HolidayManager replaces it with a
     * fresh load from SharedPreferences. Keys are yyyy-MM-dd strings, which must match what
     * dateFormat produces for lookups to hit.
     */
    private static Map<String, Holiday> holidayCache;
    /**
     * Assigned by queryFestival from HolidayDatabase.openDatabase and passed to
     * queryFestivalCursor as the database to query.
     */
    private SQLiteDatabase database;

    /**
     * Construction reads three year entries from SharedPreferences through
     * BaseApplication.getAppContext(), so that context must be available before any instance is
     * created. Status lookups only see data that was saved before the most recent construction.
     */
    public HolidayManager() {
        holidayCache = loadAllHolidays();
    }

    /**
     * Each element pairs a yyyy-MM-dd "date" with a "status" of 1 (rest) or 2 (work) and an empty
     * remark, the same status codes as the STATUS_ constants.
     */
    public static String HOLIDAY_JSON_SAMPLE =
            "[{\"date\":\"2018-12-29\",\"status\":2,\"remark\":\"\"},{\"date\":\"2018-12-30\",\"status\":1,\"remark\":\"\"},{\"date\":\"2018-12-31\",\"status\":1,\"remark\":\"\"}," +
                    "{\"date\":\"2019-01-01\",\"status\":1,\"remark\":\"\"}," +
                    "{\"date\":\"2019-02-02\",\"status\":2,\"remark\":\"\"},{\"date\":\"2019-02-03\",\"status\":2,\"remark\":\"\"},{\"date\":\"2019-02-04\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-02-05\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-02-06\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-02-07\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-02-08\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-02-09\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-02-10\",\"status\":1,\"remark\":\"\"}," +
                    "{\"date\":\"2019-04-05\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-04-06\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-04-07\",\"status\":1,\"remark\":\"\"}," +
                    "{\"date\":\"2019-05-01\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-05-02\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-05-03\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-05-04\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-04-28\",\"status\":2,\"remark\":\"\"},{\"date\":\"2019-05-05\",\"status\":2,\"remark\":\"\"},{\"date\":\"2019-06-09\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-06-07\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-06-08\",\"status\":1,\"remark\":\"\"}," +
                    "{\"date\":\"2019-09-13\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-09-14\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-09-15\",\"status\":1,\"remark\":\"\"}," +
                    "{\"date\":\"2019-10-01\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-10-02\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-10-03\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-10-04\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-10-05\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-10-06\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-10-07\",\"status\":1,\"remark\":\"\"},{\"date\":\"2019-09-29\",\"status\":2,\"remark\":\"\"},{\"date\":\"2019-10-12\",\"status\":2,\"remark\":\"\"}]";

    /**
     * Each entry is "MMDD name" in lunar month and day, with a single space separator.
     * getHolidayEntries reads two digits of month and two of day, and it special-cases the last
     * index as the twelfth-month eve (1230), so that entry must stay last.
     */
    public static final String[] LUNAR_FESTIVALS = {
            "0101 春节",
            "0115 元宵节",
            "0202 龙抬头",
            "0303 上巳节",
            "0505 端午节",
            "0707 七夕",
            "0715 中元节",
            "0815 中秋节",
            "0909 重阳节",
            "1001 寒衣节",
            "1208 腊八节",
            "1216 尾牙",
            "1223 北方小年",
            "1224 南方小年",
            "1230 除夕"
    };


    /**
     * Same "MMDD name" format as LUNAR_FESTIVALS, but in Gregorian month and day. Order does not
     * matter because getHolidayEntries sorts by date. A repeated key such as 0701 or 1111 produces
     * one list entry per name.
     */
    public static final String[] SOLAR_FESTIVALS = {
            "0101 元旦",
            "0210 气象节",
            "0214 情人节",
            "0303 爱耳日",
            "0308 妇女节",
            "0312 植树节",
            "0314 圆周率日",
            "0315 消费者权益日",
            "0322 世界水日",
            "0401 愚人节",
            "0422 世界地球日",
            "0426 世界知识产权日",
            "0501 劳动节",
            "0504 青年节",
            "0508 世界微笑日",
            "0519 中国旅游日",
            "0512 护士节",
            "0515 国际家庭日",
            "0531 无烟日",
            "0601 儿童节",
            "0605 世界环境保护日",
            "0606 爱眼日",
            "0623 国际奥林匹克日",
            "0626 反毒品日",
            "0701 建党节",
            "0701 香港回归纪念日",
            "0707 七七事变纪念日",
            "0711 中国航海日",
            "0801 建军节",
            "0815 日本投降纪念日",
            "0818 购物节",
            "0826 全国律师咨询日",
            "0903 抗日战争胜利纪念日",
            "0910 教师节",
            "0918 九一八纪念日",
            "0920 爱牙日",
            "0928 孔子诞辰纪念日",
            "0930 中国烈士纪念日",
            "1001 国庆节",
            "1010 辛亥革命纪念日",
            "1013 世界保健日",
            "1016 粮食日",
            "1024 联合国日",
            "1031 万圣节",
            "1108 记者日",
            "1111 双十一购物节",
            "1111 光棍节",
            "1117 大学生节",
            "1201 艾滋病日",
            "1210 人权日",
            "1213 南京大屠杀公祭日",
            "1220 澳门回归纪念日",
            "1224 平安夜",
            "1225 圣诞节"
    };

    /**
     * Formats the cache keys in getHolidayStatusOn. Its pattern has to match the date strings that
     * parseHolidays stores as map keys.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Returns the title and description from the first festivalDetail row whose festival_name
     * contains name, or null when no row matches or the database is unavailable. Every call opens
     * and closes its own HolidayDatabase.
     */
    public Holiday queryFestival(Context context, String name) {
        HolidayDatabase dh = new HolidayDatabase(context);
        // The query runs on openDatabase's result, while getDatabase is only checked for null. A
        // null result returns before any query is made or the helper is closed.
        database = dh.openDatabase();
        SQLiteDatabase db = dh.getDatabase();
        if (db == null) {
            return null;
        }

        Holiday festival = null;
        try {
            // An SQLException is printed and swallowed, so the method falls through and returns
            // whatever festival holds, which is null at this point.
            cursor = queryFestivalCursor(name, database);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (cursor != null) {

            // Only the first matching row is used, even when the LIKE pattern matches several
            // festivals, for example a short name that is contained in longer ones.
            if (cursor.getCount() > 0) {
                festival = new Holiday();
                cursor.moveToFirst();
                // 获取节日名称
                int festivalNameColumn = cursor.getColumnIndex("festival_name");
                String festivalName = cursor.getString(festivalNameColumn);
                festival.setTitle(festivalName);
                int festivalDescColumn = cursor.getColumnIndex("festival_desc");
                String festivalDesc = cursor.getString(festivalDescColumn);
                festival.setDescription(festivalDesc);
            }

            // The cursor is closed before the helper so the database is not closed while a cursor
            // is still open on it.
            cursor.close();

        }

        dh.close();

        return festival;

    }

    /**
     * Despite the parameter name, the value is matched against festival_name with LIKE %value%.
     * For example "中秋" matches any name containing it. The four selected columns are fixed, and
     * the caller owns and must close the returned cursor.
     */
    public Cursor queryFestivalCursor(String date, SQLiteDatabase database) throws SQLException {
        Cursor cursor = database.query(
                "festivalDetail", new String[]{
                        "festival_name", "festival_desc", "festival_date", "is_lunar"}, "festival_name like ?",
                new String[]{"%" + date + "%"}, null, null, null, null);
        return cursor;
    }

    /**
     * Converts a server array into a map keyed by each element's "id" string, which is also stored
     * as the Holiday date. Every entry gets the same update time, the moment of parsing. An empty
     * array yields an empty map.
     */
    public static Map<String, Holiday> parseHolidays(JSONArray jsonArray) throws JSONException {
        Map<String, Holiday> dataHolidays = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            // Elements without a usable id or status are skipped silently instead of failing the
            // whole array.
            if (!jsonObject.has("id") || jsonObject.isNull("id") || !jsonObject.has("status") || jsonObject.isNull("status")) {
                continue;
            }

            Holiday holiday = new Holiday();
            holiday.setDate(jsonObject.getString("id"));
            holiday.setStatus(jsonObject.getInt("status"));
            // remark is read with getString, so an element that has id and status but no remark
            // throws JSONException out of the method and no map is returned.
            holiday.setTitle(jsonObject.getString("remark"));
            holiday.setUpdateTime(Calendar.getInstance().getTimeInMillis());
            // A repeated id overwrites the earlier element, so the last occurrence in the array
            // wins.
            dataHolidays.put(jsonObject.getString("id"), holiday);
        }
        return dataHolidays;
    }

    /**
     * Stores the whole map as one JSONObject wrapped in a single-element JSONArray, for example
     * {a=1} becomes [{"a":"1"}]. It uses the "holiday" preferences file, which is separate from
     * the "holidayData" file used for year data. loadHolidayPrefs reads this shape back.
     */
    public static void saveHolidayPrefs(Context context, String key, Map<String, String> data) {
        JSONArray jsonArray = new JSONArray();
        Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
        JSONObject jsonObject = new JSONObject();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            try {
                // An entry that put rejects is skipped, and the remaining entries are still saved.
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
            }
        }
        // The array always has exactly one object, even for an empty map, which is stored as [{}].
        jsonArray.put(jsonObject);

        SharedPreferences settings = context.getSharedPreferences("holiday", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, jsonArray.toString());
        // commit writes synchronously, so a following loadHolidayPrefs on the same key sees the
        // new value.
        editor.commit();

    }

    /**
     * Writes the raw string under key in "holidayData". saveYearHolidays uses the year number as
     * the key, for example "2024", which is what loadHolidays and loadAllHolidays look up.
     */
    public static void saveHolidayData(Context context, String key, String data) {
        SharedPreferences settings = context.getSharedPreferences("holidayData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, data);
        editor.commit();
    }

    /**
     * Flattens every object in the stored array into one map. When several objects share a name,
     * later ones overwrite earlier ones. A missing key reads as "", which fails to parse as an
     * array and so returns an empty map.
     */
    public static Map<String, String> loadHolidayPrefs(Context context, String key) {
        Map<String, String> data = new HashMap<>();
        SharedPreferences settings = context.getSharedPreferences("holiday", Context.MODE_PRIVATE);
        String str = settings.getString(key, "");

        try {
            // Any JSONException, including one from an empty or malformed value, ends parsing and
            // keeps whatever entries were collected so far.
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // names() returns null for an object with no keys, hence the check.
                JSONArray items = jsonObject.names();
                if (items != null) {
                    for (int j = 0; j < items.length(); j++) {
                        String k = items.getString(j);
                        data.put(k, jsonObject.getString(k));
                    }
                }
            }
        } catch (JSONException e) {
        }

        return data;
    }

    /**
     * Deserialises a Gson-written Map<String, Holiday> stored under key in "holidayData". A key
     * that is absent or holds an empty string yields a new empty map.
     */
    public static Map<String, Holiday> loadHolidays(Context context, String key) {
        Map<String, Holiday> data = new HashMap<>();
        SharedPreferences settings = context.getSharedPreferences("holidayData", Context.MODE_PRIVATE);
        if (settings.contains(key)) {
            String json = settings.getString(key, "");
            if (!StringUtils.isEmpty(json)) {
                // The builder settings match the serialiser in saveYearHolidays, so the keys and
                // escaping written there read back the same way.
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().disableHtmlEscaping().create();
                data = gson.fromJson(json, new TypeToken<Map<String, Holiday>>() {
                }.getType());
            }
        }
        return data;
    }

    // 获取某一天的农历节日
    public String getLunarFestivalOn(int month, int day, int mothDays) {

        // 农历节日
        String lunarFestival = "";

        // month is zero-based, so the switch key is MMDD in lunar terms; for example month 7 and
        // day 15 give 815, which is 中秋节. mothDays matters only on the twelfth month's 29th day,
        // and getLunarFestivalByDate passes 0 for every other day.
        int date = (month + 1) * 100 + day;

        // When the twelfth month has only 29 days, its last day is treated as day 30 so that the
        // 1230 case (除夕) still fires. For example, month 11, day 29 and mothDays 29 give 1230.
        if (month + 1 == 12 && day == 29 && mothDays == 29) {
            date = (month + 1) * 100 + 30;
        }

        // Only the listed days produce a name. Any other day returns an empty string, never null.
        switch (date) {
            case 101:
                lunarFestival += "春节";
                break;
            case 115:
                lunarFestival += "元宵节";
                break;
            case 505:
                lunarFestival += "端午节";
                break;
            case 707:
                lunarFestival += "七夕";
                break;
            case 715:
                lunarFestival += "中元节";
                break;
            case 815:
                lunarFestival += "中秋节";
                break;
            case 909:
                lunarFestival += "重阳节";
                break;
            case 1001:
                lunarFestival += "寒衣节";
                break;
            case 1208:
                lunarFestival += "腊八节";
                break;
            case 1223:
                lunarFestival += "北方小年";
                break;
            case 1224:
                lunarFestival += "南方小年";
                break;
            case 1230:
                lunarFestival += "除夕";
                break;
        }

        return lunarFestival;

    }

    // 获取农历节日
    public String getLunarFestival(LunarDate lunarDate) {

        // 农历节日
        String lunarFestival = "";

        // This has the same MMDD scheme as getLunarFestivalOn, but it reads month, day and month
        // length from the LunarDate itself. It also covers 0202, 0303 and 1216, in addition to the
        // days getLunarFestivalOn recognises.
        int date = (lunarDate.getMonthIndex() + 1) * 100 + lunarDate.getDay();

        // The month length is needed only for the twelfth month's 29th day. If the date is in a
        // leap month, the leap month's length is used; otherwise the length of that regular month
        // is used.
        if (lunarDate.getMonthIndex() + 1 == 12 && lunarDate.getDay() == 29) {
            int monthDays = 0;
            if (lunarDate.isLeapMonth()) {
                monthDays = LunarDate.getLeapMonthDays(lunarDate.getYear());
            } else {
                monthDays = LunarDate.getMonthDays(lunarDate.getYear(), lunarDate.getMonthIndex() + 1);
            }

            if (monthDays == 29) {
                date = (lunarDate.getMonthIndex() + 1) * 100 + 30;
            }

        }

        // The result is a single name or an empty string, because each case breaks after
        // appending.
        switch (date) {
            case 101:
                lunarFestival += "春节";
                break;
            case 115:
                lunarFestival += "元宵节";
                break;
            case 202:
                lunarFestival += "龙抬头";
                break;
            case 303:
                lunarFestival += "上巳节";
                break;
            case 505:
                lunarFestival += "端午节";
                break;
            case 707:
                lunarFestival += "七夕";
                break;
            case 715:
                lunarFestival += "中元节";
                break;
            case 815:
                lunarFestival += "中秋节";
                break;
            case 909:
                lunarFestival += "重阳节";
                break;
            case 1001:
                lunarFestival += "寒衣节";
                break;
            case 1208:
                lunarFestival += "腊八节";
                break;
            case 1216:
                lunarFestival += "尾牙";
                break;
            case 1223:
                lunarFestival += "北方小年";
                break;
            case 1224:
                lunarFestival += "南方小年";
                break;
            case 1230:
                lunarFestival += "除夕";
                break;
        }

        return lunarFestival;
    }

    // 获取某一天的公历节日名字
    public String getFestivalName(int year, int month, int day, int week) {
        // Looks up the raw name with getFestivalByDay and passes it, together with the year, to
        // DateUtils.formatFestival for display.
        return DateUtils.formatFestival(getFestivalByDay(year, month, day, week), year);
    }

    // 获取某一天节日
    public String getFestivalOf(Calendar calendar) {
        // MONTH is zero-based and DAY_OF_WEEK uses Calendar.SUNDAY as 1, which is the convention
        // getFestivalByDay's weekday checks expect.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        return getFestivalName(year, month, day, week);
    }

    // 获取某一天节日
    public String getFestivalByDay(int year, int month, int day, int week) {

        // month is zero-based and week follows Calendar.DAY_OF_WEEK. Fixed dates are checked
        // first, so a weekday festival or Qingming that lands on a fixed-date entry (for example a
        // second Sunday of May on 0508) returns the fixed name instead.
        String festivalName = "";

        // The key is MMDD in Gregorian terms; for example month 9 (October) and day 1 give 1001.
        switch ((month + 1) * 100 + day) {
            case 101:
                festivalName += "元旦";
                break;
            case 210:
                festivalName += "气象节";
                break;
            case 214:
                festivalName += "情人节";
                break;
            case 303:
                festivalName += "爱耳日";
                break;
            case 308:
                festivalName += "妇女节";
                break;
            case 312:
                festivalName += "植树节";
                break;
            case 314:
                festivalName += "圆周率日";
                break;
            case 315:
                festivalName += "消费者权益日";
                break;
            case 322:
                festivalName += "世界水日";
                break;
            case 401:
                festivalName += "愚人节";
                break;
            case 422:
                festivalName += "世界地球日";
                break;
            case 426:
                festivalName += "世界知识产权日";
                break;
            case 501:
                festivalName += "劳动节";
                break;
            case 504:
                festivalName += "青年节";
                break;
            case 508:
                festivalName += "世界微笑日";
                break;
            case 519:
                festivalName += "中国旅游日";
                break;
            case 512:
                festivalName += "护士节";
                break;
            case 515:
                festivalName += "国际家庭日";
                break;
            case 531:
                festivalName += "无烟日";
                break;
            case 601:
                festivalName += "儿童节";
                break;
            case 605:
                festivalName += "世界环境保护日";
                break;
            case 606:
                festivalName += "爱眼日";
                break;
            case 623:
                festivalName += "国际奥林匹克日";
                break;
            case 626:
                festivalName += "反毒品日";
                break;
            case 701:
                festivalName += "香港回归纪念日";
                break;
            case 707:
                festivalName += "七七事变纪念日";
                break;
            case 711:
                festivalName += "中国航海日";
                break;
            case 801:
                festivalName += "建军节";
                break;
            case 815:
                festivalName += "日本投降纪念日";
                break;
            case 818:
                festivalName += "购物节";
                break;
            case 826:
                festivalName += "全国律师咨询日";
                break;
            case 903:
                festivalName += "抗日战争胜利纪念日";
                break;
            case 910:
                festivalName += "教师节";
                break;
            case 918:
                festivalName += "九一八纪念日";
                break;
            case 920:
                festivalName += "爱牙日";
                break;
            case 928:
                festivalName += "孔子诞辰纪念日";
                break;
            case 930:
                festivalName += "中国烈士纪念日";
                break;
            case 1001:
                festivalName += "国庆节";
                break;
            case 1010:
                festivalName += "辛亥革命纪念日";
                break;
            case 1013:
                festivalName += "世界保健日";
                break;
            case 1016:
                festivalName += "粮食日";
                break;
            case 1024:
                festivalName += "联合国日";
                break;
            case 1031:
                festivalName += "万圣节";
                break;
            case 1108:
                festivalName += "记者日";
                break;
            case 1111:
                festivalName += "光棍节";
                break;
            case 1117:
                festivalName += "大学生节";
                break;
            case 1201:
                festivalName += "艾滋病日";
                break;
            case 1210:
                festivalName += "人权日";
                break;
            case 1213:
                festivalName += "南京大屠杀公祭日";
                break;
            case 1220:
                festivalName += "澳门回归纪念日";
                break;
            case 1224:
                festivalName += "平安夜";
                break;
            case 1225:
                festivalName += "圣诞节";
                break;
            default:
                // These branches give Mother's Day as the Sunday between the 8th and 14th of May
                // (month 4), Father's Day as the Sunday between the 15th and 21st of June (month
                // 5), and Thanksgiving as the Thursday (week 5) between the 22nd and 28th of
                // November (month 10). For example, 2024-05-12 is a Sunday with day 12, so it
                // matches Mother's Day.
                if ((month) == 4 && week == 1 && day > 7 && day < 15) {
                    festivalName += "母亲节";
                } else if ((month) == 5 && week == 1 && day > 14 && day < 22) {
                    festivalName += "父亲节";
                } else if ((month) == 10 && week == 5 && day > 21 && day < 29) {
                    festivalName += "感恩节";
                } else {
                    // getQingMingDay runs for every day that reaches this branch, including
                    // non-April days, so a year outside 1700–3099 throws here even when month is
                    // not 3.
                    int qingmingDay = getQingMingDay(year);
                    if ((month) == 3 && day == qingmingDay) {
                        festivalName += "清明节";
                    }
                }
                break;
        }
        return festivalName;

    }

    /**
     * 计算指定公历年份清明节在四月的日期
     *
     * @param y 公历年份
     * @return 该公历年份清明节在四月的日
     */
    public static int getQingMingDay(int y) {
        // 仅支持 1700 至 3099 年
        if (y == 2232) {
            // The year 2232 returns 4 before the range checks and without using the formula.
            return 4;
        }
        // Years outside 1700–3099 throw, which keeps the coefficient index y / 100 - 17 within 0
        // to 13.
        if (y < 1700) {
            throw new RuntimeException("1700年以前暂时不支持");
        }
        if (y >= 3100) {
            throw new RuntimeException("3100年以后暂时不支持");
        }
        // The result takes the two-digit year times 0.2422, adds the century coefficient,
        // subtracts the integer division y2 / 4, and then truncates. For 2024: 24 × 0.2422 =
        // 5.8128, plus coefficient[3] = 4.82, minus 6 gives 4.6328, so the result is 4. For 2023:
        // 5.5706 + 4.82 − 5 = 5.3906, so the result is 5.
        int y2 = y % 100;
        double[] coefficient = new double[]{5.15, 5.37, 5.59, 4.82, 5.02, 5.26, 5.48, 4.7, 4.92, 5.135, 5.36, 4.6, 4.81, 5.04, 5.26};
        return (int) (y2 * 0.2422 + coefficient[y / 100 - 17] - y2 / 4);
    }

    public String getDayFestivalText(Calendar calendar) {

        // The formatted name from the getSolarFestival table takes priority. The fuller
        // getFestivalByDay table, with weekday festivals and Qingming, is consulted only when that
        // name is empty.
        String festivalName = "";

        festivalName += getSolarFestivalName(calendar);

        // Dates missing from getSolarFestival, such as 0801 or 1031, fall through to
        // getFestivalOf, which also covers Mother's Day, Father's Day, Thanksgiving and Qingming.
        if (StringUtils.isEmpty(festivalName)) {
            festivalName += getFestivalOf(calendar);
        }

        return festivalName;
    }

    // 获取按星期推算的节日：母亲节、父亲节、感恩节
    private String getWeekdayFestival(Calendar calendar) {
        // Uses the same Sunday and Thursday windows as getFestivalByDay's default branch, but
        // reads them from a Calendar. The three checks are independent, and because they require
        // different months, at most one name is appended.
        String festivalName = "";
        if (calendar.get(Calendar.MONTH) == 4 && calendar.get(Calendar.DAY_OF_WEEK) == 1
                && calendar.get(Calendar.DAY_OF_MONTH) > 7 && calendar.get(Calendar.DAY_OF_MONTH) < 15) {
            festivalName += "母亲节";
        }
        if (calendar.get(Calendar.MONTH) == 5 && calendar.get(Calendar.DAY_OF_WEEK) == 1
                && calendar.get(Calendar.DAY_OF_MONTH) > 14 && calendar.get(Calendar.DAY_OF_MONTH) < 22) {
            festivalName += "父亲节";
        }
        if (calendar.get(Calendar.MONTH) == 10 && calendar.get(Calendar.DAY_OF_WEEK) == 5
                && calendar.get(Calendar.DAY_OF_MONTH) > 21 && calendar.get(Calendar.DAY_OF_MONTH) < 29) {
            festivalName += "感恩节";
        }
        return festivalName;
    }

    /**
     * 获取公历日期的节日信息
     */
    public String getSolarFestivalName(Calendar calendar) {
        // Formatting is applied only to a non-empty name, so a day with no fixed solar festival
        // returns "" unchanged.
        String festivalName = getSolarFestival(calendar);
        if (!StringUtils.isEmpty(festivalName)) {
            festivalName = DateUtils.formatFestival(festivalName, calendar.get(Calendar.YEAR));
        }
        return festivalName;
    }

    public String getSolarFestival(Calendar calendar) {
        String festivalName = "";
        // This table has no weekday or Qingming logic. For 1111 it yields 双十一购物节, whereas
        // getFestivalByDay yields 光棍节 for the same date.
        switch ((calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH)) {
            case 101:
                festivalName += "元旦";
                break;
            case 210:
                festivalName += "气象节";
                break;
            case 214:
                festivalName += "情人节";
                break;
            case 303:
                festivalName += "爱耳日";
                break;
            case 308:
                festivalName += "妇女节";
                break;
            case 312:
                festivalName += "植树节";
                break;
            case 315:
                festivalName += "消费者权益日";
                break;
            case 322:
                festivalName += "世界水日";
                break;
            case 401:
                festivalName += "愚人节";
                break;
            case 422:
                festivalName += "世界地球日";
                break;
            case 426:
                festivalName += "世界知识产权日";
                break;
            case 501:
                festivalName += "劳动节";
                break;
            case 504:
                festivalName += "青年节";
                break;
            case 508:
                festivalName += "世界微笑日";
                break;
            case 512:
                festivalName += "护士节";
                break;
            case 515:
                festivalName += "国际家庭日";
                break;
            case 531:
                festivalName += "无烟日";
                break;
            case 601:
                festivalName += "儿童节";
                break;
            case 605:
                festivalName += "世界环境保护日";
                break;
            case 606:
                festivalName += "爱眼日";
                break;
            case 623:
                festivalName += "国际奥林匹克日";
                break;
            case 626:
                festivalName += "反毒品日";
                break;
            case 701:
                festivalName += "香港回归纪念日";
                break;
            case 707:
                festivalName += "七七事变纪念日";
                break;
            case 711:
                festivalName += "中国航海日";
                break;
            case 815:
                festivalName += "日本投降纪念日";
                break;
            case 826:
                festivalName += "全国律师咨询日";
                break;
            case 903:
                festivalName += "抗日战争胜利纪念日";
                break;
            case 910:
                festivalName += "教师节";
                break;
            case 918:
                festivalName += "九一八纪念日";
                break;
            case 920:
                festivalName += "爱牙日";
                break;
            case 930:
                festivalName += "中国烈士纪念日";
                break;
            case 1001:
                festivalName += "国庆节";
                break;
            case 1010:
                festivalName += "辛亥革命纪念日";
                break;
            case 1016:
                festivalName += "粮食日";
                break;
            case 1024:
                festivalName += "联合国日";
                break;
            case 1108:
                festivalName += "记者日";
                break;
            case 1111:
                festivalName += "双十一购物节";
                break;
            case 1117:
                festivalName += "大学生节";
                break;
            case 1201:
                festivalName += "艾滋病日";
                break;
            case 1210:
                festivalName += "人权日";
                break;
            case 1213:
                festivalName += "南京大屠杀公祭日";
                break;
            case 1220:
                festivalName += "澳门回归纪念日";
                break;
            case 1224:
                festivalName += "平安夜";
                break;
            case 1225:
                festivalName += "圣诞节";
                break;
        }
        return festivalName;
    }


    public String getLunarFestivalByDate(LunarDate lunarDate) {

        // mothDays stays 0 except on the twelfth month's 29th day. For that day it receives the
        // leap or regular month length, so that getLunarFestivalOn can map a 29-day month's last
        // day to 1230.
        int mothDays = 0;

        if (lunarDate.getMonthIndex() + 1 == 12 && lunarDate.getDay() == 29) {
            if (lunarDate.isLeapMonth()) {
                mothDays = LunarDate.getLeapMonthDays(lunarDate.getYear());
            } else {
                mothDays = LunarDate.getMonthDays(lunarDate.getYear(), lunarDate.getMonthIndex() + 1);
            }
        }

        // The month index is passed through still zero-based, which is what getLunarFestivalOn
        // expects.
        return getLunarFestivalOn(lunarDate.getMonthIndex(), lunarDate.getDay(), mothDays);
    }


    public String getDayName(Context context, Calendar cal) {
        // The solar festival from getFestivalOf, formatted with the year, wins. The LunarDate
        // conversion runs only when the solar result is empty, so a day with both kinds of
        // festival returns only the solar name.
        String festival = "";
        festival += getFestivalOf(cal);
        if (!StringUtils.isEmpty(festival)) {
            return festival;
        }
        LunarDate lunarDate = new LunarDate(cal);
        return getLunarFestival(lunarDate);
    }

    public void sortByDate(List<Holiday> list) {
        // Sorts in place by parsed date, earliest first.
        Collections.sort(list, new Comparator<Holiday>() {
            @Override
            public int compare(Holiday holiday1, Holiday holiday2) {
                Date date1 = DateUtils.parseDate(holiday1.getDate());
                Date date2 = DateUtils.parseDate(holiday2.getDate());
                // If either date string fails to parse, the pair compares as equal, and the list
                // sort keeps such items in their existing relative order.
                if (date1 != null && date2 != null) {
                    if (date1.before(date2)) {
                        return -1;
                    } else if (date1.after(date2)) {
                        return 1;
                    }
                }
                return 0;
            }
        });
    }

    public int getHolidayStatusOf(Calendar date) {
        return getHolidayStatusOn(date.getTime());
    }

    /**
     * Returns the cached status for the date's yyyy-MM-dd key, or STATUS_NONE when the cache is
     * null, empty or has no entry for that day.
     */
    public int getHolidayStatusOn(Date date) {
        if (holidayCache != null && holidayCache.size() > 0) {
            Holiday holiday = holidayCache.get(dateFormat.format(date));
            if (holiday != null) {
                return holiday.getStatus();
            }
        }
        return STATUS_NONE;
    }

    public String getDayLabel(Context context, Calendar dateCalendar) {
        String label = "";

        // The LunarCalendar receives a one-based month, unlike the zero-based Calendar.MONTH it is
        // read from.
        LunarCalendar lunarCalendar = new LunarCalendar(context);
        String lunarDescription = lunarCalendar.getLunarDescription(dateCalendar.get(Calendar.YEAR),
                dateCalendar.get(Calendar.MONTH) + 1, dateCalendar.get(Calendar.DATE));

        // A non-empty lunar description short-circuits everything else and is returned with a
        // "false," prefix.
        if (!StringUtils.isEmpty(lunarDescription)) {
            label += lunarDescription;
            return "false," + label;
        }

        label +=getDayFestivalText(dateCalendar);

        // This runs only when there is no lunar description, and appends the lunar festival after
        // the solar festival text.
        String festival = getLunarFestival(new LunarDate(dateCalendar));

        // Despite its name, the flag becomes true only when both a solar text and a lunar festival
        // are present and are joined by a space. For example, "元旦" with "腊八节" gives "true,元旦 腊八节",
        // "元旦" alone gives "false,元旦", and nothing at all gives "".
        boolean empty=false;
        if(festival.length()>0 && label.length()>0){
            empty = true;
            label += " ";
        }

        label += festival;
        // An empty label is returned without any prefix, so callers must treat "" as meaning
        // nothing to show.
        if (!StringUtils.isEmpty(label)) {
            return empty + "," + label;
        }
        return label;
    }

    public String getFullDayDesc(Context context, Calendar dateCalendar) {
        String desc;

        // Concatenation with "" starts desc from the solar text, which may itself be empty.
        desc = "" + getDayFestivalText(dateCalendar);

        LunarCalendar lunarCalendar = new LunarCalendar(context);
        String lunarDay = lunarCalendar.getLunarDescription(dateCalendar.get(Calendar.YEAR),
                dateCalendar.get(Calendar.MONTH) + 1, dateCalendar.get(Calendar.DATE));

        // The three parts, solar festival text, lunar description and lunar festival, are joined
        // in that order with a single space, added only when both the existing text and the new
        // part are non-empty. This avoids leading spaces or doubled spaces.
        if (lunarDay.length() > 0 && desc.length() > 0) {
            desc += " " + lunarDay;
        } else {
            desc += lunarDay;
        }

        String festival = getLunarFestival(new LunarDate(dateCalendar));

        if (festival.length() > 0 && desc.length() > 0) {
            desc += " " + festival;
        } else {
            desc += festival;
        }

        return desc;
    }

    public String getLunarSummary(Context context, Calendar dateCalendar) {
        LunarDate lunarDate = new LunarDate(dateCalendar);
        // Same joining rule as getFullDayDesc, but without the LunarCalendar description, so the
        // result is only the solar festival text and the lunar festival.
        String desc = "" + getDayFestivalText(dateCalendar);
        String tempText = getLunarFestival(lunarDate);
        if (tempText.length() > 0 && desc.length() > 0) {
            desc += " " + tempText;
        } else {
            desc += tempText;
        }
        return desc;
    }

    public String getLunarInfoHint(Calendar dateCalendar) {
        // Because desc is checked for emptiness right after being set, a non-empty festival always
        // gets the prefix "true,", and an empty one yields "".
        String desc = getLunarFestival(new LunarDate(dateCalendar));
        boolean empty = StringUtils.isEmpty(desc);
        if (empty) {
            desc = "";
        }
        if (!StringUtils.isEmpty(desc)) {
            desc = !empty + "," + desc;
        }
        return desc;
    }

    public String getAlmanacHint(Context context, Calendar dateCalendar) {

        String almanac = "";

        // The month is converted to one-based before it is passed to getLunarDescription.
        LunarCalendar lunarCalendar = new LunarCalendar(context);
        String lunarDay = lunarCalendar.getLunarDescription(dateCalendar.get(Calendar.YEAR),
                dateCalendar.get(Calendar.MONTH) + 1, dateCalendar.get(Calendar.DATE));

        almanac = lunarDay;

        // This uses the same "false," prefix convention as getDayLabel's early return, and an
        // empty description gives "".
        if (!StringUtils.isEmpty(almanac)) {
            // 在前面加一个 false 标记
            almanac = "false," + almanac;
        } else {
            almanac = "";
        }

        return almanac;
    }


    /**
     * Parses the server array, serialises the resulting map with Gson, and stores it under the
     * year key in "holidayData", replacing that year's previous data. It then broadcasts the
     * holiday and schedule update actions. holidayCache is not refreshed here, so
     * getHolidayStatusOn sees the new data only after a new HolidayManager is constructed.
     */
    public void saveYearHolidays(int year, String json) {
        Map<String, Holiday> holidays = new HashMap<>();
        try {
            Map<String, Holiday> dataHolidays = parseHolidays(new JSONArray(json));
            if (dataHolidays != null && dataHolidays.size() > 0) {
                holidays.putAll(dataHolidays);
            }
            // An empty parse still writes "{}" and sends both broadcasts, which clears the stored
            // data for that year.
            String loadData = new GsonBuilder().enableComplexMapKeySerialization().disableHtmlEscaping().create().toJson(holidays);
            saveHolidayData(BaseApplication.getAppContext(), String.valueOf(year), loadData);
            // The broadcasts are sent only after the data is committed, so receivers that reload
            // from SharedPreferences read the new values.
            BaseApplication.getAppContext().sendBroadcast(new Intent("com.taltedex.calendar.action.holiday.update"));
            BaseApplication.getAppContext().sendBroadcast(new Intent("com.taltedex.calendar.action.schedule.update"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void fetchHolidays(boolean current) {
        // current true requests the present year, and false requests the next year. The year is
        // fixed when the call is made, not when the response arrives.
        final int year = !current ? Calendar.getInstance().get(Calendar.YEAR) + 1 : Calendar.getInstance().get(Calendar.YEAR);

        ApiPostTask task = new ApiPostTask(BaseApplication.getAppContext(), true, new ApiPostTask.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (!StringUtils.isEmpty(result)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        // A response with a status field other than 200 is dropped. A response
                        // without a status field goes on to the code check, which must be 0 with a
                        // data field present.
                        if (jsonObject.has("status") && jsonObject.optInt("status") != 200) {
                            return;
                        }
                        if (jsonObject.has("code") && jsonObject.getInt("code") == 0 && jsonObject.has("data")) {

                            String data = jsonObject.optString("data");
                            // The literal string "null" is rejected as well, because optString
                            // turns a JSON null into that text.
                            if (!StringUtils.isEmpty(data) && !data.equals("null")) {
                                HolidayManager.this.saveYearHolidays(year, data);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            // A failed request leaves the stored data for that year unchanged.
            @Override
            public void onFailure() {

            }
        });

        // The year is sent as a form-style parameter, for example "year=2025".
        task.execute(UrlConfig.holidayListUrl, "year=" + year);
    }

    /**
     * Produces exactly 24 entries, all of type 1. Indices 2 to 23 are taken from the current
     * year's solar-term dates, followed by indices 0 and 1 from the next year's, so the list
     * starts at index 2 of the current year. Both R.array.solar_term and each getSolarTermDates
     * result must have at least 24 elements.
     */
    public List<HolidayItem> getSolarTermEntries(Context context) {
        List<HolidayItem> entries = new ArrayList<>();

        String[] solarTerms = context.getResources().getStringArray(R.array.solar_term);
        LunarCalendar lunarCalendar = new LunarCalendar(context);
        Calendar[] calendars = lunarCalendar.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR));

        // Each date is written as month, 月, day, 日, using the one-based month. The title comes
        // from the same index in the string array.
        for (int i = 2; i < 24; i++) {
            String date = DateUtil.padTwo(calendars[i].get(Calendar.MONTH) + 1) + "月"
                    + DateUtil.padTwo(calendars[i].get(Calendar.DAY_OF_MONTH)) + "日";
            HolidayItem holidayItem = new HolidayItem();
            holidayItem.setTitle(solarTerms[i]);
            holidayItem.setDate(date);
            holidayItem.setLunar(false);
            holidayItem.setType(1);
            entries.add(holidayItem);
        }

        Calendar[] calendars2 = lunarCalendar.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR) + 1);
        // Terms 0 and 1 are taken from the next year, and their titles still use solarTerms[0] and
        // solarTerms[1].
        for (int i = 0; i < 2; i++) {
            String date = DateUtil.padTwo(calendars2[i].get(Calendar.MONTH) + 1) + "月"
                    + DateUtil.padTwo(calendars2[i].get(Calendar.DAY_OF_MONTH)) + "日";
            HolidayItem holidayItem = new HolidayItem();
            holidayItem.setTitle(solarTerms[i]);
            holidayItem.setDate(date);
            holidayItem.setLunar(false);
            holidayItem.setType(1);
            entries.add(holidayItem);
        }

        return entries;

    }

    /**
     * Builds the festival screen list from fixed solar festivals, the computed weekday festivals
     * and Qingming, and the lunar festivals. Each festival gets its next occurrence and is placed
     * in this-year or next-year. The output is a year header (type 0, titled with the year)
     * followed by that year's sorted entries (type 1), then the same for next year. A section is
     * omitted when it is empty.
     */
    public List<HolidayItem> getHolidayEntries() {
        List<HolidayItem> entries = new ArrayList<>();

        List<Holiday> thisYearHolidays = new ArrayList<>();
        List<Holiday> nextYearHolidays = new ArrayList<>();

        Calendar today = Calendar.getInstance();
        int currentYear = today.get(Calendar.YEAR);
        int currentMonth = today.get(Calendar.MONTH) + 1;
        int currentDayOfMonth = today.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Each solar entry is split on its single space into MMDD and name, then turned into a
        // current-year yyyy-MM-dd string.
        for (int i = 0; i < SOLAR_FESTIVALS.length; i++) {
            String solarDay = SOLAR_FESTIVALS[i].split(" ")[0];
            String festivalName = SOLAR_FESTIVALS[i].split(" ")[1];

            // For example, with a current year of 2024, "0308 妇女节" becomes "2024-03-08".
            String date = currentYear + "-" + solarDay.substring(0, 2) + "-" + solarDay.substring(2, 4);

            Date mDate = null;

            try {
                mDate = dateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (mDate != null) {
                Holiday holiday = new Holiday();
                holiday.setLunar(false);
                holiday.setTitle(festivalName);
                Calendar calendar = DateUtils.toCalendar(mDate);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // A festival stays in this year when its month is later than the current month, or
                // it is in the current month and not yet past. Today counts as upcoming. For
                // example, on 2024-03-10, 0312 stays as 2024-03-12, while 0308 and 0101 move to
                // 2025-03-08 and 2025-01-01.
                if (month >= currentMonth && !(month == currentMonth && currentDayOfMonth > day)) {
                    holiday.setDate(date);
                    thisYearHolidays.add(holiday);
                } else {
                    holiday.setDate((currentYear + 1) + "-" + solarDay.substring(0, 2) + "-" + solarDay.substring(2, 4));
                    nextYearHolidays.add(holiday);
                }
            }
        }

        // Starts from 1 May of the current year, keeping the current time of day, and steps
        // through days 8 to 15 until it reaches a Sunday. Since 8 to 14 always contains one, the
        // loop stops on the second Sunday; for example, 12 May in 2024.
        Calendar calendar = Calendar.getInstance();
        calendar.set(currentYear, 4, 1);
        for (int i = 8; i < 16; i++) {
            calendar.set(Calendar.DAY_OF_MONTH, i);
            if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                break;
            }
        }

        // When compareDays returns a negative value, the date moves to the following year and the
        // Sunday search is repeated there. Otherwise it stays in this year's section.
        int res = DateUtils.compareDays(today, calendar);
        boolean flag = false;
        if (res < 0) {
            flag = false;
            // add keeps the day of month, so the loop that follows resets the day to find the next
            // year's matching Sunday.
            calendar.add(Calendar.YEAR, 1);
            for (int i = 8; i < 16; i++) {
                calendar.set(Calendar.DAY_OF_MONTH, i);
                if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                    break;
                }
            }
        } else {
            flag = true;
        }

        Holiday mHoliday = new Holiday();
        mHoliday.setLunar(false);
        mHoliday.setTitle("母亲节");
        mHoliday.setDate(dateFormat.format(calendar.getTime()));
        if (flag) {
            thisYearHolidays.add(mHoliday);
        } else {
            nextYearHolidays.add(mHoliday);
        }

        // Uses the same scheme for Father's Day, searching June days 15 to 22 for a Sunday, which
        // gives the third Sunday; for example, 16 June in 2024.
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(currentYear, 5, 1);
        for (int i = 15; i < 23; i++) {
            calendar2.set(Calendar.DAY_OF_MONTH, i);
            if (calendar2.get(Calendar.DAY_OF_WEEK) == 1) {
                break;
            }
        }

        int res2 = DateUtils.compareDays(today, calendar2);
        boolean flag2 = false;
        if (res2 < 0) {
            flag2 = false;
            calendar2.add(Calendar.YEAR, 1);
            for (int i = 15; i < 23; i++) {
                calendar2.set(Calendar.DAY_OF_MONTH, i);
                if (calendar2.get(Calendar.DAY_OF_WEEK) == 1) {
                    break;
                }
            }
        } else {
            flag2 = true;
        }

        Holiday mHoliday2 = new Holiday();
        mHoliday2.setLunar(false);
        mHoliday2.setTitle("父亲节");
        mHoliday2.setDate(dateFormat.format(calendar2.getTime()));
        if (flag2) {
            thisYearHolidays.add(mHoliday2);
        } else {
            nextYearHolidays.add(mHoliday2);
        }

        // Uses the same scheme for Thanksgiving, searching November days 22 to 29 for a Thursday
        // (DAY_OF_WEEK 5); for example, 28 November in 2024.
        Calendar calendar3 = Calendar.getInstance();
        calendar3.set(currentYear, 10, 1);
        for (int i = 22; i < 30; i++) {
            calendar3.set(Calendar.DAY_OF_MONTH, i);
            if (calendar3.get(Calendar.DAY_OF_WEEK) == 5) {
                break;
            }
        }

        int res3 = DateUtils.compareDays(today, calendar3);
        boolean flag3 = false;
        if (res3 < 0) {
            flag3 = false;
            calendar3.add(Calendar.YEAR, 1);
            for (int i = 22; i < 30; i++) {
                calendar3.set(Calendar.DAY_OF_MONTH, i);
                if (calendar3.get(Calendar.DAY_OF_WEEK) == 5) {
                    break;
                }
            }
        } else {
            flag3 = true;
        }

        Holiday mHoliday3 = new Holiday();
        mHoliday3.setLunar(false);
        mHoliday3.setTitle("感恩节");
        mHoliday3.setDate(dateFormat.format(calendar3.getTime()));
        if (flag3) {
            thisYearHolidays.add(mHoliday3);
        } else {
            nextYearHolidays.add(mHoliday3);
        }


        Calendar calendar4 = Calendar.getInstance();
        // April (month 3) of the current year, on the day returned by getQingMingDay. This throws
        // for years outside 1700 to 3099.
        calendar4.set(currentYear, 3, getQingMingDay(currentYear));

        int res4 = DateUtils.compareDays(today, calendar4);
        boolean flag4 = false;
        if (res4 < 0) {
            flag4 = false;
            // After moving to next year, the loop sets the day to 4 and then to 5, stopping at the
            // one equal to next year's Qingming day. If neither matches, the day is left at 5.
            calendar4.add(Calendar.YEAR, 1);
            int qingMingDay = getQingMingDay((currentYear + 1));
            for (int i = 4; i < 6; i++) {
                calendar4.set(Calendar.DAY_OF_MONTH, i);
                if (calendar4.get(Calendar.DAY_OF_MONTH) == qingMingDay) {
                    break;
                }
            }
        } else {
            flag4 = true;
        }

        Holiday mHoliday4 = new Holiday();
        mHoliday4.setLunar(false);
        mHoliday4.setTitle("清明节");
        mHoliday4.setDate(dateFormat.format(calendar4.getTime()));
        if (flag4) {
            thisYearHolidays.add(mHoliday4);
        } else {
            nextYearHolidays.add(mHoliday4);
        }

        // Today's lunar month (one-based), day and year decide which lunar conversions run for
        // each festival below.
        LunarDate lunarDate = new LunarDate(today);

        int currentMonthIndex = lunarDate.getMonthIndex() + 1;
        int currentDay = lunarDate.getDay();
        int currentLunarYear = lunarDate.getYear();

        for (int i = 0; i < LUNAR_FESTIVALS.length; i++) {
            String lunarDay = LUNAR_FESTIVALS[i].split(" ")[0];
            String festivalName = LUNAR_FESTIVALS[i].split(" ")[1];

            String lunarMonth = lunarDay.substring(0, 2);
            lunarDay = lunarDay.substring(2, 4);

            // 去掉前导0
            if (!StringUtils.isEmpty(lunarMonth) && lunarMonth.substring(0, 1) != null && lunarMonth.substring(0, 1).equals("0")) {
                lunarMonth = lunarMonth.substring(1, 2);
            }

            if (!StringUtils.isEmpty(lunarDay) && lunarDay.substring(0, 1) != null && lunarDay.substring(0, 1).equals("0")) {
                lunarDay = lunarDay.substring(1, 2);
            }

            int mLunarMonth = Integer.parseInt(lunarMonth);
            int mLunarDay = Integer.parseInt(lunarDay);

            // Only the last table entry, 1230, is checked. Lunar 12/30 of the current lunar year
            // is converted to a Gregorian date and back. If the round trip lands on lunar 1/1,
            // 12/29 is used instead, so the eve falls on the twelfth month's final day.
            if (i == LUNAR_FESTIVALS.length - 1) {
                int[] SolarDate = LunarConverter.lunarToSolar(currentLunarYear, mLunarMonth, mLunarDay);
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.set(SolarDate[0], SolarDate[1] - 1, SolarDate[2], 0, 0, 0);
                LunarDate ld2 = new LunarDate(tempCalendar);
                int month = ld2.getMonthIndex() + 1;
                int day = ld2.getDay();
                if (month == 1 && day == 1) {
                    mLunarMonth = 12;
                    mLunarDay = 29;
                }
            }

            // This branch is taken when the festival's lunar month/day is today's or later. For
            // example, on lunar 8/10, 0815 takes this branch and 0505 takes the else branch. It
            // first tries lunar year currentYear − 1, which is where a festival from before the
            // lunar new year falls. If that Gregorian date is already past, it uses currentYear.
            if (currentMonthIndex <= mLunarMonth && (currentMonthIndex != mLunarMonth || currentDay <= mLunarDay)) {

                // 节日在本农历年尚未过去：先按上一公历年换算，已过期则按当年换算
                int[] lunarToSolar = LunarConverter.lunarToSolar(currentYear - 1, mLunarMonth, mLunarDay);
                Calendar calendar5 = Calendar.getInstance();
                calendar5.set(lunarToSolar[0], lunarToSolar[1] - 1, lunarToSolar[2], 0, 0, 0);

                // The converted date is set to midnight and compared with the current instant, so
                // any time later today is counted as after it.
                if (calendar5.getTime().before(new Date())) {
                    int[] lunarToSolar2 = LunarConverter.lunarToSolar(currentYear, mLunarMonth, mLunarDay);
                    calendar5 = Calendar.getInstance();
                    calendar5.set(lunarToSolar2[0], lunarToSolar2[1] - 1, lunarToSolar2[2], 0, 0, 0);
                }

                Holiday mLHoliday = new Holiday();
                mLHoliday.setLunar(true);
                mLHoliday.setDate(dateFormat.format(calendar5.getTime()));
                mLHoliday.setTitle(festivalName);

                // The section is chosen by the Gregorian year of the converted date, not by which
                // branch produced it.
                if (calendar5.get(Calendar.YEAR) > currentYear) {
                    nextYearHolidays.add(mLHoliday);
                } else {
                    thisYearHolidays.add(mLHoliday);
                }

            } else {

                // The festival is already past in the current lunar year, so it is converted for
                // lunar year currentYear, and moved to currentYear + 1 if that Gregorian date is
                // also before now.
                int[] lunarToSolar = LunarConverter.lunarToSolar(currentYear, mLunarMonth, mLunarDay);
                Calendar calendar5 = Calendar.getInstance();
                calendar5.set(lunarToSolar[0], lunarToSolar[1] - 1, lunarToSolar[2], 0, 0, 0);

                if (calendar5.getTime().before(new Date())) {
                    int[] lunarToSolar2 = LunarConverter.lunarToSolar(currentYear + 1, mLunarMonth, mLunarDay);
                    calendar5 = Calendar.getInstance();
                    calendar5.set(lunarToSolar2[0], lunarToSolar2[1] - 1, lunarToSolar2[2], 0, 0, 0);
                }

                Holiday mLHoliday = new Holiday();
                mLHoliday.setLunar(true);
                mLHoliday.setDate(dateFormat.format(calendar5.getTime()));
                mLHoliday.setTitle(festivalName);

                if (calendar5.get(Calendar.YEAR) > currentYear) {
                    nextYearHolidays.add(mLHoliday);
                } else {
                    thisYearHolidays.add(mLHoliday);
                }

            }

        }

        // A header is added only when there are entries, and sorting happens before copying, so
        // each section is chronological.
        if (thisYearHolidays.size() > 0) {
            HolidayItem holidayItem = new HolidayItem();
            holidayItem.setTitle(currentYear + "");
            holidayItem.setType(0);
            entries.add(holidayItem);

            sortByDate(thisYearHolidays);

            for (Holiday holiday : thisYearHolidays) {
                HolidayItem holidayItem2 = new HolidayItem();
                holidayItem2.setTitle(holiday.getTitle());
                holidayItem2.setDate(holiday.getDate());
                holidayItem2.setLunar(holiday.isLunar());
                holidayItem2.setType(1);
                entries.add(holidayItem2);
            }

        }

        // The next-year section follows the this-year section, with its own header titled
        // currentYear + 1.
        if (nextYearHolidays.size() > 0) {
            HolidayItem holidayItem3 = new HolidayItem();
            holidayItem3.setTitle((currentYear + 1) + "");
            holidayItem3.setType(0);
            entries.add(holidayItem3);
            sortByDate(nextYearHolidays);

            for (Holiday holiday : nextYearHolidays) {
                HolidayItem holidayItem = new HolidayItem();
                holidayItem.setTitle(holiday.getTitle());
                holidayItem.setDate(holiday.getDate());
                holidayItem.setLunar(holiday.isLunar());
                holidayItem.setType(1);
                entries.add(holidayItem);
            }
        }

        return entries;
    }

    /**
     * Removes the cache file at the fixed path if it exists. The path is not touched when the file
     * is absent.
     */
    public void deleteHolidayCache() {
        File holidayCacheFile = new File("data/data/com.taltedex.calendar.classic/files/holiday_data_cache");
        if (holidayCacheFile.exists()) {
            FileUtils2.deleteFile(holidayCacheFile);
        }
    }

    /**
     * Merges the stored data for the previous, current and next year into one map. Each putAll
     * overwrites any date key already present, so later years win on a clash. A year that has
     * nothing stored contributes an empty map.
     */
    public Map<String, Holiday> loadAllHolidays() {
        Map<String, Holiday> holidays = new HashMap<>();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        holidays.putAll(loadHolidays(BaseApplication.getAppContext(), String.valueOf(year - 1)));
        holidays.putAll(loadHolidays(BaseApplication.getAppContext(), String.valueOf(year)));
        holidays.putAll(loadHolidays(BaseApplication.getAppContext(), String.valueOf(year + 1)));
        return holidays;
    }

}
