/*
 * Loads one system calendar event into the schedule preview callback. loadData searches with
 * CalendarDataSource and reports failure when nothing is found, otherwise success with an empty
 * entry list. saveSchedule ignores its arguments and reloads.
 */
package model;

import android.content.Context;

import com.taltedex.calendar.mvp.schedulepreview.SchedulePreviewContract;
import com.taltedex.calendar.mvp.schedulepreview.SchedulePreviewData;
import com.taltedex.calendar.scheduledata.ScheduleItem;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import calendar.provider2.CalendarDataSource;

/**
 * 系统日历事件的详情数据，id 为事件 id。取今天起的下一次实例，没有时取一年内最近的一次。
 * 系统事件的提醒不在本应用里，提醒列表为空；其余操作只重新读取。
 */
public class ExternalScheduleModel extends LocalScheduleModel {

  private final long eventId;
  private final Context context;

  public ExternalScheduleModel(long eventId, Context context) {
    super(eventId, context);
    this.eventId = eventId;
    this.context = context;
  }

  @Override
  public void loadData(SchedulePreviewContract.ResultCallback callback) {
    CalendarDataSource dataSource = new CalendarDataSource(context);
    Calendar now = Calendar.getInstance();
    Calendar yearLater = (Calendar) now.clone();
    yearLater.add(Calendar.YEAR, 1);
    Calendar yearBefore = (Calendar) now.clone();
    yearBefore.add(Calendar.YEAR, -1);
    // The year ahead is tried first; e.g. a one-off event from three months ago misses it and is
    // found by the year-back search.
    Schedule schedule = dataSource.loadSchedule(now.getTime(), yearLater.getTime(), eventId);
    if (schedule == null) {
      schedule = dataSource.loadSchedule(yearBefore.getTime(), now.getTime(), eventId);
    }
    if (schedule == null) {
      // The error code is empty; only the message is set.
      callback.onFailure("", "系统日程不存在");
      return;
    }
    // The loaded schedule's id is overwritten with the event id.
    schedule.setId(eventId);
    SchedulePreviewData data = new SchedulePreviewData();
    data.setSchedule(schedule);
    data.setEntries(new ArrayList<ScheduleItem>());
    callback.onSuccess(data);
  }

  /** 系统事件在本应用里不能保存，只重新读取 */
  @Override
  public void saveSchedule(Schedule sc, List<ScheduleItem> removedEntries,
      SchedulePreviewContract.ResultCallback callback) {
    // Nothing in sc or removedEntries is written back.
    loadData(callback);
  }
}
