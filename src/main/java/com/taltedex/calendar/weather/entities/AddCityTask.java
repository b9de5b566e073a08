/*
 * Adds a weather city in the background behind a progress dialog that a touch outside does not
 * dismiss, and reports one of the RESULT_ codes to a listener. runTask reads its parameters in the
 * order display name, city, city id. It first rejects an id already in WeatherCache, then tries
 * WeatherCache.updateCities, and only if that returns false does it insert a new WeatherResponse
 * row. onTaskFinished sends RESULT_OK to onSuccess and every other code, null included, to
 * onError.
 */
package com.taltedex.calendar.weather.entities;

import android.content.Context;

import com.taltedex.calendar.classic.R;

import app.task.ProgressAsyncTask;
import app.task.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddCityTask extends ProgressAsyncTask<Object, Void, Integer> {

    /**
     * Codes returned by runTask; only RESULT_OK leads to onSuccess, and the others are handed to
     * onError unchanged.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_ALREADY_EXISTS = 2;
    public static final int RESULT_SAVE_FAILED = 3;
    public static final int RESULT_TIMEOUT = 4;
    private Context context;

    public interface AddCityListener{
        void onSuccess(Boolean added);
        void onError(Integer errorCode);
    }

    AddCityListener listener;

    public AddCityTask(Context context, boolean cancelable, AddCityListener listener){
        super(context);
        this.context = context;
        this.listener = listener;
        setShowDialog(true);
        setCanceledOnTouchOutside(false);
        setMessageRes(R.string.weather_weather_waiting);
        setCancelable(cancelable);
    }


    @Override
    protected final void onTaskStarted() {
        super.onTaskStarted();
    }

    @Override
    protected final Integer runTask(Object... params) {
        try {
            try {
                // Waits one second before any work; an interrupt is logged and the task carries
                // on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String cityname = (String) params[0];
            String city = (String) params[1];
            String cityId = (String) params[2];

            // An empty id skips the duplicate check, so it goes on to updateCities and, if that
            // returns false, ends as RESULT_ERROR below.
            if (!StringUtils.isEmpty(cityId) && WeatherCache.hasCity(context, cityId)) {
                return RESULT_ALREADY_EXISTS;
            }
            WeatherCache dbHelper = new WeatherCache(context);
            List<String> cityIds = new ArrayList<String>();
            List<String> cityNames = new ArrayList<String>();
            cityIds.add(cityId);
            cityNames.add(cityname);
            boolean ok = false;
            try {
                // An exception here ends the task with RESULT_ERROR and skips the insert fallback.
                ok = WeatherCache.updateCities(context, cityIds, System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
                return RESULT_ERROR;
            }
            if (ok) {
                return RESULT_OK;
            } else if (cityId != null && !cityId.equals("")) {
                WeatherResponse weatherResponse = new WeatherResponse();
                weatherResponse.setCityId(cityId);
                weatherResponse.setCityName(cityname);
                weatherResponse.setCurrentDateTime(System.currentTimeMillis());
                if (dbHelper.addCity(weatherResponse)) {
                    return RESULT_OK;
                } else {
                    return RESULT_SAVE_FAILED;
                }

            } else {
                return RESULT_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return RESULT_ERROR;
        }
    }

    @Override
    protected final void onTaskFinished(Integer result) {
        // Checking for null first avoids unboxing a null result, which then goes to onError as
        // null.
        if(result != null && result == RESULT_OK){
            if(listener != null){
                listener.onSuccess(true);
            }
        }else{
            if(listener != null){
                listener.onError(result);
            }
        }
        super.onTaskFinished(result);
    }


}
