/*
 * Looks up cities in a local SQLite table by Chinese name, by pinyin prefix, or by a located
 * province, city and district. Each lookup builds a parameterized SELECT and passes it to query,
 * which opens the database, turns every row into a CityInfo and closes it again. The location
 * lookup runs several such queries in priority order and merges them by city id.
 */
package app.weather.citydb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltedex.calendar.weather.entities.CityDatabase;
import com.taltedex.calendar.weather.entities.CityInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 本地城市库查询：按名称、按拼音字母、按定位到的省/市/区县找城市 id。
 */
public class CityQuery {

    /**
     * Column order matters: query reads indexes 0 to 3 as city id, city, district and province.
     */
    private static final String COLUMNS = "cityid, city, district, province";

    /**
     * 按汉字名称查找：城市、区县或省份包含输入的文字；名称完全相同的排在前面
     */
    public List<CityInfo> queryCities(Context context, String text) {
        List<CityInfo> result = new ArrayList<CityInfo>();
        if (text == null || text.trim().length() == 0) {
            return result;
        }
        String key = text.trim();
        String like = "%" + key + "%";
        // ORDER BY puts exact city or district matches first, since a true comparison is 1; ties
        // go to shorter city names, then table order.
        return query(context, "SELECT " + COLUMNS + " FROM " + CityDatabase.TABLE
                        + " WHERE city LIKE ? OR district LIKE ? OR province LIKE ?"
                        + " ORDER BY (city = ? OR district = ?) DESC, length(city), rowid",
                new String[]{like, like, like, key, key});
    }

    /**
     * 按拼音查找：全拼或首字母以输入开头（不分大小写）
     */
    public List<CityInfo> queryCitiesByLetters(Context context, String letters) {
        List<CityInfo> result = new ArrayList<CityInfo>();
        if (letters == null || letters.trim().length() == 0) {
            return result;
        }
        // Locale.US keeps lowercasing independent of the device language; "BJ" becomes "bj" and is
        // matched as a prefix of both pinyin columns.
        String key = letters.trim().toLowerCase(Locale.US);
        return query(context, "SELECT " + COLUMNS + " FROM " + CityDatabase.TABLE
                        + " WHERE pinyin LIKE ? OR initials LIKE ?"
                        + " ORDER BY (initials = ? OR pinyin = ?) DESC, length(pinyin), rowid",
                new String[]{key + "%", key + "%", key, key});
    }

    /**
     * 把定位得到的省、市、区县换成城市：先按区县，再按城市（省份相同的优先），
     * 最后把区县当作县级市名再找一次。最匹配的排第一；省市的“省/市”后缀可带可不带。
     */
    public List<CityInfo> queryCities(Context context, String province, String city, String district) {
        String p = strip(province);
        String c = strip(city);
        String d = strip(district);
        // LinkedHashMap keeps insertion order, so cities from earlier, stronger queries stay ahead
        // of later ones.
        Map<String, CityInfo> found = new LinkedHashMap<String, CityInfo>();
        if (d.length() > 0) {
            // The district is tried both stripped and as given: "海淀区" matches rows whose district
            // is "海淀" or "海淀区".
            addAll(found, query(context, "SELECT " + COLUMNS + " FROM " + CityDatabase.TABLE
                            + " WHERE district != '' AND (district = ? OR district = ?) ORDER BY (city = ?) DESC, rowid",
                    new String[]{d, district == null ? "" : district.trim(), c}));
        }
        if (c.length() > 0) {
            addAll(found, query(context, "SELECT " + COLUMNS + " FROM " + CityDatabase.TABLE
                            + " WHERE city = ? AND district = '' ORDER BY (province = ?) DESC, rowid",
                    new String[]{c, p}));
        }
        // A district that is really a county-level city, e.g. "昆山市", is stripped to "昆山" and
        // looked up as a city row.
        if (d.length() > 0) {
            addAll(found, query(context, "SELECT " + COLUMNS + " FROM " + CityDatabase.TABLE
                            + " WHERE city = ? AND district = '' ORDER BY (province = ?) DESC, rowid",
                    new String[]{d, p}));
        }
        // With only a province known, it is tried as a city name, which covers municipalities such
        // as "北京市" stripped to "北京".
        if (found.isEmpty() && c.length() == 0 && d.length() == 0 && p.length() > 0) {
            addAll(found, query(context, "SELECT " + COLUMNS + " FROM " + CityDatabase.TABLE
                            + " WHERE city = ? AND district = ''", new String[]{p}));
        }
        return new ArrayList<CityInfo>(found.values());
    }

    private static void addAll(Map<String, CityInfo> found, List<CityInfo> list) {
        for (CityInfo info : list) {
            // Duplicates keep the first entry, so a city found by an earlier query keeps its
            // higher rank.
            if (!found.containsKey(info.getCityId())) {
                found.put(info.getCityId(), info);
            }
        }
    }

    /**
     * 去掉空白与行政区划后缀（省、市、区、县、自治区……），"null" 当作空
     */
    static String strip(String name) {
        if (name == null) {
            return "";
        }
        String s = name.trim();
        if (s.equals("null")) {
            return "";
        }
        String[] suffixes = {"特别行政区", "维吾尔自治区", "壮族自治区", "回族自治区", "自治区", "省", "市", "区", "县"};
        for (String suffix : suffixes) {
            // A suffix is removed only if at least two characters remain: "北京市" becomes "北京" but
            // "沙市" stays. Longer suffixes come first so "新疆维吾尔自治区" loses the whole suffix, not
            // just "区".
            if (s.length() > suffix.length() + 1 && s.endsWith(suffix)) {
                return s.substring(0, s.length() - suffix.length());
            }
        }
        return s;
    }

    private static List<CityInfo> query(Context context, String sql, String[] args) {
        List<CityInfo> result = new ArrayList<CityInfo>();
        // Each call opens and closes its own connection, so the location lookup opens it up to
        // three times; a null database gives an empty list.
        SQLiteDatabase db = CityDatabase.open(context);
        if (db == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                result.add(new CityInfo(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3)));
            }
        } catch (Exception e) {
            // A query error is logged and the rows read so far are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return result;
    }
}
