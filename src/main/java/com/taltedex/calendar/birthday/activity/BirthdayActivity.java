/*
 * Shows either a birthday list or a memorial-day list, chosen by the "isBirthday" intent extra,
 * with each row showing the stored date, its converted lunar or solar form, festival or
 * elapsed-day notes, and the days until the next occurrence. LoadBirthdaysTask runs loadBirthdays
 * off the UI thread; it filters the repository's records by category, turns them into BirthdayItem
 * rows, sorts them and publishes them into allItems. onPostExecute then copies them into
 * displayedItems, which BirthdayAdapter reads. Reloads are triggered on create, by results from
 * the editor and delete screens, by sort menu choices, and by DateChangeReceiver for time, date
 * and update broadcasts. The sort choice is stored in the "birthday" preferences so later loads
 * reuse it.
 */
package com.taltedex.calendar.birthday.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.huangli.LunarConverter;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.utils.PinyinUtils;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.task.ProgressAsyncTask;
import app.task.StringUtils;

import app.birthday.alarm.AlarmDayCalculator;
import app.birthday.alarm.BirthdayAlarmScheduler;

import menu.BirthdayPopupMenu;

import app.birthday.Birthday;

import util.AgeCalculator;
import util.FestivalResolver;
import util.MemorialFormatter;
import util.StringTruncator;

public class BirthdayActivity extends AppCompatActivity {

	/**
	 * One list row as built by loadBirthdays. month is zero-based like Calendar, which is why
	 * lunar conversions and festival lookups pass month+1. daysUntil comes from AlarmDayCalculator
	 * and drives sorting, the left-days text and the date colors.
	 */
	private class BirthdayItem {
		int daysUntil;

		long id;
		String name;
		/**
		 * Pinyin form of the name, compared by sortByNameComparator.
		 */
		String sortKey;
		
		int type;
		/**
		 * True when the record's calendar type equals "L", ignoring case.
		 */
		boolean isLunar;
		/**
		 * Zero or less means no year is known; getView then skips the date conversion and shows no
		 * elapsed-day note.
		 */
		int year;
		int month;
		int day;

		// 是否通知提醒
		boolean hasReminder;
	}

	/**
	 * Reloads the rows in the background. Callers set firstLoad before constructing the task,
	 * because the constructor reads the flag to decide whether to show the loading message.
	 */
	class LoadBirthdaysTask extends ProgressAsyncTask<Integer, Integer, Integer> {
		
		public LoadBirthdaysTask(Context context) {
			super(context);

			if (firstLoad)
				showMessage(R.string.birthday_loading);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			
			// Runs off the UI thread and only writes the volatile allItems field, leaving
			// displayedItems to the UI thread.
			loadBirthdays();
			
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Copying on the UI thread means the adapter's list only changes here, right before
			// notifyDataSetChanged, so the ListView never sees a count that differs from its last
			// notification.
			displayedItems.clear();
			
			displayedItems.addAll(allItems);

			adapter.notifyDataSetChanged();
			// 设置无内容布局页面
			if (displayedItems.size() == 0) {
				noBirthLayout.setVisibility(View.VISIBLE);
			}else {
				noBirthLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Reacts to time ticks, time, timezone and date changes, and the app's birthday update action.
	 * Every path reloads the list, since daysUntil depends on today's date.
	 */
	class DateChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {

			// An update broadcast reloads quietly: firstLoad is cleared first so the task shows no
			// loading message.
			if (intent.getAction().equals("com.taltedex.calendar.action.birthday.update")) {
				
				firstLoad = false;
				new LoadBirthdaysTask(context).execute();
				
			} else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				
				// Ticks arrive once a minute, so reloading only at 00:00 recomputes the day counts
				// once per midnight. For example, a tick at 23:59 does nothing and the tick at
				// 00:00 reloads.
				Calendar calendar = Calendar.getInstance();
				if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0)
					new LoadBirthdaysTask(context).execute();
				
			} else {
				// The remaining registered actions are time, timezone and date changes, handled
				// like an update.
				firstLoad = false;
				new LoadBirthdaysTask(context).execute();
			}
		}
	}

	/**
	 * Binds displayedItems to rows. The calendar field is reused across getView calls and holds
	 * the current row's solar birth date when it has a year; the memorial branch reads it for its
	 * elapsed-day count.
	 */
	private class BirthdayAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		Calendar calendar;
		public BirthdayAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			calendar = Calendar.getInstance();
		}

		@Override
		public BirthdayItem getItem(int position) {
			return displayedItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position serves as the id; item clicks take the record id from the BirthdayItem
			// instead.
			return position;
		}

		@Override
		public int getCount() {
			return displayedItems.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = new ViewHolder();

			View view;
			// Child views are inflated and cached only for a new row; recycled rows reuse the
			// holder stored in the view's tag.
			if (convertView == null) {
				view = inflater.inflate(R.layout.birthday_list_item, null);
				viewHolder.nameView = (TextView) view.findViewById(R.id.name);
				viewHolder.alarmIcon = (ImageView) view.findViewById(R.id.alarm);
				viewHolder.birthView = (TextView) view.findViewById(R.id.birth);
				viewHolder.otherView = (TextView) view.findViewById(R.id.other);
				
				viewHolder.rightLayout = (LinearLayout) view.findViewById(com.bun.miitmdid.R.id.right);
				viewHolder.leftDaysView = (TextView) view.findViewById(R.id.left_days);
				viewHolder.dateView = (TextView) view.findViewById(R.id.date);
				viewHolder.weekDayView = (TextView) view.findViewById(R.id.week_day);
				viewHolder.ageView = (TextView) view.findViewById(R.id.age_text);
				viewHolder.dayAfterView = (TextView) view.findViewById(R.id.day_after);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}

			BirthdayItem item = getItem(position);

			// Background is chosen by position: a lone row gets the single-row background,
			// otherwise the first, last and middle rows get the top, bottom and mid backgrounds.
			if (getCount() == 1) {
				view.setBackgroundResource(R.drawable.birthday_list_item_bg);
			} else {
				if (position == 0) {
					view.setBackgroundResource(R.drawable.birthday_list_item_top_bg);
				} else if (position == displayedItems.size() - 1) {
					view.setBackgroundResource(R.drawable.birthday_list_item_bottom_bg);
				} else {
					view.setBackgroundResource(R.drawable.birthday_list_item_mid_bg);
				}
			}

			// Names are trimmed and then cut by StringTruncator with a limit of 10.
			viewHolder.nameView.setText(StringTruncator.truncate(item.name.trim(), 10));

			String birthday = "";
			// For a lunar birthday with a year, the solar equivalent is appended in parentheses.
			// The converter takes a one-based month and returns a one-based month, hence month+1
			// going in and date[1]-1 coming out. Text up to and including the character at the
			// first R.string.nian match is dropped, so only the part after it remains.
			if (item.isLunar) {
				String temp = "";
				if (item.year>0) {
					int[] date = LunarConverter.lunarToSolar(item.year,item.month+1,item.day);
					temp = AgeCalculator.formatDate(context, date[0], date[1]-1, date[2], !item.isLunar);
					int spindex = temp.indexOf(context.getResources().getString(R.string.nian));
					if (spindex>-1) {
						temp = temp.substring(spindex+1,temp.length());
					}
					// Stores this row's solar date in the shared calendar for the memorial
					// elapsed-day count below.
					calendar.set(date[0],date[1]-1, date[2]);
				}
				birthday = AgeCalculator.formatDate(context, item.year, item.month,item.day, item.isLunar);
				if (temp!=null && !temp.equals("")) {
					birthday = birthday + "("+temp+")";
				}
			} else {
				// Solar birthdays with a year get their lunar form appended the same way. The time
				// is fixed at 9:00:00.000 before LunarDate converts the date.
				String temp = "";
				if (item.year>0) {
					Calendar cal = Calendar.getInstance();
					cal.set(item.year,item.month,item.day,9,0,0);
					cal.set(Calendar.MILLISECOND,0);
					LunarDate lDate = new LunarDate(cal);
					temp = AgeCalculator.formatDate(context, lDate.getYear(), lDate.getMonth(), lDate.getDay(), !item.isLunar);
					
					int spindex = temp.indexOf(context.getResources().getString(R.string.nian));
					if (spindex>-1) {
						temp = temp.substring(spindex+1,temp.length());
					}
					calendar.set(item.year,item.month, item.day);
				}
				birthday = AgeCalculator.formatDate(context, item.year, item.month, item.day, item.isLunar);
				if (temp!=null && !temp.equals("")) {
					birthday = birthday + "("+temp+")";
				}
			}
			viewHolder.birthView.setText(birthday);
			String date = "";
			// Birthday rows show festivals falling on the birth date: the lunar festival first,
			// then the solar one, joined by a comma when both are non-empty. A yearless solar
			// record gets only the solar festival, and a yearless lunar one gets neither.
			if (isBirthdayList) {
				String festivalSolar = "";
				String festivalLunar = "";
				if (item.isLunar) {
					if (item.year>0) {
						int[] date2 = LunarConverter.lunarToSolar(item.year,item.month+1,item.day);
						festivalSolar = context.getString(FestivalResolver.resolveSolarFestival(date2[1],date2[2]));
						festivalLunar = context.getString(FestivalResolver.resolveLunarFestival( context,
                                date2[0],date2[1],date2[2]));
					}
				} else {
					if (item.year>0) {
						Calendar calendar = Calendar.getInstance();
						calendar.set(item.year, item.month, item.day, 9,0, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						festivalSolar = context.getString(FestivalResolver.resolveSolarFestival(item.month + 1, item.day));
						festivalLunar = context.getString(FestivalResolver.resolveLunarFestival( context,
                                item.year, item.month + 1, item.day));
					} else {
						festivalSolar = context.getString(FestivalResolver.resolveSolarFestival(item.month + 1, item.day));
					}
				}
				if (festivalLunar != null && !festivalLunar.equals("")) {
					date += festivalLunar;
				}
				if (festivalSolar != null && !festivalSolar.equals("")) {
					if (date != null && !date.equals("")) {
						date += ",";
					}
					date += festivalSolar;
				}
				viewHolder.otherView.setText(date);
			}
			else{ // 纪念日备注
				// Memorial rows show days elapsed since the stored date, measured by
				// DateUtils.daysBetween from the adapter calendar to now. A count of 0 gives the
				// same-day text; otherwise, for example, 120 gives "已经有120天". The text is shown
				// only when the record has a year, which is the only case where calendar was set
				// for this row.
				date = "已经有";
				int days = DateUtils.daysBetween(calendar, Calendar.getInstance());
				if (days == 0) {
					date = "纪念日当天";
				} else {
					date += days+"天";
				}
				viewHolder.otherView.setText(item.year > 0 ? date : "");
			}
			String leftDays = "";
			// Labeled block, so the first matching case breaks out. 0, 1 and 2 map to the today,
			// tomorrow and day-after-tomorrow resources; any other count, for example 15, becomes
			// "15" followed by R.string.birthday_days_after.
			resolveLeftDays : {

				if (item.daysUntil == 0) {
					leftDays = context.getString(R.string.birthday_today);
					break resolveLeftDays;
				}

				if (item.daysUntil == 1) {
					leftDays = context.getString(R.string.birthday_tomorrow);
					break resolveLeftDays;
				}

				if (item.daysUntil == 2) {
					leftDays = context.getString(R.string.birthday_the_day_after_tomorrow);
					break resolveLeftDays;
				}

				leftDays = item.daysUntil + context.getString(R.string.birthday_days_after);
			}

			if (isBirthdayList) {// 如果是生日列表页
				String age = "";

				// On the day itself the current age is shown; on any other day, the age that will
				// be reached next.
				if (item.daysUntil == 0) {

					int ageValue = AgeCalculator.getAgeValue(context, item.year, item.month, item.day, item.isLunar);
					age = AgeCalculator.formatAge(context, ageValue);
				} else {
					int nextAge = AgeCalculator.getNextAge(context, item.year, item.month, item.day,
                            item.isLunar);
					age = AgeCalculator.formatNextAge(context, nextAge);
				}
				// When the formatted age equals one of the two literal labels checked here, a
				// left-days text containing R.string.day_after is split: the count goes to
				// leftDaysView, dayAfterView is shown, and ageView shows R.string.birthday_text.
				// Otherwise the label is appended to the left-days text and both side views are
				// hidden.
				if (!StringUtils.isEmpty(age) && (age.equals("生日")||age.equals("出生"))) {
					if (leftDays
							.contains(context.getResources().getString(R.string.day_after))) {
						viewHolder.leftDaysView.setText(leftDays.replace(
								context.getResources().getString(R.string.day_after), ""));
						viewHolder.dayAfterView.setVisibility(View.VISIBLE);
						viewHolder.ageView.setVisibility(View.VISIBLE);
						viewHolder.ageView
								.setText(context.getResources().getString(R.string.birthday_text));
					} else {
						viewHolder.leftDaysView.setText(leftDays + age);
						viewHolder.ageView.setVisibility(View.GONE);
						viewHolder.dayAfterView.setVisibility(View.GONE);
					}
				}else{
					// For any other age text, ageView shows it, and the R.string.day_after part,
					// when present, is moved from leftDaysView into the separate dayAfterView.
					viewHolder.ageView.setVisibility(View.VISIBLE);
					viewHolder.ageView.setText(age);
					if (leftDays.contains(context.getResources().getString(R.string.day_after))) {
						viewHolder.dayAfterView.setVisibility(View.VISIBLE);
						viewHolder.leftDaysView.setText(leftDays.replace(
								context.getResources().getString(R.string.day_after), ""));
					} else {
						viewHolder.dayAfterView.setVisibility(View.GONE);
						viewHolder.leftDaysView.setText(leftDays);
					}
				}
			} else {
				// Memorial rows follow the birthday logic using MemorialFormatter: the current
				// value on the day itself, the next value otherwise.
				String memorial = "";
				if (item.daysUntil == 0) {

					int memorialValue = MemorialFormatter.getMemorialValue(context, item.year, item.month, item.day, item.isLunar);
					memorial = MemorialFormatter.formatMemorial(context, memorialValue);
				} else {
					int memorialNext = MemorialFormatter.getMemorialNext(context, item.year, item.month, item.day,
                            item.isLunar);
					memorial = MemorialFormatter.formatMemorialNext(context, memorialNext);
				}
				// For the literal label, the full left-days text stays in leftDaysView and
				// R.string.memorial_text is shown beside it, with the suffix view hidden.
				if (!StringUtils.isEmpty(memorial) && memorial.equals("纪念日")) {
					viewHolder.leftDaysView.setText(leftDays);
					viewHolder.ageView.setVisibility(View.VISIBLE);
					viewHolder.ageView
							.setText(context.getResources().getString(R.string.memorial_text));
					viewHolder.dayAfterView.setVisibility(View.GONE);
				}else{
					viewHolder.ageView.setVisibility(View.VISIBLE);
					viewHolder.ageView.setText(memorial);
					if (leftDays.contains(context.getResources().getString(R.string.day_after))) {
						viewHolder.dayAfterView.setVisibility(View.VISIBLE);
						viewHolder.leftDaysView.setText(leftDays.replace(
								context.getResources().getString(R.string.day_after), ""));
					} else {
						viewHolder.dayAfterView.setVisibility(View.GONE);
						viewHolder.leftDaysView.setText(leftDays);
					}
				}
			}

			viewHolder.dateView.setVisibility(View.VISIBLE);
			viewHolder.weekDayView.setVisibility(View.VISIBLE);
			// On the day itself the date and weekday of the next occurrence are hidden; otherwise
			// both are derived from daysUntil by AgeCalculator.
			if (item.daysUntil == 0) {
				viewHolder.dateView.setVisibility(View.GONE);
				viewHolder.weekDayView.setVisibility(View.GONE);
			} else {
				viewHolder.dateView.setVisibility(View.VISIBLE);
				viewHolder.weekDayView.setVisibility(View.VISIBLE);
				viewHolder.dateView.setText(AgeCalculator.getDateText(context, item.daysUntil));
				viewHolder.weekDayView.setText(AgeCalculator.getWeekDayText(context, item.daysUntil));
			}
			// 按剩余天数设置日期文字颜色
			int backColor;
			// Colors step by distance: up to 30 days, 31 to 90 days, and beyond 90. For example,
			// 45 days falls in the second band.
			if (item.daysUntil <= 30) {
				backColor = -35718;
			} else if (item.daysUntil <= 90) {
				backColor = -17664;
			} else {
				backColor = -11550256;
			}
			viewHolder.dateView.setTextColor(backColor);
			viewHolder.weekDayView.setTextColor(backColor);
			// 非当天时，右侧布局不响应点击
			if(item.daysUntil != 0){
				// Clears the click listener on the right area for rows not on the day; same-day
				// rows skip this step.
				viewHolder.rightLayout.setOnClickListener(null);
			}
			return view;
		}

		/**
		 * Cached child views of one row, stored in the row view's tag.
		 */
		class ViewHolder {
			TextView nameView;
			ImageView alarmIcon;
			TextView birthView;
			TextView otherView;

			LinearLayout rightLayout;
			TextView leftDaysView;
			TextView dateView;
			TextView weekDayView;

			TextView ageView;
			TextView dayAfterView;
		}
	}

	/**
	 * Preference file holding the sort choice and the first-use flag. loadBirthdays reads the same
	 * file and key through equal string literals.
	 */
	public static final String PREFS_NAME = "birthday";
	public static final String KEY_SORT_WAY = "sortWay";

	/**
	 * Stored values of KEY_SORT_WAY; a missing value reads as 0, which is SORT_BY_TIME.
	 */
	public static final int SORT_BY_TIME = 0;

	public static final int SORT_BY_NAME = 1;

	public static final String KEY_FIRST_USE = "firstUse";

	/**
	 * Values of KEY_FIRST_USE for showAutoImportDialog; an absent key reads as FIRST_USE_TRUE, so
	 * it counts as first use.
	 */
	public static final int FIRST_USE_TRUE = 1;
	public static final int FIRST_USE_FALSE = 0;

	public static final int CODE_ZERO = 0;
	public static final int CODE_ONE = 1;
	public static final int CODE_TWO = 2;
	public static final int CODE_THREE = 3;

	public static final String KEY_RATE = "rate";
	
	private DateChangeReceiver changeReceiver = new DateChangeReceiver();

	/**
	 * UI-thread copy read by the adapter; only onPostExecute changes it.
	 */
	private List<BirthdayItem> displayedItems = new ArrayList<BirthdayItem>();
	/**
	 * Replaced as a whole by loadBirthdays on a worker thread; volatile publishes the new
	 * reference across threads.
	 */
	private volatile List<BirthdayItem> allItems = new ArrayList<BirthdayItem>();
	private BirthdayAdapter adapter;

	/**
	 * Singleton obtained in onCreate; its getAllBirthdays feeds loadBirthdays.
	 */
	private BirthdayAlarmScheduler birthdayRepository;

	private ListView listView;
	private TextView createButton;

	/**
	 * When true, the next LoadBirthdaysTask shows a loading message. Reload paths that should stay
	 * silent clear it before creating the task.
	 */
	boolean firstLoad = true;
	/**
	 * Selects birthday mode (category 0) or memorial mode (category 1) for loading, sorting,
	 * titles, the popup menu and which editor opens.
	 */
	boolean isBirthdayList = true;// 默认为生日列表页面

	private RelativeLayout noBirthLayout;

	/**
	 * Opens the birthday or memorial editor for a new entry with the current time. The extra key
	 * is "startTime" for birthdays and "starttime" for memorials. Request code 0 makes
	 * onActivityResult reload on return.
	 */
	View.OnClickListener createClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			if(isBirthdayList){
				intent.setClass(BirthdayActivity.this,EditBirthdayActivity.class);
				intent.putExtra("startTime",Calendar.getInstance().getTimeInMillis());
			}else{
				intent.setClass(BirthdayActivity.this,EditMemorialActivity.class);
				intent.putExtra("starttime",Calendar.getInstance().getTimeInMillis());
			}
			intent.putExtra("isFromBirthdayList",true);
			BirthdayActivity.this.startActivityForResult(intent, 0);
			if (isBirthdayList) {
				StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "点击创建生日" );
			}else{
				StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "点击创建纪念日" );
			}
		}
	};

	public void onListViewReady(ListView listView) {
	}

	/**
	 * Opens the matching editor for the tapped record by its stored id; getItemAtPosition returns
	 * the adapter's BirthdayItem.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日列表条目点击打开生日" );
			BirthdayItem item = (BirthdayItem) parent.getItemAtPosition(position);

			Intent intent = new Intent();
			if(isBirthdayList){
				intent.setClass(BirthdayActivity.this,EditBirthdayActivity.class);
			}else{
				intent.setClass(BirthdayActivity.this,EditMemorialActivity.class);
			}
			intent.putExtra("id",item.id);
			intent.putExtra("isFromBirthdayList",true);
			BirthdayActivity.this.startActivityForResult(intent, 0);
		}
	};

	/**
	 * Ascending by daysUntil, soonest first. Equal counts compare as 0, and because
	 * Collections.sort is stable they keep their repository order.
	 */
	Comparator<BirthdayItem> sortByDateComparator = new Comparator<BirthdayItem>() {

		public int compare(BirthdayItem lhs, BirthdayItem rhs) {

			if (lhs.daysUntil == rhs.daysUntil)
				return 0;

			if (lhs.daysUntil > rhs.daysUntil)
				return 1;

			return -1;
		}
	};

	/**
	 * Orders by pinyin sort key with String.compareTo, which compares character codes and is
	 * case-sensitive.
	 */
	Comparator<BirthdayItem> sortByNameComparator = new Comparator<BirthdayItem>() {

		public int compare(BirthdayItem lhs, BirthdayItem rhs) {
			return lhs.sortKey.compareTo(rhs.sortKey);
		}
	};

	/**
	 * Builds a new popup menu on each click, passing the list mode; menuListener handles its
	 * choices.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日菜单" );
			BirthdayPopupMenu menu = new BirthdayPopupMenu(BirthdayActivity.this, v, isBirthdayList);
			menu.setMenuListener(menuListener);
			menu.show();
		}
	};

	/**
	 * Finishes this activity and plays the out/enter animation pair.
	 */
	View.OnClickListener backClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "回退" );
			BirthdayActivity.this.finish();
			BirthdayActivity.this.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
		}
	};

	/**
	 * Builds the rows in a local list that shadows the field, then assigns the field once at the
	 * end, so readers see either the old list or the finished new one. Records with a day of 0 or
	 * less are skipped, as are records of the other category. Every row's daysUntil is computed
	 * against the single Calendar taken at the start, so all rows use the same today.
	 */
	private void loadBirthdays() {

		List<BirthdayItem> allItems = new ArrayList<BirthdayItem>();

		Calendar today = Calendar.getInstance();

		for (Birthday birthday : birthdayRepository.getAllBirthdays()) {
			if (isBirthdayList){
				if (birthday.getDay()>0 && birthday.getCategory()==0) {
					BirthdayItem item = new BirthdayItem();
					item.id = birthday.getId();
					item.name = birthday.getName();
					item.sortKey = PinyinUtils.toPinyin(birthday.getName());

					item.type = birthday.getType();
					// Any calendar type other than "L", ignoring case, is treated as solar.
					item.isLunar = birthday.getCalendarType().equalsIgnoreCase("L");

					item.year = birthday.getYear();
					item.month = birthday.getMonth();
					item.day = birthday.getDay();

					item.hasReminder = AgeCalculator.hasReminder(birthday);

					item.daysUntil = new AlarmDayCalculator(this, today, birthday).getDaysUntilAlarm();
					allItems.add(item);
				}
			}else{// 纪念日列表
					if (birthday.getDay()>0 && birthday.getCategory()==1) {
						BirthdayItem item = new BirthdayItem();
						item.id = birthday.getId();
						item.name = birthday.getName();
						item.sortKey = PinyinUtils.toPinyin(birthday.getName());

						item.type = birthday.getType();
						item.isLunar = birthday.getCalendarType().equalsIgnoreCase("L");

						item.year = birthday.getYear();
						item.month = birthday.getMonth();
						item.day = birthday.getDay();

						item.hasReminder = AgeCalculator.hasReminder(birthday);
						item.daysUntil = new AlarmDayCalculator(this, today, birthday).getDaysUntilAlarm();
						allItems.add(item);
					}
			}
		}

		// 获取用户设置的排序方式
		SharedPreferences bir = this.getSharedPreferences("birthday", Activity.MODE_PRIVATE);
		// Same file and key as PREFS_NAME and KEY_SORT_WAY; a missing value means sort by time.
		int sortWay = bir.getInt("sortWay", 0);

		// Memorial lists always sort by date. Birthday lists follow the stored choice, and a
		// stored value other than 0 or 1 leaves the repository order.
		if (isBirthdayList){
			if (sortWay == SORT_BY_TIME) {
				Collections.sort(allItems, sortByDateComparator);
			} else if (sortWay == SORT_BY_NAME) {
				Collections.sort(allItems, sortByNameComparator);
			}
		}else{
			Collections.sort(allItems, sortByDateComparator);
		}
		this.allItems = allItems;
	}

	/**
	 * Sets up the title bar, the list and the empty-state view, starts the first load with the
	 * loading message, and registers the receiver that onDestroy unregisters.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.birthday_main);
		DeviceUtil.setStatusBarColor(BirthdayActivity.this,BirthdayActivity.this.getResources().getColor(R.color.main_color));

		birthdayRepository = BirthdayAlarmScheduler.getInstance(this);

		Intent intent = getIntent();

		// A missing extra defaults to the birthday list.
		isBirthdayList = intent.getBooleanExtra("isBirthday",true);

		Button button = (Button) findViewById(R.id.right_button);
		button.setBackgroundResource(R.drawable.brith_menu);
		button.setOnClickListener(menuClickListener);
		ImageView backView = (ImageView)findViewById(R.id.left_button);
		backView.setOnClickListener(backClickListener);

		// 设置中间标题
		TextView titleTextView = (TextView)findViewById(R.id.title_text);
		if (isBirthdayList) {
			titleTextView.setText(R.string.birthday_list);
		} else {
			titleTextView.setText(R.string.memorial_list);
		}

		// 右侧帮助图标（隐藏）
        ImageView rightButton = (ImageView) findViewById(R.id.right_img);
        rightButton.setVisibility(View.GONE);
        rightButton.setBackgroundResource(R.drawable.birthday_help_icon);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(null);
		this.adapter = new BirthdayAdapter(this);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(itemClickListener);
		
		createButton = (TextView) findViewById(R.id.create_birthday);
		createButton.setOnClickListener(createClickListener);

		TextView notext = (TextView)findViewById(R.id.no_text);
		if (isBirthdayList) {
			notext.setText("不错过家人、好友生日");
		} else {
			notext.setText("创建纪念日");
		}
		noBirthLayout = (RelativeLayout) findViewById(R.id.no_birth_layout);
		// Stays hidden until the first load finishes; tapping it opens the same editor as the
		// create button.
		noBirthLayout.setVisibility(View.GONE);
		noBirthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (isBirthdayList) {
					StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "点击创建生日" );
					intent.setClass(BirthdayActivity.this,EditBirthdayActivity.class);
					intent.putExtra("startTime",Calendar.getInstance().getTimeInMillis());
				}else{
					StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "点击创建纪念日" );
					intent.setClass(BirthdayActivity.this,EditMemorialActivity.class);
					intent.putExtra("starttime",Calendar.getInstance().getTimeInMillis());
				}
				intent.putExtra("isFromBirthdayList",true);
				BirthdayActivity.this.startActivityForResult(intent, 0);
			}
		});

		// Set explicitly so the initial load shows the loading message.
		firstLoad = true;
		new LoadBirthdaysTask(this).execute();

		//Register receivers.
		IntentFilter filter = new IntentFilter();
		// TIME_TICK is only delivered to receivers registered in code, like this one.
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction("com.taltedex.calendar.action.birthday.update");
		registerReceiver(changeReceiver, filter);
	}

	/**
	 * Menu item callbacks forward to menuListener. The sort callbacks pass null, since the
	 * listener's sort methods do not use their menu argument.
	 */
	public void onMenuCreateBirthday(MenuItem item) {
		menuListener.onCreateBirthday();
	}

	public void onMenuDeleteBirthday(MenuItem item) {
		menuListener.onDeleteBirthday();
	}

	public void onMenuImportBirthday(MenuItem item) {
		menuListener.onImportBirthday();
	}

	public void onMenuSortByName(MenuItem item) {
		menuListener.onSortByName(null);
	}

	public void onMenuSortByTime(MenuItem item) {
		menuListener.onSortByTime(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every startActivityForResult here uses request code 0, and any result except cancel
		// triggers a silent reload.
		if (requestCode == 0 && resultCode != Activity.RESULT_CANCELED) {
			firstLoad = false;
			new LoadBirthdaysTask(this).execute();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(changeReceiver);
		super.onDestroy();
	}
	
	private void onPlaceholderAction() {
	}

	/**
	 * Writes the first-use flag before showing the dialog, so the prompt appears once per
	 * preference file even if it is dismissed. Confirming opens the import-type screen and closes
	 * this list.
	 */
	private void showAutoImportDialog() {

		SharedPreferences birthdayPreference = getSharedPreferences(PREFS_NAME, 0);
		boolean firstUse = birthdayPreference.getInt("firstUse", FIRST_USE_TRUE) == FIRST_USE_TRUE;
		if(firstUse){
			SharedPreferences.Editor birthdayEditor = birthdayPreference.edit();
			birthdayEditor.putInt("firstUse", FIRST_USE_FALSE);
			birthdayEditor.commit();

			new CustomAlertDialog.AlertDialogBuilder(
					BirthdayActivity.this)
					.setTitle(R.string.birthday_auto_impprt)
					.setMessage(R.string.birthday_auto_impprt_confirm)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StatService.onEvent(BirthdayActivity.this, "BirthdayActivity",
											"确认自动导入生日" );

									Intent intent = new Intent();
									intent.setClass(BirthdayActivity.this,
											ImportTypeActivity.class);
									BirthdayActivity.this.startActivity(intent);

									dialog.dismiss();
									finish();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StatService.onEvent(BirthdayActivity.this, "BirthdayActivity",
											"取消自动导入生日" );

									dialog.dismiss();
								}
							}).create().show();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Opens the dialer with an empty tel: number.
	 */
	private void openDialer() {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:"));
		startActivity(intent);

	}
	
	/**
	 * Handles popup menu choices. Import finishes this activity. Sort choices store the order with
	 * commit before reloading, so loadBirthdays reads the new value.
	 */
	BirthdayPopupMenu.BirthdayMenuListener menuListener = new BirthdayPopupMenu.BirthdayMenuListener() {

		@Override
        public void onImportBirthday() {
			StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日菜单-导入生日" );
			Intent intent = new Intent();
			intent.setClass(BirthdayActivity.this, ImportTypeActivity.class);
			BirthdayActivity.this.startActivity(intent);
			BirthdayActivity.this.finish();
			BirthdayActivity.this.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        }

        @Override
        public void onSortByTime(BirthdayPopupMenu menu) {
			StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日菜单-时间排序" );
			// 保存用户设置
			SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE)
					.edit();
			editor.putInt(KEY_SORT_WAY, SORT_BY_TIME);
			editor.commit();

			new LoadBirthdaysTask(BirthdayActivity.this).execute();
		}

		@Override
		public void onSortByName(BirthdayPopupMenu menu) {
			StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日菜单-名称排序" );
			SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE)
					.edit();
			editor.putInt(KEY_SORT_WAY, SORT_BY_NAME);
			editor.commit();

			new LoadBirthdaysTask(BirthdayActivity.this).execute();
		}

		@Override
        public void onDeleteBirthday() {
			if (isBirthdayList) {
				StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日菜单-删除生日" );

			}else{
				StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日菜单-删除纪念日" );
			}
			// Passes the list mode; the result comes back through onActivityResult with request
			// code 0 and reloads the list.
			Intent intent = new Intent();
            intent.setClass(BirthdayActivity.this, DeleteBirthdayActivity.class);
			intent.putExtra("isBirthdayList",isBirthdayList);
            BirthdayActivity.this.startActivityForResult(intent, 0);
		}

		@Override
        public void onCreateBirthday() {
			Intent intent = new Intent();

			if(isBirthdayList){
				StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日菜单-创建生日" );
				intent.setClass(BirthdayActivity.this,EditBirthdayActivity.class);
				intent.putExtra("startTime",Calendar.getInstance().getTimeInMillis());
			}else{
				StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日菜单-创建纪念日" );
				intent.setClass(BirthdayActivity.this,EditMemorialActivity.class);
				intent.putExtra("starttime",Calendar.getInstance().getTimeInMillis());
			}
			intent.putExtra("isFromBirthdayList",true);
			BirthdayActivity.this.startActivityForResult(intent, 0);
		}

		@Override
        public void onDismiss() {}
    };

	/**
	 * Marks the active sort in the submenu: index 3 gets the check icon for time order and index 4
	 * otherwise, and the other icon is cleared. Memorial mode leaves the icons untouched.
	 */
	public void updateSortMenuIcons(MenuItem item) {

		StatService.onEvent(BirthdayActivity.this, "点击生日菜单", "点击生日菜单" );
		// 获取用户设置的排序方式
		SharedPreferences bir = this.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		int sortWay = bir.getInt(KEY_SORT_WAY, 0);
		if (isBirthdayList) {

			if (sortWay == SORT_BY_TIME) {
				item.getSubMenu().getItem(4).setIcon(null);
				item.getSubMenu().getItem(3).setIcon(R.drawable.birthday_menu_dialog_sort_checked);
			} else {
				item.getSubMenu().getItem(3).setIcon(null);
				item.getSubMenu().getItem(4).setIcon(R.drawable.birthday_menu_dialog_sort_checked);
			}
		}
	}
}
