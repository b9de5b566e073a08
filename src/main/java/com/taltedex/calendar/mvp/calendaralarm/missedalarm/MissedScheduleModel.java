package com.taltedex.calendar.mvp.calendaralarm.missedalarm;

import android.content.Context;

import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.List;

import d8.c_2;
import o7.d_2;
import o7.j_2;
import app.prefs.MissedAlarmPrefs;
import r7.a_2;
import t7.b_2;

/**
 * Loads the schedules whose ids are stored in MissedAlarmPrefs and reports them through
 * LoadCallback.
 */
public class MissedScheduleModel {



    private Context context;

    public interface LoadCallback {

        void onSchedulesLoaded(List<Schedule> schedules);
    }



    LoadCallback callback;

    public MissedScheduleModel(Context context, LoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Uses the context passed in here, not the stored field.
     */
    public void clearAlarms(Context context) {
        MissedAlarmPrefs missedAlarmPrefs = new MissedAlarmPrefs(context);
        missedAlarmPrefs.clear();
    }


    public void loadMissedSchedules() {
        d_2.x0(new d_2.a_2<List<Schedule>>() {
            @Override
            public void x(final j_2<? super List<Schedule>> emitter) {
                if (emitter.f()) {
                    return;
                }

                MissedAlarmPrefs alarmPrefs = new MissedAlarmPrefs(context);
                List<Long> ids = alarmPrefs.getScheduleIds();
                // An empty id list takes the error path, so the callback receives null rather than
                // an empty list.
                if (ids == null || ids.size() == 0) {
                    emitter.onError(new Throwable("no data"));
                    return;
                }

                ScheduleDao dao = new ScheduleDao(context);
                List<Schedule> list = dao.getSchedulesByIds(ids);
                // Ids that match no stored schedule end the same way as having no ids at all.
                if (list != null && list.size() != 0) {
                    emitter.onNext(list);
                    emitter.d();
                } else {
                    emitter.onError(new Throwable("no data"));
                }
            }
        }).z4(c_2.e()).N2(a_2.c()).x4(new b_2<List<Schedule>>() {
            @Override
            public void x(final List<Schedule> s) {
               callback.onSchedulesLoaded(s);
            }
        }, new b_2<Throwable>() {
            @Override
            public void x(Throwable throwable) {
                // Any error, including "no data", is reported as null, which the presenter treats
                // as nothing to show.
                callback.onSchedulesLoaded(null);
            }
        });
    }
}
