package com.taltedex.calendar.mvp.calendaralarm.missedalarm;

import java.util.List;

import app.network.ScheduleItem;

/**
 * The view shows grouped items or leaves. The presenter loads and clears missed alarms.
 */
public interface MissedAlarmContract {

    interface View {

        void showSchedules(List<ScheduleItem> items);

        void navigateToMain();
    }

    interface Presenter {

        void start();

        void clearMissedAlarms();
    }
}
