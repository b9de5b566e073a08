/*
 * Refreshes every saved city in the background through ProgressAsyncTask. runTask gathers city ids
 * from WeatherCache.listCities, skipping null rows and empty ids. It then passes them, together
 * with the current time, to WeatherCache.updateCities in a single call. onTaskFinished reports one
 * boolean to the listener, calling onSuccess before onFinish with the same value.
 */
package com.taltedex.calendar.weather.entities;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.task.ProgressAsyncTask;

/**
 * 后台刷新全部已添加城市的天气（一次请求），结束后在界面线程依次回调 onSuccess 与 onFinish。
 */
public class WeatherUpdater extends ProgressAsyncTask<Void, Void, Boolean> {

    public interface UpdateListener {
        void onSuccess(Boolean result);

        void onFinish(Boolean result);
    }

    private final Context context;
    private final UpdateListener listener;

    public WeatherUpdater(Context context, boolean cancelable, UpdateListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // 调用方自己显示进度框
        setShowDialog(false);
        setCancelable(cancelable);
    }

    @Override
    protected Boolean runTask(Void... params) {
        List<String> cityIds = new ArrayList<String>();
        for (WeatherResponse response : WeatherCache.listCities(context)) {
            if (response != null && response.getCityId() != null && response.getCityId().length() > 0) {
                cityIds.add(response.getCityId());
            }
        }
        // With no usable ids, nothing is requested and the task reports false, exactly as a
        // failure does.
        if (cityIds.isEmpty()) {
            return false;
        }
        try {
            return WeatherCache.updateCities(context, cityIds, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onTaskFinished(Boolean result) {
        // A null result is treated as false, so listeners never receive null.
        boolean ok = result != null && result;
        if (listener != null) {
            listener.onSuccess(ok);
            listener.onFinish(ok);
        }
        // The base class's finish handling runs only after both listener callbacks.
        super.onTaskFinished(result);
    }
}
