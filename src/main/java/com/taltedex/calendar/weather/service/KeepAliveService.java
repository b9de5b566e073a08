/*
 * Runs as an AbsWorkService worker. onStartWork registers a receiver for connectivity, time and
 * timezone changes, posts an initial message to a handler, and starts a 3-second RxJava interval
 * whose live subscription is what isRunning reports. stopKeepAlive sets the static stop flag,
 * disposes that subscription and cancels scheduled work, and onDestroyWork calls it. This class
 * only ever sets stopRequested to true, so after a stop, shouldStop keeps returning true.
 */
package com.taltedex.calendar.weather.service;

import io.reactivex.Observable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.taltedex.calendar.weather.keepalive.AbsWorkService;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Action;

import java.util.concurrent.TimeUnit;

import app.task.NetworkUtils;

public class KeepAliveService extends AbsWorkService {

	public static boolean stopRequested;
	private final int initialCode = 0;
	ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

	public static void stopKeepAlive() {
		stopRequested = true;
		// Guards a call made before onStartWork has ever created the subscription.
		if (workSubscription != null) {
			workSubscription.dispose();
		}
		// Disposing also triggers cancelScheduledWork through doOnDispose, so a stop with a live
		// subscription cancels twice.
		AbsWorkService.cancelScheduledWork();
	}

	public static Disposable workSubscription;

	@Override
	public Boolean isRunning(Intent intent, int flags, int startId) {
		// After stopKeepAlive disposes the subscription, this returns false.
		return workSubscription != null && !workSubscription.isDisposed();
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
		// The ticks carry no work and the subscribe call has no consumer. The subscription only
		// marks the service as running, and disposing it cancels scheduled work.
		workSubscription = Observable.interval(3L, TimeUnit.SECONDS)
				.doOnDispose(new Action() {
					@Override
					public void run() throws Exception {
						AbsWorkService.cancelScheduledWork();
					}
				}).subscribe();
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
			// The non-short-circuit | evaluates every comparison; the combined condition holds for
			// any of the three registered actions.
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

	/**
	 * The callback returns false for every message, including the initial one, so the Handler
	 * falls back to its default handleMessage, which does nothing.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
}
