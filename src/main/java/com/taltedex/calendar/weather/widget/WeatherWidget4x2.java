/*
 * Drives a 4x2 home-screen weather widget from cached city weather. Every broadcast goes through
 * onReceive, which rebuilds the RemoteViews for each placed instance. buildViews stores the
 * context and city id in fields, then setupViews does one of two things. It either binds the
 * cached weather for the chosen city, or, after a refresh click, swaps in the refresh animation
 * and starts a worker thread. That thread refetches weather and posts a message, and handler then
 * rebuilds all instances. The fields context, cityId, currentCity and manualRefresh are shared
 * between these steps on the same provider object, so the calls depend on the order in which they
 * set and read them.
 */
package com.taltedex.calendar.weather.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.WeatherActivity;
import com.taltedex.calendar.weather.entities.DayForecast;
import com.taltedex.calendar.weather.entities.WeatherIcons;
import com.taltedex.calendar.weather.entities.WeatherResponse;
import com.taltedex.calendar.weather.entities.WeatherUpdateAlarm;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.CurrentWeather;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import settings.LocationPreferences;
import settings.SettingsStore;

import app.task.DateUtils;
import app.task.NetworkUtils;
import app.task.StringUtils;
import app.task.DayNightChecker;

public class WeatherWidget4x2 extends AppWidgetProvider {

	/**
	 * Name of the private preferences file that onDisabled clears when the last instance is
	 * removed.
	 */
	public final static String PREFS_NAME = "widget_4x2_plug_bg";
	/**
	 * Action of the broadcast sent by the refresh button; onReceive compares incoming actions
	 * against it.
	 */
	public static final String ACTION_REFRESH = "com.taltedex.calendar.weather.widget.WeatherWidget4x2.refresh";//点击刷新按钮
	private static final String PACKAGE_NAME = "com.taltedex.calendar.classic";
	
	public static final int MAX_CITY_COUNT = 4;
	Context context;
	
	/**
	 * City chosen by the last bindWeatherViews call; bindClickIntents reads it to pick the city
	 * the body click opens.
	 */
	private WeatherResponse currentCity = null;
	String cityId;
	/**
	 * Set by onReceive and consumed by setupViews, which resets it on first use. When several
	 * instances are placed, only the first one rebuilt in a pass takes the refresh path.
	 */
	boolean manualRefresh = false;
	
	@Override
	public void onEnabled(Context context) {
		// Enables the boot receiver, looked up by class name in this package, when the first
		// instance is added.
		StatService.onEvent(context, "添加widget4x2", "添加widget4x2");
		//启用有开机广播的widget
		PackageManager pm = context.getPackageManager();
		ComponentName cn = new ComponentName(PACKAGE_NAME, "com.taltedex.calendar.receiver.WidgetReceiver");
		pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {		
		// One RemoteViews is built and applied to every id in the batch, so all instances show the
		// same city.
		RemoteViews views = buildViews(context);
		appWidgetManager.updateAppWidget(appWidgetIds, views);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		//保持有开机广播的widget接收器为启用状态
		PackageManager pm = context.getPackageManager();
		ComponentName cn = new ComponentName(PACKAGE_NAME, "com.taltedex.calendar.receiver.WidgetReceiver");
		// The boot receiver is kept enabled even after the last instance goes.
		pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		
		//最后一个widget删除了，把保存在sharedpreferences中的数据清空
		SharedPreferences preference = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.clear();
		editor.commit();
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast other than a refresh click clears the flag, so system updates take the
		// normal binding path.
		if(intent.getAction().equals(ACTION_REFRESH)){
			manualRefresh = true;
			StatService.onEvent(context, "widget4x2点击刷新", "widget4x2点击刷新");
		}else{
			manualRefresh = false;
		}
		// Instances are rebuilt before super.onReceive. For an update broadcast, super then calls
		// onUpdate, which builds the views again; by then manualRefresh is already false.
		refreshAllWidgets(context);
		super.onReceive(context, intent);
	}
	
	// 更新RemoteViews
		private void bindWeatherViews(RemoteViews views, Context context) {

			WeatherResponse cityWeather = null;
			List<WeatherResponse> cities = WeatherCache.listCities(context);
			// With no cached cities, the widget shows only the add-weather prompt and hides both
			// the weather and refresh areas.
			if (cities == null || cities.size() == 0) {
				views.setViewVisibility(R.id.add_weather, View.VISIBLE);
				views.setViewVisibility(R.id.weather_info_layout, View.GONE);
				views.setViewVisibility(R.id.refresh_layout, View.GONE);
				return;
			}
			
			SettingsStore store = new SettingsStore(context);
			// City choice: the stored selected id wins, then the located city's id, then the first
			// cached city. For example, with no selection and a located id of "0", cities.get(0)
			// is shown. The local cityId here shadows the field and holds the located city's id.
			String selectedCity = store.getCityId();
			LocationPreferences manager = new LocationPreferences(context);
			String cityId = manager.getLocationCityId();
			
			if(StringUtils.isEmpty(selectedCity)){
				if(StringUtils.isEmpty(cityId)||cityId.equals("0")){
					if(cities != null && cities.size() > 0){
						currentCity = cities.get(0);
					}
				}else{
					currentCity = WeatherCache.getCity(context, cityId);
					if(currentCity == null && cities != null && cities.size() > 0){
						currentCity = cities.get(0);
					}
				}
			}else{
				currentCity = WeatherCache.getCity(context, selectedCity);
				if(currentCity == null && cities != null && cities.size() > 0){
					currentCity = cities.get(0);
				}
			}
			cityWeather = currentCity;
				
			// A city with an empty name or not yet fetched binds nothing and leaves the layout
			// visibility as it was.
			if (cityWeather != null && !StringUtils.isEmpty(cityWeather.getCityName()) && cityWeather.getCurrentConditions() != null) {
				CurrentWeather currentWeather = cityWeather.getCurrentConditions();
				List<DayForecast> forecastWeather = cityWeather.getForecastConditions();

				int weatherIcon;
				if ((currentWeather != null) && (cityWeather.getForecastConditions() != null)
						&& !cityWeather.getForecastConditions().isEmpty()
						&& (cityWeather.getForecastConditions().get(0) != null)) {
					try {
						weatherIcon = Integer.parseInt(currentWeather.getIconCode());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				if(cityWeather.getLocationFlag()){
					views.setTextViewText(R.id.city, manager.getLocationCityName());
				}else{
					views.setTextViewText(R.id.city, cityWeather.getCityName());
				}
				views.setTextViewText(R.id.curr_temp, currentWeather.getTemperature());
				views.setTextViewText(R.id.curr_condition, currentWeather.getCondition());
				// Humidity is shown as the resource label followed by the value and a percent
				// sign.
				views.setTextViewText(R.id.humidity_text, context.getResources().getString(R.string.humidity_text) + currentWeather.getHumidity() + "%");
				views.setTextViewText(R.id.wind_text, currentWeather.getWindDirection() + currentWeather.getWindPower() + context.getResources().getString(R.string.level));
				// AQI bands are checked upward: up to 50, 51–100, 101–150, 151–200, 201–300 and
				// 301–500, each with its own label and colour. For example, 120 falls in the
				// 101–150 band and gets the slightly-polluted label on #fe8800. A value above 500
				// gets the burst_table label and keeps the default #62001e.
				if(!StringUtils.isEmpty(currentWeather.getAqi())){
					int quality = Integer.parseInt(currentWeather.getAqi());
					String qualityText="";
					String bg = "#62001e";
					if (quality <= 50) {// 优
						// These labels read the context field set in buildViews, not the
						// parameter; both refer to the same object on this path.
						qualityText = this.context.getResources().getString(R.string.excellent_text);
						bg = "#40c057";
					} else if (50 < quality && quality <= 100) {// 良
						qualityText = this.context.getResources().getString(R.string.good_text);
						bg = "#fbd029";
					} else if (100 < quality && quality <= 150) { // 轻度污染
						qualityText = this.context.getResources().getString(R.string.slightly_polluted);
						bg = "#fe8800";
					} else if (150 < quality && quality <= 200) { // 中度污染
						qualityText = this.context.getResources().getString(R.string.middle_level_pollution);
						bg = "#f33232";
					} else if (200 < quality && quality <= 300) { // 重度污染
						qualityText = this.context.getResources().getString(R.string.heavy_pollution);
						bg = "#970454";
					} else if (300 < quality && quality <= 500) { // 严重污染
						qualityText = this.context.getResources().getString(R.string.severe_contamination);
						bg = "#62001e";
					} else {
						qualityText = this.context.getResources().getString(R.string.burst_table);
					}
					
					views.setTextViewText(R.id.quality_text, qualityText+" "+currentWeather.getAqi());
					views.setInt(R.id.quality_text, "setBackgroundColor", Color.parseColor(bg));
				}
				
				// The location marker shows only when the displayed city is the one found by
				// location.
				if(!StringUtils.isEmpty(cityWeather.getCityId())&&!StringUtils.isEmpty(cityId) && cityWeather.getCityId().equals(cityId)){
					views.setViewVisibility(R.id.location_img, View.VISIBLE);
				}else{
					views.setViewVisibility(R.id.location_img, View.GONE);
				}
				
				// Forecast entries are matched by their day offset from now, not by list position.
				// Entries whose date is empty, has no '-', or splits into fewer than three parts
				// are skipped.
				for (int i = 0; forecastWeather != null && i < forecastWeather.size(); i++) {
					DayForecast dayForecast = forecastWeather.get(i);
					String time = dayForecast.getDate();

					String[] timeStr = null;
					if (!StringUtils.isEmpty(time)) {
						if (time.contains("-")) {
							timeStr =time.split("-");

							if(timeStr.length>2){
								Calendar timeCal = Calendar.getInstance();
								timeCal.set(Calendar.YEAR,
										Integer.parseInt(timeStr[0]));
								timeCal.set(Calendar.MONTH,
										Integer.parseInt(timeStr[1]) - 1);
								timeCal.set(Calendar.DAY_OF_MONTH,
										Integer.parseInt(timeStr[2]));
								int date = DateUtils.daysBetween(
										Calendar.getInstance(), timeCal);
								// Offset 0 fills only today's range, written night temperature
								// first. For example, night 12 and day 20 give "12/20℃".
								if (date == 0) {
									views.setTextViewText(
											R.id.high_low_temp, dayForecast.getTempNight()+ "/" + dayForecast.getTempDay()+ "℃");
								} else if (date == 1) {
									// The entry's sunrise and sunset decide whether the night or
									// the day icon, condition and wind are shown.
									boolean daytime = DayNightChecker.isDaytime(dayForecast.getSunrise(),dayForecast.getSunset());
									Integer img ;
									String condition;
									String windText;
									if(!daytime){
										img = Integer.valueOf(dayForecast.getImgNight());
										condition = dayForecast.getConditionNight();
										windText = dayForecast.getWindDirNight() + dayForecast.getWindPowerNight();
									}else{
										img = Integer.valueOf(dayForecast.getImgDay());
										condition = dayForecast.getConditionDay();
										windText = dayForecast.getWindDirDay() + dayForecast.getWindPowerDay();
									}
									
									views.setInt(R.id.weather_icon1,"setBackgroundResource",WeatherIcons.getWeatherIcon(img));
									views.setTextViewText(R.id.date1,context.getResources().getString(R.string.tomorrow) );
									views.setTextViewText(R.id.condition1, condition);
									views.setTextViewText(R.id.high_low_temp1, dayForecast.getTempNight()+ "/" + dayForecast.getTempDay()+ "℃");
									views.setTextViewText(R.id.wind_text1, windText);
								} else if (date == 2) {
									boolean daytime = DayNightChecker.isDaytime(dayForecast.getSunrise(),dayForecast.getSunset());
									Integer img ;
									String condition;
									String windText;
									if(!daytime){
										img = Integer.valueOf(dayForecast.getImgNight());
										condition = dayForecast.getConditionNight();
										windText = dayForecast.getWindDirNight() + dayForecast.getWindPowerNight();
									}else{
										img = Integer.valueOf(dayForecast.getImgDay());
										condition = dayForecast.getConditionDay();
										windText = dayForecast.getWindDirDay() + dayForecast.getWindPowerDay();
									}
									
									views.setInt(R.id.weather_icon2,"setBackgroundResource",WeatherIcons.getWeatherIcon(img));
									views.setTextViewText(R.id.date2,context.getResources().getString(R.string.day_after1) );
									views.setTextViewText(R.id.condition2, condition);
									views.setTextViewText(R.id.high_low_temp2, dayForecast.getTempNight()+ "/" + dayForecast.getTempDay()+ "℃");
									views.setTextViewText(R.id.wind_text2, windText);
									// Once the day-after entry is bound, the loop stops, so later
									// forecast days are ignored.
									break;
								}
							}
						}
					}
				}
				// The weather and refresh areas become visible only after a city with a name and
				// current conditions is bound.
				views.setViewVisibility(R.id.weather_info_layout, View.VISIBLE);
				views.setViewVisibility(R.id.refresh_layout, View.VISIBLE);
				views.setViewVisibility(R.id.add_weather, View.GONE);
			}
		}
	
	/**
	 * Sets the context and cityId fields before setupViews and bindClickIntents run. The AQI
	 * labels, fetchWeather and the handler read these fields, and the body click opens the city
	 * that setupViews shows, so this order must be kept.
	 */
	private RemoteViews buildViews(Context context) {
		this.context = context;
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather_4x2_layout);

		SettingsStore store = new SettingsStore(context);
		this.cityId  = store.getCityId();
		setupViews(views,context);
		bindClickIntents(views,context);
		return views;
	}
	
	/**
	 * The intent names this provider explicitly, so only its onReceive gets the click, and the
	 * ACTION_REFRESH action marks it as a refresh.
	 */
	public static void setBroadcastClick(Context context, Class<?> widgetClass,
			String action, RemoteViews view, int resId) {

		Intent intent = new Intent();
		ComponentName cn = new ComponentName(context, widgetClass);
		intent.setComponent(cn);
		intent.setAction(action);
		// Request code 0 returns an existing matching PendingIntent unchanged if there is one.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		view.setOnClickPendingIntent(resId, pintent);
	}
	
	// 为可以点击的action分配响应广播
	private void bindClickIntents(RemoteViews views,Context context) {
		
		// 给主体区域设置点击事件，点击后进入主界面
		Intent weatherIntent = new Intent(context, WeatherActivity.class);
		weatherIntent.setAction("widget.main");
		// Falls back to the cityId field when no city was chosen, for example when the cache was
		// empty.
		weatherIntent.putExtra("cityid", currentCity != null ? currentCity.getCityId() : cityId);
		weatherIntent.putExtra("isFromWidget", true);
		weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// setActivityClick also pushes the views built so far to every instance of this provider.
		setActivityClick(context, WeatherWidget4x2.class,
				weatherIntent, views, R.id.weather_layout);

		Intent addWeatherIntent = new Intent(context, WeatherActivity.class);
		addWeatherIntent.setAction("widget.main");
		addWeatherIntent.putExtra("isFromWidget", true);
		addWeatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		setActivityClick(context, WeatherWidget4x2.class,
				addWeatherIntent, views, R.id.add_weather);
		//刷新点击事件
		setBroadcastClick(context, WeatherWidget4x2.class,
				ACTION_REFRESH, views, R.id.refresh_layout);

	}
	
	private void startRefresh(final RemoteViews views,final Context context){
		
		// Without a network, this pass ends after the toast. Weather is not bound, and the refresh
		// area keeps whatever the layout defines.
		if(!NetworkUtils.isNetworkAvailable(context)){
			Toast.makeText(context, context.getResources().getString(R.string.please_check_network_status), 1).show();
			return;
		}
		
		// Swaps the static refresh icon for the animated refresh layout while the fetch runs. This
		// pass does not call bindWeatherViews.
		RemoteViews refreshView = new RemoteViews(context.getPackageName(),R.layout.widget_refresh_anim_layout);
		views.removeAllViews(R.id.refresh_layout);
		refreshView.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh);
		views.addView(R.id.refresh_layout, refreshView);

		Toast.makeText(context, "正在更新天气数据", 1).show();
		
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				
				try {
					// Waits three seconds before fetching, so the animation stays visible for at
					// least that long.
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				fetchWeather(context);
				
				// Message 4 asks handler to rebuild all instances. handler is bound to the looper
				// of the thread that created this provider, so the rebuild runs there and not on
				// this worker thread.
				Message msg = new Message();
				msg.what = 4;
				msg.obj = views;
				handler.sendMessage(msg);
			}

		}).start();
	}
	
	// 刷新RemoteViews
	private void setupViews(RemoteViews views,Context context) {
		//设置点击按钮的点击事件，点击刷新后先显示progress
		if(this.manualRefresh){
			this.manualRefresh = false;
			startRefresh(views,context);
		}else if(!this.manualRefresh){
			bindWeatherViews(views,context);
			
			// Normal path: after binding, the refresh area gets the static refresh layout,
			// replacing any animation left from an earlier refresh.
			RemoteViews refreshView = new RemoteViews(context.getPackageName(),R.layout.widget_refresh_layout);
			views.removeAllViews(R.id.refresh_layout);
			refreshView.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh);
			views.addView(R.id.refresh_layout, refreshView);
		}
	}

	private void fetchWeather(Context context) {		
		
		// The update time is saved before the fetch. Exceptions are caught below, so the time is
		// recorded even when the fetch fails.
		WeatherUpdateAlarm.saveLastTime(context, System.currentTimeMillis());
			
		try {
			// An empty selected id refreshes the city at index 0; otherwise only the selected city
			// is updated.
			if (StringUtils.isEmpty(cityId)) { // 没有指定城市，则更新第一个城市
				WeatherCache.refreshCityAt(context, 0);
			} else { // 指定了城市编号，则只更新该城市
				List<String> list = new ArrayList<String>();
				list.add(cityId);
				WeatherCache.updateCities(context, list, System.currentTimeMillis());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches work by message code: 1 adds a city built from the bundle's name, id and location
	 * flag to the cache; 2 and 3 fetch weather on the handler's thread; 4 rebuilds all instances.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				String city = msg.getData().getString(
						"city");
				String cityid = msg.getData().getString("cityid");
				boolean isLocal = msg.getData().getBoolean("isLocation",false);
				boolean hasLocal = msg.getData().getBoolean("hasLocation",false);

				WeatherCache cache = new WeatherCache(context);
				WeatherResponse newCity = new WeatherResponse();
				newCity.setCityName(city);
				newCity.setCityId(cityid);
				newCity.setCurrentDateTime(System.currentTimeMillis());
				newCity.setLocationFlag(isLocal);
				cache.addCity(newCity);

				break;
			case 2:
			case 3:
				fetchWeather(context);	
				break;
			case 4:
				refreshAllWidgets(context);
				break;
			}
			
			
			
			super.handleMessage(msg);
		}

	};
	
	// 设置点击后打开Activity
	public void setActivityClick(Context context, Class<?> widgetClass,
			Intent intent, RemoteViews view, int resId) {
		// Pushes the current views to every instance of widgetClass. When called from
		// bindClickIntents, the refresh click is not yet bound; updateWidget later applies the
		// complete views per id.
		ComponentName ComponentName = new ComponentName(context, widgetClass);
		AppWidgetManager mAppWidgetManager = AppWidgetManager
				.getInstance(context);	
		// The view id is the request code, so each clickable view keeps its own extras.
		view.setOnClickPendingIntent(resId,PendingIntent.getActivity(context, resId, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		mAppWidgetManager.updateAppWidget(ComponentName, view);
	}
	
	public void updateWidget(Context context,AppWidgetManager appWidgetManager,int appWidgetId){
		
		// Building views sets the shared fields and may start a refresh thread; the result is
		// applied only when both the manager and the views exist.
		RemoteViews views = buildViews(context);
		if(appWidgetManager != null){
			if(views!= null){
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
		}
	}
	
	/**
	 * Rebuilds every placed instance of this provider. It returns true only when at least one
	 * instance exists; a null context, manager or id array, or any exception, gives false.
	 */
	public boolean refreshAllWidgets(Context context) {
		   if(context == null){
			   return false;
		   }
		  try{
			   ComponentName componentName = new ComponentName(context, WeatherWidget4x2.class);
			   AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			   if(appWidgetManager == null){
				   return false;
			   }
			   int appWidgetIds[] = appWidgetManager.getAppWidgetIds(componentName); 
			   if(appWidgetIds == null){
				   return false;
			   }
			   int nums = appWidgetIds.length;   
			   // Each iteration calls buildViews again, which re-reads the stored city id and
			   // re-checks manualRefresh for that instance.
			   for( int i=0; i<nums; i++ ){ 
				   int widgetId = appWidgetIds[i]; 
				   updateWidget(context, appWidgetManager, widgetId);	
			   } 
			   return nums > 0;
		  }catch(Exception e){}
		  return false;
	 }
}
