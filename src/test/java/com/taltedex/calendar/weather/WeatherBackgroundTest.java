/*
 * Tests the background refresh paths: the alarm that the first fetch schedules and the
 * WeatherReceiver it wakes, which refreshes only when WeatherUpdateAlarm reports the update is
 * due; GetWeatherByLocationReceiver storing the located city and notifying the widget; and
 * KeepAliveService running until it is asked to stop. The keep-alive test shares static flags with
 * the service and resets them before and after use.
 */
package com.taltedex.calendar.weather;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherUpdateAlarm;
import com.taltedex.calendar.weather.keepalive.KeepAliveManager;
import com.taltedex.calendar.weather.receiver.GetWeatherByLocationReceiver;
import com.taltedex.calendar.weather.receiver.WeatherReceiver;
import com.taltedex.calendar.weather.service.KeepAliveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import settings.LocationPreferences;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherBackgroundTest {

    @Test
    public void alarmWakesTheReceiverThatRefreshesWhenDue() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try (StubServer server = StubServer.start()) {
            // 第一次取到天气时排好定时刷新
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("1185"), 1L));
            // The first successful fetch schedules this alarm.
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            assertNotNull(alarm);
            // The alarm's PendingIntent targets WeatherReceiver with ACTION_UPDATE; it is replayed
            // by hand below.
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(WeatherUpdateAlarm.ACTION_UPDATE, fired.getAction());
            assertEquals(WeatherReceiver.class.getName(), fired.getComponent().getClassName());

            // 刚刷新过：不取
            final long first = WeatherCache.getCity(context, "1185").getCurrentDateTime();
            // The receiver is called directly with the fired intent.
            new WeatherReceiver().onReceive(context, fired);
            // No refresh is expected, and an absence cannot be polled for, so a fixed sleep gives
            // any fetch time to show up.
            Thread.sleep(300);
            assertEquals(first, WeatherCache.getCity(context, "1185").getCurrentDateTime());

            // 到期：取第一个城市的天气
            WeatherUpdateAlarm.saveLastTime(context, System.currentTimeMillis() - WeatherUpdateAlarm.UPDATE_INTERVAL);
            new WeatherReceiver().onReceive(context, fired);
            WeatherTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return WeatherCache.getCity(context, "1185").getCurrentDateTime() > first;
                }
            });
            // The refresh records a new last time, so it is no longer due.
            assertFalse(WeatherUpdateAlarm.isUpdateDue(context));
        }
    }

    @Test
    public void locatedCityIsSavedOnLocationSuccess() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        LocationPreferences location = new LocationPreferences(context);
        // Presets the located city that the receiver reads and stores.
        location.setCityId("39");
        location.setCityName("黄浦区");
        try (StubServer server = StubServer.start()) {
            new GetWeatherByLocationReceiver().onReceive(context,
                    new Intent("com.taltedex.calendar.weather.action.location.success"));
            // 存好之后通知小部件
            WeatherTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
                    // The last recorded broadcast must be the weather update with an explicit
                    // component, sent after at least four broadcasts in total.
                    return sent.size() >= 4
                            && "com.taltedex.calendar.weather.action.weather.update".equals(sent.get(sent.size() - 1).getAction())
                            && sent.get(sent.size() - 1).getComponent() != null;
                }
            });
        }
        // The stored city is flagged as the located one.
        assertTrue(WeatherCache.getCity(context, "39").getLocationFlag());
    }

    @Test
    public void keepAliveServiceWorksUntilStopped() {
        Context context = RuntimeEnvironment.getApplication();
        // 360 * 1000 ms is a six-minute repeat.
        KeepAliveManager.scheduleService(context, KeepAliveService.class, 360 * 1000);
        KeepAliveManager.startService(KeepAliveService.class);
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Static fields outlive a single test, so the flag is cleared before the service starts.
        KeepAliveService.stopRequested = false;
        ServiceController<KeepAliveService> controller = Robolectric.buildService(KeepAliveService.class, started).create();
        // Flags 0 and start id 1; starting the command begins the work subscription.
        controller.startCommand(0, 1);
        assertFalse(KeepAliveService.workSubscription.isDisposed());

        // 要求停止：工作停下，定时拉起也取消，服务结束自己
        KeepAliveService.stopKeepAlive();
        assertTrue(KeepAliveService.workSubscription.isDisposed());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        // The next start command sees the stop request and the service stops itself.
        controller.startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        KeepAliveService.stopRequested = false;
    }
}
