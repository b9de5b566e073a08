/*
 * Lists stored birthdays or memorials, lets the user tick entries and deletes the ticked ones
 * after confirmation. onCreate reads the isBirthdayList extra into isBirthday, which then picks
 * the record type, titles, hints and the extra text on each row. LoadTask reads every record from
 * BirthdayAlarmScheduler in the background, keeps those of the chosen type, sorts them and swaps
 * them into items on the UI thread, where DeleteListAdapter renders them. Click handlers flip each
 * BirthdayItem's selected flag and refresh the hint. DeleteTask removes the selected records by id
 * and finishes with result 3, while 0 is set beforehand so leaving without deleting reports 0.
 */
package com.taltedex.calendar.birthday.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.utils.PinyinUtils;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.weather.entities.LunarDate;
import com.taltedex.calendar.huangli.LunarConverter;

import app.birthday.alarm.AlarmDayCalculator;
import app.birthday.alarm.BirthdayAlarmScheduler;
import app.birthday.Birthday;
import app.task.ProgressAsyncTask;
import util.AgeCalculator;
import util.FestivalResolver;
import util.StringTruncator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeleteBirthdayActivity extends AppCompatActivity {

	private ListView deleteList;
	/**
	 * Shared by LoadTask, the adapter and the click handlers; it is refilled only in
	 * LoadTask.onPostExecute on the UI thread, and the adapter reads it directly.
	 */
	private List<BirthdayItem> items = new ArrayList<BirthdayItem>();

	/**
	 * Snapshot taken when delete is pressed; it fills the count into the confirmation message.
	 */
	private int selectedCount;
	private TextView selectHint;
	/**
	 * State of the select-all button: true after an odd number of presses.
	 */
	boolean selectAllToggled = false;
	/**
	 * Set in onCreate before the views are built; true lists birthdays (type 0), false lists
	 * memorials (type 1).
	 */
	boolean isBirthday = true;
	private BirthdayAlarmScheduler dbHelper;

	/**
	 * 删除选中列表
	 */
	private void deleteSelected() {

		// Runs on DeleteTask's worker thread and makes one delete call per selected item, using
		// its database id; the delete button never starts this with nothing selected.
		for (BirthdayItem item : items) {
			if (item.selected) {

				dbHelper.deleteBirthday(item.itemId);
			}
		}
	}

	/**
	 * An empty list or no ticks gives 0, which makes the delete button show a toast instead of the
	 * dialog.
	 */
	private int countSelected() {
		int numSelected = 0;
		for (BirthdayItem item : items) {
			if (item.selected) {
				numSelected++;
			}
		}
		return numSelected;
	}

	private void initData() {

		// 0 is the result the caller gets if the user leaves without deleting; DeleteTask replaces
		// it with 3.
		this.setResult(0);
		dbHelper = BirthdayAlarmScheduler.getInstance(this);
		// Loading runs in the background; the list has no adapter until LoadTask.onPostExecute
		// installs one.
		new LoadTask(this).start(new Integer[0]);
	}


	private void initListView() {

		deleteList = (ListView) findViewById(R.id.delete_list);
		deleteList.setClickable(true);
		deleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "选择删除项");

				DeleteListAdapter adapter = (DeleteListAdapter) parent.getAdapter();
				BirthdayItem item = adapter.getItem(position);
				// Toggles only the tapped row, then recounts the whole list rather than adjusting
				// a counter, so the hint matches the flags even after select-all or invert.
				item.selected = !item.selected;
				int count = 0;
				for (BirthdayItem item2 : items) {
					if (item2.selected) {
						count++;
					}
				}
				updateSelectHint(count);
				adapter.notifyDataSetChanged();
			}
		});

		deleteList.setDivider(null);
		deleteList.setCacheColorHint(0);
	}

	private void initSelectButtons() {

		selectHint = (TextView) findViewById(R.id.select_hint);
		// Starts the hint at zero; selectHint must be assigned before any handler calls
		// updateSelectHint.
		updateSelectHint(0);
		final Button selectAllButton = (Button) findViewById(R.id.select_all);
		selectAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button alternates: the first press ticks every item and relabels itself for
				// inverting, the next press inverts each flag. Example: with 3 items, select-all
				// and then unticking one leaves 2 selected; the next press inverts that to 1.
				selectAllToggled = !selectAllToggled;
				int count = 0;
				if (selectAllToggled) {
					selectAllButton.setText(R.string.birthday_reverse_select);
					StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "选择全部");
					for (BirthdayItem item : items) {
						item.selected = true;
						count++;
					}
					updateSelectHint(count);
					// The adapter is null while LoadTask is still running; items is still empty
					// then, so the count shown is 0.
					DeleteListAdapter adapter = (DeleteListAdapter) deleteList.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "反选");
					selectAllButton.setText(R.string.birthday_select_all);
					for (BirthdayItem item : items) {
						item.selected = !item.selected;
						if (item.selected) {
							count++;
						}
					}
					updateSelectHint(count);
					DeleteListAdapter adapter = (DeleteListAdapter) deleteList.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		Button selectReverseButton = (Button) findViewById(R.id.select_reverse);
		// The separate invert button is hidden, so its handler runs only if the view is shown
		// again; it inverts every flag just as the second select-all press does.
		selectReverseButton.setVisibility(View.GONE);
		selectReverseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "反选");
				int count = 0;
				for (BirthdayItem item : items) {
					item.selected = !item.selected;
					if (item.selected) {
						count++;
					}
				}
				updateSelectHint(count);
				DeleteListAdapter adapter = (DeleteListAdapter) deleteList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initTitleBar() {

		TextView titleView = (TextView) findViewById(R.id.title_text);
		if (isBirthday) {

			titleView.setText(R.string.birthday_delete_birthday2);
		} else {

			titleView.setText(R.string.memorial_delete_memorial2);
		}

		// 返回按钮事件
		ImageView backView = (ImageView) findViewById(R.id.left_button);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "回退");
				DeleteBirthdayActivity.this.finish();
			}
		});

		// The right title button is the delete action: it counts the selection, then either asks
		// for confirmation with that count or shows a toast when nothing is ticked.
		Button deleteButton = (Button) findViewById(R.id.right_button);
		deleteButton.setText("删除");
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "删除");
				selectedCount = countSelected();
				if (selectedCount > 0) {

					CustomAlertDialog.AlertDialogBuilder builder = new CustomAlertDialog.AlertDialogBuilder(
							DeleteBirthdayActivity.this);

					if (isBirthday) {
						builder.setMessage(String.format(getString(R.string.birthday_delete_confirm), selectedCount));
					} else {
						builder.setMessage(String.format(getString(R.string.memorial_delete_confirm), selectedCount));
					}

					builder.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "确认删除");
									// Deletion runs in DeleteTask behind a progress dialog, and
									// the activity closes when it completes.
									new DeleteTask(DeleteBirthdayActivity.this).start(new Integer[0]);
								}
							}).setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "取消删除");
								}
							}).create().show();
				} else {

					if (isBirthday) {

						Toast.makeText(DeleteBirthdayActivity.this, R.string.birthday_delete_no_select, Toast.LENGTH_LONG).show();
					} else {

						Toast.makeText(DeleteBirthdayActivity.this, R.string.memorial_delete_no_select, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	private void initViews() {

		// Views are set up before initData so that deleteList and selectHint exist by the time
		// LoadTask finishes.
		initTitleBar();
		initSelectButtons();
		initListView();
	}

	/**
	 * Deletes the selected records off the UI thread, then reports result 3 and closes the
	 * activity; its Integer parameters and result carry nothing.
	 */
	class DeleteTask extends ProgressAsyncTask<Integer, Integer, Integer> {

		public DeleteTask(Context context) {
			super(context);
			setMessage(R.string.birthday_deleting);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			deleteSelected();
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Result 3 tells the caller that records were deleted; the activity finishes straight
			// after, so the list is not reloaded here.
			setResult(3);
			DeleteBirthdayActivity.this.finish();
		}
	}

	/**
	 * Builds the filtered, sorted rows into its own listItems in the background, so items is only
	 * changed on the UI thread.
	 */
	class LoadTask extends ProgressAsyncTask<Integer, Integer, Integer> {

		List<BirthdayItem> listItems = new ArrayList<>();

		Comparator<BirthdayItem> daysComparator = new Comparator<BirthdayItem>() {

			@Override
			public int compare(BirthdayItem lhs, BirthdayItem rhs) {
				// Ascending by days until the next occurrence, nearest first. Example: 3 against
				// 10 gives -7, so the record due in 3 days comes first.
				return lhs.daysLeft - rhs.daysLeft;
			}
		};

		Comparator<BirthdayItem> nameComparator =

				new Comparator<BirthdayItem>() {

					@Override
					public int compare(BirthdayItem lhs, BirthdayItem rhs) {
						// Ascending by the key that PinyinUtils.getPinyin produced from the name.
						return lhs.sortKey.compareTo(rhs.sortKey);
					}
				};

		public LoadTask(Context context) {
			super(context);
			setMessage(R.string.birthday_loading);
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			listItems.clear();

			// One "now" is shared by every record, so all daysLeft values are measured from the
			// same instant.
			Calendar c_f = Calendar.getInstance();

			List<Birthday> list = dbHelper.getAllBirthdays();
			for (Birthday birthday : list) {

				if (isBirthday) {

					// A record is listed only if its day is above 0 and its type matches the list:
					// 0 here, 1 in the memorial branch. A calendar type of "L" in either case
					// marks a lunar date.
					if (birthday.getDay() > 0 && birthday.getType() == 0) {

						BirthdayItem item = new BirthdayItem();
						item.itemId = birthday.getId();
						item.name = birthday.getName();
						item.sortKey = PinyinUtils.getPinyin(birthday.getName());
						item.remindType = birthday.getRemindType();
						item.isLunar = birthday.getCalendarType().equalsIgnoreCase("L") ? true : false;
						item.year = birthday.getYear();
						item.month = birthday.getMonth();
						item.day = birthday.getDay();
						item.selected = false;
						// AlarmDayCalculator works out, from c_f, the days left until the next
						// occurrence; that value drives the default sort.
						AlarmDayCalculator calculate = new AlarmDayCalculator(DeleteBirthdayActivity.this, c_f, birthday);
						item.daysLeft = calculate.getDaysLeft();
						listItems.add(item);
					}
				} else {
					if (birthday.getDay() > 0 && birthday.getType() == 1) {
						BirthdayItem item = new BirthdayItem();
						item.itemId = birthday.getId();
						item.name = birthday.getName();
						item.sortKey = PinyinUtils.getPinyin(birthday.getName());
						item.remindType = birthday.getRemindType();
						item.isLunar = birthday.getCalendarType().equalsIgnoreCase("L") ? true : false;
						item.year = birthday.getYear();
						item.month = birthday.getMonth();
						item.day = birthday.getDay();
						item.selected = false;
						AlarmDayCalculator calculate = new AlarmDayCalculator(DeleteBirthdayActivity.this, c_f, birthday);
						item.daysLeft = calculate.getDaysLeft();
						listItems.add(item);
					}
				}
			}

			SharedPreferences sp = getSharedPreferences("birthday", Context.MODE_PRIVATE);
			// For birthdays, sortWay 0 sorts by days left and 1 by name, and any other stored
			// value keeps the order the database returned. Memorials ignore this setting and
			// always sort by days left.
			int sortWay = sp.getInt("sortWay", 0);

			if (isBirthday) {

				if (sortWay == 0) {
					Collections.sort(listItems, daysComparator);
				} else if (sortWay == 1) {
					Collections.sort(listItems, nameComparator);
				}
			} else {

				Collections.sort(listItems, daysComparator);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
			// Copies the finished list on the UI thread; the adapter is created on the first load
			// and reused afterwards.
			items.clear();
			items.addAll(listItems);
			DeleteListAdapter adapter;
			if (deleteList.getAdapter() == null) {
				adapter = new DeleteListAdapter(DeleteBirthdayActivity.this);
				deleteList.setAdapter(adapter);
			} else {
				adapter = (DeleteListAdapter) deleteList.getAdapter();
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Formats the count into the birthday or memorial hint and colours the first place the count's
	 * digits appear, plus one character after them. Example: count 12 found at index 3 gives a
	 * span from 3 to 6.
	 */
	private void updateSelectHint(int count) {


		String selected;
		if (isBirthday) {

			selected = String.format(getString(R.string.birthday_select_birthday), count);
		} else {

			selected = String.format(getString(R.string.memorial_select_memorial), count);
		}

		int start = selected.indexOf("" + count);
		int end = start + ("" + count).length() + 1;

		SpannableStringBuilder style = new SpannableStringBuilder(selected);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#dc3c3c")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		selectHint.setText(style);
	}

	/**
	 * Renders items by position, reading the activity's list directly, and recycles row views
	 * through ViewHolder.
	 */
	class DeleteListAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		/**
		 * Scratch calendar reused across rows: each dated row sets it to its solar date, and
		 * memorial rows count the elapsed days from it.
		 */
		Calendar calendar;

		public DeleteListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			calendar = Calendar.getInstance();
		}

		@Override
		public BirthdayItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; the database id lives in BirthdayItem.itemId.
			return position;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			ViewHolder viewHolder;

			// A new row is inflated only when no recycled view is offered; the ViewHolder tag
			// caches its child views.
			if (convertView == null) {

				view = inflater.inflate(R.layout.birthday_delete_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.selectIcon = (ImageView) view.findViewById(R.id.select);
				viewHolder.nameView = (TextView) view.findViewById(R.id.name);
				viewHolder.alarmIcon = (ImageView) view.findViewById(R.id.alarm);
				viewHolder.birthView = (TextView) view.findViewById(R.id.birth);
				viewHolder.otherView = (TextView) view.findViewById(R.id.other);

				view.setTag(viewHolder);
			} else {

				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}

			BirthdayItem item = getItem(position);
			if (item != null) {

				if (item.selected) {
					viewHolder.selectIcon.setBackgroundResource(R.drawable.birthday_friend_selected2);
				} else {
					viewHolder.selectIcon.setBackgroundResource(R.drawable.birthday_friend_unselected);
				}

				// A single-row list uses the standalone background; otherwise every row uses the
				// middle background.
				if (getCount() == 1) {
					view.setBackgroundResource(R.drawable.birthday_list_item_bg);
				} else {
					view.setBackgroundResource(R.drawable.birthday_list_item_mid_bg);
				}
				// The name is trimmed, then shortened by StringTruncator with a limit of 5 * 2.
				viewHolder.nameView.setText(StringTruncator.truncate(item.name.trim(), 5 * 2));

				String tempText = "";
				// month is zero-based, as in Calendar, so it is raised by one for LunarConverter
				// and the converted month is lowered again. The stored date is shown first, and
				// the date in the other calendar is added in brackets only when the year is above
				// 0.
				if (item.isLunar) {

					String solar = "";
					if (item.year > 0) {
						int[] solars = LunarConverter.lunarToSolar(item.year, item.month + 1, item.day);
						solar = AgeCalculator.formatDate(context, solars[0], solars[1] - 1, solars[2], !item.isLunar);
						calendar.set(solars[0], solars[1] - 1, solars[2]);
					}
					tempText = AgeCalculator.formatDate(context, item.year, item.month, item.day, item.isLunar);
					if (solar != null && !solar.equals("")) {
						tempText += "(" + solar + ")";
					}
				} else {
					String lunar = "";
					if (item.year > 0) {
						Calendar c = Calendar.getInstance();
						// The time is fixed at 09:00:00, and field 14 (Calendar.MILLISECOND) is
						// cleared before LunarDate converts the date.
						c.set(item.year, item.month, item.day, 9, 0, 0);
						c.set(14, 0);
						// 公历转农历
						LunarDate lunarDate = new LunarDate(c);
						lunar = AgeCalculator.formatDate(context, lunarDate.getLunarYear(), lunarDate.getLunarMonth(), lunarDate.getLunarDay(), !item.isLunar);
						calendar.set(item.year, item.month, item.day);
					}
					tempText = AgeCalculator.formatDate(context, item.year, item.month, item.day, item.isLunar);
					if (lunar != null && !lunar.equals("")) {
						tempText += "(" + lunar + ")";
					}
				}
				viewHolder.birthView.setText(tempText);

				// Birthday rows show festivals that fall on the solar date: the other festival
				// first, then the fixed-date one, joined by a comma when both are non-empty.
				// Without a year, a solar record still gets its fixed-date festival, while a lunar
				// one shows none.
				if (isBirthday) {

					String festival = "";
					String otherFestival = "";
					if (item.isLunar) {
						if (item.year > 0) {
							int[] solars = LunarConverter.lunarToSolar(item.year, item.month + 1, item.day);
							int mon = solars[1] - 1;
							int day = solars[2];

							int festivalId = FestivalResolver.getFestivalId(mon + 1, day);
							festival = context.getString(festivalId);
							int otherId = FestivalResolver.getOtherFestivalId(context, solars[0], mon + 1, day);
							otherFestival = context.getString(otherId);
						}
					} else {
						if (item.year > 0) {
							Calendar c = Calendar.getInstance();
							c.set(item.year, item.month, item.day, 9, 0, 0);
							c.set(14, 0);

							int festivalId = FestivalResolver.getFestivalId(item.month + 1, item.day);
							festival = context.getString(festivalId);
							int otherId = FestivalResolver.getOtherFestivalId(context, item.year, item.month + 1, item.day);
							otherFestival = context.getString(otherId);
						} else {
							int festivalId = FestivalResolver.getFestivalId(item.month + 1, item.day);
							festival = context.getString(festivalId);
						}
					}
					String lunarFestival = "";
					if (otherFestival != null && !otherFestival.equals("")) {
						lunarFestival += otherFestival;
					}
					if (festival != null && !festival.equals("")) {

						if (lunarFestival != null && !lunarFestival.equals("")) {
							lunarFestival += ",";
						}
						lunarFestival += festival;
					}

					viewHolder.otherView.setText(lunarFestival);
				} else {


					// Days from the row's solar date, held in calendar, to now: 0 shows the
					// same-day text, anything else the count. Rows without a year show nothing.
					int memoDay = DateUtils.daysBetween(calendar, Calendar.getInstance());

					String memorialString = "";
					if (memoDay == 0) {
						memorialString="纪念日当天";
					}else {
						memorialString="已经有"+memoDay+"天";
					}

					viewHolder.otherView.setText(item.year > 0 ? memorialString : "");

				}

			}
			return view;
		}

		class ViewHolder {

			ImageView selectIcon;
			TextView nameView;
			ImageView alarmIcon;
			TextView birthView;
			TextView otherView;
		}
	}

	/**
	 * One list row: itemId is the database id used for deletion, month is zero-based, daysLeft
	 * feeds the default sort, and selected is the tick state.
	 */
	private class BirthdayItem {

		long itemId;
		String name;
		String sortKey;
		int remindType;
		boolean isLunar;
		int year;
		int month;
		int day;
		int daysLeft;
		boolean selected;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birthday_delete);

		DeviceUtil.setStatusBarColor(this, this.getResources().getColor(R.color.main_color));

		Intent intent = getIntent();

		// A missing extra defaults to true, which means the birthday list.
		boolean isBirthdayIntent = intent.getBooleanExtra("isBirthdayList", true);

		// 生日
		if (isBirthdayIntent) {

			isBirthday = true;
		}
		// 纪念日
		else {

			isBirthday = false;
		}

		// isBirthday must be set before initViews, because the title and hint read it.
		initViews();
		initData();
	}
}
