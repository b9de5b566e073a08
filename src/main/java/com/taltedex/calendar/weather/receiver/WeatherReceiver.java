/*
 * Refreshes weather in response to two disjoint groups of broadcasts. Connectivity, timezone, time
 * and date changes refresh after a random delay of 0 to 4 minutes. The weather-update action,
 * screen-on and user-present refresh at once. Both paths need a network and an update that
 * WeatherUpdateAlarm reports as due, and both record the current time before starting a worker
 * thread that refreshes the saved city.
 */
package com.taltedex.calendar.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherUpdateAlarm;

import java.util.ArrayList;
import java.util.List;

import settings.SettingsStore;

import app.task.NetworkUtils;
import app.task.StringUtils;

public class WeatherReceiver extends BroadcastReceiver {

	/**
	 * Rebuilt on every onReceive and read later by the worker threads; cityCode is written from
	 * those threads.
	 */
	SettingsStore cityProvider;

	String cityCode;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// 延迟更新天气 (连接成功,时间更改 分别延迟更新天气)
		String action = intent.getAction();
		cityProvider = new SettingsStore(context);
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
				|| action.equals(Intent.ACTION_TIMEZONE_CHANGED)
				|| action.equals(Intent.ACTION_TIME_CHANGED)
				|| action.equals(Intent.ACTION_DATE_CHANGED)) {
			if (NetworkUtils.isNetworkAvailable(context)) {

				if(!WeatherUpdateAlarm.isUpdateDue(context)) {
					return;
				}
				// The time is stored before the thread starts, so it is recorded even when the
				// delayed refresh has not run yet or later fails.
				WeatherUpdateAlarm.saveLastTime(context,
						System.currentTimeMillis());

				// Math.random() lies in [0,1), so the cast yields 0 to 4; for example 0.73 * 5 =
				// 3.65 becomes 3, which gives a sleep of 180000 ms.
				final int delayMinutes = (int) (Math.random() * 5);
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// An interruption is only logged and execution falls through, so
								// the refresh still runs, just earlier.
								Thread.sleep(delayMinutes * 60 * 1000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							if (cityProvider == null) {
								return;
							}
							cityCode = cityProvider.getCityCode();
							// With no saved code, refreshCityAt is called with 0; otherwise a
							// one-element list holding the code goes to updateCities, stamped with
							// the current time.
							if (StringUtils.isEmpty(cityCode)) {
								WeatherCache.refreshCityAt(context, 0);
							} else {
								List<String> cityCodes = new ArrayList<String>();
								cityCodes.add(cityCode);
								WeatherCache.updateCities(context, cityCodes,
										System.currentTimeMillis());
							}
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 亮屏、解锁或收到天气更新广播时立即更新天气
		if ((action.equals("com.taltedex.weather.weather.update")
				|| action.equals(Intent.ACTION_SCREEN_ON) || action
					.equals(Intent.ACTION_USER_PRESENT))) {
			if (NetworkUtils.isNetworkAvailable(context)) {

				if(!WeatherUpdateAlarm.isUpdateDue(context)) {
					return;
				}
				WeatherUpdateAlarm.saveLastTime(context,
						System.currentTimeMillis());

				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (cityProvider == null) {
								return;
							}
							cityCode = cityProvider.getCityCode();
							if (StringUtils.isEmpty(cityCode)) {
								WeatherCache.refreshCityAt(context, 0);
							} else {
								List<String> cityCodes = new ArrayList<String>();
								cityCodes.add(cityCode);
								WeatherCache.updateCities(context, cityCodes,
										System.currentTimeMillis());
							}
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
