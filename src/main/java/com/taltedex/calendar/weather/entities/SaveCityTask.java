/*
 * Saves one city to WeatherCache in the background behind a progress dialog and reports a Boolean
 * to a listener. save passes its parameters straight to execute. runTask reads the name at index 0
 * and the id at index 2, ignores index 1, and returns the result of WeatherCache.updateCities.
 */
package com.taltedex.calendar.weather.entities;

import android.content.Context;

import app.task.ProgressAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class SaveCityTask extends ProgressAsyncTask<Object, Void, Boolean> {

    private Context context;


    public interface SaveCityListener{
        void onResult(Boolean added);
        void onFailed();
    }

    SaveCityListener listener;

    public SaveCityTask(Context context, boolean cancelable, SaveCityListener listener){
        super(context);
        this.context = context;
        this.listener = listener;
        setShowDialog(true);
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
    }


    /**
     * Runs the task with (city name, "", city id).
     */
    public void save(Object... params) {
        execute(params);
    }

    @Override
    protected final void onTaskStarted() {
        super.onTaskStarted();
    }

    @Override
    protected final Boolean runTask(Object... params) {
        try {
            try {
                // Waits half a second before any work; an interrupt is logged and the task goes
                // on.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String cityname = (String) params[0];
            String cityId = (String) params[2];

            WeatherCache dbHelper = new WeatherCache(context);
            List<String> cityIds = new ArrayList<String>();
            List<String> cityNames = new ArrayList<String>();
            boolean saved = false;
            // Name and id must both be non-empty; otherwise false is returned without touching the
            // cache.
            if(cityname == null || cityname.equals("")
                    || cityId == null || cityId.equals("")){
                return false;
            }
            cityIds.add(cityId);
            cityNames.add(cityname);
            try {
                // An exception here leaves saved false, so the listener gets onResult(false)
                // rather than onFailed.
                saved = WeatherCache.updateCities(context, cityIds,  System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected final void onTaskFinished(Boolean result) {
        // A false result still goes to onResult; only a null result reaches onFailed.
        if(result != null){
            if(listener != null){
                listener.onResult(result);
            }
        }else{
            if(listener != null){
                listener.onFailed();
            }
        }
        super.onTaskFinished(result);
    }


}
