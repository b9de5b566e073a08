/*
 * Computes a day's almanac entries from its stem and branch using fixed lookup tables, and opens
 * the SQLite database that holds the table-driven entries. getHuangliDay checks the stem and
 * branch, derives the sexagenary index, the 建除 offset from the month branch and the lunar-mansion
 * index, and fills a HuangliDay from the tables. getJishi and getHourGod share one formula that
 * places the 青龙 hour for a day branch. The database side creates three tables on first open and
 * fills them in one transaction from UTF-8 asset files, turning each line's leading stem and
 * branch characters into indices with indexOf and jiaziIndex.
 */
package com.taltedex.calendar.huangli;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltedex.calendar.weather.entities.LunarDate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

import model.HuangliDay;

/**
 * 黄历：由日干支按传统规则算出一天的黄历项（getHuangliDay），
 * 并打开黄历数据库（宜忌、胎神、释义三张表，首次建库时从 assets/huangli/ 下的数据文件导入）。
 */
public class HuangliFactory extends SQLiteOpenHelper {

    public static final String DB_NAME = "huangli.db";
    /**
     * Raising this version makes SQLiteOpenHelper call onUpgrade, which drops the three tables and
     * reimports every asset file.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_YIJI = "yiji";
    public static final String TABLE_TAISHEN = "taishen";
    public static final String TABLE_NOTES = "notes";

    private static final String ASSET_DIR = "huangli/";

    private static final String[] GAN = LunarCalendar.GAN;
    private static final String[] ZHI = LunarCalendar.ZHI;

    /** 十二时辰的值神，青龙起 */
    private static final String[] HOUR_GODS = {"青龙", "明堂", "天刑", "朱雀", "金匮", "天德", "白虎", "玉堂", "天牢", "玄武", "司命", "勾陈"};
    /** 值神是否为黄道（吉） */
    private static final boolean[] HOUR_GOD_LUCK = {true, true, false, false, true, true, false, true, false, false, true, false};

    /** 煞方，按日支 %4：申子辰煞南，巳酉丑煞东，寅午戌煞北，亥卯未煞西 */
    private static final String[] SHA = {"南", "东", "北", "西"};

    /**
     * PENGZU_GAN and the five day-god tables below are indexed by stem and hold ten entries each;
     * PENGZU_ZHI is indexed by branch and holds twelve.
     */
    private static final String[] PENGZU_GAN = {"甲不开仓财物耗散", "乙不栽植千株不长", "丙不修灶必见灾殃", "丁不剃头头必生疮",
            "戊不受田田主不祥", "己不破券二比并亡", "庚不经络织机虚张", "辛不合酱主人不尝", "壬不泱水更难提防", "癸不词讼理弱敌强"};

    private static final String[] PENGZU_ZHI = {"子不问卜自惹祸殃", "丑不冠带主不还乡", "寅不祭祀神鬼不尝", "卯不穿井水泉不香",
            "辰不哭泣必主重丧", "巳不远行财物伏藏", "午不苫盖屋主更张", "未不服药毒气入肠", "申不安床鬼祟入房",
            "酉不会客醉坐颠狂", "戌不吃犬作怪上床", "亥不嫁娶不利新郎"};

    /** 六十甲子纳音，两日一音 */
    private static final String[] NAYIN = {"海中金", "炉中火", "大林木", "路旁土", "剑锋金", "山头火", "涧下水", "城头土",
            "白蜡金", "杨柳木", "泉中水", "屋上土", "霹雳火", "松柏木", "长流水", "沙中金", "山下火", "平地木", "壁上土",
            "金箔金", "覆灯火", "天河水", "大驿土", "钗钏金", "桑柘木", "大溪水", "沙中土", "天上火", "石榴木", "大海水"};

    /** 建除十二神：日支与月支（月建）相同为建，依次顺排 */
    private static final String[] JIANCHU = {"建", "除", "满", "平", "定", "执", "破", "危", "成", "收", "开", "闭"};

    /** 二十八宿（角起），宿名、七曜、动物及吉凶 */
    private static final String[] XIU = {"角", "亢", "氐", "房", "心", "尾", "箕", "斗", "牛", "女", "虚", "危", "室", "壁",
            "奎", "娄", "胃", "昴", "毕", "觜", "参", "井", "鬼", "柳", "星", "张", "翼", "轸"};
    /**
     * XIU_ANIMAL and each character of XIU_LUCK line up with XIU by position, so all three hold 28
     * items and are read with the same xiu value.
     */
    private static final String[] XIU_ANIMAL = {"木蛟", "金龙", "土貉", "日兔", "月狐", "火虎", "水豹", "木獬", "金牛", "土蝠",
            "日鼠", "月燕", "火猪", "水貐", "木狼", "金狗", "土雉", "日鸡", "月乌", "火猴", "水猿", "木犴", "金羊", "土獐",
            "日马", "月鹿", "火蛇", "水蚓"};
    private static final String XIU_LUCK = "吉凶凶吉凶吉吉吉凶凶凶凶吉吉凶吉吉凶吉凶吉吉凶凶凶吉凶吉";
    /** 儒略日数加此数再模 28 即当日宿序（2024-01-01 值毕宿，星期一属日月之“月”） */
    private static final int XIU_OFFSET = 11;

    /** 日神方位，按日干：喜神、福神、财神、阳贵神、阴贵神 */
    private static final String[] XISHEN = {"东北", "西北", "西南", "正南", "东南", "东北", "西北", "西南", "正南", "东南"};
    private static final String[] FUSHEN = {"正北", "西南", "西北", "东南", "东北", "正北", "西南", "西北", "东南", "东北"};
    private static final String[] CAISHEN = {"东北", "东北", "西南", "西南", "正北", "正北", "正东", "正东", "正南", "正南"};
    private static final String[] YANGGUI = {"西南", "西南", "正西", "西北", "东北", "正北", "正南", "东北", "正东", "东南"};
    private static final String[] YINGUI = {"东北", "正北", "西北", "正西", "西南", "西南", "东北", "正南", "东南", "正东"};

    /**
     * Kept only so the loaders can open asset files.
     */
    private final Context context;

    /**
     * The database is not opened here; SQLiteOpenHelper opens it, and runs onCreate for a new
     * file, on the first getReadableDatabase or getWritableDatabase call.
     */
    public HuangliFactory(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * 一天的黄历项。dayStem、dayBranch 为当日日干、日支；不是干支字时返回 null。
     * 宜、忌、胎神不在此算，由 DailyNoteProvider 查表。
     */
    public static HuangliDay getHuangliDay(Calendar date, String dayStem, String dayBranch) {
        // indexOf gives -1 for a null or unknown character, and the check below rejects that.
        int s = indexOf(GAN, dayStem);
        int b = indexOf(ZHI, dayBranch);
        // A real stem-branch pair always has matching parity (甲子 is 0,0; 乙丑 is 1,1), so a mix such
        // as 甲丑 returns null instead of being mapped to a wrong sexagenary index.
        if (s < 0 || b < 0 || s % 2 != b % 2) {
            return null;
        }
        int y = date.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to give 1..12 for getMonthIndex and
        // julianDay.
        int m = date.get(Calendar.MONTH) + 1;
        int d = date.get(Calendar.DAY_OF_MONTH);
        // Gives 0..59; for example 甲戌 (s 0, b 10) gives (0 - 50 + 60) % 60 = 10.
        int dayIndex = jiaziIndex(s, b);
        // Reduced mod 12 so it can be compared with the day branch b in the 建除 step.
        int monthBranch = LunarCalendar.getMonthIndex(y, m, d) % 12;

        HuangliDay day = new HuangliDay();
        day.setJishi(getJishi(b));
        // The clash animal is the branch six places on, so a 子 day (b 0) uses ANIMALS[6]; the sha
        // direction groups branches by b % 4, so 申 (8), 子 (0) and 辰 (4) all give 南.
        day.setChongsha("冲" + LunarCalendar.ANIMALS[(b + 6) % 12] + "   煞" + SHA[b % 4]);
        day.setPengzu(PENGZU_GAN[s] + " " + PENGZU_ZHI[b]);
        // Two consecutive sexagenary days share one 纳音, so 60 indices map onto 30 entries: indices
        // 0 and 1 both give 海中金.
        day.setWuxing(NAYIN[dayIndex / 2]);
        // Counts how far the day branch is past the month branch; the added 12 keeps the
        // difference non-negative, so day branch 1 in month branch 2 gives 11, 闭, and equal
        // branches give 建.
        String jianchu = JIANCHU[(b - monthBranch + 12) % 12];
        day.setShiershen(jianchu + "日");
        // wuxingDetail receives the same 建除 word as shiershen, not the 纳音.
        day.setWuxingDetail(jianchu + "执位");
        // With the standard day number 2460311 for 2024-01-01, adding 11 gives 2460322, whose
        // remainder mod 28 is 18, the position of 毕, which matches the note on XIU_OFFSET.
        int xiu = (LunarDate.julianDay(y, m, d) + XIU_OFFSET) % 28;
        day.setXingxiu("[" + XIU[xiu] + "]" + XIU_ANIMAL[xiu] + " " + XIU_LUCK.charAt(xiu));
        // The five day gods depend only on the stem; for example 甲 days (s 0) give 东北, 正北, 东北, 西南
        // and 东北.
        day.setXishen(XISHEN[s]);
        day.setFushen(FUSHEN[s]);
        day.setCaishen(CAISHEN[s]);
        day.setYanggui(YANGGUI[s]);
        day.setYingui(YINGUI[s]);
        return day;
    }

    /**
     * 十二时辰（子…亥）的吉凶，JSON 数组。青龙所在：寅申日子时，卯酉日寅时，辰戌日辰时，巳亥日午时，子午日申时，丑未日戌时；
     * 青龙、明堂、金匮、天德、玉堂、司命为黄道吉时。
     */
    public static String getJishi(int dayBranch) {
        // For dayBranch 0..11 this is always an even hour 0..10, and branches six apart share it:
        // 寅 (2) and 申 (8) give (6 % 6) * 2 = 0, the 子 hour, while 子 (0) gives 8, the 申 hour.
        int qinglong = ((dayBranch + 4) % 6) * 2;
        StringBuilder sb = new StringBuilder("[");
        for (int h = 0; h < 12; h++) {
            if (h > 0) {
                sb.append(',');
            }
            // Shifting by qinglong makes the 青龙 hour read HOUR_GOD_LUCK[0]; on a 子 day (qinglong
            // 8) the 子 hour reads index 4, 金匮, 吉, and the 寅 hour reads index 6, 白虎, 凶.
            sb.append('"').append(HOUR_GOD_LUCK[(h - qinglong + 12) % 12] ? "吉" : "凶").append('"');
        }
        return sb.append(']').toString();
    }

    /** 时辰 hour（0 = 子）的值神名 */
    public static String getHourGod(int dayBranch, int hour) {
        // Uses the same 青龙 placement as getJishi, so for hours 0..11 the god named here agrees
        // with the luck flag there; the added 12 keeps the index non-negative.
        int qinglong = ((dayBranch + 4) % 6) * 2;
        return HOUR_GODS[(hour - qinglong + 12) % 12];
    }

    /** 由干、支序号求六十甲子序号（干支须同奇偶） */
    public static int jiaziIndex(int stem, int branch) {
        // When stem and branch share parity, 6·stem − 5·branch is congruent to stem mod 10 and to
        // branch mod 12, which pins down the one index 0..59 with that pair; the added 60 keeps it
        // positive, e.g. 乙丑 (1, 1) gives 1.
        return (6 * stem - 5 * branch + 60) % 60;
    }

    /**
     * Linear scan with equals; returns the first match, or -1 when name is null or absent.
     */
    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- 黄历数据库

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The yiji key pairs a month branch with a sexagenary day, so the table holds at most 12 ×
        // 60 = 720 rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_YIJI + " (month_zhi INTEGER, day_index INTEGER, yi TEXT, ji TEXT,"
                + " jishen TEXT, xiongsha TEXT, PRIMARY KEY (month_zhi, day_index))");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TAISHEN + " (day_index INTEGER PRIMARY KEY, taishen TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTES + " (name TEXT PRIMARY KEY, note TEXT)");
        // One transaction makes the import all-or-nothing: an IOException from any loader skips
        // setTransactionSuccessful, so endTransaction discards the rows inserted so far.
        db.beginTransaction();
        try {
            loadYiji(db);
            loadTaishen(db);
            loadNotes(db);
            db.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table with all its rows, then rebuilds and reimports from the assets through
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_YIJI);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAISHEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);
        onCreate(db);
    }

    /** 宜忌：每行“月支日干支|宜|忌|吉神|凶煞”，如“子甲子|…” */
    private void loadYiji(SQLiteDatabase db) throws IOException {
        BufferedReader reader = open("yiji.txt");
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines under three characters or starting with # are skipped; the first three
                // characters are month branch, day stem and day branch, so 子甲子 gives month_zhi 0
                // and day_index 0.
                if (line.length() < 3 || line.startsWith("#")) {
                    continue;
                }
                // Limit -1 keeps trailing empty fields, so a line ending in || still yields
                // entries for 吉神 and 凶煞; fields that are absent altogether default to an empty
                // string below.
                String[] parts = line.split("\\|", -1);
                ContentValues values = new ContentValues();
                values.put("month_zhi", indexOf(ZHI, line.substring(0, 1)));
                values.put("day_index", jiaziIndex(indexOf(GAN, line.substring(1, 2)), indexOf(ZHI, line.substring(2, 3))));
                values.put("yi", parts[1]);
                values.put("ji", parts[2]);
                values.put("jishen", parts.length > 3 ? parts[3] : "");
                values.put("xiongsha", parts.length > 4 ? parts[4] : "");
                // CONFLICT_REPLACE lets a later line with the same month and day overwrite an
                // earlier one instead of failing the import.
                db.insertWithOnConflict(TABLE_YIJI, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } finally {
            reader.close();
        }
    }

    /** 胎神：每行“日干支|胎神”，六十行 */
    private void loadTaishen(SQLiteDatabase db) throws IOException {
        BufferedReader reader = open("taishen.txt");
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() < 3 || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\|", -1);
                ContentValues values = new ContentValues();
                // Same day_index scheme as yiji, but the line starts with just the day stem and
                // branch, so 乙丑 gives 1.
                values.put("day_index", jiaziIndex(indexOf(GAN, line.substring(0, 1)), indexOf(ZHI, line.substring(1, 2))));
                values.put("taishen", parts[1]);
                db.insertWithOnConflict(TABLE_TAISHEN, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } finally {
            reader.close();
        }
    }

    /** 释义：每行“名称|解释” */
    private void loadNotes(SQLiteDatabase db) throws IOException {
        BufferedReader reader = open("notes.txt");
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                int bar = line.indexOf('|');
                // bar ≤ 0 skips lines with no bar (-1) and lines whose name would be empty (0);
                // everything after the first bar, later bars included, becomes the note.
                if (bar <= 0 || line.startsWith("#")) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("name", line.substring(0, bar));
                values.put("note", line.substring(bar + 1));
                // A repeated name replaces the earlier note.
                db.insertWithOnConflict(TABLE_NOTES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } finally {
            reader.close();
        }
    }

    private BufferedReader open(String name) throws IOException {
        // Paths resolve under assets/huangli/ and bytes are decoded as UTF-8 whatever the device's
        // default charset; each caller closes the reader in its finally block.
        return new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET_DIR + name), "UTF-8"));
    }
}
