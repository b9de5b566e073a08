/*
 * Loads missed schedules through the model and turns them into day groups for the view. start asks
 * the model to load, and the model answers through onSchedulesLoaded on the main thread. There, a
 * null or empty result sends the view to the main screen; otherwise, schedules that span days are
 * adjusted, then sorted by occurrence time, filtered and grouped before being shown.
 * clearMissedAlarms hands the clearing of stored alarm records to the model.
 */
package com.taltedex.calendar.mvp.calendaralarm.missedalarm;

import android.content.Context;

import com.taltedex.calendar.schedule.ScheduleDayGrouper;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.DateUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import data.ScheduleGroup;

public class MissedAlarmPresenter implements MissedAlarmContract.Presenter, MissedScheduleModel.LoadCallback {


    private Context context;
    private MissedAlarmContract.View view;

    private MissedScheduleModel model;

    public MissedAlarmPresenter(Context context, MissedAlarmContract.View view) {
        this.context = context;
        this.view = view;
        model = new MissedScheduleModel(context, this);
    }

    @Override
    public void start() {
        model.loadMissedSchedules();
    }

    @Override
    public void onSchedulesLoaded(List<Schedule> s) {
        // A model error arrives as null, so both a failed load and an empty list lead back to the
        // main screen.
        if (s == null || s.size() == 0) {
            view.navigateToMain();
            return;
        }

        for (Schedule schedule : s) {
            Date start = schedule.getStartDate();
            // getPriority() is read as a length in seconds; for example, a start at 22:00 with
            // 7200 gives an end of 00:00 on the next day.
            Date complete = new Date(start.getTime() + schedule.getPriority() * 1000L);
            // A schedule starting on an earlier day is shown from midnight if it ends on the occurrence day,
            // otherwise it is shown as an all-day event.
            if (schedule.getPriority() != 0
                    && !DateUtils.isSameDay(start, complete)
                    && !DateUtils.isSameDay(start, schedule.getOccurrenceDate())
                    ) {

                if (DateUtils.isSameDay(complete,
                        schedule.getOccurrenceDate())) {

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(schedule.getOccurrenceDate());
                    // Zeroing all four fields gives 00:00:00.000 on the occurrence day in the
                    // default time zone.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    schedule.setFirstDate(calendar.getTime());
                } else {

                    // The end falls on neither the start day nor the occurrence day, so the
                    // schedule covers the whole occurrence day.
                    schedule.setAllDayEvent(true);
                }
            }
        }

        // The list is sorted in place before filtering and grouping, so the groups receive
        // schedules in ascending occurrence time.
        Collections.sort(s, scheduleComparator);
        List<Schedule> list = ScheduleFilter.filter(context, s);
        List<ScheduleGroup> items = ScheduleDayGrouper.group(context, list);
        view.showSchedules(items);
    }


    Comparator<Schedule> scheduleComparator = new Comparator<Schedule>() {

        @Override
        public int compare(Schedule lhs, Schedule rhs) {

            // If either side is null, the pair counts as equal; the occurrence dates themselves
            // are not null-checked.
            if (lhs != null && rhs != null) {

                int result = 0;
                // Comparing the long times with > and < gives -1, 0 or 1 without casting a
                // difference to int.
                if (lhs.getOccurrenceDate().getTime() > rhs.getOccurrenceDate().getTime()) {
                    result = 1;
                } else if (lhs.getOccurrenceDate().getTime() < rhs.getOccurrenceDate().getTime()) {
                    result = -1;
                }
                return result;
            }

            return 0;
        }
    };


    @Override
    public void clearMissedAlarms() {
        model.clearAlarms(context);
    }
}
