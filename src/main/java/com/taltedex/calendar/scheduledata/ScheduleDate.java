/*
 * Holds one date as epoch milliseconds, storing a null date as 0; getDate builds a new Date on
 * every call.
 */
package com.taltedex.calendar.scheduledata;

import java.io.Serializable;
import java.util.Date;

/**
 * 日程上标记的一个日期。
 */
public class ScheduleDate implements Serializable {

  private static final long serialVersionUID = 5213079433155730125L;

  long date;

  public ScheduleDate() {
  }

  public ScheduleDate(Date date) {
    setDate(date);
  }

  public Date getDate() {
    return new Date(date);
  }

  public void setDate(Date date) {
    this.date = date == null ? 0 : date.getTime();
  }
}
