/*
 * Renders a home-screen widget that shows today's date and lunar or festival subtitle, the weather
 * for one cached city, and a schedule list filtered by a completed or uncompleted tab. Every
 * redraw runs updateAllWidgets → updateWidget → buildViews → updateViews, then bindClickIntents,
 * and is triggered from onUpdate, onReceive, onAppWidgetOptionsChanged or the delayed
 * refreshHandler message. Settings and paging state live in the PREFS_NAME preferences file, while
 * the tab choice and the last schedule query are static fields. When useRemoteList is true the
 * widget fills five fixed rows page by page. Otherwise it binds a collection view backed by
 * MyRemoteViewsService.
 */
package com.taltedex.calendar.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.WidgetActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.WeatherActivity;
import com.taltedex.calendar.weather.WeatherAddCity;
import com.taltedex.calendar.weather.entities.DayForecast;
import com.taltedex.calendar.weather.entities.WeatherIcons;
import com.taltedex.calendar.weather.entities.WeatherResponse;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.LunarDate;
import com.taltedex.calendar.weather.entities.CurrentWeather;

import app.prefs.WidgetStatisticsPrefs;

import app.reminder.DateUtil;
import app.task.DateUtils;
import app.task.StringUtils;
import settings.LocationPreferences;
import settings.SettingsStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 天气日程小组件
 */
public class WeatherScheduleWidget4x3 extends AppWidgetProvider {

	/**
	 * Compared against WidgetScheduleHelper.getSdkVersion() to set useRemoteList; an SDK below
	 * this value selects the paged five-row drawing instead of the collection adapter.
	 */
	public static final int MIN_SDK_VERSION = 14;

	/**
	 * 经典日历应用包名
	 */
	private static final String CLASSIC_PACKAGE = "com.taltedex.calendar.classic";

	/**
	 * Set only on the collection path, where views are pushed to every instance of this provider
	 * through the component rather than to a single widget id.
	 */
	private ComponentName widgetComponent;

	public static final String COLLECTION_VIEW_EXTRA = "com.taltedex.calendar.widget.COLLECTION_VIEW_EXTRA";
	/**
	 * One preferences file for all instances of this widget, holding selectedPosition,
	 * runBackground, cids, pageoffset, pagecount and widgetRows; onDisabled clears all of it.
	 */
	public static final String PREFS_NAME = "widgetScheduleWeather4x3";
	/**
	 * bindClickIntents and onReceive use literal copies of these action strings rather than the
	 * constants, so changing a constant here alone changes neither the buttons nor the handling.
	 */
	public static final String ACTION_REFRESH = "com.taltedex.calendar.widget.WeatherScheduleWidget4x3.refresh";
	public static final String ACTION_DOWN_DAY = "com.taltedex.calendar.widget.WeatherScheduleWidget4x3.UPDATE_WIDGET_DOWN_DAY";
	public static final String ACTION_UP_DAY = "com.taltedex.calendar.widget.WeatherScheduleWidget4x3.UPDATE_WIDGET_UP_DAY";
	public static final String ACTION_COMPLETED = "com.taltedex.calendar.widget.WeatherScheduleWidget4x3.completed";
	public static final String ACTION_UNCOMPLETED = "com.taltedex.calendar.widget.WeatherScheduleWidget4x3.uncompleted";

	/**
	 * Matches the five fixed rows schedule_1 to schedule_5 bound in bindClickIntents, and sets the
	 * page size used for pageCount in updateViews.
	 */
	private static final int PAGE_SIZE = 5;

	/**
	 * Zero-based page index and total page count on the paged path; onReceive reads both back from
	 * prefs ("pageoffset", "pagecount") and writes the new offset before each redraw.
	 */
	private int pageOffset = 0;
	private int pageCount = 1;

	/**
	 * Filter string read from prefs key "cids" on every updateViews; onEnabled seeds it with
	 * "1,2,22," when empty.
	 */
	private String cityIds;
	/**
	 * Filled only on the paged path, and only when cityIds is non-empty; otherwise the earlier
	 * list is kept.
	 */
	private List<WidgetScheduleList.ScheduleItem> scheduleList = new ArrayList<WidgetScheduleList.ScheduleItem>();

	// 背景样式： 0.默认背景，1.白色背景，2.蓝色背景
	private int selectedPosition = 1;
	// 是否有设置背景的需求
	private boolean runBackground = true;

	/**
	 * Static so the tab choice is shared by all instances in the process; it picks which items the
	 * query returns, which background drawable is used and which tab text is highlighted. It is
	 * not persisted, so a new process starts on the uncompleted tab.
	 */
	private static boolean isCompleted = false;
	/**
	 * updateScheduleEmpty replaces this on every build and queryScheduleList creates it lazily;
	 * updateCounts reads its counts, so it must run after a filterItems call in the same pass.
	 */
	private static WidgetScheduleList scheduleQuery;

	/**
	 * Resolved in updateWeather; currentCity also decides in bindClickIntents whether the weather
	 * tap opens WeatherActivity or WeatherAddCity, and it keeps its earlier value when
	 * updateWeather returns early.
	 */
	String locationCityId = "";
	String defaultCityId = "";
	WeatherResponse currentCity = null;

	/**
	 * Set by the refresh broadcast in onReceive and consumed once by updateViews, which clears it
	 * and shows the animation for that pass only.
	 */
	boolean isRefreshing = false;

	/**
	 * Fixed per instance from the SDK check; every branch between the paged and the collection
	 * drawing reads this field.
	 */
	public boolean useRemoteList = WidgetScheduleHelper.getSdkVersion() < MIN_SDK_VERSION;

	/**
	 * Kept so refreshHandler can call updateAllWidgets after the animation delay, when no
	 * broadcast context is passed in.
	 */
	Context context;
	private int uncompletedCount = 0;
	private int completedCount = 0;

	/**
	 * Either 2 or 3; onAppWidgetOptionsChanged derives it from the widget height and stores it as
	 * "widgetRows", and buildViews reads that value back with this field as the default.
	 */
	private int widgetRows = 3;

	/**
	 * 刷新
	 */
	public static final int REFRESH_MESSAGE = 0X01;

	/**
	 * Created with the no-argument constructor, so it is tied to the looper of the thread that
	 * built this provider; the refresh thread posts here so that redrawing runs on that thread.
	 */
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Only REFRESH_MESSAGE triggers a redraw; other codes go straight to the base handler.
			if (msg.what == REFRESH_MESSAGE) {

				updateAllWidgets(context);

			}

			super.handleMessage(msg);

		}

	};

	/**
	 * Binds schedule_list to MyRemoteViewsService with the widget id in the adapter intent and
	 * scrolls it back to the top on each rebuild. Row taps merge their fill-in intents into one
	 * template that opens WidgetActivity; FLAG_MUTABLE lets the platform add those fill-in extras.
	 */
	@SuppressLint("NewApi")
	private void setupRemoteList(RemoteViews views, Context context, int id) {
		Intent adapter = new Intent(context, MyRemoteViewsService.class);
		adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		views.setRemoteAdapter(R.id.schedule_list, adapter);

		views.setScrollPosition(R.id.schedule_list, 0);

		// The empty view is displayed when the collection has no items. It
		// should be a sibling of the collection view.
		views.setEmptyView(R.id.schedule_list, R.id.note);

		Intent template = new Intent(context, WidgetActivity.class);
		template.setAction("widget.schedule_id");
		PendingIntent templatePendingIntent = PendingIntent.getActivity(
				context, 1, template, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		views.setPendingIntentTemplate(R.id.schedule_list, templatePendingIntent);
	}

	/**
	 * Picks the city in this order: the selected id from SettingsStore, then the location city id
	 * from LocationPreferences unless it is empty or "0", then the first cached city. An id that
	 * is not found in the cache also falls back to the first cached city, and location_img is
	 * shown only on the location-city branch.
	 */
	private void updateWeather(RemoteViews views, Context context) {

		String defaultTip = context.getResources().getString(R.string.weather_no_data);

		List<WeatherResponse> weatherCities = WeatherCache.listCities(context);

		// With no cached cities, only the add-city prompt is written and currentCity is not
		// touched, so city name, icon and temperatures keep whatever the layout holds.
		if (weatherCities == null || weatherCities.size() == 0) {
			views.setTextViewText(R.id.temp, context.getResources().getString(R.string.add_city));
			return;
		}

		SettingsStore settingStorage = new SettingsStore(context);

		locationCityId = settingStorage.getSelectedCityId();

		LocationPreferences locationHelper = new LocationPreferences(context);

		defaultCityId = locationHelper.getCityId();

		if (StringUtils.isEmpty(locationCityId)) {
			if (StringUtils.isEmpty(defaultCityId) || defaultCityId.equals("0")) {
				if (weatherCities != null && weatherCities.size() > 0) {
					currentCity = weatherCities.get(0);
				}
				views.setViewVisibility(R.id.location_img, View.GONE);
			} else {
				currentCity = WeatherCache.getCity(context, defaultCityId);
				if (currentCity == null) {
					if (weatherCities != null && weatherCities.size() > 0) {
						currentCity = weatherCities.get(0);
					}
				}
				views.setViewVisibility(R.id.location_img, View.VISIBLE);
			}
		} else {
			currentCity = WeatherCache.getCity(context, locationCityId);
			if (currentCity == null) {
				if (weatherCities != null && weatherCities.size() > 0) {
					currentCity = weatherCities.get(0);
				}
			}
			views.setViewVisibility(R.id.location_img, View.GONE);
		}

		// A missing or nameless city leaves the city and weather views unset for this pass.
		if (currentCity == null || StringUtils.isEmpty(currentCity.getCityName())) {
			return;
		}

		// Cities marked by location flag show the name stored in LocationPreferences instead of
		// the cached city name.
		if (currentCity.getLocationFlag()) {
			views.setTextViewText(R.id.city, locationHelper.getCityName());
		} else {
			views.setTextViewText(R.id.city, currentCity.getCityName());
		}

		CurrentWeather currentWeather = currentCity.getCurrentConditions();
		if (currentWeather != null) {

			views.setViewVisibility(R.id.current_temperature, View.VISIBLE);
			views.setViewVisibility(R.id.condition_temperature, View.VISIBLE);

			views.setTextViewText(R.id.current_temperature, currentWeather.getCondition() + "    " + currentWeather.getTemperature() + context.getResources().getString(R.string.weather_c_du));
			// Icon codes above 32 fall back to code 1 before WeatherIcons maps them to a drawable;
			// for example code 40 is drawn with the icon for 1.
			int iconName = Integer.parseInt(currentWeather.getIconCode());
			if (iconName > 32) {
				iconName = 1;
			}
			int adcode = WeatherIcons.getWeatherIcon(iconName);
			views.setInt(R.id.weather_img, "setBackgroundResource", adcode);
			views.setViewVisibility(R.id.weather_img, View.VISIBLE);

		}

		// Scans the forecasts for the entry dated today, read as year-month-day split on "-",
		// skipping null entries, empty dates and dates with fewer than three parts. Month is
		// reduced by one for Calendar's zero-based months. The first entry with daysBetween of 0
		// writes "night℃ ~ day℃" and ends the method.
		List<DayForecast> dayForecasts = currentCity.getForecastConditions();
		if (dayForecasts != null && dayForecasts.size() > 0) {

			for (int i = 0; i < dayForecasts.size(); i++) {

				DayForecast dayForecast = dayForecasts.get(i);

				if (dayForecast == null) {
					continue;
				}

				String date = dayForecast.getDate();

				if (StringUtils.isEmpty(date) || !date.contains("-")) {
					continue;
				}

				String[] dates = date.split("-");
				if (dates.length > 2) {

					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, Integer.parseInt(dates[0]));
					cal.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
					cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));

					int num = DateUtils.daysBetween(Calendar.getInstance(), cal);

					if (num == 0) {
						
						String string = dayForecast.getTempNight() + "℃ ~ " + dayForecast.getTempDay() + "℃";
						
						views.setTextViewText(R.id.condition_temperature, string);
						
						return;
					}

				}
			}
		}
	}

	/**
	 * Marks the widget as in use in WidgetStatisticsPrefs and chooses a layout: the paged path
	 * always uses the base layout, while the collection path uses the 4x2 layout for two rows and
	 * the big layout otherwise. updateViews must run before bindClickIntents, because the weather
	 * tap target depends on the currentCity that updateViews resolves.
	 */
	private RemoteViews buildViews(Context context, int appWidgetId) {
		new WidgetStatisticsPrefs(context).setWidgetSchedule4x3(true);
		this.context = context;
		widgetRows = context.getSharedPreferences(PREFS_NAME, 0).getInt("widgetRows", widgetRows);
		RemoteViews views;
		if (useRemoteList) {
			views = new RemoteViews(context.getPackageName(), R.layout.widget_4x3_weather_schedule_layout);
		} else if (widgetRows == 2 ) {
			views = new RemoteViews(context.getPackageName(), R.layout.widget_4x3_weather_schedule_4x2_layout);
		} else {
			views = new RemoteViews(context.getPackageName(), R.layout.widget_4x3_weather_schedule_layout_big);
		}
		updateViews(views, context, appWidgetId);
		bindClickIntents(views, context);
		return views;
	}

	/**
	 * Uses the same filter arguments and tab flag as updateScheduleEmpty but reuses the shared
	 * query object, so the counts read from scheduleQuery afterward reflect this call.
	 */
	public static List<WidgetScheduleList.ScheduleItem> queryScheduleList(Context context, String cids) {

		if (scheduleQuery == null) {
			scheduleQuery = new WidgetScheduleList();
		}

		return scheduleQuery.filterItems(context, cids, 2, isCompleted);
	}

	/**
	 * selectedPosition 0, 1 or 2 together with the tab flag picks one of six backgrounds; other
	 * values leave the image unchanged. The active tab's text turns orange and the other tab's
	 * text turns white. Called only when runBackground is true.
	 */
	private void applyBackground(RemoteViews views) {

		if (selectedPosition == 0) {
			if (isCompleted) {
				views.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_completed_bg);
			} else {
				views.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_uncompleted_bg);
			}
		} else if (selectedPosition == 1) {
			if (isCompleted) {
				views.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_white_completed_bg);
			} else {
				views.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_white_uncompleted_bg);
			}
		} else if (selectedPosition == 2) {
			if (isCompleted) {
				views.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_blue_completed_bg);
			} else {
				views.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_blue_uncompleted_bg);
			}
		}

		if (isCompleted) {
			views.setTextColor(R.id.uncompleted_text, Color.parseColor("#ffffff"));
			views.setTextColor(R.id.completed_text, Color.parseColor("#f89142"));
		} else {
			views.setTextColor(R.id.uncompleted_text, Color.parseColor("#f89142"));
			views.setTextColor(R.id.completed_text, Color.parseColor("#ffffff"));
		}

	}

	/**
	 * Values over 99 are capped for display: 150 finished items show as "已完成(99+)", while 7 shows
	 * as "已完成(7)".
	 */
	private void updateCounts(RemoteViews views) {

		completedCount = scheduleQuery.getFinishedCount();
		uncompletedCount = scheduleQuery.getUnfinishedCount();

		String fc = completedCount > 99 ? "99+" : completedCount + "";
		String ufc = uncompletedCount > 99 ? "99+" : uncompletedCount + "";

		views.setTextViewText(R.id.completed_text, "已完成(" + fc + ")");
		views.setTextViewText(R.id.uncompleted_text, "未完成(" + ufc + ")");

	}

	/**
	 * Builds a fresh query on every call so the counts used afterward come from this pass. A
	 * non-empty result shows schedule_layout. An empty result shows the placeholder instead, with
	 * the blue icon and gray text for style 2, and the white icon and white text for any other
	 * style.
	 */
	private void updateScheduleEmpty(RemoteViews views, Context context) {

		scheduleQuery = new WidgetScheduleList();

		List<WidgetScheduleList.ScheduleItem> contentList = scheduleQuery.filterItems(context, cityIds, 2, isCompleted);
		if (contentList != null && contentList.size() > 0) {

			views.setViewVisibility(R.id.no_schedule_layout, View.GONE);
			views.setViewVisibility(R.id.schedule_layout, View.VISIBLE);

		} else {

			views.setViewVisibility(R.id.no_schedule_layout, View.VISIBLE);
			views.setViewVisibility(R.id.schedule_layout, View.GONE);

			if(selectedPosition == 2) {
				views.setImageViewResource(R.id.no_schedule_icon, R.drawable.widget_no_schedule_blue_icon);
				views.setTextColor(R.id.no_schedule_text, Color.parseColor("#a2aab0"));
			}else if(selectedPosition == 1) {
				views.setImageViewResource(R.id.no_schedule_icon, R.drawable.widget_no_schedule_white_icon);
				views.setTextColor(R.id.no_schedule_text, Color.parseColor("#ffffff"));
			} else {
				views.setImageViewResource(R.id.no_schedule_icon, R.drawable.widget_no_schedule_white_icon);
				views.setTextColor(R.id.no_schedule_text, Color.parseColor("#ffffff"));
			}

		}

	}

	/**
	 * The setup screen is addressed by explicit component in CLASSIC_PACKAGE, and its action is
	 * the current time in milliseconds, so each pass builds an intent that differs by action from
	 * any earlier one.
	 */
	private void bindClickIntents(RemoteViews views, Context context) {

		Intent setupIntent = new Intent();
		setupIntent.setComponent(new ComponentName(CLASSIC_PACKAGE, "com.taltedex.calendar.WidgetWeatherScheduleSetup"));
		setupIntent.setAction(String.valueOf(System.currentTimeMillis()));
		setupIntent.putExtra("scheduleWidget4x3_setup", true);
		WidgetScheduleHelper.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, setupIntent, views, R.id.right_setup_bt);

		// 点击日程条目
		Intent calendarIntent = new Intent(context, MainTab.class);
		// One intent object serves all five rows, changing only its action from schedule_1 to
		// schedule_5, which keeps the five intents distinct under Intent.filterEquals.
		calendarIntent.putExtra("scheduleWidget4x3_schedule", true);
		calendarIntent.setAction("widget.schedule_1");
		calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		WidgetScheduleHelper.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, calendarIntent, views, R.id.schedule_1);

		calendarIntent.setAction("widget.schedule_2");
		WidgetScheduleHelper.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, calendarIntent, views, R.id.schedule_2);

		calendarIntent.setAction("widget.schedule_3");
		WidgetScheduleHelper.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, calendarIntent, views, R.id.schedule_3);

		calendarIntent.setAction("widget.schedule_4");
		WidgetScheduleHelper.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, calendarIntent, views, R.id.schedule_4);

		calendarIntent.setAction("widget.schedule_5");
		WidgetScheduleHelper.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, calendarIntent, views, R.id.schedule_5);

		// 添加日程入口
		Intent widgetActivityIntent = new Intent(context, WidgetActivity.class);
		widgetActivityIntent.putExtra("widget4x3_add_schedule", true);
		widgetActivityIntent.setAction("widget.add.schedule");
		widgetActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		WidgetScheduleHelper.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, widgetActivityIntent, views, R.id.right_add_schedule_bt);

		// 跳转到天气
		Intent cur = null;
		// Tapping the weather area opens WeatherActivity when a city was resolved, and
		// WeatherAddCity otherwise.
		if (currentCity != null) {
			cur = new Intent(context, WeatherActivity.class);
			cur.putExtra("widget_faxian", true);
		} else {
			cur = new Intent(context, WeatherAddCity.class);
		}
		cur.putExtra("scheduleWidget4x3_weather", true);
		cur.setAction("widget.weather");
		WidgetScheduleHelper.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, cur, views, R.id.weather_layout);

		// 跳转到日历
		Intent dayIntent = new Intent(context, MainTab.class);
		dayIntent.putExtra("scheduleWidget4x3_date", true);
		dayIntent.setAction("widget.login");
		dayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		WidgetScheduleHelper.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, dayIntent, views, R.id.time_information_layout);

		// 翻页、刷新及完成状态切换广播
		WidgetScheduleHelper.setBroadcastClickIntent(context, WeatherScheduleWidget4x3.class, "com.taltedex.calendar.widget.WeatherScheduleWidget4x3.UPDATE_WIDGET_UP_DAY", views, R.id.left_bt);
		WidgetScheduleHelper.setBroadcastClickIntent(context, WeatherScheduleWidget4x3.class, "com.taltedex.calendar.widget.WeatherScheduleWidget4x3.UPDATE_WIDGET_DOWN_DAY", views, R.id.right_bt);

		WidgetScheduleHelper.setBroadcastClickIntent(context, WeatherScheduleWidget4x3.class, "com.taltedex.calendar.widget.WeatherScheduleWidget4x3.refresh", views, R.id.refresh_layout);

		WidgetScheduleHelper.setBroadcastClickIntent(context, WeatherScheduleWidget4x3.class, "com.taltedex.calendar.widget.WeatherScheduleWidget4x3.completed", views, R.id.completed_bt);
		WidgetScheduleHelper.setBroadcastClickIntent(context, WeatherScheduleWidget4x3.class, "com.taltedex.calendar.widget.WeatherScheduleWidget4x3.uncompleted", views, R.id.uncompleted_bt);

	}

	/**
	 * Swaps the refresh button for the animation layout in the views being pushed now, then starts
	 * a thread that sleeps 4 seconds and posts REFRESH_MESSAGE. The redraw that follows runs with
	 * isRefreshing already cleared, so it restores the static refresh icon. An interrupted sleep
	 * is printed and the message is still sent.
	 */
	private void showRefreshAnimation(final RemoteViews views, Context context) {

		final RemoteViews refreshRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget4x3_refresh_anim_layout);

		views.removeAllViews(R.id.refresh_layout);

		refreshRemoteViews.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh);
		views.addView(R.id.refresh_layout, refreshRemoteViews);

		Thread runnable = new Thread(new Runnable() {

			@Override
			public void run() {

				if (Looper.myLooper() == null) {
					Looper.prepare();
				}

				try {
					Thread.sleep(4000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message refreshMessage = new Message();
				refreshMessage.what = REFRESH_MESSAGE;
				refreshMessage.obj = views;
				refreshHandler.sendMessage(refreshMessage);

			}

		});

		runnable.start();

	}

	private void setIconImages(RemoteViews views) {

		views.setImageViewResource(R.id.refresh, R.drawable.widget_refresh);
		views.setImageViewResource(R.id.right_setup_bt, R.drawable.widget_setup);
		views.setImageViewResource(R.id.right_add_schedule_bt, R.drawable.widget_add_schedule);

	}

	/**
	 * Reads the style and city filter, fills the date, subtitle, schedule area, background,
	 * weather and counts, then installs the refresh button. updateScheduleEmpty must come before
	 * updateCounts, because it creates the scheduleQuery whose counts are read.
	 */
	private void updateViews(RemoteViews views, Context context, int appWidgetId) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		selectedPosition = settings.getInt("selectedPosition", 0);
		cityIds = settings.getString("cids", "");

		// A refresh tap fills the views as usual, clears the flag and swaps in the animation. The
		// later updateAllWidgets pass that the animation schedules rebuilds the data again.
		boolean showAnimation = isRefreshing;
		if (isRefreshing) {

			isRefreshing = false;

		}

		if (!isRefreshing) {

			updateScheduleEmpty(views, context);

			// 初始化日历
			Calendar current = Calendar.getInstance();
			LunarDate calendarDate = new LunarDate(current);

			// Month and day are each padded to two digits and joined with "-"; the month is
			// shifted by one from Calendar's zero-based value.
			String date = DateUtil.padTwo(current.get(Calendar.MONTH) + 1) + "-" + DateUtil.padTwo(current.get(Calendar.DAY_OF_MONTH));
			views.setTextViewText(R.id.day_text, date);

			// 星期与农历
			views.setTextViewText(R.id.week_and_lunarday, WidgetScheduleHelper.getWeekDayName(current));

			// 节日或农历字符串
			views.setTextViewText(R.id.solarday_festival, WidgetScheduleHelper.buildDateSubtitle(context, current, calendarDate));

			if (useRemoteList) {

				if (!StringUtils.isEmpty(cityIds)) {
					scheduleList = WidgetScheduleList.loadItems(context, cityIds, 2);
					if (scheduleList != null && scheduleList.size() > 0) {
						// Ceiling division: 12 items give 12 / 5 + 1 = 3 pages and 10 items give
						// 2. An empty list or empty cids keeps the previous pageCount, starting at
						// 1, and the result is saved so onReceive can limit paging.
						pageCount = scheduleList.size() % PAGE_SIZE == 0 ? scheduleList.size() / PAGE_SIZE : scheduleList.size() / PAGE_SIZE + 1;
					}
				}
				settings.edit().putInt("pagecount", pageCount).commit();

				// 绑定table
				WidgetScheduleHelper.fillScheduleList(views, context, current, scheduleList, cityIds, pageOffset);
			} else {
				// The collection path only binds the adapter here; the rows themselves are
				// produced by the remote views service.
				setupRemoteList(views, context, appWidgetId);
			}

			// onReceive writes false after a page turn on the paged path, so that redraw leaves
			// the background and tab colors as they are.
			runBackground = settings.getBoolean("runBackground", true);
			if (runBackground) {
				applyBackground(views);
			}
			updateWeather(views, context);

			setIconImages(views);

			updateCounts(views);

			// A fresh refresh button replaces any earlier child of refresh_layout, including a
			// leftover animation.
			RemoteViews refreshRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget4x3_refresh_layout);

			views.removeAllViews(R.id.refresh_layout);

			refreshRemoteViews.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh);
			views.addView(R.id.refresh_layout, refreshRemoteViews);

			if (showAnimation) {
				showRefreshAnimation(views, context);
			}

		}

	}

	/**
	 * The paged path updates only the given id. The collection path pushes the views to every
	 * instance through the component, then notifies this id's schedule_list so its adapter
	 * reloads.
	 */
	@SuppressLint("NewApi")
	public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

		if (useRemoteList) {
			appWidgetManager.updateAppWidget(appWidgetId, buildViews(context, appWidgetId));
		} else {
			widgetComponent = new ComponentName(context, WeatherScheduleWidget4x3.class);
			RemoteViews views = buildViews(context, appWidgetId);
			appWidgetManager.updateAppWidget(widgetComponent, views);
			AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.schedule_list);
		}
	}

	/**
	 * Returns true only when at least one instance exists and every update finishes; any exception
	 * is swallowed and yields false.
	 */
	public boolean updateAllWidgets(Context context) {
		boolean succeed = false;
		if (context == null ) {
			return succeed;
		}
		try {
			
			ComponentName componentname = new ComponentName(context, WeatherScheduleWidget4x3.class);
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			
			if (widgetManager == null ) {
				return succeed;
			}
			
			int[] appWidgetIds = widgetManager.getAppWidgetIds(componentname);

			if (appWidgetIds == null) {
				return succeed;
			}

			int N = appWidgetIds.length;
			for (int i = 0; i < N; i++) {
				updateWidget(context, widgetManager, appWidgetIds[i]);
			}

			if (N > 0) {
				succeed = true;
			}

		} catch (Exception e) {

		}
		return succeed;
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		int minCellWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int minCellHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		// Minimum heights from 110 up to but not including 180 use the 2-row layout. widgetRows is
		// also kept in prefs so buildViews in later instances reads it.
		if (110 <= minCellHeight && minCellHeight < 180) {
			// 高度在110到180之间按2行布局
			widgetRows = 2;
		} else {
			// 其余按3行布局
			widgetRows = 3;
		}
		context.getSharedPreferences(PREFS_NAME, 0).edit().putInt("widgetRows", widgetRows).commit();
		// Redraws all instances so buildViews picks the layout matching the new row count.
		updateAllWidgets(context);
	}

	/**
	 * Runs when the last instance is removed; clearing the file makes the next onEnabled seed the
	 * defaults again.
	 */
	@Override
	public void onDisabled(Context context) {
		context.getSharedPreferences(PREFS_NAME, 0).edit().clear().commit();
	}

	/**
	 * Seeds defaults only when no city filter is stored, then enables the WidgetReceiver component
	 * in CLASSIC_PACKAGE without killing the app.
	 */
	@Override
	public void onEnabled(Context context) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		if (StringUtils.isEmpty(settings.getString("cids", ""))) {

			SharedPreferences.Editor editor = settings.edit();

			editor.putInt("selectedPosition", 0);
			editor.putBoolean("runBackground", true);
			editor.putBoolean("isFrist", true);
			editor.putString("cids", "1,2,22,");
			editor.commit();

		}

		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(CLASSIC_PACKAGE, "com.taltedex.calendar.receiver.WidgetReceiver"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

		super.onEnabled(context);
	}

	/**
	 * Handles every broadcast, including the framework's update broadcasts, before super
	 * dispatches them. An update broadcast therefore redraws here and again in onUpdate.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;

		if (useRemoteList) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			pageOffset = settings.getInt("pageoffset", 0);
			pageCount = settings.getInt("pagecount", 1);

			// Paging is bounded: with pageCount 3 the offset moves only within 0 to 2, and
			// runBackground turns false only when the page actually moves. Any other action
			// returns to the first page and turns the background back on.
			if (intent.getAction().equals("com.taltedex.calendar.widget.WeatherScheduleWidget4x3.UPDATE_WIDGET_DOWN_DAY")) {

				if (pageOffset < pageCount - 1) {
					pageOffset = pageOffset + 1;
					runBackground = false;
				}

			} else if (intent.getAction().equals("com.taltedex.calendar.widget.WeatherScheduleWidget4x3.UPDATE_WIDGET_UP_DAY")) {

				if (pageOffset > 0) {
					pageOffset = pageOffset - 1;
					runBackground = false;
				}

			} else {
				pageOffset = 0;
				runBackground = true;
			}

			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("pageoffset", pageOffset);
			editor.putBoolean("runBackground", runBackground);
			editor.commit();
		}

		// 点击刷新按钮时显示刷新动画
		if (intent.getAction().equals("com.taltedex.calendar.widget.WeatherScheduleWidget4x3.refresh")) {

			isRefreshing = true;

		} else {

			isRefreshing = false;

		}

		// The tab flag is set before the redraw, so the query, counts and colors all follow the
		// chosen tab in the same pass.
		if (intent.getAction().equals("com.taltedex.calendar.widget.WeatherScheduleWidget4x3.completed")) {

			isCompleted = true;

		}

		if (intent.getAction().equals("com.taltedex.calendar.widget.WeatherScheduleWidget4x3.uncompleted")) {

			isCompleted = false;

		}

		// Redraws before super dispatches, so the new paging, refresh and tab state appear right
		// away.
		updateAllWidgets(context);

		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

	}

	/**
	 * Builds one set of views from the first id only. The paged path applies them to all given
	 * ids, while the collection path pushes them to the whole component and notifies only the
	 * first id's list.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		this.context = context;
		if (useRemoteList) {
			appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context, appWidgetIds[0]));
			super.onUpdate(context, appWidgetManager, appWidgetIds);
		} else {
			widgetComponent = new ComponentName(context, WeatherScheduleWidget4x3.class);
			RemoteViews views = buildViews(context, appWidgetIds[0]);
			appWidgetManager.updateAppWidget(widgetComponent, views);
			AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds[0], R.id.schedule_list);
		}
	}

}
