/*
 * Opens a stored schedule in the screen that matches its type. openSchedule looks the schedule up
 * by row id, then by uuid, and passes a hit to openScheduleByType. That method routes on
 * schedule.getType() to either the follow-style preview or SchedulePreviewActivity. When nothing
 * is found locally and a uuid is present, loadScheduleFromServer retries the lookup, including the
 * remote-copy query, and warns the user when offline. startPreviewActivity packs the id, fromType,
 * repeat start and click time into the intent, and inside MainTab it launches the preview for a
 * result through a MyListFragment.
 */
package com.taltedex.calendar.schedule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.fragment.MyListFragment;
import com.taltedex.calendar.mvp.schedulepreview.SchedulePreviewActivity;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.DeviceUtil;

import java.util.Date;

import app.task.NetworkUtils;
import app.task.StringUtils;

public class ScheduleOpener {
	/**
	 * Request code for previews started from a MyListFragment, so that fragment can match the
	 * returned result.
	 */
	public static final int REQUEST_CODE = 123;

	/**
	 * True when the package manager resolves an activity for this explicit package and class pair.
	 */
	private static boolean isActivityResolvable(Context context, String packageName, String className) {
		Intent intent = new Intent();
		intent.setClassName(packageName, className);
		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}

	/**
	 * On API 23 and above, the event is viewed through its CalendarContract events URI built from
	 * the id, and the system picks the app. Below that, the named component is launched directly
	 * and the id is not passed.
	 */
	private static void openCalendarEvent(Context context, String packageName, String className, long id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(packageName, className));
			context.startActivity(intent);
		}
	}

	private static void ignoreSchedule(Context context, String sourceId, String packagePal, long eventID, Date startTime) {

	}

	/**
	 * The uuid is optional. With an empty uuid only the id lookup runs, and nothing happens if it
	 * finds nothing.
	 */
	public static void openSchedule(Context context, long id, String uuid, long repeatStartTime, long clickTime) {
		ScheduleDao scheduleDao = new ScheduleDao(context);
		Schedule schedule = scheduleDao.getById(id);
		if (schedule == null && !StringUtils.isEmpty(uuid)) {
			schedule = scheduleDao.getByUuid(uuid);
		}
		if (schedule != null) {
			openScheduleByType(context, schedule, repeatStartTime, clickTime);
		} else if (!StringUtils.isEmpty(uuid)) {
			loadScheduleFromServer(context, uuid);
		}
	}

	/**
	 * Types 0 and 94, and any type not listed, go to the standard preview with fromType 0. Types
	 * 91, 92 and 95 open FollowSchedulePreviewActivity with only the id as an extra.
	 */
	private static void openScheduleByType(Context context, Schedule schedule, long repeatStartTime, long clickTime) {
		switch (schedule.getType()) {
		case 0:
		case 94:
			startPreviewActivity(context, schedule.getId(), repeatStartTime, clickTime, 0);
			break;
		case 96:
			// A type-96 schedule that has a share id and a positive share time leaves the switch
			// without starting any activity.
			if (!StringUtils.isEmpty(schedule.getShareId()) && schedule.getShareTime() > 0) {
				break;
			}
			// otherwise opened like a followed schedule
		case 91:
		case 92:
		case 95:
			Intent intent = new Intent(context, FollowSchedulePreviewActivity.class);
			intent.putExtra("id", schedule.getId());
			context.startActivity(intent);
			break;
		default:
			startPreviewActivity(context, schedule.getId(), repeatStartTime, clickTime, 0);
			break;
		}
	}

	/**
	 * Repeats the local uuid lookup and then tries getRemoteByUuid. A hit opens with
	 * Long.MIN_VALUE for both repeat start and click time, the same values that openPreview
	 * passes.
	 */
	private static void loadScheduleFromServer(Context context, String uuid) {
		ScheduleDao scheduleDao = new ScheduleDao(context);
		Schedule schedule = findSchedule(scheduleDao, uuid);
		if (schedule != null) {
			openScheduleByType(context, schedule, Long.MIN_VALUE, Long.MIN_VALUE);
			return;
		}
		// When offline with a live activity, it shows a toast and returns. When offline without a
		// live activity, it goes on to the dialog step.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			if (DeviceUtil.isActivityAlive(context)) {
				Toast.makeText(context, "网络异常，日程同步失败", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The progress dialog is built only for an Activity context and shown only while that
		// activity is alive, because a dialog needs a window to attach to.
		if (context instanceof Activity) {
			ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("读取中...");
			progressDialog.setCanceledOnTouchOutside(false);
			if (DeviceUtil.isActivityAlive(context)) {
				progressDialog.show();
			}
		}
	}

	/**
	 * A local uuid match takes priority over the remote query. Returns null when both lookups find
	 * nothing.
	 */
	private static Schedule findSchedule(ScheduleDao scheduleDao, String uuid) {
		Schedule schedule = scheduleDao.getByUuid(uuid);
		if (schedule != null) {
			return schedule;
		}
		schedule = scheduleDao.getRemoteByUuid(uuid);
		if (schedule != null) {
			return schedule;
		}
		return null;
	}

	/**
	 * Passes the schedule's event id rather than its row id, with fromType 1, which separates this
	 * entry point from the fromType 0 that openScheduleByType uses.
	 */
	public static void openPreview(Context context, Schedule schedule) {
		startPreviewActivity(context, schedule.getEventId(), Long.MIN_VALUE, Long.MIN_VALUE, 1);
	}

	public static void noOp(final Context context) {

	}

	private static void startPreviewActivity(Context context, long id, long repeatStartTime, long clickTime, int fromType) {
		Intent intent = new Intent(context, SchedulePreviewActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("fromType", fromType);
		intent.putExtra("REPEAT_START_TIME", repeatStartTime);
		intent.putExtra("EXTRA_CLICK_TIME", clickTime);
		// Inside MainTab the preview is started through the first attached MyListFragment, so the
		// result returns to that fragment under REQUEST_CODE. If none is attached, it starts from
		// the activity.
		if (context instanceof MainTab && Build.VERSION.SDK_INT >= 11) {
			MainTab activity = (MainTab) context;
			boolean started = false;
			for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
				if (fragment instanceof MyListFragment) {
					activity.startActivityFromFragment(fragment, intent, REQUEST_CODE);
					started = true;
					break;
				}
			}
			if (!started) {
				context.startActivity(intent);
			}
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Receives any number of result values as varargs, so each caller decides how many values to
	 * pass and in what order.
	 */
	public interface Callback{
		void onResult(Object... values);
	}
}
