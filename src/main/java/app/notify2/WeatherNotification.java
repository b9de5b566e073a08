/*
 * Builds and posts the ongoing weather notification from cached weather data. postNotification
 * calls buildNotification, which returns null and cancels the shown notification when the weather
 * preference is off or no city has cached weather. Otherwise it picks a city, locates today's
 * forecast, and fills a custom RemoteViews layout with the city, temperatures, condition and an
 * air-quality badge. Tapping the notification opens WeatherActivity with the city id. Show and
 * cancel both use the id R.id.weather_notify_id, so a new post replaces the old notification.
 */
package app.notify2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.weather.WeatherActivity;
import com.taltedex.calendar.weather.entities.DayForecast;
import com.taltedex.calendar.weather.entities.WeatherIcons;
import com.taltedex.calendar.weather.entities.WeatherResponse;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.CurrentWeather;

import app.prefs.NotifyPrefs;

import java.util.Calendar;
import java.util.List;

import settings.LocationPreferences;
import settings.SettingsStore;

import app.task.DateUtils;
import app.task.StringUtils;

public class WeatherNotification {

    /**
     * These static fields are overwritten on every buildNotification call and keep only the last
     * build's values.
     */
    static String cityId = "";

    static SettingsStore cityLocation;

    private static String tickerText = "";

    private static String conditionText = "";

    private static int currentTemp;

    /**
     * 取消自定义通知栏
     */
    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.id.weather_notify_id);
    }

    /**
     * Returns null, after cancelling, when the preference is off or the cache is empty; otherwise
     * it returns a notification. If the chosen city lacks usable data, that notification shows the
     * no-data text and default icon instead of weather.
     */
    public static Notification buildNotification(Context context) {

        NotifyPrefs notifyPrefs = new NotifyPrefs(context);

        boolean isNotifyWeather = notifyPrefs.isNotifyWeather();
        if (!isNotifyWeather) {
            cancelNotification(context); //取消通知
            return null;
        }

        List<WeatherResponse> weatherList = WeatherCache.listCities(context);
        if (weatherList == null || weatherList.size() == 0) { //没有获取天气
            cancelNotification(context); //取消通知
            return null;
        }

        CurrentWeather currentWeather = null;

        WeatherResponse weatherInfo = null;

        boolean isLocationCity = false;

        Notification notification = null;

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_weather_layout);

        cityLocation = new SettingsStore(context);
        cityId = cityLocation.getSelectedCityId();

        //默认位置的城市
        LocationPreferences locationHelper = new LocationPreferences(context);
        String locateCityId = locationHelper.getLocatedCityId();  //定位的city

        // City choice order: the user's selected city if set; otherwise the located city when its
        // id is non-empty and not "0"; otherwise the first cached city. The first cached entry is
        // also the fallback when the chosen id has no cache entry.
        if (StringUtils.isEmpty(cityId)) {
            if (!StringUtils.isEmpty(locateCityId) && !locateCityId.equals("0")) { //存在定位城市
                weatherInfo = WeatherCache.getCity(context, locateCityId); //获取数据
                if (weatherInfo == null) { //数据为空
                    if (weatherList != null && weatherList.size() > 0) {
                        weatherInfo = weatherList.get(0); //获取第一个位置的
                    }
                }
            } else { //不存在定位城市
                if (weatherList != null && weatherList.size() > 0) {
                    weatherInfo = weatherList.get(0);
                }
            }
        } else { //已选城市
            weatherInfo = WeatherCache.getCity(context, cityId); //获取缓存数据
            if (weatherInfo == null) {
                if (weatherList != null && weatherList.size() > 0) {
                    weatherInfo = weatherList.get(0); //获取第一个位置的
                }
            }
        }

        // At least two forecast days are required, because the fallback below reads index 1.
        if (weatherInfo != null && weatherInfo.getForecastConditions() != null && weatherInfo.getForecastConditions().size() > 1) {

            // The location marker is shown only when the chosen city's id equals the located
            // city's id.
            if (!StringUtils.isEmpty(weatherInfo.getCityId()) && !StringUtils.isEmpty(locateCityId)) {
                if (weatherInfo.getCityId().equals(locateCityId)) { //定位城市天气
                    isLocationCity = true;
                }
            }

            DayForecast dayForecast = null;
            boolean found = false;

            List<DayForecast> dayForecastList = weatherInfo.getForecastConditions();

            // Searches for the entry whose date, split on '-' into year, month and day, is today;
            // the month in the text is 1-based, hence the minus one. If nothing matches,
            // dayForecast is left on the last element until the check below replaces it.
            for (int i = 0; i < dayForecastList.size(); i++) {
                dayForecast = dayForecastList.get(i);
                String date = dayForecast.getDate();
                if (!StringUtils.isEmpty(date) && date.contains("-")) {
                    String[] weatherDate = date.split("-");
                    if (weatherDate != null && weatherDate.length > 2) {
                        // Only year, month and day are set; the time of day stays at the current
                        // time.
                        Calendar weatherCal = Calendar.getInstance();
                        weatherCal.set(Calendar.YEAR, Integer.parseInt(weatherDate[0]));
                        weatherCal.set(Calendar.MONTH, Integer.parseInt(weatherDate[1]) - 1);
                        weatherCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(weatherDate[2]));

                        if (DateUtils.compareDays(weatherCal, Calendar.getInstance()) == 0) {
                            found = true;
                            break;
                        }
                    }
                }
            }

            // When today is not in the list, the second entry is used; the size check above
            // guarantees it exists.
            if (!found) {
                dayForecast = weatherInfo.getForecastConditions().get(1);
            }

            currentWeather = weatherInfo.getCurrentConditions();

            if (dayForecast != null && currentWeather != null) { //数据正确
                // The weather type code, parsed as an integer, selects the status icon; a
                // non-numeric value throws NumberFormatException.
                currentTemp = Integer.valueOf(currentWeather.getWeatherType());
                conditionText = currentWeather.getCondition();

                if (isLocationCity) {
                    remoteViews.setViewVisibility(R.id.location_img, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.location_img, View.GONE);
                }

                // For a location-flagged entry, the shown name comes from the location preferences
                // rather than from the cached response.
                if (weatherInfo.getLocationFlag()) {
                    remoteViews.setTextViewText(R.id.city, locationHelper.getCityName());
                } else {
                    remoteViews.setTextViewText(R.id.city, weatherInfo.getCityName());
                }

                // Shows night temperature first, then day, each followed by the weather_du string;
                // for example, night 3 and day 12 give "3" + unit + " ~ 12" + unit.
                String day = dayForecast.getTempNight() + context.getResources().getString(R.string.weather_du) + " ~ " + dayForecast.getTempDay() + context.getResources().getString(R.string.weather_du);

                remoteViews.setImageViewResource(butterknife.R.id.icon, WeatherIcons.getNotifyStatusIcon(currentTemp));

                remoteViews.setTextViewText(R.id.curr_temp, currentWeather.getTemperature() + context.getResources().getString(R.string.weather_du)); //设置温度

                remoteViews.setTextViewText(R.id.condition, conditionText);
                remoteViews.setTextViewText(R.id.temp, day);

                // An empty AQI counts as 0 and so falls into the best band.
                int aqiNum = 0;

                if (!StringUtils.isEmpty(currentWeather.getAqi())) {
                    aqiNum = Integer.parseInt(currentWeather.getAqi());
                }

                String qualityText = "";
                String qualityTextColor = "#62001e";

                // Bands are at most 50, 51 to 100, 101 to 150, 151 to 200, 201 to 300 and 301 to
                // 500. Above 500, the burst_table text is used and the initial color is kept. For
                // example, AQI 120 gives slightly_polluted on #fe8800. A negative value lands in
                // the first band.
                if (aqiNum <= 50) {
                    qualityText = context.getResources().getString(R.string.excellent_text);
                    qualityTextColor = "#40c057";
                } else if (50 < aqiNum && aqiNum <= 100) {
                    qualityText = context.getResources().getString(R.string.good_text);
                    qualityTextColor = "#fbd029";
                } else if (100 < aqiNum && aqiNum <= 150) {
                    qualityText = context.getResources().getString(R.string.slightly_polluted);
                    qualityTextColor = "#fe8800";
                } else if (150 < aqiNum && aqiNum <= 200) {
                    qualityText = context.getResources().getString(R.string.middle_level_pollution);
                    qualityTextColor = "#f33232";
                } else if (200 < aqiNum && aqiNum <= 300) {
                    qualityText = context.getResources().getString(R.string.heavy_pollution);
                    qualityTextColor = "#970454";
                } else if (300 < aqiNum && aqiNum <= 500) {
                    qualityText = context.getResources().getString(R.string.severe_contamination);
                    qualityTextColor = "#62001e";
                } else {
                    qualityText = context.getResources().getString(R.string.burst_table);
                }

                remoteViews.setTextViewText(R.id.qualityText, qualityText);
                // setInt calls the named view method on the badge, so the band color becomes its
                // background.
                remoteViews.setInt(R.id.qualityText, "setBackgroundColor", Color.parseColor(qualityTextColor));

            } else { //数据错误
                conditionText = "";
                remoteViews.setTextViewText(R.id.condition, context.getResources().getString(R.string.weather_no_data));
                remoteViews.setImageViewResource(butterknife.R.id.icon, WeatherIcons.getNotifyStatusIcon(0));
            }
        } else { //数据错误
            conditionText = "";
            remoteViews.setTextViewText(R.id.condition, context.getResources().getString(R.string.weather_no_data));
            remoteViews.setImageViewResource(butterknife.R.id.icon, WeatherIcons.getNotifyStatusIcon(0));
        }

        // The click intent carries a timestamp, a from-notification flag and, when a city was
        // chosen, its id.
        Intent appIntent = new Intent();
        appIntent.setClass(context,
                WeatherActivity.class);
        appIntent.putExtra("weatherMsgPush", Calendar.getInstance().getTimeInMillis());
        appIntent.putExtra("isFromNotify", true);
        if (weatherInfo != null) {
            appIntent.putExtra("cityid", weatherInfo.getCityId());
        }
        appIntent.setAction(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The request code is the notification id, and FLAG_UPDATE_CURRENT replaces the extras of
        // an existing matching PendingIntent, so the latest city id and timestamp are the ones
        // delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                R.id.weather_notify_id, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.notify_layout, pendingIntent);

        tickerText = context.getResources().getString(R.string.app_name1);

        // Notification channels exist only from API 26, and the builder below names the same
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("weather_channel_id", "玛雅日历_天气",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager weatherNotificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            weatherNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "weather_channel_id");

        builder.setContentIntent(pendingIntent).setTicker(tickerText).setWhen(System.currentTimeMillis()).setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContent(remoteViews).setSmallIcon(R.drawable.notify_logo);

        notification = builder.build();

        // Unless the manifest metadata value for this key equals the literal checked here, the
        // flags are set to FLAG_NO_CLEAR so the user cannot swipe the notification away. The
        // assignment replaces the flags that build() set rather than adding to them.
        String androidChannel = DeviceUtil.getMetaData(context, "BaiduMobAd_CHANNEL");
        if (StringUtils.isEmpty(androidChannel) || !androidChannel.equals("huawei")) {
            notification.flags = Notification.FLAG_NO_CLEAR;
        }

        return notification;
    }

    //发送通知
    public static void postNotification(Context context) {
        // Posts under the same id that cancelNotification uses, so each post replaces the previous
        // weather notification. A null build means nothing is posted, and the build has already
        // cancelled the old one.
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildNotification(context);
        if (notification != null) {
            nm.notify(R.id.weather_notify_id, notification);
        }
    }
}
