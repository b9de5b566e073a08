/*
 * Recreates all birthday alarms through BirthdayAlarmScheduler when a time-set broadcast arrives,
 * because the wall-clock times of registered alarms no longer match.
 */
package com.taltedex.calendar.birthday.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.birthday.alarm.BirthdayAlarmScheduler;

/**
 * 时间设置改变广播
 */
public class TimeSetReceiver extends BroadcastReceiver {

    private BirthdayAlarmScheduler manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        manager = BirthdayAlarmScheduler.getInstance(context);

        // the time has changed, recreate the alarms.
        manager.refreshAllAlarms();
    }

}
