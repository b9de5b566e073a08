/*
 * Draws a month-calendar home-screen widget with lunar dates, solar terms, festivals, rest and
 * work-day marks, schedule markers, to-do counts and one city's weather, and handles its
 * previous-month, next-month and weather-refresh buttons. Every redraw goes from onReceive or
 * onUpdate through updateAllWidgets or updateWidget into buildViews. buildViews fills the layout
 * in refreshViews (background, computeDayStatus, buildMonthView) and only then runs
 * bindClickIntents, because the weather tap target depends on the city buildMonthView picked. The
 * browsed month is kept as WidgetPrefs' default time rather than only in fields, so any provider
 * instance redraws the same month. A refresh request draws the month and shows an animation, and a
 * worker thread fetches the weather and then has refreshHandler redraw every widget.
 */
package com.taltedex.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import app.reminder.DateUtil;
import app.reminder.HolidayManager;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.StartActivity;
import com.taltedex.calendar.WidgetActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.huangli.LunarCalendar;
import com.taltedex.calendar.weather.WeatherActivity;
import com.taltedex.calendar.weather.WeatherAddCity;
import com.taltedex.calendar.weather.entities.City;
import com.taltedex.calendar.weather.entities.CityWeatherManager;
import com.taltedex.calendar.weather.entities.LunarDate;
import com.taltedex.calendar.weather.entities.RefreshTimeStore;
import com.taltedex.calendar.weather.entities.WeatherIconMapper;
import com.taltedex.calendar.weather.entities.WeatherInfo;

import app.prefs.WidgetPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.task.StringUtils;

public class Widget4x4 extends AppWidgetProvider {

    /**
     * Both month actions are sent by the arrow buttons wired in bindClickIntents; onReceive moves
     * the stored month by one in the matching direction.
     */
    public static final String ACTION_LAST_MONTH = "com.taltedex.calendar.widget.last.month"; // 上一个月
    public static final String ACTION_NEXT_MONTH = "com.taltedex.calendar.widget.next.month"; // 下一个月

    private static final String PACKAGE_NAME = "com.taltedex.calendar.classic"; // 应用包名
    public static final String SHARE_NAME = "widget4x3Share";
    /**
     * Sent by the refresh slot; onReceive turns it into refreshRequested, so the next build shows
     * the animation and starts the weather fetch.
     */
    public static final String ACTION_REFRESH = "com.taltedex.calendar.weather.widget.Widget4x4.refresh"; // 刷新天气
    /**
     * Both constants hold "first_day": this one names the SharedPreferences file and KEY_FIRST_DAY
     * the key read from it in buildMonthView, where 1 means weeks start on Sunday and anything
     * else means Monday.
     */
    private static final String FIRST_DAY_PREF = "first_day"; // widget 设置是否按周日开头标记
    private static final String KEY_FIRST_DAY = "first_day"; // app 设置首日期

    private static final String PREF_NAME = "pref";
    private static final String KEY_OFFSET = "offset";
    private static final int FIRST_DAY_MONDAY = 0;
    private static final int FIRST_DAY_SUNDAY = 1;

    /**
     * Latest WidgetPrefs instance, holding the background choice and the browsed month's time;
     * several methods recreate it, so it is only a cache and may still be null on a fresh
     * instance.
     */
    WidgetPrefs settings;

    /**
     * Context of the most recent callback, kept so that refreshHandler and onDisabled have one
     * after the originating call has returned.
     */
    Context widgetContext;

    /**
     * 2 when the white background (style 1) is chosen, which turns the week header gray and gives
     * off-today schedule marks the black marker; 1 otherwise. It is recomputed on every
     * refreshViews.
     */
    private int styleTag = 1;

    /**
     * Set only by an ACTION_REFRESH broadcast and cleared by the first build that sees it. With
     * several placed widgets, only the first id redrawn therefore shows the animation and starts a
     * fetch.
     */
    boolean refreshRequested = false;

    /**
     * Month being shown; only its year and month matter, since every use moves a copy or the
     * calendar itself to day 1.
     */
    Calendar currentMonth = Calendar.getInstance();

    /**
     * City id from SettingsStore, read in buildMonthView; when non-empty it wins over the located
     * city and is the "cityid" sent when the weather area is tapped.
     */
    String locationCityId = "";

    /**
     * Located city id from LocationPreferences, consulted only when locationCityId is empty; an
     * empty value or "0" counts as no location.
     */
    String defaultCityId = "";

    /**
     * City whose weather is shown, chosen in buildMonthView and null until one is found; while
     * null, the weather tap opens WeatherAddCity and fetchWeatherInBackground does nothing.
     */
    City currentCity = null;

    /**
     * Last style read by updateBackground; see that method for what each value draws.
     */
    private int backgroundStyle = 0;

    /**
     * Created without a Looper argument, so it delivers to the looper of the thread that
     * constructed the provider; the worker in showRefreshing sends what == 1 here so the redraw
     * after the fetch runs on that thread and not on the worker.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateAllWidgets(widgetContext);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 日期状态
     */
    int[] dayStatusFlags = null;

    /**
     * Update 刷新
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int id) {
        // Each id gets its own freshly built RemoteViews, so buildViews, with all its preference,
        // schedule and weather reads, runs once per placed widget.
        appWidgetManager.updateAppWidget(id, buildViews(context));
    }

    /**
     * 初始化背景
     */
    private void updateBackground(RemoteViews views, Context context) {

        // Recreated here so that the background always follows the latest saved choice.
        settings = new WidgetPrefs(context);

        backgroundStyle = settings.getWidget4x4Bg();

        // Style 3 clears the image with resource 0, 2 uses widget_4x4_bg, 1 uses the white
        // background, and any other value falls back to widget_bg_4x2.
        if (backgroundStyle == 3) {
            views.setImageViewResource(R.id.img, 0);
        } else {
            if (backgroundStyle == 2) {
                views.setImageViewResource(R.id.img,
                        R.drawable.widget_4x4_bg);
            } else if (backgroundStyle == 1) {
                views.setImageViewResource(R.id.img,
                        R.drawable.widget_4x4_white_bg);
            } else {
                views.setImageViewResource(R.id.img,
                        R.drawable.widget_bg_4x2);
            }
        }
    }

    /**
     * 构建 views
     */
    private RemoteViews buildViews(Context context) {

        // Stored so that the refresh worker's handler later has a context to redraw with.
        widgetContext = context;

        // 获取 widget_4x3_layout
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_4x3_layout);

        // 刷新 Views
        refreshViews(views, context);

        // 绑定点击事件，
        bindClickIntents(views, context);
        return views;
    }

    /**
     * 刷新 Views
     */
    private void refreshViews(RemoteViews views, Context context) {

        widgetContext = context;

        // A tag of 2 selects the dark text style, which the 白色 theme (4x4 background 1) takes;
        // the other themes keep 1.
        styleTag = new WidgetPrefs(context).getWidget4x4Bg() == 1 ? 2 : 1;

        // A refresh request draws the month, then swaps in the refresh animation and starts the
        // background fetch. The flag is cleared so that the redraw after the fetch builds the month again.
        if (refreshRequested) {
            // 显示天气刷新的界面
            refreshRequested = false;
            // The recursive call sees the flag already cleared, so it takes the normal branch
            // exactly once; showRefreshing then replaces the static refresh icon that branch
            // installed.
            refreshViews(views, context);
            showRefreshing(views, widgetContext);
        } else {

            if (!refreshRequested) {

                // onUpdate calls buildViews before it assigns settings, so a fresh instance can
                // reach this point with settings still null.
                if (settings == null) {
                    settings = new WidgetPrefs(widgetContext);
                }
                if (currentMonth == null) {
                    currentMonth = Calendar.getInstance();
                }

                // Show the month stored by the last navigation, so that a redraw from a new
                // instance (WidgetReceiver, the refresh) keeps the browsed month.
                if (settings.getDefaultTime() != 0) currentMonth.setTimeInMillis(settings.getDefaultTime());

                // The month container is emptied before buildMonthView adds the new month layout,
                // so that it holds only that one month.
                views.removeAllViews(R.id.month);

                // 绑定背景
                updateBackground(views, context);

                // 计算日期状态
                computeDayStatus(currentMonth);

                // 构建月视图
                buildMonthView(views, context, currentMonth.getTime());

                // On a normal redraw the refresh slot gets the static refresh icon, replacing the
                // animation left by a refresh.
                RemoteViews showLayout = new RemoteViews(context.getPackageName(),
                        R.layout.widget_refresh_layout);
                views.removeAllViews(R.id.refresh_layout);
                showLayout.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh);
                views.addView(R.id.refresh_layout, showLayout);

            }


        }
    }

    /**
     * 获取节假日日期状态，根据这个月一日的时间，计算这个月的日期的状态
     */
    private void computeDayStatus(Calendar calendar) {

        // 假日管理类
        HolidayManager mgr = new HolidayManager();
        // 现在本月第一天
        Calendar firstDay = (Calendar) calendar.clone();
        // create a list
        dayStatusFlags = new int[52];

        // Field 5 is Calendar.DATE; the clone is moved to the 1st while the caller's calendar
        // stays unchanged.
        firstDay.set(5, 1);

        // Slots 1 through the month's length are filled, indexed by day of month; slot 0 and the
        // slots past the month stay 0, which buildMonthView treats as an ordinary day. For a
        // 30-day month, slots 1-30 are set.
        int i = 1;
        while (i <= firstDay.getActualMaximum(5)) {
            // 天状态 休息还是放假
            dayStatusFlags[i] = mgr.getHolidayStatusOf(firstDay);
            // 增加一天
            firstDay.add(5, 1);

            i = i + 1;
        }

    }

    /**
     * 构建日期
     */
    private void buildMonthView(RemoteViews views, Context context, Date date) {

        // Six rows of seven cells give 42 ids in each array. They are addressed by grid cell, not
        // by day of month, and the leading blank cells take the first indices.
        int[] solarDateIds = new int[]{R.id.solarDate0, R.id.solarDate1, R.id.solarDate2,
                R.id.solarDate3, R.id.solarDate4, R.id.solarDate5,
                R.id.solarDate6, R.id.solarDate7, R.id.solarDate8,
                R.id.solarDate9, R.id.solarDate10, R.id.solarDate11,
                R.id.solarDate12, R.id.solarDate13, R.id.solarDate14,
                R.id.solarDate15, R.id.solarDate16, R.id.solarDate17,
                R.id.solarDate18, R.id.solarDate19, R.id.solarDate20,
                R.id.solarDate21, R.id.solarDate22, R.id.solarDate23,
                R.id.solarDate24, R.id.solarDate25, R.id.solarDate26,
                R.id.solarDate27, R.id.solarDate28, R.id.solarDate29,
                R.id.solarDate30, R.id.solarDate31, R.id.solarDate32,
                R.id.solarDate33, R.id.solarDate34, R.id.solarDate35,
                R.id.solarDate36, R.id.solarDate37, R.id.solarDate38,
                R.id.solarDate39, R.id.solarDate40, R.id.solarDate41};

        int[] lunarDateIds = new int[]{R.id.lunarDate0, R.id.lunarDate1, R.id.lunarDate2,
                R.id.lunarDate3, R.id.lunarDate4, R.id.lunarDate5,
                R.id.lunarDate6, R.id.lunarDate7, R.id.lunarDate8,
                R.id.lunarDate9, R.id.lunarDate10, R.id.lunarDate11,
                R.id.lunarDate12, R.id.lunarDate13, R.id.lunarDate14,
                R.id.lunarDate15, R.id.lunarDate16, R.id.lunarDate17,
                R.id.lunarDate18, R.id.lunarDate19, R.id.lunarDate20,
                R.id.lunarDate21, R.id.lunarDate22, R.id.lunarDate23,
                R.id.lunarDate24, R.id.lunarDate25, R.id.lunarDate26,
                R.id.lunarDate27, R.id.lunarDate28, R.id.lunarDate29,
                R.id.lunarDate30, R.id.lunarDate31, R.id.lunarDate32,
                R.id.lunarDate33, R.id.lunarDate34, R.id.lunarDate35,
                R.id.lunarDate36, R.id.lunarDate37, R.id.lunarDate38,
                R.id.lunarDate39, R.id.lunarDate40, R.id.lunarDate41};

        int[] scheduleFlagIds = new int[]{R.id.scheduleFlag0, R.id.scheduleFlag1,
                R.id.scheduleFlag2, R.id.scheduleFlag3, R.id.scheduleFlag4,
                R.id.scheduleFlag5, R.id.scheduleFlag6, R.id.scheduleFlag7,
                R.id.scheduleFlag8, R.id.scheduleFlag9, R.id.scheduleFlag10,
                R.id.scheduleFlag11, R.id.scheduleFlag12, R.id.scheduleFlag13,
                R.id.scheduleFlag14, R.id.scheduleFlag15, R.id.scheduleFlag16,
                R.id.scheduleFlag17, R.id.scheduleFlag18, R.id.scheduleFlag19,
                R.id.scheduleFlag20, R.id.scheduleFlag21, R.id.scheduleFlag22,
                R.id.scheduleFlag23, R.id.scheduleFlag24, R.id.scheduleFlag25,
                R.id.scheduleFlag26, R.id.scheduleFlag27, R.id.scheduleFlag28,
                R.id.scheduleFlag29, R.id.scheduleFlag30, R.id.scheduleFlag31,
                R.id.scheduleFlag32, R.id.scheduleFlag33, R.id.scheduleFlag34,
                R.id.scheduleFlag35, R.id.scheduleFlag36, R.id.scheduleFlag37,
                R.id.scheduleFlag38, R.id.scheduleFlag39, R.id.scheduleFlag40,
                R.id.scheduleFlag41};

        int[] todayBgIds = new int[]{R.id.todayBg0, R.id.todayBg1, R.id.todayBg2,
                R.id.todayBg3, R.id.todayBg4, R.id.todayBg5, R.id.todayBg6,
                R.id.todayBg7, R.id.todayBg8, R.id.todayBg9, R.id.todayBg10,
                R.id.todayBg11, R.id.todayBg12, R.id.todayBg13, R.id.todayBg14,
                R.id.todayBg15, R.id.todayBg16, R.id.todayBg17, R.id.todayBg18,
                R.id.todayBg19, R.id.todayBg20, R.id.todayBg21, R.id.todayBg22,
                R.id.todayBg23, R.id.todayBg24, R.id.todayBg25, R.id.todayBg26,
                R.id.todayBg27, R.id.todayBg28, R.id.todayBg29, R.id.todayBg30,
                R.id.todayBg31, R.id.todayBg32, R.id.todayBg33, R.id.todayBg34,
                R.id.todayBg35, R.id.todayBg36, R.id.todayBg37, R.id.todayBg38,
                R.id.todayBg39, R.id.todayBg40, R.id.todayBg41};

        int[] holidayIds = new int[]{R.id.holiday0, R.id.holiday1, R.id.holiday2,
                R.id.holiday3, R.id.holiday4, R.id.holiday5, R.id.holiday6,
                R.id.holiday7, R.id.holiday8, R.id.holiday9, R.id.holiday10,
                R.id.holiday11, R.id.holiday12, R.id.holiday13, R.id.holiday14,
                R.id.holiday15, R.id.holiday16, R.id.holiday17, R.id.holiday18,
                R.id.holiday19, R.id.holiday20, R.id.holiday21, R.id.holiday22,
                R.id.holiday23, R.id.holiday24, R.id.holiday25, R.id.holiday26,
                R.id.holiday27, R.id.holiday28, R.id.holiday29, R.id.holiday30,
                R.id.holiday31, R.id.holiday32, R.id.holiday33, R.id.holiday34,
                R.id.holiday35, R.id.holiday36, R.id.holiday37, R.id.holiday38,
                R.id.holiday39, R.id.holiday40, R.id.holiday41};


        // Week header cells, relabelled below to match the chosen first weekday.
        int[] weekHeaderIds = new int[]{R.id.one, R.id.two, R.id.three, R.id.four,
                R.id.five, R.id.six, R.id.seven};

        // A separate calendar is moved around the month below, leaving the caller's date
        // unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.widget_4x3_month_layout);

        // 月份
        view.setTextViewText(R.id.title_center_button, calendar.get(1) + "-" + DateUtil.padTwo(calendar.get(2) + 1));


        // 日程事项
        WidgetScheduleList mPeriodList = new WidgetScheduleList();
        // The filter arguments are passed as given; the resulting list supplies the unfinished and
        // finished counts shown next.
        mPeriodList.filterItems(context, "1,2,3", 0, false);

        // 当前代办和完成事项
        view.setTextViewText(R.id.todo_num, String.valueOf(mPeriodList.getUnfinishedCount())); //代办事项
        view.setTextViewText(R.id.finish_num, String.valueOf(mPeriodList.getFinishedCount())); //完成事项

        //  天气的城市列表

        List<City> mCityList = CityWeatherManager.getCityList(context);

        // With no stored cities the temperature slot shows the add-city prompt, and currentCity
        // keeps whatever value it already had.
        if (mCityList == null || mCityList.size() == 0) {
            // 没有天气信息
            view.setTextViewText(R.id.temp, context.getResources().getString(R.string.add_city));
        } else {
            // 显示所处位置的天气
            settings.SettingsStore appPreference = new settings.SettingsStore(context);

            // City choice: a SettingsStore id wins; otherwise the located city, unless its id is
            // empty or "0"; otherwise, and whenever findCity returns null, the first stored city.
            // The location icon shows only on the located-city path.
            locationCityId = appPreference.getCityId();
            settings.LocationPreferences locationHelper = new settings.LocationPreferences(context);
            defaultCityId = locationHelper.getLocationCityId();

            if (StringUtils.isEmpty(locationCityId)) {

                if (StringUtils.isEmpty(defaultCityId) || defaultCityId.equals("0")) {

                    if (mCityList != null && mCityList.size() > 0) {
                        currentCity = mCityList.get(0);
                    }

                    view.setViewVisibility(R.id.location_img, View.GONE);

                } else {

                    // 找到当前的cityid
                    currentCity = CityWeatherManager.findCity(context, defaultCityId);

                    if (currentCity == null) {

                        if (mCityList != null && mCityList.size() > 0) {
                            currentCity = mCityList.get(0);
                        }

                    }
                    view.setViewVisibility(R.id.location_img, View.VISIBLE);
                }

            } else {

                currentCity = CityWeatherManager.findCity(context, locationCityId);

                if (currentCity == null) {
                    if (mCityList != null && mCityList.size() > 0) {
                        currentCity = mCityList.get(0);
                    }
                }

                view.setViewVisibility(R.id.location_img, View.GONE);

            }


            // A city without a name leaves the city and weather views as the layout defines them.
            if (currentCity != null && !StringUtils.isEmpty(currentCity.getName())) {

                // 天气城市
                if (currentCity.isLocation()) {
                    // For the located city the displayed name comes from LocationPreferences
                    // rather than from the City record.
                    view.setTextViewText(R.id.city, locationHelper.getLocationCityName());
                } else {
                    view.setTextViewText(R.id.city, currentCity.getName());
                }

                // 天气信息
                WeatherInfo mWeatherInfo = currentCity.getWeatherInfo();
                if (mWeatherInfo != null) {

                    view.setTextViewText(R.id.temp, mWeatherInfo.getTemperature()
                            + context.getResources().getString(R.string.weather_c_du) + "  "
                            + mWeatherInfo.getDescription());

                    // Codes above 32 fall back to the icon for code 1 before the lookup.
                    int weather = Integer.parseInt(mWeatherInfo.getWeatherCode());

                    if (weather > 32) {
                        weather = 1;
                    }

                    // The icon is set as the view's background through setInt rather than as an
                    // image source.
                    view.setInt(R.id.weather_img, "setBackgroundResource",
                            WeatherIconMapper.getIconResource(weather));

                }
            }
        }


        // 绑定是否有日程事件
        boolean[] flag = new ScheduleFlagLoader(
                context).getScheduleFlags(calendar, context);

        // From here the calendar sits on the 1st; field 5 is DAY_OF_MONTH and field 7 below is
        // DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
        calendar.set(5, 1);

        int first = calendar.get(7);

        // Sunday becomes 8 so that a Monday-first week puts it in the last column. After the "- 2"
        // below, a month starting on Monday (2) gets 0 blank cells and one starting on Sunday (8)
        // gets 6.
        if (first == 1) {
            first = 8;
        }


        // 开始同步月历，并校正日期，是按照周日开头，还是其他
        SharedPreferences sp = context.getSharedPreferences(FIRST_DAY_PREF, 0);
        // A stored 1 selects Sunday-first: first grows by one, shifting each month one column
        // right. A month starting on Monday then gets 1 blank cell and one starting on Sunday gets
        // 7, a whole blank first row that start_row_layout hides below.
        int dayNumb = sp.getInt(KEY_FIRST_DAY, 0);
        if (dayNumb == 1) {
            first++;
            view.setTextViewText(R.id.one, "日");
            view.setTextViewText(R.id.two, "一");
            view.setTextViewText(R.id.three, "二");
            view.setTextViewText(R.id.four, "三");
            view.setTextViewText(R.id.five, "四");
            view.setTextViewText(R.id.six, "五");
            view.setTextViewText(R.id.seven, "六");
        } else {
            view.setTextViewText(R.id.one, "一");
            view.setTextViewText(R.id.two, "二");
            view.setTextViewText(R.id.three, "三");
            view.setTextViewText(R.id.four, "四");
            view.setTextViewText(R.id.five, "五");
            view.setTextViewText(R.id.six, "六");
            view.setTextViewText(R.id.seven, "日");
        }

        // 同步颜色
        if (styleTag == 2) {
            //黑色
            for (int i = 0; i < 7; i++) {
                view.setTextColor(weekHeaderIds[i], Color.parseColor("#c3c9ce"));
            }
        } else {
            // 其他
            for (int i = 0; i < 7; i++) {
                view.setTextColor(weekHeaderIds[i], Color.parseColor("#ffffff"));
            }
        }

        // first now counts the blank cells before day 1, from 0 to 7.
        first = first - 2;

        int day = 0;

        // Leading cells get empty text and a transparent schedule mark.
        for (int j = 0; j < first; j++) {
            String solarStr = "";
            view.setTextViewText(solarDateIds[day], solarStr);
            view.setTextViewText(lunarDateIds[day], "");
            view.setImageViewResource(scheduleFlagIds[day], android.R.color.transparent);
            day++;
        }


        new LunarCalendar(context);

        int daysOfMonth = calendar.getActualMaximum(5);

        // The calendar visits the last day to read its lunar day and then returns to the 1st;
        // dayOfMonthLast and dayOfMonth hold those two lunar day numbers.
        calendar.add(5, daysOfMonth - 1);

        LunarDate sDay = new LunarDate(calendar);
        calendar.add(5, 1 - daysOfMonth);
        int dayOfMonthLast = sDay.getDay();
        LunarDate sDayCurr = new LunarDate(calendar);
        int dayOfMonth = sDayCurr.getDay();

        sDayCurr.getMonthDays();

        // dayOfWeek advances with the loop and wraps from 8 to 1; it drives the weekend coloring.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        // 相对本月一日农历日的偏移
        int lunarOffset = 0;

        // 获取当前日历
        int dayOfMonthStart = 1;
        // One pass per day. day is the grid cell and dayOfMonthStart the day of month, so the cell
        // index equals the blank count plus the day minus 1.
        while (dayOfMonthStart <= daysOfMonth) {

            if (dayOfWeek == 8) {
                dayOfWeek = 1;
            }


            // 获取是否有提醒数据

            // 当前时间
            Calendar todayCalendar = Calendar.getInstance();

            // flag is indexed by day of month, like dayStatusFlags.
            if (flag[dayOfMonthStart] == true) {

                // In the dark style today's cell has the colored highlight, so it keeps the light
                // marker while other days use the black one.
                if (styleTag == 2) {
                    // 黑色
                    if (calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
                            && calendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
                            && dayOfMonthStart == (todayCalendar.get(Calendar.DAY_OF_MONTH))) {
                        view.setImageViewResource(scheduleFlagIds[day], R.drawable.widget_mark);
                    } else {
                        view.setImageViewResource(scheduleFlagIds[day], R.drawable.widget_black_mark);
                    }
                } else {
                    view.setImageViewResource(scheduleFlagIds[day], R.drawable.widget_mark);
                }
            } else {
                view.setImageViewResource(scheduleFlagIds[day], android.R.color.transparent);
            }


            // 这个地方计算日历状态
            if (dayStatusFlags != null) {
                // 1 shows 休 and 2 shows 班, both in orange; any other value clears the label.
                if (dayStatusFlags[dayOfMonthStart] == 1) {
                    view.setTextViewText(holidayIds[day], "休");
                    view.setTextColor(holidayIds[day], Color.parseColor("#f4672f"));
                } else if (dayStatusFlags[dayOfMonthStart] == 2) {
                    view.setTextViewText(holidayIds[day], "班");
                    view.setTextColor(holidayIds[day], Color.parseColor("#f4672f"));
                } else {
                    view.setTextViewText(holidayIds[day], "");
                }

            }


            // Today gets the highlight background and white text. Other days get a transparent
            // background, with Saturday (7) and Sunday (1) numbers in red.
            if (calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
                    && calendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
                    && dayOfMonthStart == (todayCalendar.get(Calendar.DAY_OF_MONTH))
                    ) {

                view.setInt(todayBgIds[day],"setBackgroundResource",R.drawable.widget_4x3_today_bg);
                view.setTextColor(solarDateIds[day], Color.parseColor("#ffffff"));
                view.setTextColor(lunarDateIds[day], Color.parseColor("#ffffff"));

            } else {

                view.setInt(todayBgIds[day],"setBackgroundResource", android.R.color.transparent);
                view.setTextColor(lunarDateIds[day], Color.parseColor("#ffffff"));

                if (dayOfWeek == 1 || dayOfWeek == 7) {
                    view.setTextColor(solarDateIds[day], Color.parseColor("#dc3c3c"));
                } else {
                    view.setTextColor(solarDateIds[day], Color.parseColor("#ffffff"));
                }
            }

            view.setTextViewText(solarDateIds[day], dayOfMonthStart + "");

            int month1 = month + 1;
            // A result longer than one character is treated as a solar term falling on this day.
            String lunarString = LunarCalendar.getSolarTerm(year, month1, dayOfMonthStart);


            // On lunar day 1 the LunarDate text is set first, but the term set on the next line
            // replaces it, so the term always shows. Its text is orange except on today.
            if (lunarString.length() > 1) {
                if (dayOfMonth + lunarOffset == 1) {
                    calendar.set(year, month, dayOfMonthStart);
                    LunarDate calendarSpecial = new LunarDate(
                            calendar);
                    view.setTextViewText(lunarDateIds[day], calendarSpecial.toString());
                    calendarSpecial.getMonthDays();
                }

                view.setTextViewText(lunarDateIds[day], LunarCalendar.getSolarTerm(year, month1, dayOfMonthStart));

                if (calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
                        && calendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
                        && dayOfMonthStart == (todayCalendar.get(Calendar.DAY_OF_MONTH))) {
                    view.setTextColor(lunarDateIds[day], Color.parseColor("#ffffff"));
                } else {
                    view.setTextColor(lunarDateIds[day], Color.parseColor("#f4672f"));
                }
            } else {
                // Otherwise the lunar day name for dayOfMonth + lunarOffset is shown; on lunar day
                // 1 the full LunarDate text replaces the day name.
                view.setTextViewText(lunarDateIds[day],
                        LunarDate.getDayName(dayOfMonth + lunarOffset));
                if (dayOfMonth + lunarOffset == 1) {
                    calendar.set(year, month, dayOfMonthStart);
                    LunarDate calendarSpecial = new LunarDate(
                            calendar);
                    calendarSpecial.getMonthDays();
                    view.setTextViewText(lunarDateIds[day], calendarSpecial.toString());
                }
            }

            // Moves the calendar to this pass's day before the festival lookups; otherwise it is
            // left wherever the previous pass or the branches above put it.
            calendar.set(year, month, dayOfMonthStart);

            LunarDate calendarDay = new LunarDate(calendar);

            // A solar festival outranks a lunar one, and either replaces the term or lunar day
            // text set above; an empty string means no festival.
            HolidayManager mgr = new HolidayManager();
            String lunarfes = mgr.getLunarFestival(calendarDay);
            String solarfes = mgr.getSolarFestival(calendar);

            if (!solarfes.equals("")) {

                view.setTextViewText(lunarDateIds[day], solarfes);

                if (calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
                        && calendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
                        && dayOfMonthStart == (todayCalendar.get(Calendar.DAY_OF_MONTH))) {
                    view.setTextColor(lunarDateIds[day], Color.parseColor("#ffffff"));
                } else {
                    view.setTextColor(lunarDateIds[day], Color.parseColor("#f4672f"));
                }

            } else if (!lunarfes.equals("")) {

                view.setTextViewText(lunarDateIds[day], lunarfes);

                if (calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
                        && calendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
                        && dayOfMonthStart == (todayCalendar.get(Calendar.DAY_OF_MONTH))) {
                    view.setTextColor(lunarDateIds[day], Color.parseColor("#ffffff"));
                } else {
                    view.setTextColor(lunarDateIds[day], Color.parseColor("#f4672f"));
                }
            }


            // 推进农历日，跨农历月时重新对齐
            lunarOffset++;
            // The count assumes one lunar month change within the solar month: after daysOfMonth -
            // dayOfMonthLast passes the offset resets so the next day shows lunar 1. For example,
            // take a 31-day month whose 1st is lunar 10 and whose last day is lunar 11. After day
            // 20 the offset reaches 20 and becomes -9, so day 21 shows 10 - 9 = 1 and day 31 shows
            // 11.
            if (lunarOffset == daysOfMonth - dayOfMonthLast) {
                lunarOffset = 1 - dayOfMonth;
            }

            // When the 1st's lunar day exceeds the last day's by more than 10, the next solar
            // day's lunar day is read directly into dayOfMonth, dayOfMonthLast grows by one and
            // the offset restarts at 0.
            if (dayOfMonth - 10 > dayOfMonthLast) {
                calendar.set(year, month, dayOfMonthStart);
                calendar.add(5, 1);
                LunarDate sDay2 = new LunarDate(
                        calendar);
                dayOfMonth = sDay2.getDay();
                dayOfMonthLast++;
                lunarOffset = 0;
            }

            dayOfWeek++;
            day++;
            dayOfMonthStart++;
        }


        // 剩下的Viwes全部清除掉
        for (int i = day; i < 42; i++) {

            String solarStr = "";
            // Cells after the last day are blanked up to cell 41.
            view.setTextViewText(solarDateIds[i], solarStr);
            view.setTextViewText(lunarDateIds[i], "");
            view.setImageViewResource(scheduleFlagIds[i], android.R.color.transparent);

        }


        // Seven blank cells only occur in a Sunday-first month starting on Sunday; that first row
        // is entirely empty and is hidden.
        if (first >= 7) {
            view.setViewVisibility(R.id.start_row_layout, View.GONE);
        } else {
            view.setViewVisibility(R.id.start_row_layout, View.VISIBLE);
        }

        // Cells 35-41 form the sixth row, shown only when the month reaches cell 35. For example,
        // 6 blanks plus 30 days gives 36 cells and shows the row.
        if (day < 36) {
            view.setViewVisibility(R.id.end_row_layout, View.GONE);
        } else {
            view.setViewVisibility(R.id.end_row_layout, View.VISIBLE);
        }

        // 将日期加入 小部件布局中
        views.addView(R.id.month, view);
    }


    /**
     * Binds every tap target. It relies on currentCity and locationCityId from buildMonthView,
     * which is why buildViews calls it after refreshViews.
     */
    private void bindClickIntents(RemoteViews views, Context context) {

        // 启动应用程序
        Intent widgetEventIntent = new Intent(context, StartActivity.class);

        widgetEventIntent.putExtra("widget4x3_month", true);
        widgetEventIntent.setAction("android.intent.action.MAIN");
        widgetEventIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // The week, month and title areas all share the same launch intent.
        WidgetScheduleHelper.setActivityClickIntent(context, Widget4x4.class, widgetEventIntent, views, R.id.week_layout);
        WidgetScheduleHelper.setActivityClickIntent(context, Widget4x4.class, widgetEventIntent, views, R.id.month_layout);

        WidgetScheduleHelper.setActivityClickIntent(context, Widget4x4.class, widgetEventIntent, views, R.id.title_center_button);


        // 添加日程事件
        Intent addIntent = new Intent(context, WidgetActivity.class);

        addIntent.putExtra("widget4x3_add_schedule", true);
        addIntent.setAction("widget.add.schedule");
        addIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        WidgetScheduleHelper.setActivityClickIntent(context, Widget4x4.class, addIntent, views, R.id.add_schedule);

        // 跳转天气
        Intent widgetWeatherIntent;

        // With a city shown, the weather tap opens its weather page with locationCityId if one is
        // set, or else the shown city's id; with no city it opens WeatherAddCity.
        if (currentCity != null) {

            widgetWeatherIntent = new Intent(context, WeatherActivity.class);
            widgetWeatherIntent.setAction("widget.main");
            if (StringUtils.isEmpty(locationCityId)) {
                widgetWeatherIntent.putExtra("cityid", currentCity.getId());
            } else {
                widgetWeatherIntent.putExtra("cityid", locationCityId);
            }
            widgetWeatherIntent.putExtra("isFromWidget", true);

        } else {

            widgetWeatherIntent = new Intent(context, WeatherAddCity.class);
            widgetWeatherIntent.setAction("widget.main");
            widgetWeatherIntent.putExtra("isFromWidget", true);
        }

        widgetWeatherIntent.addCategory("android.intent.category.LAUNCHER");
        widgetWeatherIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

        WidgetScheduleHelper.setActivityClickIntent(context, Widget4x4.class, widgetWeatherIntent, views, R.id.weather_layout);

        // Arrow and refresh taps come back to this provider as broadcasts handled in onReceive.
        WidgetScheduleHelper.setBroadcastClickIntent(context, Widget4x4.class, ACTION_LAST_MONTH, views, R.id.left_bt);
        WidgetScheduleHelper.setBroadcastClickIntent(context, Widget4x4.class, ACTION_NEXT_MONTH, views, R.id.right_bt);

        WidgetScheduleHelper.setBroadcastClickIntent(context, Widget4x4.class, ACTION_REFRESH, views, R.id.refresh_layout);

    }

    /**
     * Swaps the refresh slot for the animation layout and shows a toast. The worker then waits
     * 4000 ms, fetches, and sends message 1, so refreshHandler redraws every widget and restores
     * the static icon.
     */
    private void showRefreshing(final RemoteViews widget, final Context mContext) {


        RemoteViews view = new RemoteViews(mContext.getPackageName(),
                R.layout.widget_refresh_anim_layout);
        widget.removeAllViews(R.id.refresh_layout);
        widget.addView(R.id.refresh_layout, view);

        Toast.makeText(mContext, "正在更新天气数据", Toast.LENGTH_LONG).show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                try {
                    // The fixed wait comes before the fetch, so the animation lasts at least four
                    // seconds plus the fetch time.
                    Thread.sleep(4000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                // That method catches its own exceptions, so the redraw message below is sent
                // whether or not the fetch worked.
                fetchWeatherInBackground(mContext);

                Message message = new Message();
                message.what = 1;
                message.obj = widget;
                refreshHandler.sendMessage(message);
            }

        }).start();

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }


    /**
     * 更新天气数据
     */
    private void fetchWeatherInBackground(Context context) {
        // The refresh time is saved before the fetch and regardless of its outcome, even when no
        // city is shown.
        RefreshTimeStore.saveRefreshTime(context, System.currentTimeMillis());
        try {
            if (currentCity != null) {
                List<String> cityIds = new ArrayList<String>();
                cityIds.add(currentCity.getId());
                // Only the shown city is updated; on success the same update intent is sent twice,
                // once as is and once addressed to WidgetReceiver by component.
                if (CityWeatherManager.updateWeather(context, cityIds, System.currentTimeMillis())) {
                    Intent intent = new Intent(
                            "com.taltedex.calendar.weather.action.weather.update");
                    intent.putExtra("cityid", currentCity.getId());
                    context.sendBroadcast(intent);
                    intent.setComponent(new ComponentName(context,
                            "com.taltedex.calendar.receiver.WidgetReceiver"));
                    context.sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Records an analytics event, then enables the WidgetReceiver component without killing
        // the app.
        StatService.onEvent(context, "添加月视图widget4x3", "添加月视图widget4x3");
        ComponentName provider = new ComponentName(PACKAGE_NAME,
                "com.taltedex.calendar.receiver.WidgetReceiver");
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(provider,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        super.onEnabled(context);
    }

    /**
     * 小部件失效
     */
    @Override
    public void onDisabled(Context context) {
        ComponentName provider = new ComponentName(PACKAGE_NAME,
                "com.taltedex.calendar.receiver.WidgetReceiver");
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(provider,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        // Resetting the default time to 0 makes the next added widget open on the current month.
        if (settings == null) {
            settings = new WidgetPrefs(widgetContext);
        }
        settings.setDefaultTime(0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        widgetContext = context;
        System.out.println("@@@@@ intent.getAction() is " + intent.getAction());
        // Every broadcast, including the system's own widget broadcasts, ends in updateAllWidgets
        // and then super.onReceive, which dispatches the standard ones to onUpdate, onEnabled and
        // the other callbacks.
        if (intent.getAction().equals(
                ACTION_REFRESH)) {
            refreshRequested = true;
        } else {

            refreshRequested = false;

            // For any other action the stored month is loaded (0 means now), moved by an arrow
            // action if there is one, and written back, so the browsed month survives a new
            // provider instance.
            settings = new WidgetPrefs(widgetContext);
            long selectTime = settings.getDefaultTime();

            if (selectTime == 0) {
                currentMonth = Calendar.getInstance();
            } else {
                currentMonth.setTimeInMillis(selectTime);
            }

            // 切换月份
            if (intent.getAction().equals(ACTION_NEXT_MONTH)) {

                // Calendar.add clamps the day, so day 31 plus one month becomes the last day of a
                // 30-day month; only the year and month are used later.
                currentMonth.add(Calendar.MONTH, 1);

            } else if (intent.getAction().equals(ACTION_LAST_MONTH)) {
                currentMonth.add(Calendar.MONTH, -1);
            }

            settings.setDefaultTime(currentMonth.getTimeInMillis());
        }
        updateAllWidgets(context);

        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // A single RemoteViews is built once and applied to every id; settings is assigned only
        // afterwards, so buildViews relies on refreshViews creating it when null.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
        widgetContext = context;
        settings = new WidgetPrefs(widgetContext);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Redraws every placed instance of this provider. Returns true only when at least one id was
     * redrawn, and false for a null context, a missing manager or any exception.
     */
    public boolean updateAllWidgets(Context context) {
        boolean updated = false;
        if (context == null) {
            return updated;
        }
        try {
            ComponentName componentName = new ComponentName(context,
                    "com.taltedex.calendar.widget.Widget4x4");

            AppWidgetManager man = AppWidgetManager.getInstance(context);
            if (null == man) {
                return false;
            }
            int[] ids = man.getAppWidgetIds(componentName);
            int N = ids.length;
            if (null == ids)
                return false;
            for (int i = 0; i < N; i++) {
                updateWidget(context, man, ids[i]);
            }
            updated = N > 0;
        } catch (Exception e) {
        }
        return updated;
    }
}
