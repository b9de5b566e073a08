/*
 * Drives the search screen for schedules and birthdays. Every text change stores the keyword and
 * calls refreshSearchResults, which queries schedules through ScheduleDao and birthdays through
 * BirthdayAlarmScheduler. It merges them into day groups sorted by date and hands these to
 * ScheduleSearchAdapter. A broadcast receiver reruns the search when a schedule or birthday update
 * action arrives while a keyword is set. The search button doubles as a clear button once a search
 * is active.
 */
package com.taltedex.calendar.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltedex.calendar.CountDownDetailActivity;
import com.taltedex.calendar.birthday.activity.EditBirthdayActivity;
import com.taltedex.calendar.birthday.activity.EditMemorialActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.utils.DeviceUtil;

import app.birthday.alarm.BirthdayAlarmScheduler;
import app.calendar.card.BirthdayItem;
import data.ScheduleGroup;
import app.task.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 搜索页面
 * 
 *
 */
public class ScheduleSearchActivity extends AppCompatActivity {

	/**
	 * These view fields are filled by ButterKnife.bind in onCreate and must be set before
	 * initViews uses them.
	 */
	@BindView(R.id.recycler_view)
	RecyclerView mRecyclerView;

	@BindView(R.id.edit_text)
	EditText mEditText;

	@BindView(R.id.search_bt)
	ImageView searchBt;

	@BindView(R.id.no_schedule_layout)
	RelativeLayout noScheduleLayout;

	ScheduleSearchAdapter scheduleAdapter;
	ScheduleDao scheduleDao;
	BirthdayAlarmScheduler dataManager;

	/**
	 * The same list instance is given to the adapter in initViews and then cleared and refilled in
	 * place on every search.
	 */
	List<ScheduleGroup> results = new ArrayList<ScheduleGroup>();

	/**
	 * Holds the last text of the edit field, and an empty value means no search is shown.
	 */
	String keyword = "";
	/**
	 * True after a non-empty keyword has been searched, which makes the search button clear the
	 * field instead of doing nothing.
	 */
	boolean searchActive = false;

	ScheduleSearchReceiver updateReceiver = new ScheduleSearchReceiver();
	/**
	 * Guards onDestroy so the receiver is unregistered only once and only if registration
	 * happened.
	 */
	boolean receiverRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_search_layout);
		DeviceUtil.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color));
		ButterKnife.bind(this);

		// 初始化数据
		scheduleDao = new ScheduleDao(this);
		dataManager = BirthdayAlarmScheduler.getInstance(this);

		// 初始化列表
		initViews();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.taltedex.calendar.action.schedule.update");
		intentFilter.addAction("com.taltedex.calendar.action.birthday.update");
		// Registering here pairs with the unregister in onDestroy for the life of the activity.
		registerReceiver(updateReceiver, intentFilter);
		receiverRegistered = true;
	}

	class ScheduleSearchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Updates with no keyword are ignored, since an empty keyword shows no results anyway.
			if (!StringUtils.isEmpty(keyword)) {
				refreshSearchResults();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (receiverRegistered && this.updateReceiver != null) {
			receiverRegistered = false;
			unregisterReceiver(this.updateReceiver);
		}
	}

	private void initViews() {
		scheduleAdapter = new ScheduleSearchAdapter(this, results);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setAdapter(scheduleAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		// Clicks dispatch on the item's class. A ScheduleItem of type 15 opens
		// CountDownDetailActivity, and other schedule items go through openSchedule. A
		// BirthdayItem opens the memorial or birthday editor with "isFromBirthdayList" set.
		scheduleAdapter.setOnItemListener(new ScheduleSearchAdapter.SearchListener() {

			@Override
			public void onItemClick(int position) {
				Object scheduleItem = scheduleAdapter.getItemAt(position);
				if (scheduleItem != null) {
					if (scheduleItem instanceof app.calendar.card.ScheduleItem) {
						app.calendar.card.ScheduleItem item = (app.calendar.card.ScheduleItem) scheduleItem;
						if (item.getType() == 15) {
							Intent intent = new Intent(ScheduleSearchActivity.this, CountDownDetailActivity.class);
							intent.putExtra("id", item.getId());
							startActivity(intent);
						} else {
							openSchedule(item);
						}
					} else if (scheduleItem instanceof BirthdayItem) {
						Intent intent = null;
						BirthdayItem birthdayItem = (BirthdayItem) scheduleItem;
						if (birthdayItem.isMemorial()) {
							intent = new Intent(ScheduleSearchActivity.this, EditMemorialActivity.class);
						} else {
							intent = new Intent(ScheduleSearchActivity.this, EditBirthdayActivity.class);
						}
						intent.putExtra("id", birthdayItem.getId());
						intent.putExtra("isFromBirthdayList", true);
						startActivity(intent);
					}
				}
			}

			@Override
			public boolean onItemLongClick(int position) {
				// Returning false leaves long presses unhandled.
				return false;
			}
		});

		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		//使控件拿到焦点
		mEditText.requestFocus();
		// 关键字变化时重新搜索
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This also fires when the search button calls setText(""), so clearing resets
				// both the results and the icon.
				keyword = mEditText.getText().toString();
				refreshSearchResults();
			}
		});
	}

	private void openSchedule(app.calendar.card.ScheduleItem scheduleItem) {
		// Items with id -1 have nothing to open and are skipped.
		if (scheduleItem.getId() == -1) {
			return;
		}
		ScheduleOpener.openSchedule(ScheduleSearchActivity.this, scheduleItem.getId(), scheduleItem.getUuid(), scheduleItem.getStartTime(), scheduleItem.getStartTime());
	}

	@OnClick({ R.id.cancel_bt, R.id.search_bt })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_bt:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			mEditText.clearFocus();
			finish();
			// Called after finish so the given animations replace the default exit transition.
			this.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
			break;
		case R.id.search_bt:
			// The text is cleared only while a search is active with a non-empty keyword;
			// otherwise the button does nothing.
			if (searchActive && !StringUtils.isEmpty(keyword)) {
				keyword = "";
				mEditText.setText("");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The empty-state layout is hidden first and shown again only when a non-empty keyword finds
	 * nothing. An empty keyword leaves results empty and restores the plain search icon. The
	 * adapter always receives the list and keyword.
	 */
	private void refreshSearchResults() {
		noScheduleLayout.setVisibility(View.GONE);

		results.clear();
		if (!StringUtils.isEmpty(keyword)) {
			List<ScheduleGroup> tempResults = searchAll(keyword);
			results.addAll(tempResults);

			// 切换图标
			searchActive = true;
			searchBt.setBackgroundResource(R.drawable.schedule_search_del_bt);

			if (tempResults == null || tempResults.size() == 0) {
				noScheduleLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// 切换图标
			searchActive = false;
			searchBt.setBackgroundResource(R.drawable.schedule_search_bt);
		}
		scheduleAdapter.setItems(results, keyword);
	}

	/**
	 * A null or empty DAO result becomes an empty list, so mergeResults always gets a schedule
	 * list, even when it has no entries.
	 */
	private List<ScheduleGroup> searchAll(String keyword) {
		List<ScheduleGroup> allResults;

		List<ScheduleGroup> lunarResult = searchLunar(keyword);
		// 日程
		List<Schedule> scheduleResult = new ArrayList<>();
		List<Schedule> results = scheduleDao.searchSchedules(keyword);

		if (results != null && results.size() > 0) {
			scheduleResult.addAll(results);
		}

		allResults = mergeResults(scheduleResult, lunarResult);

		return allResults;
	}

	private List<ScheduleGroup> searchLunar(String keyword) {
		List<BirthdayItem> birthdayItems = dataManager.searchBirthdays(keyword);
		return ScheduleDayGrouper.groupBirthdays(ScheduleSearchActivity.this, birthdayItems);
	}

	/**
	 * Sorts schedules by start date ascending and groups them by day. Each birthday group on the
	 * same day as a schedule group has its children appended to the first such group and is then
	 * dropped. All groups are finally sorted by date. For example, birthdays on the 3rd and 5th
	 * plus schedules on the 5th and 7th give three groups: the 3rd, the 5th with the birthday
	 * children placed after the schedules, and the 7th.
	 */
	private List<ScheduleGroup> mergeResults(List<Schedule> scheduleResult, List<ScheduleGroup> lunarResult) {

		List<ScheduleGroup> tempResult = new ArrayList<ScheduleGroup>();

		if (scheduleResult != null) {
			List<Schedule> items = new ArrayList<>();
			items.addAll(scheduleResult);

			Collections.sort(items, new Comparator<Schedule>() {
				@Override
				public int compare(Schedule lhs, Schedule rhs) {
					// A null on either side compares as equal, so such entries keep their relative
					// place in the stable sort.
					if (lhs != null && rhs != null && lhs.getStartDate().getTime() > rhs.getStartDate().getTime()) {
						return 1;
					} else if (lhs != null && rhs != null && lhs.getStartDate().getTime() < rhs.getStartDate().getTime()) {
						return -1;
					} else {
						return 0;
					}
				}
			});

			List<ScheduleGroup> temp = ScheduleDayGrouper.groupSchedules(this, items);
			tempResult = temp;
		}

		List<ScheduleGroup> finalResult = new ArrayList<ScheduleGroup>();

		if (lunarResult != null) {
			for (int i = 0; i < lunarResult.size(); i++) {
				boolean c = false;
				ScheduleGroup li = lunarResult.get(i);
				for (ScheduleGroup si : tempResult) {
					if (DateUtils.isSameDay(li.date, si.date)) {
						si.children.addAll(li.children);
						c = true;
						break;
					}
				}
				if (!c) {
					finalResult.add(li);
				}
			}
		}

		if (tempResult != null && tempResult.size() > 0) {
			finalResult.addAll(tempResult);
		}

		Collections.sort(finalResult, new Comparator<ScheduleGroup>() {
			@Override
			public int compare(ScheduleGroup lhs, ScheduleGroup rhs) {
				if (lhs != null && rhs != null && lhs.date.getTimeInMillis() > rhs.date.getTimeInMillis()) {
					return 1;
				} else if (lhs != null && rhs != null && lhs.date.getTimeInMillis() < rhs.date.getTimeInMillis()) {
					return -1;
				} else {
					return 0;
				}
			}
		});

		return finalResult;
	}
}
