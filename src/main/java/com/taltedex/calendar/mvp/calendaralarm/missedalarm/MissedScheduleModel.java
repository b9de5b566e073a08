/*
 * Reads the ids of missed schedules stored in MissedAlarmPrefs, loads those schedules through
 * ScheduleDao on an I/O thread, and delivers them to the callback on the Android main thread. Any
 * failure reaches the callback as null, including the cases where no ids are stored or no rows
 * match. clearAlarms wipes the stored ids.
 */
package com.taltedex.calendar.mvp.calendaralarm.missedalarm;

import android.content.Context;

import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import app.prefs.MissedAlarmPrefs;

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
     * This uses the passed context, not the stored one; after it runs, a later load finds no ids
     * and reports null.
     */
    public void clearAlarms(Context context) {
        MissedAlarmPrefs missedAlarmPrefs = new MissedAlarmPrefs(context);
        missedAlarmPrefs.clear();
    }


    public void loadMissedSchedules() {
        // The prefs and database reads run on Schedulers.io(), and results are observed on the
        // main thread, so the callback can update views.
        Observable.create(new ObservableOnSubscribe<List<Schedule>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<Schedule>> emitter) {
                // Skips all reads if the subscriber has already disposed.
                if (emitter.isDisposed()) {
                    return;
                }

                MissedAlarmPrefs alarmPrefs = new MissedAlarmPrefs(context);
                List<Long> ids = alarmPrefs.getScheduleIds();
                if (ids == null || ids.size() == 0) {
                    // Emits an error rather than an empty list, so the error consumer turns it
                    // into a null callback.
                    emitter.onError(new Throwable("no data"));
                    return;
                }

                ScheduleDao dao = new ScheduleDao(context);
                List<Schedule> list = dao.getSchedulesByIds(ids);
                if (list != null && list.size() != 0) {
                    emitter.onNext(list);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable("no data"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Schedule>>() {
            @Override
            public void accept(final List<Schedule> s) {
               callback.onSchedulesLoaded(s);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Every error, including both no-data cases and exceptions thrown by the reads, is
                // passed on as null.
                callback.onSchedulesLoaded(null);
            }
        });
    }
}
