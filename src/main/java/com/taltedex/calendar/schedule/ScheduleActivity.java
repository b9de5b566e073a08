/*
 * Hosts ScheduleEditFragment for creating or editing a schedule, and titles the screen by whether
 * an "id" extra is present. The title-bar buttons and the back key all delegate to the fragment.
 * The done button calls onRefresh, while the back button and the hardware back key call onHide.
 * For the "note" type, an "id" equal to Integer.MAX_VALUE closes the screen before the fragment is
 * added.
 */
package com.taltedex.calendar.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendar.BaseFragmentActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.BaseFragment;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.utils.DeviceUtil;

public class ScheduleActivity extends BaseFragmentActivity implements BaseFragment.ResultCallback {
	/* extra constants */
	public final static String EXTRA_TYPE = "type";
	public final static String EXTRA_SCHEDULE = "schedule";
	public final static String EXTRA_NOTE = "note";

	/**
	 * Defaults to "schedule" and is overwritten by the "type" extra when that extra is present,
	 * which can leave it null.
	 */
	public String scheduleType = EXTRA_SCHEDULE;

	ScheduleEditFragment fragment;

	ImageView  leftButton;
	Button rightButton;

	long scheduleId;

	/* done button listener */
	View.OnClickListener doneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// This check compares the raw "type" extra case-sensitively, unlike the
			// equalsIgnoreCase check in onCreate.
			if (EXTRA_SCHEDULE.equals(getIntent().getStringExtra(
					EXTRA_TYPE))) {
				// If the time changed, the stored row for "id" (0 when absent) is deleted before
				// fragment.onRefresh().
				boolean timeChanged = fragment.getMode() != 0;
				if (timeChanged) {
					ScheduleDao db = new ScheduleDao(
							ScheduleActivity.this);
					db.delete(getIntent()
							.getLongExtra("id", 0));
				}
			}

			fragment.onRefresh();
		}
	};

	/* back button click listener */
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			fragment.onHide();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.schedule_activity_layout);
		DeviceUtil.setStatusBarColor(this, getResources().getColor(R.color.main_color));
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		if (i.hasExtra(EXTRA_TYPE)) {
			scheduleType = i.getStringExtra(EXTRA_TYPE);
			// Only the "note" type, in any letter case, checks the id sentinel.
			if (scheduleType != null
					&& scheduleType.equalsIgnoreCase(EXTRA_NOTE)) {
				if (i.hasExtra("id")) {
					scheduleId = i.getLongExtra("id",
							Integer.MAX_VALUE);
					if (scheduleId == Integer.MAX_VALUE) {
						finish();
						return;
					}
				}
			}
		}

		// add the edit fragment
		this.fragment = new ScheduleEditFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes any fragment already in content_layout, including one restored from
		// saved state, so only this new instance remains.
		ft.replace(R.id.content_layout, this.fragment);
		ft.commit();

		// build title bar
		RelativeLayout titlebarLay = (RelativeLayout) findViewById(butterknife.R.id.title);
		TextView titleText = (TextView) titlebarLay.findViewById(R.id.title_text);

		if (i.hasExtra("id")) {
			titleText.setText("编辑日程");
		} else {
			titleText.setText("创建日程");
		}

		leftButton = (ImageView)titlebarLay.findViewById(R.id.left_button);

		leftButton.setOnClickListener(backListener);

		rightButton = (Button) findViewById(R.id.right_button);

		rightButton.setText(R.string.schedule_activity_done);
		rightButton.setTextColor(getResources().getColor(R.color.white));
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(doneListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the activity is not finished by default; closing is left to
		// fragment.onHide.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fragment.onHide();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Results reported through this callback are ignored.
	 */
	@Override
	public void onResult(int code, int code2, String msg) {
	}
}
