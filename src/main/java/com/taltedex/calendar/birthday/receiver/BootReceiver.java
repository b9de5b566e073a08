/*
 * Runs BirthdayAlarmScheduler after a boot broadcast: it first deals with alarms missed while the
 * device was off, then schedules the coming ones.
 */
package com.taltedex.calendar.birthday.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.birthday.alarm.BirthdayAlarmScheduler;

import com.taltedex.calendar.utils.LogUtils;

/**
 * 开机启动广播
 */
public class BootReceiver extends BroadcastReceiver {

    private BirthdayAlarmScheduler manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.printDebug(">>>BootReceiver.onReceive");

        // This order means missed alarms are handled before the future alarms are registered.
        manager = BirthdayAlarmScheduler.getInstance(context);

        // check for missed alarms
        manager.scheduleMissedAlarms();

        // reschedule next birthday alarms.
        manager.scheduleNextAlarms();

    }
}
