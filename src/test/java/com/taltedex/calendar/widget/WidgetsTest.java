/*
 * Robolectric tests for the home-screen widgets: 1x1 date, 4x4 month, 4x2 month, 4x2 festivals and
 * 4x3 weather-schedule. Schedules enter through ScheduleDao and options through SharedPreferences
 * or WidgetPrefs before a widget is created. The widget is then read back through
 * ShadowAppWidgetManager views, and clicks return the activity intent they started. The
 * HostUpdates shadow is installed for the whole class, so updates sent to a provider reach every
 * widget of it, which the month-navigation and redraw checks rely on.
 */
package com.taltedex.calendar.widget;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.receiver.WidgetReceiver;
import com.taltedex.calendar.view.ecogallery.EcoGallery;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.schedule.SchedulePreviewTest;
import com.taltedex.calendar.weather.entities.WeatherCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import app.prefs.WidgetPrefs;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 桌面小组件：从 AppWidgetManager 的更新开始，读 RemoteViews 应用后的视图和点击打开的界面。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.HostUpdates.class)
public class WidgetsTest {

    /** 桌面按 provider 整体更新时，把同一份 RemoteViews 应用到它的每个小组件 */
    @Implements(AppWidgetManager.class)
    public static class HostUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Hands the views to the per-id update with every id registered for the provider, so
            // provider-wide updates land in the same views getViewFor reads.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private Application app;
    /**
     * Reset before each test; manager and its shadow are one instance, so widgets created through
     * the shadow are listed by getAppWidgetIds.
     */
    private AppWidgetManager manager;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        widgets = shadowOf(manager);
    }

    private int create(Class<? extends AppWidgetProvider> provider, int layout) {
        return widgets.createWidget(provider, layout);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * Returns the next started activity's intent, or null if the click started none; callers read
     * its component straight away.
     */
    private Intent click(int widgetId, int viewId) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private void receive(BroadcastReceiver receiver, String action) {
        // Calls onReceive directly with an action-only intent, skipping broadcast delivery and any
        // intent filter.
        receiver.onReceive(app, new Intent(action));
    }

    /** 主题设置页：在画廊里选第 theme 个主题并确定 */
    private void pickTheme(Class<? extends Activity> configure, int widgetId, int theme) {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity setup = Robolectric.buildActivity(configure, intent).setup().get();
        ((EcoGallery) setup.findViewById(R.id.gallery)).setSelection(theme);
        // Runs main-looper work queued by the selection before OK is pressed, so the chosen theme
        // is the one saved.
        shadowOf(Looper.getMainLooper()).idle();
        setup.findViewById(R.id.ok).performClick();
        assertTrue(setup.isFinishing());
    }

    /** 4x3 小组件的列表行，由 MyRemoteViewsService 按当前的完成状态页取出 */
    private RemoteViewsService.RemoteViewsFactory rows() {
        // Each call builds a fresh service and factory. onDataSetChanged loads rows for the
        // current completion page, so calling this after a page switch sees the new page.
        Service service = Robolectric.setupService(MyRemoteViewsService.class);
        RemoteViewsService.RemoteViewsFactory rows = ((RemoteViewsService) service).onGetViewFactory(new Intent());
        rows.onDataSetChanged();
        return rows;
    }

    private String rowDate(RemoteViewsService.RemoteViewsFactory rows, int position) {
        // Applies the row with no parent and reads its date label.
        return ((TextView) rows.getViewAt(position).apply(app, null).findViewById(R.id.date)).getText().toString();
    }

    @Test
    public void widgetsTreatTheDayMarkedDoneOfADailyScheduleAsDone() {
        Schedule schedule = SchedulePreviewTest.dailyRun();
        schedule.addMarkedDate(new Date()); // 仅标记完成今天这条
        new ScheduleDao(app).insert(schedule);
        // Stores the item type list the 4x3 widget reads, in the same comma-terminated form its
        // setup screen writes.
        app.getSharedPreferences("widgetScheduleWeather4x3", 0).edit().putString("cids", "1,").commit();

        int month = create(Widget4x4.class, R.layout.widget_4x3_layout);
        // Marking only today done must count today's occurrence as finished on the month widget: 0
        // to-do, 1 done.
        assertEquals("0", text(month, R.id.todo_num));
        assertEquals("1", text(month, R.id.finish_num));

        // 4x3 列今天起七天：今天这条在已完成里，未完成从明天起
        int id = create(WeatherScheduleWidget4x3.class, R.layout.widget_4x3_weather_schedule_layout_big);
        assertEquals("未完成(6)", text(id, R.id.uncompleted_text));
        assertEquals("已完成(1)", text(id, R.id.completed_text));
        assertEquals("明天", rowDate(rows(), 0));
        // The page switch is handled through the main looper, so idle before building rows again.
        click(id, R.id.completed_bt);
        shadowOf(Looper.getMainLooper()).idle();
        RemoteViewsService.RemoteViewsFactory done = rows();
        assertEquals(1, done.getCount());
        assertEquals("今天", rowDate(done, 0));
        // 完成状态页是静态的：切回未完成，留给其他测试
        click(id, R.id.uncompleted_bt);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dateWidget1x1ShowsTodayAndOpensTheApp() {
        int id = create(Widget1x1.class, R.layout.widget_1x1_layout);
        // The day of month is shown unpadded, for example "7", not "07".
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), text(id, R.id.widget_day));
        assertTrue(text(id, R.id.data_lunar).length() > 0);

        Intent opened = click(id, R.id.img);
        assertEquals("com.taltedex.calendar.StartActivity", opened.getComponent().getClassName());
        assertEquals("widgt1x1.calendar", opened.getAction());
        // The 1x1 click opens StartActivity with its own action and a marker extra.
        assertTrue(opened.getBooleanExtra("widget1x1", false));
    }

    @Test
    public void monthWidget4x4CountsTodaysToDosNavigatesMonthsKeepsThemThroughRedrawsAndOpensScreens() {
        // Two schedules for today, the second already completed, give one to-do and one finished.
        for (int i = 0; i < 2; i++) {
            Schedule schedule = new Schedule();
            schedule.setTitle("待办" + i);
            schedule.setFirstDate(new Date());
            schedule.setCheckCompleted(i == 1);
            new ScheduleDao(app).insert(schedule);
        }
        int id = create(Widget4x4.class, R.layout.widget_4x3_layout);
        assertEquals("1", text(id, R.id.todo_num));
        assertEquals("1", text(id, R.id.finish_num));
        Calendar month = Calendar.getInstance();
        // The title is the year and zero-padded month, so March shows "-03" after the year.
        assertEquals(String.format("%d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1), text(id, R.id.title_center_button));

        // Next, next, then last leaves the widget one month ahead. The expected title comes from
        // Calendar, so December rolls into January of the next year.
        receive(new Widget4x4(), "com.taltedex.calendar.widget.next.month");
        receive(new Widget4x4(), "com.taltedex.calendar.widget.next.month");
        receive(new Widget4x4(), "com.taltedex.calendar.widget.last.month");
        month.add(Calendar.MONTH, 1);
        String next = String.format("%d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
        assertEquals(next, text(id, R.id.title_center_button));

        // 月历 4x2 的刷新和 WidgetReceiver 的整体刷新（新的实例）不把 4x4 翻回本月
        create(WidgetMonth4x2.class, R.layout.widget_day_month_4x2_layout);
        new WidgetReceiver().onReceive(app, new Intent("com.taltedex.calendar.action.widget.update"));
        assertEquals(next, text(id, R.id.title_center_button));

        // The add button opens WidgetActivity marked by the widget4x3_add_schedule extra, and the
        // month area opens StartActivity marked by widget4x3_month.
        Intent add = click(id, R.id.add_schedule);
        assertEquals("com.taltedex.calendar.WidgetActivity", add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("widget4x3_add_schedule", false));
        Intent main = click(id, R.id.month_layout);
        assertEquals("com.taltedex.calendar.StartActivity", main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("widget4x3_month", false));
        // 没有城市时天气区打开添加城市
        assertEquals("com.taltedex.calendar.weather.WeatherAddCity", click(id, R.id.weather_layout).getComponent().getClassName());
    }

    @Test
    public void monthWidget4x4RefreshFetchesTheWeatherOfItsCity() throws Exception {
        // The server stays open through the refresh because the click starts a new fetch.
        try (StubServer server = StubServer.start()) {
            assertTrue(WeatherCache.updateCities(app, Arrays.asList("1185"), 1L));
            int id = create(Widget4x4.class, R.layout.widget_4x3_layout);
            long before = WeatherCache.getCity(app, "1185").getCurrentDateTime();
            // A 5 ms pause keeps the refreshed fetch time strictly greater than before.
            Thread.sleep(5);
            click(id, R.id.refresh_layout);
            // A hand-written poll like WeatherTestSupport.waitFor: idle, wait 50 ms, and stop at
            // 10 seconds or once the fetch time changes. The assertion after it requires the time
            // to have moved forward.
            long end = System.currentTimeMillis() + 10000;
            while (WeatherCache.getCity(app, "1185").getCurrentDateTime() == before && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(WeatherCache.getCity(app, "1185").getCurrentDateTime() > before);
        }
    }

    @Test
    public void widget4x4SetupSavesTheBackground() {
        int id = create(Widget4x4.class, R.layout.widget_4x3_layout);
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity setup = Robolectric.buildActivity(Widget4x4Configure.class, intent).setup().get();
        // The third option is saved as background 2 and leaves the week header text white,
        // 0xffffffff.
        setup.findViewById(R.id.third_selected).performClick();
        setup.findViewById(R.id.title_right_button).performClick();
        assertEquals(2, new WidgetPrefs(app).getWidget4x4Bg());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertTrue(setup.isFinishing());
        assertEquals(0xffffffff, ((TextView) widgets.getViewFor(id).findViewById(R.id.one)).getCurrentTextColor());

        // 白色主题：星期栏换成深色字样式，不再是白底白字
        setup = Robolectric.buildActivity(Widget4x4Configure.class, intent).setup().get();
        setup.findViewById(R.id.two_selected).performClick();
        setup.findViewById(R.id.title_right_button).performClick();
        // After the second option, the week header text is expected in 0xffc3c9ce instead of
        // white.
        assertEquals(0xffc3c9ce, ((TextView) widgets.getViewFor(id).findViewById(R.id.one)).getCurrentTextColor());
    }

    @Test
    public void monthWidget4x2ShowsTheDayAndItsSetupSavesTheTheme() {
        int id = create(WidgetMonth4x2.class, R.layout.widget_day_month_4x2_layout);
        Calendar today = Calendar.getInstance();
        // The date label is the year, 年, the zero-padded month and 月.
        assertEquals(String.format("%d年%02d月", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1), text(id, R.id.date_text));
        assertEquals("com.taltedex.calendar.StartActivity", click(id, R.id.month_layout).getComponent().getClassName());

        pickTheme(WidgetMonth4x2Configure.class, id, 3);
        // Choosing gallery position 3 saves 3, so the position is stored as is.
        assertEquals(3, new WidgetPrefs(app).getWidgetDayMonth4x2Bg());
    }

    @Test
    public void daysMatterWidget4x2ListsFestivalsOpensTheHolidayTabAndItsSetupSavesTheTheme() {
        int id = create(WidgetDaysMatter4x2.class, R.layout.widget_days_matter_4x2_layout);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The heading depends on whether the test runs on a Saturday or Sunday.
        boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        assertEquals(weekend ? "周末到了" : "距离周末还有", text(id, R.id.week_title));
        // 接下来的四个节日
        assertTrue(text(id, R.id.holi_name4).length() > 0);
        // The first festival date has two digits each for month and day.
        assertTrue(text(id, R.id.holi_date1).matches("\\d\\d月\\d\\d日"));
        // 点开进节日 tab
        Intent opened = click(id, R.id.holiday_layout);
        assertEquals("com.taltedex.calendar.MainTab", opened.getComponent().getClassName());
        // Building MainTab from the widget's intent must leave the festival tab selected.
        Activity main = Robolectric.buildActivity(MainTab.class, opened).setup().get();
        assertTrue(main.findViewById(R.id.holiday_layuot).isSelected());

        pickTheme(WidgetDaysMatter4x2Configure.class, id, 3);
        assertEquals(3, new WidgetPrefs(app).getWidgetHoliday4x2Bg());
    }

    @Test
    public void weatherScheduleWidget4x3ListsTodaysSchedulesAndFollowsItsSetup() {
        Schedule schedule = new Schedule();
        schedule.setTitle("看牙");
        Calendar at = Calendar.getInstance();
        // The time is fixed at 23:30 today so the row's time text is known in advance.
        at.set(Calendar.HOUR_OF_DAY, 23);
        at.set(Calendar.MINUTE, 30);
        schedule.setFirstDate(at.getTime());
        new ScheduleDao(app).insert(schedule);
        app.getSharedPreferences("widgetScheduleWeather4x3", 0).edit().putString("cids", "1,").commit();

        int id = create(WeatherScheduleWidget4x3.class, R.layout.widget_4x3_weather_schedule_layout_big);
        // One schedule today, not done, gives an uncompleted count of 1 and a completed count of
        // 0.
        assertEquals("未完成(1)", text(id, R.id.uncompleted_text));
        assertEquals("已完成(0)", text(id, R.id.completed_text));

        // 列表由 MyRemoteViewsService 提供：标签、时间和标题
        RemoteViewsService.RemoteViewsFactory rows = rows();
        assertEquals(1, rows.getCount());
        RemoteViews row = rows.getViewAt(0);
        View shown = row.apply(app, null);
        assertEquals("今天", ((TextView) shown.findViewById(R.id.date)).getText().toString());
        assertEquals("23:30", ((TextView) shown.findViewById(R.id.time)).getText().toString());
        assertEquals("看牙", ((TextView) shown.findViewById(R.id.title)).getText().toString());

        Intent add = click(id, R.id.right_add_schedule_bt);
        assertEquals("com.taltedex.calendar.WidgetActivity", add.getComponent().getClassName());
        Intent setup = click(id, R.id.right_setup_bt);
        assertEquals("com.taltedex.calendar.WidgetWeatherScheduleSetup", setup.getComponent().getClassName());

        // 设置页改掉条目类型后，WidgetReceiver 收到设置广播重画小组件
        app.getSharedPreferences("widgetScheduleWeather4x3", 0).edit().putString("cids", "2,").commit();
        // After the type list becomes "2,", the setup broadcast must redraw the widget, and the
        // schedule is no longer counted.
        new WidgetReceiver().onReceive(app, new Intent("com.taltedex.calendar.action.setup.widget.bg"));
        assertEquals("未完成(0)", text(id, R.id.uncompleted_text));
    }
}
