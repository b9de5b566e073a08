/*
 * Robolectric tests for the weather notification and the 4x2 weather widget. Each test fills
 * WeatherCache from StubServer, then drives the notification through WeatherNotification and the
 * widget through ShadowAppWidgetManager, reading the applied RemoteViews back as views. Whether a
 * notification appears depends on NotifyPrefs, and which city it shows depends on SettingsStore.
 * Without a chosen city the widget shows the LocationPreferences city. Widget refresh updates the
 * cache off the main thread, so that test polls with WeatherTestSupport.waitFor.
 */
package com.taltedex.calendar.weather;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherResponse;
import com.taltedex.calendar.weather.widget.WeatherWidget4x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.concurrent.Callable;

import app.notify2.WeatherNotification;
import app.prefs.NotifyPrefs;
import settings.LocationPreferences;
import settings.SettingsStore;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherNotificationAndWidgetTest {

    /**
     * Reads a TextView's text under root by id; it throws ClassCastException if the view is not a
     * TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationShowsTheSelectedCity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (StubServer server = StubServer.start()) {
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("1185", "2"), 1L));
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 设置里关掉天气通知时不发（只看天气通知：天气更新的广播另起线程发周历通知，早晚不定）
        WeatherNotification.postNotification(context);
        // The weather notification preference starts off, so nothing is posted under the weather
        // notification id.
        assertNull(shadowOf(nm).getNotification(R.id.weather_notify_id));

        new NotifyPrefs(context).setNotifyWeather(true);
        // With the preference on and city 2 selected, the next post must build the notification
        // for that city.
        new SettingsStore(context).setCurrentCityId("2");
        WeatherNotification.postNotification(context);
        Notification notification = shadowOf(nm).getNotification(R.id.weather_notify_id);
        assertNotNull(notification);
        // contentView is a RemoteViews, and applying it into a throwaway FrameLayout inflates real
        // views that the helper can read.
        View view = notification.contentView.apply(context, new FrameLayout(context));
        WeatherResponse beijing = WeatherCache.getCity(context, "2");
        assertEquals("北京", text(view, R.id.city));
        // startsWith lets the view add text after the cached temperature.
        assertTrue(text(view, R.id.curr_temp).startsWith(beijing.getCurrentConditions().getTemperature()));
        // The saved PendingIntent must open WeatherActivity for the same city id.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WeatherActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("2", tap.getStringExtra("cityid"));

        new NotifyPrefs(context).setNotifyWeather(false);
        // With the preference off, buildNotification returns null and no notification with that id
        // remains.
        assertNull(WeatherNotification.buildNotification(context));
        assertNull(shadowOf(nm).getNotification(R.id.weather_notify_id));
    }

    @Test
    public void widgetShowsWeatherAndRefreshes() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // This widget is created before any city is cached, so it shows the add-weather view.
        int empty = widgets.createWidget(WeatherWidget4x2.class, R.layout.widget_weather_4x2_layout);
        assertEquals(View.VISIBLE, widgets.getViewFor(empty).findViewById(R.id.add_weather).getVisibility());

        try (StubServer server = StubServer.start()) {
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("1185"), 1L));
            final int id = widgets.createWidget(WeatherWidget4x2.class, R.layout.widget_weather_4x2_layout);
            View view = widgets.getViewFor(id);
            assertEquals("杭州", text(view, R.id.city));
            assertEquals(WeatherCache.getCity(context, "1185").getCurrentConditions().getTemperature(), text(view, R.id.curr_temp));

            // 刷新按钮：3 秒后重新取天气并重画所有实例
            final long before = WeatherCache.getCity(context, "1185").getCurrentDateTime();
            // A 5 ms pause keeps the refreshed fetch time strictly greater than before, which the
            // wait below requires.
            Thread.sleep(5);
            WeatherWidget4x2 provider = (WeatherWidget4x2) widgets.getAppWidgetProviderFor(id);
            provider.onReceive(context, new Intent(WeatherWidget4x2.ACTION_REFRESH));
            // waitFor idles the main looper between checks and gives up after 10 seconds, which
            // covers the refresh delay.
            WeatherTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return WeatherCache.getCity(context, "1185").getCurrentDateTime() > before;
                }
            });
            // After the refreshed data arrives, redrawing every instance must report success.
            assertTrue(provider.refreshAllWidgets(context));
        }
    }

    @Test
    public void widgetShowsACachedCityWhoseForecastIsEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (StubServer server = StubServer.start()) {
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("1185"), 1L));
        }
        WeatherResponse city = WeatherCache.getCity(context, "1185");
        // Emptying the forecast list and writing it back checks that the widget still draws the
        // city name without any forecast days.
        city.getForecastConditions().clear();
        new WeatherCache(context).addCity(city);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(WeatherWidget4x2.class, R.layout.widget_weather_4x2_layout);
        assertEquals("杭州", text(widgets.getViewFor(id), R.id.city));
    }

    @Test
    public void widgetTapOpensTheShownCity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (StubServer server = StubServer.start()) {
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("1185", "2", "39"), 1L));
        }
        // 没选过城市时小部件显示定位城市
        new LocationPreferences(context).setCityId("2");
        // openFromWidget creates a widget, clicks it and starts the activity it opened. No other
        // widget exists in this test, so index 0 below is that widget.
        WeatherActivity activity = WeatherTestSupport.openFromWidget(context);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WeatherWidget4x2.class))[0];
        assertEquals("北京", text(widgets.getViewFor(id), R.id.city));
        // No second activity is started, and the pager sits on page 1 showing 北京, the located city
        // among the three cached.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.basePager)).getCurrentItem());
        assertEquals("北京", text(activity.getWindow().getDecorView(), R.id.city_name));
    }
}
