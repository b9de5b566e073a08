/*
 * Base activity that, when it finishes, opens MainTab if the closing screen is not MainTab and
 * neither the current task nor the previous one looks rooted at MainTab, so leaving a deep screen
 * returns to the main tab. Finishing skips this when the screen was opened from the widget's
 * add-schedule action, or while a startActivityForResult launch is pending, which
 * launchingExternal tracks.
 */
package com.taltedex.calendar;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.taltedex.calendar.classic.R;

import java.util.List;

/**
 * base activity：关闭时若任务栈中没有首页，则先返回首页
 */
public class BaseFragmentActivity extends FragmentActivity {
	boolean addScheduleFromWidget = false;

	/**
	 * Set when startActivityForResult begins; cleared in onResume or if the start throws.
	 */
	private boolean launchingExternal;

	ComponentName originComponent;
	ComponentName launchComponent;

	private boolean shouldReturnToMainTab() {
		if (this.getClass().getName().equals(MainTab.class.getName())) {
			// 本身就是首页 所以没有必要返回首页了
			return false;
		}

		ActivityManager taskInfo = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks is deprecated since Android 5, and from then on reports only the
		// caller's own tasks.
		List<ActivityManager.RunningTaskInfo> runningTasks = taskInfo
				.getRunningTasks(2);
		if (runningTasks != null && runningTasks.size() > 0) {

			ActivityManager.RunningTaskInfo cti = runningTasks.get(0);

			// Example: a task with one activity whose base is not MainTab, next to a second task
			// also not based on MainTab, gives true; if that second task is based on MainTab, the
			// result is false.
			if (cti.numActivities < 2
					&& !cti.baseActivity.getClassName().equals(
							MainTab.class.getName())) {
				// 如果当前栈中只有一个Activity，并且运行中的activity并不是mainTabActivity
				if (runningTasks.size() > 1) {
					ActivityManager.RunningTaskInfo lastTask = runningTasks
							.get(1);
					if (!lastTask.baseActivity.getClassName().equals(
							MainTab.class.getName())) {
						return true;
					}
				} else {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);

	}

	@Override
	public void finish() {
		if (!addScheduleFromWidget && !launchingExternal) {
			returnToMainTab();
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the widget's add-schedule launch carries this extra; a true value suppresses the
		// return to MainTab in finish.
		if (getIntent().hasExtra("widget4x3_add_schedule")) {
			addScheduleFromWidget = getIntent().getBooleanExtra(
					"widget4x3_add_schedule", false);
		}


	}

	@Override
	protected void onDestroy() {
		if (launchComponent != null) {
			launchComponent.equals(originComponent);
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		launchingExternal = false;

	}

	@RequiresApi(api = 16)
	@SuppressLint("RestrictedApi")
	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		launchingExternal = true;
		try {
			super.startActivityForResult(intent, requestCode, options);
		} catch (Exception ignored) {
			launchingExternal = false;
		}

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

	}

	public void returnToMainTab() {


		if (shouldReturnToMainTab()) {
			Intent mainTabIntent = new Intent(this, MainTab.class);
			startActivity(mainTabIntent);
			overridePendingTransition(R.anim.out_anim,R.anim.enter_anim);
		}

	}
}
