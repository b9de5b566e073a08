/*
 * Defines the two roles of the missed-alarm screen: a view that shows day-grouped schedules or
 * returns to the main screen, and a presenter that loads and clears missed alarms.
 */
package com.taltedex.calendar.mvp.calendaralarm.missedalarm;

import java.util.List;

import data.ScheduleGroup;

public interface MissedAlarmContract {

    interface View {

        void showSchedules(List<ScheduleGroup> items);

        void navigateToMain();
    }

    interface Presenter {

        void start();

        void clearMissedAlarms();
    }
}
