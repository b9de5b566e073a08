/*
 * Stores server horoscope JSON per sign and page in one JSON object kept by XingZuoPrefs, stamping
 * each entry with the day it was written. getValue returns the raw JSON only when that stamp
 * equals today's date. readCache, read and loadXingZuoData all go through getValue and decode its
 * result with Gson. putValue rereads the whole object and writes it back with one entry replaced,
 * while getConstellationIndex is independent of the cache and maps a calendar date to a sign
 * index.
 */
package app.reminder;

import android.content.Context;

import app.network.XingZuoData;
import app.prefs.XingZuoPrefs;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 星座运势的本地缓存。XingZuoPrefs 的 local_xingzuo_data 中存一个 JSON 对象，
 * 键为 "星座英文名:页码"，值为 {"day":"yyyy-MM-dd","data":"<服务端返回的 JSON>"}；
 * 只有当天取得的数据才算有效，否则视为没有缓存。
 */
public class XingZuoCache {

    /** 各星座起始日（月、日），顺序与 XingZuoActivity.names 一致：白羊 3.21 … 双鱼 2.19 */
    private static final int[][] START_DAYS = {{3, 21}, {4, 20}, {5, 21}, {6, 22}, {7, 23}, {8, 23},
            {9, 23}, {10, 24}, {11, 23}, {12, 22}, {1, 20}, {2, 19}};

    /**
     * For example, sign "aries" and page 2 give the key "aries:2".
     */
    private static String keyOf(String sign, int page) {
        return sign + ":" + page;
    }

    private static String today() {
        // The formatter uses the device's default time zone, so an entry stops counting as fresh
        // at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** 当天缓存的运势 JSON，没有则为 null */
    public static String getValue(Context context, String sign, int page) {
        String all = new XingZuoPrefs(context).getLocalXingzuoData();
        if (all == null || all.length() == 0) {
            return null;
        }
        try {
            JSONObject entry = new JSONObject(all).optJSONObject(keyOf(sign, page));
            // Entries from an earlier day are ignored here but stay in the stored object until the
            // same key is written again.
            if (entry == null || !today().equals(entry.optString("day"))) {
                return null;
            }
            return entry.optString("data", null);
        } catch (JSONException e) {
            return null;
        }
    }

    /** 存入一页运势（当天有效） */
    public static void putValue(Context context, String sign, int page, String json) {
        XingZuoPrefs prefs = new XingZuoPrefs(context);
        JSONObject all;
        try {
            String old = prefs.getLocalXingzuoData();
            // A corrupt or empty store is replaced by a new object, dropping whatever it held.
            all = (old == null || old.length() == 0) ? new JSONObject() : new JSONObject(old);
        } catch (JSONException e) {
            all = new JSONObject();
        }
        try {
            JSONObject entry = new JSONObject();
            entry.put("day", today());
            // The server JSON is kept as a string value, which getValue returns unchanged.
            entry.put("data", json);
            all.put(keyOf(sign, page), entry);
        } catch (JSONException e) {
            return;
        }
        prefs.setLocalXingzuoData(all.toString());
    }

    /** 当天缓存的运势，没有或无法解析则为 null */
    public static XingZuoData readCache(Context context, String sign, int page) {
        String json = getValue(context, sign, page);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, XingZuoData.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static XingZuoData read(Context context, String sign, int page) {
        return readCache(context, sign, page);
    }

    public static XingZuoData loadXingZuoData(Context context, String sign, int page) {
        return readCache(context, sign, page);
    }

    /** 日期所属星座的序号（0..11，XingZuoActivity.names 的顺序） */
    public static int getConstellationIndex(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Each index owns the days from its own start date up to the day before the next index's
        // start, wrapping from index 11 back to index 0. For March 10, index 0 fails because 10 is
        // before 21, but index 11 matches, since its next start is March 21 and 10 < 21. For
        // January 5, index 9 matches through its next start of January 20.
        for (int i = 0; i < START_DAYS.length; i++) {
            int[] start = START_DAYS[i];
            int[] next = START_DAYS[(i + 1) % START_DAYS.length];
            boolean afterStart = month == start[0] && day >= start[1];
            boolean beforeNext = month == next[0] && day < next[1];
            if (afterStart || beforeNext) {
                return i;
            }
        }
        return 0;
    }
}
