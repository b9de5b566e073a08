package com.taltedex.calendar.weather.service;

import a6.b0_2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.taltedex.calendar.weather.keepalive.AbsWorkService;

import c6.c_2;

import e6.a_2;

import java.util.concurrent.TimeUnit;

import app.task.NetworkUtils;

public class KeepAliveService extends AbsWorkService {

	public static boolean stopRequested;
	private final int initialCode = 0;
	ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

	public static void stopKeepAlive() {
		stopRequested = true;
		if (workSubscription != null) {
			workSubscription.x();
		}
		AbsWorkService.cancelScheduledWork();
	}

	public static c_2 workSubscription;

	@Override
	public Boolean isRunning(Intent intent, int flags, int startId) {
		return workSubscription != null && !workSubscription.e();
	}

	@Override
	public Boolean shouldStop(Intent intent, int flags, int startId) {
		return stopRequested;
	}

	@Override
	public void onStartWork(Intent intent, int flags, int startId) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(connectivityReceiver, intentFilter);
		Message message = Message.obtain();
		message.what = initialCode;
		handler.sendMessage(message);
		workSubscription = b0_2.i3(3L, TimeUnit.SECONDS)
				.U1(new a_2() {
					@Override
					public void run() throws Exception {
						AbsWorkService.cancelScheduledWork();
					}
				}).F5();
	}

	@Override
	public IBinder onBind(Intent intent, Void v) {
		return null;
	}

	@Override
	public void onDestroyWork(Intent intent, int flags, int startId) {
		KeepAliveService.stopKeepAlive();
	}

	@Override
	public void onTick(Intent intent) {
	}

	class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			boolean timeChange = intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)
					| intent.getAction().equals(Intent.ACTION_TIME_CHANGED);
			if (intent.getAction().equals(
					Intent.ACTION_TIMEZONE_CHANGED)
					| timeChange) {
				// 只检查网络状态,结果未使用
				NetworkUtils.isNetworkAvailable(context);
			}
		}
	}

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
}
