/*
 * Opens the schedule database and creates its two tables, a schedule table and a per-reminder
 * table. getInstance hands out one helper per application context from a weak map, so callers
 * share a connection instead of constructing their own. onCreate and onUpgrade run the same
 * idempotent statements, so existing tables and their data are left untouched.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 日程数据库 ddnDatabase（备份页按此文件名复制）。onCreate 只用 CREATE TABLE IF NOT EXISTS，
 * DatabaseProvider 在出错后会再次调用它来补建表。
 */
public class ScheduleDbHelper extends SQLiteOpenHelper {

  public static final String DATABASE_NAME = "ddnDatabase";
  /**
   * Still at 1; raising it runs onUpgrade, which only adds missing tables and never changes the
   * columns of existing ones.
   */
  public static final int DATABASE_VERSION = 1;

  /** 日程表：常用查询列 + 整条日程的 JSON */
  public static final String TABLE_SCHEDULE = "schedule";
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_UUID = "uuid";
  public static final String COLUMN_CID = "cid";
  public static final String COLUMN_TITLE = "title";
  public static final String COLUMN_DESCRIPTION = "description";
  public static final String COLUMN_FIRST_DATE = "first_date";
  public static final String COLUMN_CALENDAR_ID = "calendar_id";
  public static final String COLUMN_SYNC_STATE = "sync_state";
  public static final String COLUMN_DATA = "data";

  /** 提醒表：一条提醒一行 */
  public static final String TABLE_SCHEDULE_ITEM = "schedule_item";
  public static final String COLUMN_SCHEDULE_ID = "schedule_id";
  public static final String COLUMN_ADVANCE_MINUTES = "advance_minutes";
  public static final String COLUMN_START_TIME = "start_time";
  public static final String COLUMN_END_TIME = "end_time";
  public static final String COLUMN_CHECK_TIME = "check_time";
  public static final String COLUMN_SHOW_COUNT = "show_count";

  /**
   * Weak keys let an entry go once its context is no longer referenced elsewhere.
   */
  private static final Map<Context, ScheduleDbHelper> INSTANCES = new WeakHashMap<Context, ScheduleDbHelper>();

  public ScheduleDbHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /** 每个应用上下文共用一个连接 */
  public static synchronized ScheduleDbHelper getInstance(Context context) {
    // Falls back to the given context when it has no application context.
    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    ScheduleDbHelper factory = INSTANCES.get(app);
    if (factory == null) {
      factory = new ScheduleDbHelper(app);
      INSTANCES.put(app, factory);
    }
    return factory;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // first_date and calendar_id are INTEGER columns; the rest besides _id are TEXT.
    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SCHEDULE + " ("
        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + COLUMN_UUID + " TEXT, "
        + COLUMN_CID + " TEXT, "
        + COLUMN_TITLE + " TEXT, "
        + COLUMN_DESCRIPTION + " TEXT, "
        + COLUMN_FIRST_DATE + " INTEGER, "
        + COLUMN_CALENDAR_ID + " INTEGER, "
        + COLUMN_SYNC_STATE + " TEXT, "
        + COLUMN_DATA + " TEXT)");
    // schedule_id is a plain INTEGER with no foreign key declared, so linking items to schedule
    // rows is left to callers.
    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SCHEDULE_ITEM + " ("
        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + COLUMN_SCHEDULE_ID + " INTEGER, "
        + COLUMN_ADVANCE_MINUTES + " INTEGER, "
        + COLUMN_START_TIME + " INTEGER, "
        + COLUMN_END_TIME + " INTEGER, "
        + COLUMN_CHECK_TIME + " INTEGER, "
        + COLUMN_SHOW_COUNT + " INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Rerunning onCreate is harmless because each statement uses IF NOT EXISTS.
    onCreate(db);
  }
}
