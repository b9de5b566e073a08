/*
 * Serializable value holder for one reminder row: times are kept as epoch milliseconds and turned
 * into Date objects only in the accessors, with 0 standing for a null date.
 */
package com.taltedex.calendar.scheduledata;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条提醒（schedule_item 表的一行）。startTime 为提醒时刻（getCreateTime 读的也是它），
 * endTime 为这次日程的开始时刻（提醒时刻加提前的分钟数）。0 表示没有可用的时间。
 */
public class ScheduleItem implements Serializable {

  private static final long serialVersionUID = -6011620396390224770L;

  long id;
  long scheduleId;
  int advanceMinutes;
  long startTime;
  long endTime;
  long checkTime;
  int showCount;

  public ScheduleItem() {
  }

  /**
   * Leaves id, both times, checkTime and showCount at 0 until they are set.
   */
  public ScheduleItem(long scheduleId, int advanceMinutes) {
    this.scheduleId = scheduleId;
    this.advanceMinutes = advanceMinutes;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  /** 作为闹钟标记使用的 id */
  public long getItemId() {
    return id;
  }

  public long getScheduleId() {
    return scheduleId;
  }

  public void setScheduleId(long scheduleId) {
    this.scheduleId = scheduleId;
  }

  public int getAdvanceMinutes() {
    return advanceMinutes;
  }

  public void setAdvanceMinutes(int advanceMinutes) {
    this.advanceMinutes = advanceMinutes;
  }

  /**
   * Builds a fresh Date on each call, so changing the returned object does not change the item; an
   * unset time comes back as new Date(0).
   */
  public Date getStartTime() {
    return new Date(startTime);
  }

  public void setStartTime(Date date) {
    // A null date is stored as 0, the same value an unset field holds.
    this.startTime = date == null ? 0 : date.getTime();
  }

  /** 提醒时刻（与 getStartTime 同一列） */
  public Date getCreateTime() {
    return new Date(startTime);
  }

  /**
   * Reads the same startTime field as getStartTime and getCreateTime, so all three always agree.
   */
  public Date getRemindDate() {
    return new Date(startTime);
  }

  public Date getEndTime() {
    return new Date(endTime);
  }

  public void setEndTime(Date date) {
    this.endTime = date == null ? 0 : date.getTime();
  }

  /** 上次提醒被处理的时刻 */
  public long getCheckTime() {
    return checkTime;
  }

  public void setCheckTime(long checkTime) {
    this.checkTime = checkTime;
  }

  public int getShowCount() {
    return showCount;
  }

  public void setShowCount(int showCount) {
    this.showCount = showCount;
  }
}
