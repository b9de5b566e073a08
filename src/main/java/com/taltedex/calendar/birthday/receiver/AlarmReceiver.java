/*
 * Handles the birthday alarm broadcasts scheduled by BirthdayDatabase and by
 * BirthdayAlarmScheduler. onReceive reads the birthday id, alarm id and planned time from the
 * extras and looks up both records. It skips any display when the alarm is over a minute late or
 * notifications are off. Otherwise it works out the days left and the age, then shows a
 * notification on Android 10 and above or an activity on older versions. Either way it moves the
 * alarm to its next occurrence and reschedules the next alarms. onReceive stores the context and
 * ids in fields that showAlarm reads, so showAlarm must run after those fields are set.
 */
package com.taltedex.calendar.birthday.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.birthday.alarm.AlarmDayCalculator;
import app.birthday.alarm.BirthdayAlarmScheduler;

import com.taltedex.calendar.birthday.activity.AlarmActivity;

import java.util.Calendar;

import app.birthday.Birthday;
import app.birthday.BirthdayAlarm;

import notifier.BirthdayNotifier;

import settings.NotificationSettings;

import util.AgeCalculator;

/**
 * 生日提醒广播
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * One minute in milliseconds. An alarm planned for 10:00:00 and received at 10:01:30 counts as
     * late.
     */
    private static final int LATE_THRESHOLD_MS = 60000;

    /**
     * Set at the start of each onReceive call and read by showAlarm, which has no context
     * parameter.
     */
    private Context context;
    private BirthdayAlarmScheduler manager;
    private long birthdayId;
    private long alarmId;

    /**
     * On older versions only name, leftDay, age and isBirthday are passed to the activity; isLunar
     * and date are not used there.
     */
    private synchronized void showAlarm(String name, int age,
                                        int leftDay, boolean isLunar, String date, boolean isShowAge) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new BirthdayNotifier(context).showNotification(context,
                    birthdayId, name, age, leftDay, date, isShowAge);
        } else {
            Intent intent = new Intent(context, AlarmActivity.class);
            // NEW_TASK is needed to start an activity from a receiver context; SINGLE_TOP reuses
            // an activity already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", birthdayId);
            intent.putExtra("name", name);
            intent.putExtra("leftDay", leftDay);
            intent.putExtra("age", age);
            intent.putExtra("isBirthday", isShowAge);
            this.context.startActivity(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        manager = BirthdayAlarmScheduler.getInstance(context);

        String action = intent.getAction();
        // Three actions are accepted; any other broadcast is ignored entirely, including the
        // rescheduling at the end.
        if (action.equals("com.taltedex.calendar.action.birthday.nextalarm")
                || action.equals("birthdayalarm")
                || action.equals("missedalarm")) {

            // do not show the alarm if it is way out of date from current time.
            boolean isLateAlarm = false;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                birthdayId = bundle.getLong("birthdayId");
                alarmId = bundle.getLong("alarmId");

                long currentTime = System.currentTimeMillis();

                // A missing alarmTime reads as 0, which always counts as late, so no alarm is
                // shown.
                long alarmTime = bundle.getLong("alarmTime");
                if (alarmTime < currentTime - LATE_THRESHOLD_MS) {
                    isLateAlarm = true;
                }

                // Id 0 is read as absent, so a bundle missing either id shows nothing and updates
                // no alarm.
                if (birthdayId != 0 && alarmId != 0) {
                    // get Birthday
                    Birthday bd = manager.getBirthday(birthdayId);

                    BirthdayAlarm alarm = manager.getAlarm(alarmId);

                    // The next time is updated only when both records exist, even if nothing was
                    // shown.
                    if (bd != null && alarm != null) {
                        NotificationSettings settings = new NotificationSettings(context);
                        if (!isLateAlarm && settings.isEnabled()) {
                            // do nothing on below condition
                            // if the alarm is late or
                            // app notifications are disabled

                            String name = bd.getName();
                            boolean isLunar = bd.getCalendarType().equalsIgnoreCase("L") ? true : false;

                            Calendar c = Calendar.getInstance();
                            AlarmDayCalculator dayCal = new AlarmDayCalculator(context, c, bd);
                            // The days are counted from now; 0 means the birthday is today.
                            int days = dayCal.getDaysUntilAlarm();

                            int age;
                            // On the day itself the age already reached is shown; before it, the
                            // age about to be reached.
                            if (days == 0) {
                                age = AgeCalculator.getCurrentAge(context,
                                        bd.getYear(),
                                        bd.getMonth(),
                                        bd.getDay(),
                                        isLunar);
                            } else {
                                age = AgeCalculator.getUpcomingAge(context,
                                        bd.getYear(),
                                        bd.getMonth(),
                                        bd.getDay(),
                                        isLunar);
                            }

                            String date = AgeCalculator.getDisplayDate(context,
                                    bd.getYear(),
                                    bd.getMonth(),
                                    bd.getDay(),
                                    isLunar);

                            // A year-ignored birthday (getIgnoreYear not 0) sends false, so no age
                            // is shown.
                            showAlarm(name, age, days, isLunar, date, bd.getIgnoreYear() == 0);
                        }

                        // update the next alarm time to the next
                        // occurrence.
                        manager.updateAlarmNextTime(bd, alarm);
                    }
                }
            }

            // this will reschedule the alarms if they have
            // changed position.
            manager.scheduleNextAlarms();
        }
    }

}
