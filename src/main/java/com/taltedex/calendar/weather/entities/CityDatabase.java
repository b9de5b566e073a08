/*
 * Builds the local city database once from a bundled CSV asset and opens it read-only.
 * ensureCityDatabase writes into a side file and renames it into place only after every row has
 * committed, so a half-built database never appears under the real name. open calls it first and
 * returns null if the file still is not there.
 */
package com.taltedex.calendar.weather.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 本地城市库：首次使用时把随应用附带的城市表（assets/weather/cities.csv）装入数据库 weathercity_tmp。
 */
public class CityDatabase {

    public static final String DB_NAME = "weathercity_tmp";
    public static final String TABLE = "city";
    private static final String ASSET = "weather/cities.csv";

    /**
     * 数据库文件不存在时从城市表建库；已存在则不动
     */
    public static synchronized void ensureCityDatabase(Context context) {
        // Being synchronized on the class keeps two callers in this process from building at the
        // same time; an existing file is taken as complete.
        File file = context.getApplicationContext().getDatabasePath(DB_NAME);
        if (file.isFile()) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // A leftover part file from an earlier failed build is removed, so the new build starts
        // from an empty database.
        File tmp = new File(file.getPath() + ".part");
        if (tmp.exists()) {
            tmp.delete();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tmp, null);
        boolean ok = false;
        try {
            // The table is created outside the transaction, but a later failure still discards it
            // because the whole part file is deleted.
            db.execSQL("CREATE TABLE " + TABLE + " (cityid TEXT, city TEXT, district TEXT, province TEXT, pinyin TEXT, initials TEXT)");
            db.beginTransaction();
            InputStream in = context.getAssets().open(ASSET);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                // The -1 limit keeps trailing empty columns, so a row with an empty last field
                // still has five columns; rows with fewer are skipped and extra columns are
                // ignored.
                String[] cols = line.split(",", -1);
                if (cols.length < 5) {
                    continue;
                }
                // Pinyin syllables are whitespace-separated: "bei jing" becomes pinyin "beijing"
                // and initials "bj".
                String[] syllables = cols[4].trim().split("\\s+");
                StringBuilder pinyin = new StringBuilder();
                StringBuilder initials = new StringBuilder();
                for (String s : syllables) {
                    if (s.length() > 0) {
                        pinyin.append(s);
                        initials.append(s.charAt(0));
                    }
                }
                ContentValues values = new ContentValues();
                values.put("cityid", cols[0].trim());
                values.put("city", cols[1].trim());
                values.put("district", cols[2].trim());
                values.put("province", cols[3].trim());
                values.put("pinyin", pinyin.toString());
                values.put("initials", initials.toString());
                db.insert(TABLE, null, values);
            }
            reader.close();
            // Without this call endTransaction rolls back every insert, which is what happens when
            // any line throws.
            db.setTransactionSuccessful();
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
        }
        if (ok) {
            tmp.renameTo(file);
        } else {
            tmp.delete();
        }
    }

    /**
     * 只读打开城市库（必要时先建库），失败返回 null
     */
    public static SQLiteDatabase open(Context context) {
        ensureCityDatabase(context);
        File file = context.getApplicationContext().getDatabasePath(DB_NAME);
        if (!file.isFile()) {
            return null;
        }
        // The returned database is open and the caller closes it.
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }
}
