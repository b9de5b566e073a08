/*
 * Stores schedules in one SQLite table reached through ScheduleDbHelper. toValues writes the whole
 * Schedule as Gson JSON into the data column, plus the uuid, cid, title, description, first-date,
 * calendar and sync-state columns that the WHERE clauses use; query reads the id and data back,
 * ordered by first date. insert, update and delete each broadcast ACTION_SCHEDULE_UPDATE after
 * writing. getAllSchedules, the countdown query and the search drop rows whose sync state is "d".
 * querySchedulesBetween expands each visible schedule into per-occurrence copies through
 * ScheduleGenerator, and every day-based query filters that result.
 */
package com.taltedex.calendar.scheduledata;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.schedule.ScheduleGenerator;
import db.ScheduleDbHelper;

/**
 * 日程表的读写。每条日程以 JSON 保存在 data 列，另有几列供查询。写入后广播日程更新。
 * 查询某段时间的方法返回的是每次发生的副本（见 ScheduleGenerator）。
 */
public class ScheduleDao {

  /**
   * Sent as a bare action with no extras after each insert, update and delete.
   */
  public static final String ACTION_SCHEDULE_UPDATE = "com.taltedex.calendar.action.schedule.update";
  /** 同步状态 "d" 表示已删除 */
  public static final String SYNC_DELETED = "d";
  /** 未删除的行（参数为 SYNC_DELETED） */
  private static final String NOT_DELETED = "(" + ScheduleDbHelper.COLUMN_SYNC_STATE + " IS NULL OR "
      + ScheduleDbHelper.COLUMN_SYNC_STATE + "<>?)";

  private static final Gson GSON = new Gson();

  private final Context context;

  public ScheduleDao(Context context) {
    this.context = context;
  }

  /**
   * Every call goes through the helper's shared instance; insert calls this twice, once for the
   * insert and once for the update that follows.
   */
  private SQLiteDatabase db() {
    return ScheduleDbHelper.getInstance(context).getWritableDatabase();
  }

  // ---- 写入 ----

  /** 新建日程，返回新 id；失败返回 0 */
  public long insert(Schedule schedule) {
    // A missing or empty uuid gets a random one, because getByUuid and queryRelated look rows up
    // by this column.
    if (schedule.getUuid() == null || schedule.getUuid().length() == 0) {
      schedule.setUuid(UUID.randomUUID().toString());
    }
    long now = System.currentTimeMillis();
    // An existing creation time is kept, while the modified time is always reset to now.
    if (schedule.getCreated() == 0) {
      schedule.setCreated(now);
    }
    schedule.setModified(now);
    // A null sync state is stored as an empty string, which NOT_DELETED treats as not deleted.
    if (schedule.getSyncState() == null) {
      schedule.setSyncState("");
    }
    long id = db().insert(ScheduleDbHelper.TABLE_SCHEDULE, null, toValues(schedule));
    // SQLiteDatabase.insert returns -1 on failure; this is mapped to 0, and nothing is broadcast
    // in that case.
    if (id <= 0) {
      return 0;
    }
    // setId must run before the second toValues call so that the JSON written again carries the
    // new row id.
    schedule.setId(id);
    // data 列里也写入 id
    db().update(ScheduleDbHelper.TABLE_SCHEDULE, toValues(schedule), ScheduleDbHelper.COLUMN_ID + "=?",
        new String[]{String.valueOf(id)});
    notifyChanged();
    return id;
  }

  /** 更新日程，返回更新的行数 */
  public int update(Schedule schedule) {
    // Rows are matched by id only. If no row has this id, rows is 0, but the broadcast is still
    // sent.
    schedule.setModified(System.currentTimeMillis());
    if (schedule.getSyncState() == null) {
      schedule.setSyncState("");
    }
    int rows = db().update(ScheduleDbHelper.TABLE_SCHEDULE, toValues(schedule), ScheduleDbHelper.COLUMN_ID + "=?",
        new String[]{String.valueOf(schedule.getId())});
    notifyChanged();
    return rows;
  }

  /** 没有 id 时新建，否则更新；返回日程 id */
  public long save(Schedule schedule) {
    // A schedule whose id points to no row is inserted as new. toValues does not write the id
    // column, so the database assigns a fresh id and insert overwrites the old one.
    if (schedule.getId() <= 0 || getById(schedule.getId()) == null) {
      return insert(schedule);
    }
    update(schedule);
    return schedule.getId();
  }

  /** 删除日程及其提醒，返回是否删除了日程 */
  public boolean delete(long id) {
    String[] args = new String[]{String.valueOf(id)};
    // Reminder rows are deleted first, by schedule id, and then the schedule row itself. This is a
    // real delete, not the "d" sync-state marker, and the broadcast is sent even when nothing
    // matched.
    db().delete(ScheduleDbHelper.TABLE_SCHEDULE_ITEM, ScheduleDbHelper.COLUMN_SCHEDULE_ID + "=?", args);
    int rows = db().delete(ScheduleDbHelper.TABLE_SCHEDULE, ScheduleDbHelper.COLUMN_ID + "=?", args);
    notifyChanged();
    return rows > 0;
  }

  public boolean deleteById(long id) {
    return delete(id);
  }

  public boolean deleteSchedule(long id) {
    return delete(id);
  }

  // ---- 按键读取 ----

  public Schedule getById(long id) {
    return querySingle(ScheduleDbHelper.COLUMN_ID + "=?", String.valueOf(id));
  }

  public Schedule findById(long id) {
    return getById(id);
  }

  public Schedule getSchedule(long id) {
    return getById(id);
  }

  public Schedule getScheduleById(long id) {
    return getById(id);
  }

  public Schedule getByUuid(String uuid) {
    if (uuid == null) {
      return null;
    }
    return querySingle(ScheduleDbHelper.COLUMN_UUID + "=?", uuid);
  }

  /** 关注/分享来的日程：按其远端 uuid（保存在 cid 或 uuid 列）查找 */
  public Schedule getRemoteByUuid(String uuid) {
    if (uuid == null) {
      return null;
    }
    // The cid column is checked first; the uuid column is only tried when no row has that cid.
    Schedule schedule = getByCid(uuid);
    return schedule != null ? schedule : getByUuid(uuid);
  }

  public Schedule getByCid(String cid) {
    if (cid == null) {
      return null;
    }
    return querySingle(ScheduleDbHelper.COLUMN_CID + "=?", cid);
  }

  /** 按 id 取日程（错过提醒的列表用），并填入这次发生的时间（getOccurrenceDate） */
  public List<Schedule> getSchedulesByIds(List<Long> ids) {
    List<Schedule> list = new ArrayList<Schedule>();
    if (ids == null) {
      // A null list gives an empty list. Null ids and ids with no row are skipped, so the result
      // can be shorter than the input.
      return list;
    }
    for (Long id : ids) {
      Schedule schedule = id == null ? null : getById(id);
      if (schedule != null) {
        // 只存了 id：这次发生取一年内最近一次已开始的，没有时取首次日期
        Date now = new Date();
        // The window runs from 366 days before now up to now, and the last date in it becomes the
        // occurrence. Start and end are both set to that date, so the returned copy has zero
        // length.
        List<Date> past = schedule.getOccurrences(new Date(now.getTime() - 366 * 86400000L), now);
        Date occurrence = past.isEmpty() ? schedule.getFirstDate() : past.get(past.size() - 1);
        schedule.setStartDate(occurrence);
        schedule.setEndDate(occurrence);
        list.add(schedule);
      }
    }
    return list;
  }

  // ---- 列表 ----

  /** 所有未删除的日程，按首次日期排序 */
  public List<Schedule> getAllSchedules() {
    return query(NOT_DELETED, new String[]{SYNC_DELETED});
  }

  /**
   * 倒计时页用：只取倒数日（倒数日编辑页存下的 isCountBackwards，首页列表里即类别 15），
   * 每条填入开始时间（一年内下一次发生，没有时取首次日期）
   */
  public List<Schedule> getSchedules() {
    // The LIKE matches the stored JSON text, so it relies on Gson's compact output writing exactly
    // "isCountBackwards":true with no spaces.
    List<Schedule> list = query(ScheduleDbHelper.COLUMN_DATA + " LIKE ? AND " + NOT_DELETED,
        new String[]{"%\"isCountBackwards\":true%", SYNC_DELETED});
    Date now = new Date();
    for (Schedule schedule : list) {
      // The first date in [now, now + 366 days] becomes the start date; the end date is left as
      // parsed.
      List<Date> next = schedule.getOccurrences(now, new Date(now.getTime() + 366 * 86400000L));
      schedule.setStartDate(next.isEmpty() ? schedule.getFirstDate() : next.get(0));
    }
    return list;
  }

  /** 有提醒的日程 */
  public List<Schedule> getAlarmSchedules() {
    List<Schedule> list = new ArrayList<Schedule>();
    // DISTINCT makes a schedule appear once even when it has several reminder rows. getById does
    // not check the sync state, so rows marked deleted are still returned.
    Cursor cursor = db().rawQuery("SELECT DISTINCT " + ScheduleDbHelper.COLUMN_SCHEDULE_ID + " FROM "
        + ScheduleDbHelper.TABLE_SCHEDULE_ITEM, null);
    try {
      while (cursor.moveToNext()) {
        Schedule schedule = getById(cursor.getLong(0));
        if (schedule != null) {
          list.add(schedule);
        }
      }
    } finally {
      cursor.close();
    }
    return list;
  }

  /** 日程所在的日历 id（不重复） */
  public List<Long> getCalendarIds() {
    List<Long> ids = new ArrayList<Long>();
    for (Schedule schedule : getAllSchedules()) {
      // Ids keep their first-seen order, which follows the first-date order of getAllSchedules.
      if (!ids.contains(schedule.getCalendarId())) {
        ids.add(schedule.getCalendarId());
      }
    }
    return ids;
  }

  /** 分组（关注的）日程所在的日历 id */
  public List<Long> getGroupIds() {
    List<Long> ids = new ArrayList<Long>();
    for (Schedule schedule : getAllSchedules()) {
      // A type other than 0 marks a group (followed) schedule; only those calendars are collected.
      if (schedule.getType() != 0 && !ids.contains(schedule.getCalendarId())) {
        ids.add(schedule.getCalendarId());
      }
    }
    return ids;
  }

  /** 标题或备注含关键字的日程（不展开重复） */
  public List<Schedule> searchSchedules(String keyword) {
    if (keyword == null || keyword.length() == 0) {
      return new ArrayList<Schedule>();
    }
    String like = "%" + keyword + "%";
    // The same pattern is bound twice, once for the title and once for the description.
    List<Schedule> list = query("(" + ScheduleDbHelper.COLUMN_TITLE + " LIKE ? OR " + ScheduleDbHelper.COLUMN_DESCRIPTION
            + " LIKE ?) AND " + NOT_DELETED,
        new String[]{like, like, SYNC_DELETED});
    // 搜索页按开始时间排序：取首次日期
    for (Schedule schedule : list) {
      schedule.setStartDate(schedule.getFirstDate());
    }
    return list;
  }

  // ---- 按时间展开 ----

  /**
   * start 那天到 end 那天（都按整天算，与日程列表按天分页一致）内的每次发生（跨天的每天一个），
   * 按开始时间排序
   */
  public List<Schedule> querySchedulesBetween(Date start, Date end) {
    List<Schedule> result = new ArrayList<Schedule>();
    ScheduleGenerator generator = new ScheduleGenerator();
    // Both ends are reduced to midnight and the end is pushed one day later. For example, start
    // and end both at 15:00 on day D give a window from D 00:00 to D+1 00:00, which is how
    // getSchedulesByDate covers one whole day.
    Calendar from = startOfDay(start);
    Calendar to = startOfDay(end);
    to.add(Calendar.DAY_OF_MONTH, 1);
    for (Schedule schedule : getAllSchedules()) {
      // Hidden schedules are skipped here; deleted ones were already excluded by getAllSchedules.
      if (!schedule.isVisible()) {
        continue;
      }
      result.addAll(generator.expand(schedule, from.getTime(), to.getTime()));
    }
    // Copies are sorted by start time and then by end time. Collections.sort is stable, so full
    // ties keep the first-date order of the schedules.
    Collections.sort(result, new Comparator<Schedule>() {
      @Override
      public int compare(Schedule a, Schedule b) {
        int c = compareLong(a.getStartDate().getTime(), b.getStartDate().getTime());
        return c != 0 ? c : compareLong(a.getEndDate().getTime(), b.getEndDate().getTime());
      }
    });
    return result;
  }

  /**
   * 某天的日程。calendarId 为 0 时不限日历。
   */
  public List<Schedule> getSchedules(Date day, long calendarId) {
    List<Schedule> list = new ArrayList<Schedule>();
    for (Schedule schedule : getSchedulesByDate(day)) {
      if (calendarId == 0 || schedule.getCalendarId() == calendarId) {
        list.add(schedule);
      }
    }
    return list;
  }

  public List<Schedule> getSchedulesByDate(Date day) {
    return querySchedulesBetween(day, day);
  }

  /** date 那天 0 点 */
  private static Calendar startOfDay(Date date) {
    // The default time zone decides where a day begins.
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c;
  }

  /**
   * 某天的日程；withGroup 为 false 时不含分组（关注的）日程。
   */
  public List<Schedule> getSchedulesByDate(Date day, boolean withGroup) {
    List<Schedule> list = new ArrayList<Schedule>();
    for (Schedule schedule : getSchedulesByDate(day)) {
      // Type 0 marks the user's own schedules, which are always kept.
      if (withGroup || schedule.getType() == 0) {
        list.add(schedule);
      }
    }
    return list;
  }

  public List<Schedule> getDaySchedules(Date day, boolean withGroup) {
    return getSchedulesByDate(day, withGroup);
  }

  /** 某天某分组的日程 */
  public List<Schedule> getGroupSchedules(Date day, long groupId) {
    List<Schedule> list = new ArrayList<Schedule>();
    for (Schedule schedule : getSchedulesByDate(day)) {
      if (schedule.getType() != 0 && schedule.getCalendarId() == groupId) {
        list.add(schedule);
      }
    }
    return list;
  }

  /** 某天尚未完成的待办 */
  public List<Schedule> getTaskSchedules(Date day) {
    List<Schedule> list = new ArrayList<Schedule>();
    // Group schedules are excluded first, and then each occurrence copy is checked for completion.
    for (Schedule schedule : getSchedulesByDate(day, false)) {
      if (!schedule.isCheckCompleted()) {
        list.add(schedule);
      }
    }
    return list;
  }

  // ---- 内部 ----

  private static int compareLong(long a, long b) {
    // Compares the longs directly instead of subtracting them, because a difference cast to int
    // can overflow and give the wrong sign.
    return a < b ? -1 : (a == b ? 0 : 1);
  }

  private void notifyChanged() {
    context.sendBroadcast(new Intent(ACTION_SCHEDULE_UPDATE));
  }

  private Schedule querySingle(String selection, String arg) {
    List<Schedule> list = query(selection, new String[]{arg});
    // If several rows match, the one with the earliest first date is returned.
    return list.isEmpty() ? null : list.get(0);
  }

  private List<Schedule> query(String selection, String[] args) {
    List<Schedule> list = new ArrayList<Schedule>();
    Cursor cursor = db().query(ScheduleDbHelper.TABLE_SCHEDULE,
        new String[]{ScheduleDbHelper.COLUMN_ID, ScheduleDbHelper.COLUMN_DATA}, selection, args, null, null,
        ScheduleDbHelper.COLUMN_FIRST_DATE + " ASC");
    try {
      while (cursor.moveToNext()) {
        // Rows whose data is null or fails to parse are skipped. The id comes from the id column
        // and overrides any id stored in the JSON.
        Schedule schedule = fromJson(cursor.getString(1));
        if (schedule != null) {
          schedule.setId(cursor.getLong(0));
          list.add(schedule);
        }
      }
    } finally {
      cursor.close();
    }
    return list;
  }

  static Schedule fromJson(String json) {
    if (json == null) {
      return null;
    }
    try {
      // Catching RuntimeException also covers Gson's JsonSyntaxException.
      return GSON.fromJson(json, Schedule.class);
    } catch (RuntimeException e) {
      e.printStackTrace();
      return null;
    }
  }

  private static ContentValues toValues(Schedule schedule) {
    ContentValues values = new ContentValues();
    values.put(ScheduleDbHelper.COLUMN_UUID, schedule.getUuid());
    values.put(ScheduleDbHelper.COLUMN_CID, schedule.getCid());
    values.put(ScheduleDbHelper.COLUMN_TITLE, schedule.getTitle());
    values.put(ScheduleDbHelper.COLUMN_DESCRIPTION, schedule.getDescription());
    // A null first date is stored as 0, so such rows sort first.
    values.put(ScheduleDbHelper.COLUMN_FIRST_DATE,
        schedule.getFirstDate() == null ? 0 : schedule.getFirstDate().getTime());
    values.put(ScheduleDbHelper.COLUMN_CALENDAR_ID, schedule.getCalendarId());
    values.put(ScheduleDbHelper.COLUMN_SYNC_STATE, schedule.getSyncState());
    // The JSON holds the full object; the columns above duplicate parts of it for filtering and
    // ordering.
    values.put(ScheduleDbHelper.COLUMN_DATA, GSON.toJson(schedule));
    return values;
  }
}
