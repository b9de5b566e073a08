/*
 * Serves the schedule preview for schedules kept in the app's own database, keyed by the id fixed
 * at construction. loadData reads the schedule, gathers its reminder entries through
 * ScheduleFilter and hands both to the callback as SchedulePreviewData. If the row is gone, it
 * reports failure instead. saveSchedule writes, adjusts reminders and then reloads.
 * updateSysEvent, syncSysEvent and refreshSchedule ignore their arguments and only reload.
 */
package model;

import android.content.Context;

import com.taltedex.calendar.mvp.schedulepreview.SchedulePreviewContract;
import com.taltedex.calendar.mvp.schedulepreview.SchedulePreviewData;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.scheduledata.ScheduleItem;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.List;

/**
 * 本应用日程的详情数据：日程和它的提醒。回调都是同步的（调用方在 loadData 返回后立即读取日程）。
 */
public class LocalScheduleModel implements SchedulePreviewContract.SchedulePreviewModel {

  private final long id;
  private final Context context;

  public LocalScheduleModel(long id, Context context) {
    this.id = id;
    this.context = context;
  }

  @Override
  public void loadData(SchedulePreviewContract.ResultCallback callback) {
    Schedule schedule = new ScheduleDao(context).getScheduleById(id);
    if (schedule == null) {
      // The return right after the failure callback keeps onSuccess from ever running for a
      // missing id.
      callback.onFailure("", "日程不存在");
      return;
    }
    SchedulePreviewData data = new SchedulePreviewData();
    data.setSchedule(schedule);
    data.setEntries(new ScheduleFilter().getItemsBySchedule(context, schedule.getId()));
    callback.onSuccess(data);
  }

  /** 保存日程，删去给出的提醒，再重新计算提醒 */
  @Override
  public void saveSchedule(Schedule sc, List<ScheduleItem> removedEntries,
      SchedulePreviewContract.ResultCallback callback) {
    // The order is: write the schedule, drop the removed reminder entries, recompute reminders,
    // then reload. The callback therefore receives the row as read back from storage, not the
    // object passed in. A null removedEntries skips only the removal step.
    new ScheduleDao(context).save(sc);
    ScheduleFilter filter = new ScheduleFilter();
    if (removedEntries != null) {
      filter.removeItems(context, removedEntries);
    }
    filter.updateReminder(sc, context);
    loadData(callback);
  }

  /** 本地日程没有对应的系统日历事件，只重新读取 */
  @Override
  public void updateSysEvent(long updateSysEventId, long displaySysEventId, String displaySysEventRRule,
      SchedulePreviewContract.ResultCallback callback) {
    loadData(callback);
  }

  @Override
  public void syncSysEvent(long updateSysEventId, SchedulePreviewContract.ResultCallback callback) {
    loadData(callback);
  }

  @Override
  public void refreshSchedule(Schedule scheduleCopy, SchedulePreviewContract.ResultCallback callback) {
    loadData(callback);
  }
}
