/*
 * Runs a 4x2 holiday widget: a countdown to the weekend, a list of upcoming festivals and a card
 * for the next statutory holiday period. On each build, prepareViews applies the background style
 * from WidgetPrefs, which also fixes the text color. It then collects up to the next 200 days of
 * festivals into holi and calls populateViews. populateViews fills the rows and parses the stored
 * holiday-description JSON for the configured year into countdownItems. The fields are shared
 * state on the provider instance, and populateViews reads what the earlier steps left in them.
 * Tapping the holiday layout opens MainTab with a gotoHoliday extra.
 */
package com.taltedex.calendar.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;

import app.calendar.card.CardBuilder;
import app.calendar.card.HolidayCard;
import app.prefs.CalendarPrefs;
import app.prefs.WidgetPrefs;
import app.reminder.DateUtil;
import app.reminder.Holiday;
import app.reminder.HolidayManager;
import app.task.StringUtils;

import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetDaysMatter4x2 extends AppWidgetProvider {

	private static final String packageName = "com.taltedex.calendar.classic";
	Context context;
	WidgetPrefs settings;
	/**
	 * Background style read from WidgetPrefs; it decides both the background drawable and, through
	 * getTextColor, the text color.
	 */
	private int backgroundType;
	int textColor;
	/**
	 * These three arrays are parallel: index i holds the name, rest-day label and date view ids of
	 * festival row i, for four rows.
	 */
	int[] holiNameIds = new int[]{R.id.holi_name1, R.id.holi_name2, R.id.holi_name3, R.id.holi_name4};
	int[] xiuTextIds = new int[]{R.id.xiu_text1, R.id.xiu_text2, R.id.xiu_text3, R.id.xiu_text4};
	int[] holiDateIds = new int[]{R.id.holi_date1, R.id.holi_date2, R.id.holi_date3, R.id.holi_date4};

	/**
	 * 应用背景颜色
	 * @param views
	 */
	private void applyBackground(RemoteViews views, Context context) {
		settings = new WidgetPrefs(context);
		backgroundType = settings.getWidgetHoliday4x2Bg();
		// Style 0 is black, 1 is white, 4 is translucent white, and any other value sets resource
		// 0, which shows no background image.
		if (backgroundType == 0) {
			views.setImageViewResource(R.id.widget_img, R.drawable.widget_black_bg_corner);
		} else if(backgroundType == 1){
			views.setImageViewResource(R.id.widget_img, R.drawable.widget_white_bg_corner);
		}else if(backgroundType == 4){
			views.setImageViewResource(R.id.widget_img, R.drawable.widget_white_alpha_bg_corner);
		}else {
			views.setImageViewResource(R.id.widget_img, 0);
		}
		// Called after backgroundType is assigned, since getTextColor reads it.
		textColor = getTextColor(context);
	}

	private RemoteViews buildViews(Context context) {
		this.context = context;
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_days_matter_4x2_layout);
		prepareViews(views, context);
		bindOpenAppIntent(views, context);
		return views;
	}

	CalendarPrefs calendarConfig;
	/**
	 * Holiday periods parsed from the stored JSON; populateViews rebuilds this list on each
	 * render.
	 */
	List<Holiday> countdownItems = new ArrayList<>();
	/**
	 * Upcoming festival entries filled by loadHolidays, in date order.
	 */
	List<HolidayCard.HolidayEntry> holi = new ArrayList<>();
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dayMonthFormat = new SimpleDateFormat("M月d日");
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Turns a JSON array of holiday objects into Holiday items: name becomes the title, range the
	 * date span text, exchange the make-up workday text, id the start date and days the length.
	 */
	private void parseCountdownData(String key, String data) {
		JSONArray arr;
		try {
			arr = new JSONArray(data);
			// The list is cleared only when the array has entries, so an empty array leaves the
			// current contents alone.
			if (arr.length() > 0 && countdownItems != null) {
				countdownItems.clear();
				for (int i = 0, length = arr.length(); i < length; i++) {
					JSONObject obj = arr.getJSONObject(i);
					Holiday item = new Holiday();
					item.setTitle(obj.optString("name"));
					item.setHolidayDescription(obj.optString("range"));
					item.setBreakdownDescription(obj.optString("exchange"));
					item.setDate(obj.optString("id"));
					item.setHolidayCount(String.valueOf(obj.optInt("days")));
					countdownItems.add(item);
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is logged, and any items added before the failing object stay in the
			// list.
			e.printStackTrace();
		}
	}

	private void loadHolidays(Context context) {
		holi.clear(); // 清空
		Calendar startCal = Calendar.getInstance();
		// 添加节日假期
		int count = 0; // 计数器
		// X表示要查询的天数
		for (int x = 0; x < 200; x++) {
			// The check runs at the start of each day and breaks once five or more entries exist;
			// one day can add two entries, so the list can reach six.
			if (count > 4) {
				break;
			}
			// Each day is checked for a festival name and, separately, for a lunar-calendar hint,
			// and each non-empty result becomes its own entry.
			String name = new HolidayManager().getFestivalOf(startCal);
			if (!StringUtils.isEmpty(name)) {
				HolidayCard.HolidayEntry  item = CardBuilder.buildHolidayInfo(context, startCal, name);
				if (item != null) {
					holi.add(item);
					count++;
				}
			}

			String lunarMsg = new HolidayManager().getLunarInfoHint(startCal);
			if (!StringUtils.isEmpty(lunarMsg)) {
				HolidayCard.HolidayEntry item = CardBuilder.buildHolidayInfo(context, startCal, lunarMsg);
				if (item != null) {
					holi.add(item);
					count++;
				}
			}

			// Steps the shared Calendar forward one day, so each pass checks the next date
			// starting from today.
			startCal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
	private int getTextColor(Context context) {
		// Styles 0 (black) and 2 get white text; every other style gets black text.
		if (backgroundType == 0 || backgroundType == 2) {
			return context.getResources().getColor(R.color.white);
		}
		return context.getResources().getColor(R.color.black);
	}

	private void populateViews(RemoteViews views, Context context) {
		views.setTextColor(R.id.week_title,textColor);
		views.setTextColor(R.id.count_down_day,textColor);

		views.setTextColor(R.id.holiday_text,textColor);
		views.setTextColor(R.id.holiday_count_down,textColor);
		views.setTextColor(R.id.holiday_count_down_num,textColor);
		views.setTextColor(R.id.holiday_state,textColor);


		views.setTextColor(R.id.holi_num,textColor);
		views.setTextColor(R.id.holi_date,textColor);
		views.setTextColor(R.id.holi_name1,textColor);
		views.setTextColor(R.id.holi_date1,textColor);

		views.setTextColor(R.id.holi_name2,textColor);
		views.setTextColor(R.id.holi_date2,textColor);

		views.setTextColor(R.id.holi_name3,textColor);
		views.setTextColor(R.id.holi_date3,textColor);

		views.setTextColor(R.id.holi_name4,textColor);
		views.setTextColor(R.id.holi_date4,textColor);

		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so both ends of the range count as the
		// weekend.
		if (day == Calendar.SUNDAY || day == Calendar.SATURDAY) {
			views.setTextViewText(R.id.week_title, "周末到了");
			views.setViewVisibility(R.id.count_down_text, View.GONE);
			views.setViewVisibility(R.id.count_down_day, View.GONE);
			views.setViewVisibility(R.id.week_icon, View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.count_down_text, View.VISIBLE);
			views.setViewVisibility(R.id.count_down_day, View.VISIBLE);
			views.setViewVisibility(R.id.week_icon, View.GONE);
			views.setTextViewText(R.id.week_title, "距离周末还有");
			// For weekdays 2 to 6 this gives the days until Saturday, e.g. Monday (2) gives 5 and
			// Friday (6) gives 1.
			views.setTextViewText(R.id.count_down_text, String.valueOf(7 - day));
		}

		// Rows are filled only when at least four festivals were found, and only the first four
		// entries are shown.
		if (holi != null && holi.size() > 3) {
			for (int i = 0; i < holi.size(); i++) {
				HolidayCard.HolidayEntry entry = holi.get(i);
				// 数据
				if (i < 4) {
					Calendar holiday = Calendar.getInstance();
					holiday.setTime(entry.getDate());
					String title = entry.getTitle();
					views.setTextViewText(holiNameIds[i], title);
					// Calendar.MONTH is zero-based, hence the +1 before formatting.
					views.setTextViewText(holiDateIds[i], DateUtil.padTwo(holiday.get(Calendar.MONTH) + 1) + "月" + DateUtil.padTwo(holiday.get(Calendar.DAY_OF_MONTH)) + "日");
					// The rest-day label appears only when the title contains one of these seven
					// public-holiday names.
					if (title.contains("元旦") || title.contains("春节") || title.contains("清明") || title.contains("劳动")
							|| title.contains("端午") || title.contains("中秋") || title.contains("国庆")) {
						views.setViewVisibility(xiuTextIds[i], View.VISIBLE);
					} else {
						views.setViewVisibility(xiuTextIds[i], View.GONE);
					}
				}
			}
		}

		// calendarConfig must already be set, which prepareViews does before calling this method.
		int holidayYear = calendarConfig.getHolDescYear();// 该属性描述了 正在使用节日的那一个年份的日历
		Map<String, String> descMap = HolidayManager.loadHolidayPrefs(context, "holiday_desc_key");
		countdownItems.clear();
		if (holidayYear != 0 && descMap != null && descMap.size() > 0) {
			for (String key : descMap.keySet()) {
				// Only the description stored under the configured year's key is parsed; other
				// years are ignored.
				if (key.equals(String.valueOf(holidayYear))) {
					String holidayDesc = descMap.get(key);
					if (!StringUtils.isEmpty(holidayDesc)) {
						this.parseCountdownData(String.valueOf(holidayYear), holidayDesc);
					}
					break;
				}
			}
		}
		Calendar today = Calendar.getInstance();
		// Hidden first, so the card stays hidden unless some item below passes every check.
		views.setViewVisibility(R.id.holiday_bottom_layout,View.GONE);
		if (countdownItems != null && countdownItems.size() > 0) {
			for (int i = 0; i < countdownItems.size(); i++) {
				Holiday item = countdownItems.get(i);
				Calendar itemDate = Calendar.getInstance();
				try {
					// The id field holds the holiday's date in yyyy-MM-dd form; count is then the
					// day difference from today, as given by DateUtils.daysBetween.
					itemDate.setTime(fullDateFormat.parse(item.getDate()));
					int count = DateUtils.daysBetween(today.getTime(), itemDate.getTime());
					String leaveDays = item.getHolidayDescription();
					Calendar holidayStart = Calendar.getInstance();
					Calendar holidayEnd = Calendar.getInstance();
					if (!StringUtils.isEmpty(leaveDays)) {
						if (leaveDays.contains("-")) {
							// A range such as "12月30日-1月1日" is split into two parts and each part
							// gets holidayYear. The start then falls after the end, so it is moved
							// back one year to span the year boundary.
							String[] dateDesc = leaveDays.split("-");
							holidayStart.setTime(dayMonthFormat.parse(dateDesc[0]));
							holidayStart.set(Calendar.YEAR, holidayYear);
							holidayEnd.setTime(dayMonthFormat.parse(dateDesc[1]));
							holidayEnd.set(Calendar.YEAR, holidayYear);
							if (holidayStart.after(holidayEnd)) {
								holidayStart.add(Calendar.YEAR, -1);
							}

						} else {
							// A single date without "-" is both the start and the end.
							holidayStart.setTime(dayMonthFormat.parse(leaveDays));
							holidayStart.set(Calendar.YEAR, holidayYear);
							holidayEnd.setTime(dayMonthFormat.parse(leaveDays));
							holidayEnd.set(Calendar.YEAR, holidayYear);
						}
						int startCount = DateUtils.daysBetween(today.getTime(), holidayStart.getTime());
						int endCount = DateUtils.daysBetween(today.getTime(), holidayEnd.getTime());

						// The first item whose end count is zero or more is shown, and the items
						// after it are skipped.
						if (endCount >= 0) {
							views.setViewVisibility(R.id.holiday_bottom_layout,View.VISIBLE);
							views.setTextViewText(R.id.holiday_text,item.getTitle());
							views.setTextViewText(R.id.holiday_count_down,String.valueOf(count));
							views.setTextViewText(R.id.holi_num,"共" + item.getHolidayCount() + "天");
							views.setTextViewText(R.id.holi_date,item.getHolidayDescription());

							// While today lies within the start-to-end span, the countdown is
							// replaced by the state label.
							if (startCount <= 0 && endCount >= 0) {
								views.setViewVisibility(R.id.holiday_count_down,View.GONE);
								views.setViewVisibility(R.id.holiday_count_down_num,View.GONE);
								views.setViewVisibility(R.id.holiday_state,View.VISIBLE);
							} else {
								views.setViewVisibility(R.id.holiday_state,View.GONE);
								views.setViewVisibility(R.id.holiday_count_down,View.VISIBLE);
								views.setViewVisibility(R.id.holiday_count_down_num,View.VISIBLE);
							}

							return;
						}
					}
				} catch (ParseException e) {
					// An unparsable date skips only this item, and the loop moves on to the next
					// one.
					e.printStackTrace();
				}
			}
		}

	}

	private void bindOpenAppIntent(RemoteViews views, Context context) {
		Intent clickIntent = new Intent(context, MainTab.class);
		// The extra asks MainTab to go to the holiday content; the click is bound to the
		// holiday_layout view.
		clickIntent.putExtra("gotoHoliday", true);
		clickIntent.setAction(Intent.ACTION_MAIN);
		clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		WidgetScheduleHelper.setActivityClickIntent(context, WidgetDaysMatter4x2.class, clickIntent, views, R.id.holiday_layout);
	}

	/**
	 * Order matters: calendarConfig, backgroundType/textColor and holi must all be set before
	 * populateViews reads them.
	 */
	private void prepareViews(RemoteViews views, Context context) {
		this.context = context;
		if (null == settings) {
			settings = new WidgetPrefs(this.context);
		}
		calendarConfig = new CalendarPrefs(this.context);
		// Clears any child views previously added to the month container before rebuilding.
		views.removeAllViews(R.id.month);
		applyBackground(views, context);
		loadHolidays(context);
		populateViews(views, context);
	}

	public void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		appWidgetManager.updateAppWidget(appWidgetId, buildViews(context));
	}

	public boolean updateAllWidgets(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ComponentName componentName = new ComponentName(context, "com.taltedex.calendar.widget.WidgetDaysMatter4x2");
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			if (appWidgetManager == null) {
				return false;
			}
			// Any exception during lookup or update is caught below, and the method then returns
			// false.
			int[] appWidgetId = appWidgetManager.getAppWidgetIds(componentName);
			int length = appWidgetId.length;
			if (appWidgetId == null) {
				return false;
			}
			for (int id : appWidgetId) {
				updateWidget(context, appWidgetManager, id);
			}
			// True only when at least one instance exists; each one gets its own freshly built
			// views.
			return length > 0;
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	@Override
	public void onDisabled(Context context) {
	}

	@Override
	public void onEnabled(Context context) {
		this.setWidgetReceiver(context, true);
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Every broadcast refreshes all instances before the base class dispatches it.
		updateAllWidgets(context);
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The views are built once and applied to every id in the batch; settings is replaced
		// after the build, so the next build reads it again.
		appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
		this.context = context;
		settings = new WidgetPrefs(context);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * 对Widget接收器设置
	 * 
	 * @param enabled
	 */
	private void setWidgetReceiver(Context context, boolean enabled) {
		ComponentName componentName = new ComponentName(packageName, "com.taltedex.calendar.receiver.WidgetReceiver");
		PackageManager pm = context.getPackageManager();
		// DONT_KILL_APP enables the receiver without killing the app's running process.
		pm.setComponentEnabledSetting(componentName,
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

}
