/*
 * When a broadcast with the location-success action arrives and the network is available, reads
 * the located city name and code from LocationPreferences and passes them to SaveCityTask. If the
 * listener reports success, the weather-update action is broadcast to all listeners and then sent
 * again addressed to the widget receiver. Failures are ignored.
 */
package com.taltedex.calendar.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.taltedex.calendar.weather.entities.SaveCityTask;

import settings.LocationPreferences;

import app.task.NetworkUtils;

/**
 * 天气定位拿到定位数据通知刷新界面和天气数据
 */
public class GetWeatherByLocationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {

		if (intent.getAction().equals(
				"com.taltedex.calendar.weather.action.location.success")) {

			if (NetworkUtils.isNetworkAvailable(context)) {

				LocationPreferences locationHelper = new LocationPreferences(context);
				String cityname = locationHelper.getCityName();
				String cityCode = locationHelper.getCityCode();

				SaveCityTask task = new SaveCityTask(context, false,
						new SaveCityTask.SaveCityListener() {

							@Override
							public void onResult(Boolean success) {
								if (success) {
									Intent intent = new Intent(
											"com.taltedex.calendar.weather.action.weather.update");
									context.sendBroadcast(intent);
									// The same Intent is reused, so the order matters: setting the
									// component before the first send would make both sends
									// explicit and skip the general listeners.
									intent.setComponent(new ComponentName(
											context,
											"com.taltedex.calendar.receiver.WidgetReceiver"));
									context.sendBroadcast(intent);
								}
							}

							@Override
							public void onFailed() {
							}
						});
				task.save(cityname, "", cityCode);

			}
		}
	}
}
