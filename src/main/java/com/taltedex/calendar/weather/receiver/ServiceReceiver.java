/*
 * For any broadcast it receives, refreshes all cached weather if the network is available and
 * WeatherCache reports an update is due. The refresh runs on a new thread so that onReceive
 * returns without waiting for it.
 */
package com.taltedex.calendar.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltedex.calendar.weather.entities.WeatherCache;

import app.task.NetworkUtils;

public class ServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		if (NetworkUtils.isNetworkAvailable(context) && WeatherCache.isUpdateDue(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					WeatherCache.refreshAll(context);
				}
			}).start();
		}
	}
}
