/*
 * Refreshes the week notification on a worker thread and posts the holiday notification when it
 * receives connectivity, time, time-zone, date or user-present broadcasts. The holiday
 * notification is posted only when the last-shown timestamp kept in CalendarPrefs is unset, or
 * when DateUtils.daysBetween reports a positive gap from that timestamp to now.
 * setHolidayNotifyAlarm separately schedules a broadcast of its own action for 14:20 today.
 */
package com.taltedex.calendar.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.taltedex.calendar.utils.DateUtils;

import app.notify.HolidayNotifier;

import app.notify.WeekCalendarNotifier;

import app.prefs.CalendarPrefs;

import java.util.Calendar;

public class CalendarReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        CalendarPrefs prefs = new CalendarPrefs(context);
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)||
                action.equals("android.intent.action.TIMEZONE_CHANGED")||
                action.equals("android.intent.action.TIME_SET")
                ||action.equals("android.intent.action.DATE_CHANGED")||
                action.equals(Intent.ACTION_USER_PRESENT)) {

            // The week notification is built on a new thread, and onReceive does not wait for it
            // to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WeekCalendarNotifier.showWeekNotification(context);
                }
            }).start();

            Calendar calendar = Calendar.getInstance();
            int h = calendar.get(Calendar.HOUR_OF_DAY);

            long showNotifyTime = prefs.getShowNotifyTime();
            // A stored 0 means no showing has been recorded, so the notification is posted and the
            // current time is saved as the new reference.
            if (showNotifyTime == 0L) {
                HolidayNotifier.showHolidayNotification(context);
                prefs.setShowNotifyTime(System.currentTimeMillis());

            }else{
                Calendar beforeCal = Calendar.getInstance();
                beforeCal.setTimeInMillis(showNotifyTime);

                // Only a positive day count from the last recorded showing to now posts again. A
                // result of 0 or less posts nothing and keeps the old timestamp.
                int diff = DateUtils.daysBetween(beforeCal,Calendar.getInstance());
                if (diff > 0) {
                    HolidayNotifier.showHolidayNotification(context);
                    prefs.setShowNotifyTime(System.currentTimeMillis());
                }
            }
        }
    }

    public void setHolidayNotifyAlarm(Context context){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,14);
        calendar.set(Calendar.MINUTE, 20);
        calendar.set(Calendar.MILLISECOND,0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent("com.taltedex.calendar.show.holiday.notify");
        // With request code 0 and flags 0, every call resolves to the same PendingIntent for this
        // action. Scheduling again therefore replaces the earlier alarm instead of adding a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,alarmIntent,0);
        try {
            // From KitKat on, set() may be deferred and batched, so setExact is used there to fire
            // at the chosen minute.
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }catch (Exception e){
            // If the preferred call throws, the inexact set() is tried once. A failure there is
            // swallowed and leaves no alarm scheduled.
            try {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }catch (Exception e1){

            }
        }
    }

    public static void warmUp(Context context){
    }
}
