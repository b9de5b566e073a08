package com.taltedex.calendar.alarm;

import android.content.Context;

/**
 * AlarmHelper 设置的闹钟到时（或系统时间改变、开机）后由 DailyAlarmReceiver 回调。
 * 实现类需要有无参构造方法。
 */
public interface AlarmCallback {

  /** 定时检查：处理过期的提醒并设置下一个闹钟 */
  void onAlarmTick(Context context);

  /** 系统时间、时区改变或开机后重新计算全部提醒 */
  void rescheduleAll(Context context);

  /** 闹钟到时，tag 为设置闹钟时给的标记 */
  void handleMixedAlarm(Context context, String tag);
}
