/*
 * Draws a 4x2 home-screen widget with a header for the current date (Gregorian day, lunar date,
 * weekday, day of year, week of year) above a month grid. onReceive redraws every instance through
 * refreshAllWidgets. updateWidget and onUpdate use buildViews, which runs refreshViews
 * (background, header, grid) and then bindClickIntents. The fields context, settings,
 * backgroundStyle and textColor are shared state: applyBackground must run before fillHeader and
 * fillMonthGrid, because both read the colour and style it sets. The week's first day comes from a
 * separate shared-preferences file.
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
import android.view.View;
import android.widget.RemoteViews;

import com.taltedex.calendar.StartActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.huangli.LunarCalendar;
import com.taltedex.calendar.receiver.WidgetReceiver;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.weather.entities.CalendarHelper;
import com.taltedex.calendar.weather.entities.LunarDate;

import app.prefs.WidgetPrefs;

import app.reminder.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历 4x2
 *
 */
public class WidgetMonth4x2 extends AppWidgetProvider {

    /**
     * File and key for the week-start flag: a value of 1 puts Sunday first, and any other value (0
     * by default) puts Monday first.
     */
    private static final String FIRST_DAY_PREF_NAME = "first_day";
    private static final String FIRST_DAY_KEY = "first_day";

    private static final int MONDAY_FIRST_FLAG = 0;
    private static final int SUNDAY_FIRST_FLAG = 1;

    private int layoutType = 1;

    Context context;
    /**
     * Captured when this provider object is created, so the header and grid show the date of
     * construction, not the time of each later refresh.
     */
    Calendar calendar = Calendar.getInstance();
    WidgetPrefs settings;

    /**
     * Filled from preferences by applyBackground, then read in the same refresh by getTextColor
     * and fillHeader.
     */
    private int backgroundStyle = 0;
    int textColor;

    /**
     * Style 0 gets the dark drawable, 1 the white one and 4 the translucent white one; 2, 3 and
     * any other value set resource 0 and so clear the image. textColor is computed last because
     * getTextColor reads the style just stored.
     */
    private void applyBackground(RemoteViews remoteViews, Context context) {
        settings = new WidgetPrefs(context);
        backgroundStyle = settings.getWidgetDayMonth4x2Bg();
        if (backgroundStyle == 0) {
            remoteViews.setImageViewResource(R.id.widget_img, R.drawable.widget_black_bg_corner);
        } else if (backgroundStyle == 1) {
            remoteViews.setImageViewResource(R.id.widget_img, R.drawable.widget_white_bg_corner);
        } else if (backgroundStyle == 4) {
            remoteViews.setImageViewResource(R.id.widget_img, R.drawable.widget_white_alpha_bg_corner);
        } else {
            remoteViews.setImageViewResource(R.id.widget_img, 0);
        }
        textColor = getTextColor(context);
    }

    /**
     * Builds a new RemoteViews on each call, so every update sends the widget's complete state.
     */
    private RemoteViews buildViews(Context context) {
        this.context = context;
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_day_month_4x2_layout);

        refreshViews(rv, context);
        bindClickIntents(rv, context);
        return rv;
    }

    /**
     * Fills 42 cells (six rows of seven), walking a single index num over leading blanks, then
     * days, then trailing blanks. The month title, weekday labels and the grid go into a child
     * RemoteViews that is appended to R.id.month.
     */
    private void fillMonthGrid(RemoteViews remoteViews, Context context, Date date) {
        final int[] dateIDs = {
                R.id.solarDate0, R.id.solarDate1, R.id.solarDate2, R.id.solarDate3,
                R.id.solarDate4, R.id.solarDate5, R.id.solarDate6, R.id.solarDate7,
                R.id.solarDate8, R.id.solarDate9, R.id.solarDate10, R.id.solarDate11,
                R.id.solarDate12, R.id.solarDate13, R.id.solarDate14, R.id.solarDate15,
                R.id.solarDate16, R.id.solarDate17, R.id.solarDate18, R.id.solarDate19, R.id.solarDate20,
                R.id.solarDate21, R.id.solarDate22, R.id.solarDate23, R.id.solarDate24, R.id.solarDate25,
                R.id.solarDate26, R.id.solarDate27, R.id.solarDate28, R.id.solarDate29, R.id.solarDate30,
                R.id.solarDate31, R.id.solarDate32, R.id.solarDate33, R.id.solarDate34, R.id.solarDate35,R.id.solarDate36,R.id.solarDate37,R.id.solarDate38,R.id.solarDate39,R.id.solarDate40,R.id.solarDate41,
        };

        final int[] todayBgIDs = {
                R.id.todayBg0, R.id.todayBg1, R.id.todayBg2, R.id.todayBg3,
                R.id.todayBg4, R.id.todayBg5, R.id.todayBg6, R.id.todayBg7,
                R.id.todayBg8, R.id.todayBg9, R.id.todayBg10, R.id.todayBg11,
                R.id.todayBg12, R.id.todayBg13, R.id.todayBg14, R.id.todayBg15,
                R.id.todayBg16, R.id.todayBg17, R.id.todayBg18, R.id.todayBg19, R.id.todayBg20, R.id.todayBg21,
                R.id.todayBg22, R.id.todayBg23, R.id.todayBg24, R.id.todayBg25, R.id.todayBg26, R.id.todayBg27,
                R.id.todayBg28, R.id.todayBg29, R.id.todayBg30, R.id.todayBg31, R.id.todayBg32, R.id.todayBg33,R.id.todayBg34,R.id.todayBg35,R.id.todayBg36,
                R.id.todayBg37, R.id.todayBg38, R.id.todayBg39, R.id.todayBg40, R.id.todayBg41
        };

        final int[] firstRow = {
                R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven
        };

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        RemoteViews itemView = new RemoteViews(context.getPackageName(), R.layout.widget_month_4x2_layout);

        String title = calendar.get(Calendar.YEAR) + "-" + DateUtil.padTwo(calendar.get(Calendar.MONTH) + 1);
        itemView.setTextViewText(R.id.title_center_button, title);

        // Moves to the 1st so its weekday fixes the column of the first day.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int fromDay = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; turning Sunday into 8 makes Monday=2 the
        // first column, so fromDay-2 counts leading blanks. For example, a month that starts on
        // Wednesday (4) gets 2 blanks.
        if (fromDay == Calendar.SUNDAY) {
            fromDay = 8;
        }

        boolean isSundayFirst = false;

        SharedPreferences preferences = context.getSharedPreferences(FIRST_DAY_PREF_NAME, Context.MODE_PRIVATE);
        int flag = preferences.getInt(FIRST_DAY_KEY, MONDAY_FIRST_FLAG);
        if (flag == SUNDAY_FIRST_FLAG) {
            isSundayFirst = true;
            // A Sunday column in front adds one more blank; a month starting on Sunday then gives
            // 8+1-2 = 7 blanks, a whole empty first row.
            fromDay += 1;
            itemView.setTextViewText(R.id.one, "日");
            itemView.setTextViewText(R.id.two, "一");
            itemView.setTextViewText(R.id.three, "二");
            itemView.setTextViewText(R.id.four, "三");
            itemView.setTextViewText(R.id.five, "四");
            itemView.setTextViewText(R.id.six, "五");
            itemView.setTextViewText(R.id.seven, "六");
        } else {
            itemView.setTextViewText(R.id.one, "一");
            itemView.setTextViewText(R.id.two, "二");
            itemView.setTextViewText(R.id.three, "三");
            itemView.setTextViewText(R.id.four, "四");
            itemView.setTextViewText(R.id.five, "五");
            itemView.setTextViewText(R.id.six, "六");
            itemView.setTextViewText(R.id.seven, "日");
        }

        // Weekend headings are red: columns 0 and 6 when Sunday is first, columns 5 and 6
        // (Saturday, Sunday) when Monday is first.
        for (int i = 0; i < firstRow.length; i++) {
            if (isSundayFirst) {
                if (i == 0 || i == firstRow.length - 1) {
                    itemView.setTextColor(firstRow[i], Color.parseColor("#ff3131"));
                } else {
                    itemView.setTextColor(firstRow[i], textColor);
                }
            } else {
                if (i == 5 || i == firstRow.length - 1) {
                    itemView.setTextColor(firstRow[i], Color.parseColor("#ff3131"));
                } else {
                    itemView.setTextColor(firstRow[i], textColor);
                }
            }
        }


        int fixCount = fromDay - 2;

        int num = 0;

        for (int i = 0; i < fixCount; i++) {
            itemView.setTextViewText(dateIDs[num], "");
            num++;
        }

        new LunarCalendar(context);

        // Moves to the last day to read its lunar day, then moves back by the same amount; for a
        // 31-day month this is +30 and then −30, leaving calendar on the 1st for the loop.
        int mMaxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        calendar.add(Calendar.DAY_OF_MONTH, mMaxDay - 1);
        LunarDate lastDayLunar = new LunarDate(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 1 - mMaxDay);
        int ld = lastDayLunar.getLunarDay();

        LunarDate firstDayLunar = new LunarDate(calendar);
        int od = firstDayLunar.getLunarDay();
        firstDayLunar.getLunarMonth();

        // Follows the weekday of each day, starting from the 1st and wrapping from 8 to 1; values
        // 1 (Sunday) and 7 (Saturday) get red text.
        int xingqIndex = calendar.get(Calendar.DAY_OF_WEEK);
        int element = calendar.get(Calendar.YEAR);
        int pos = calendar.get(Calendar.MONTH);
        int lunar_pos = 0;

        for (int ii = 1; ii <= mMaxDay; ii++) {
            if (xingqIndex == 8) {
                xingqIndex = 1;
            }
            Calendar date_now = Calendar.getInstance();

            // 今天
            if (calendar.get(Calendar.YEAR) == date_now.get(Calendar.YEAR)
                    && calendar.get(Calendar.MONTH) == date_now.get(Calendar.MONTH)
                    && ii == date_now.get(Calendar.DAY_OF_MONTH)) {

                // Today's cell gets the highlight and white text no matter which weekday it is;
                // every other cell has its background reset to transparent, so no highlight from
                // an earlier refresh is left behind.
                itemView.setInt(todayBgIDs[num], "setBackgroundResource", R.drawable.widget_month_today_bg);
                itemView.setTextColor(dateIDs[num], Color.parseColor("#ffffff"));
            } else {
                itemView.setInt(todayBgIDs[num], "setBackgroundResource", android.R.color.transparent);
                if (xingqIndex == 1 || xingqIndex == 7) {
                    itemView.setTextColor(dateIDs[num], Color.parseColor("#ff3131"));
                } else {
                    itemView.setTextColor(dateIDs[num], textColor);
                }
            }

            itemView.setTextViewText(dateIDs[num], ii + "");

            // lunar
            calendar.set(element, pos, ii);

            lunar_pos++;
            if (lunar_pos == mMaxDay - ld) {
                lunar_pos = 1 - od;
            }
            // When the 1st's lunar day exceeds the last day's lunar day by more than 10, od is
            // re-read from the day after ii, ld is incremented and lunar_pos is reset.
            if (od - 10 > ld) {
                calendar.set(element, pos, ii);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                LunarDate dd = new LunarDate(calendar);
                od = dd.getLunarDay();
                ld++;
                lunar_pos = 0;
            }

            xingqIndex++;
            num++;
        }
        // Blanks the remaining cells up to 42, the length of dateIDs, so no day numbers from a
        // longer month remain.
        for (int ii = num; ii < 42; ii++) {
            itemView.setTextViewText(dateIDs[ii], "");
        }

        // Only the Sunday-first case of a month starting on Sunday reaches 7 blanks; that fully
        // empty first row is hidden.
        if (fixCount >= 7) {
            itemView.setViewVisibility(R.id.start_row_layout, View.GONE);
        } else {
            itemView.setViewVisibility(R.id.start_row_layout, View.VISIBLE);
        }

        // num counts blanks plus days; below 36 the sixth row (cells 35–41) holds no day. For
        // example, a 30-day month with 6 blanks reaches 36, so the row is shown.
        if (num < 36) {
            itemView.setViewVisibility(R.id.end_row_layout, View.GONE);
        } else {
            itemView.setViewVisibility(R.id.end_row_layout, View.VISIBLE);
        }

        remoteViews.addView(R.id.month, itemView);
    }

    /**
     * White text goes with styles 0 and 2; every other style gets black.
     */
    private int getTextColor(Context context) {
        return (backgroundStyle == 0 || backgroundStyle == 2) ? context.getResources().getColor(R.color.white)
                : context.getResources().getColor(R.color.black);
    }

    /**
     * All three regions open StartActivity with the same intent, including the widget4x3_month
     * extra, as a new task.
     */
    private void bindClickIntents(RemoteViews remoteViews, Context context) {

        Intent launch = new Intent(context, StartActivity.class);
        launch.putExtra("widget4x3_month", true);
        launch.setAction(Intent.ACTION_MAIN);
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // 整图点击进App
        WidgetScheduleHelper.setActivityClickIntent(context, WidgetMonth4x2.class, launch, remoteViews, R.id.week_layout);
        WidgetScheduleHelper.setActivityClickIntent(context, WidgetMonth4x2.class, launch, remoteViews, R.id.month_layout);

        // 中间标题点击进App
        WidgetScheduleHelper.setActivityClickIntent(context, WidgetMonth4x2.class, launch, remoteViews, R.id.title_center_button);
    }

    /**
     * Reads the shared calendar field, not the current time. On the white style (1) the week line
     * is drawn in grey, and every other line uses textColor.
     */
    private void fillHeader(RemoteViews views, Context context) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        views.setTextViewText(R.id.date_text, year + "年" + DateUtil.padTwo(month) + "月");
        views.setTextViewText(R.id.day_text, String.valueOf(dayOfMonth));
        views.setTextViewText(R.id.lunar_week_text, new LunarDate(calendar).getLunarDateText() + "   "
                + DateUtils.getWeekName(calendar));
        views.setTextViewText(R.id.weeks_text, "第" + DateUtils.getDayOfYear(year, month, dayOfMonth)+ "天" + "   " +
                "第" + CalendarHelper.getWeekOfYear(context, calendar) + "周");

        views.setTextColor(R.id.date_text, textColor);
        views.setTextColor(R.id.lunar_week_text, textColor);
        views.setTextColor(R.id.ri_text, textColor);
        if(backgroundStyle == 1) {
            views.setTextColor(R.id.weeks_text, Color.parseColor("#717171"));
        } else {
            views.setTextColor(R.id.weeks_text, textColor);
        }
    }

    /**
     * Clearing R.id.month first stops repeated refreshes from stacking several grids, because
     * fillMonthGrid appends rather than replaces.
     */
    private void refreshViews(RemoteViews rv, Context context) {
        this.context = context;
        if (settings == null) {
            settings = new WidgetPrefs(context);
        }
        if (this.calendar == null) {
            calendar = Calendar.getInstance();
        }
        rv.removeAllViews(R.id.month);
        applyBackground(rv, context);
        fillHeader(rv, context);
        fillMonthGrid(rv, context, calendar.getTime());
    }

    public void updateWidget(Context context, AppWidgetManager widgetManager, int appWidgetId) {
        RemoteViews views = buildViews(context);
        widgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Returns true only if at least one instance was redrawn; a null context, a missing manager or
     * any exception returns false.
     */
    public boolean refreshAllWidgets(Context context) {
        if (context == null) {
            return false;
        }

        try {
            ComponentName widget = new ComponentName(context,
                    WidgetMonth4x2.class.getName());
            AppWidgetManager wm = AppWidgetManager.getInstance(context);
            if (wm == null) {
                return false;
            }
            int[] appWidgetIds = wm.getAppWidgetIds(widget);
            int N = appWidgetIds.length;

            if (appWidgetIds == null) {
                return false;
            }
            int i = 0;
            while (i < N) {
                int appWidgetIdx = appWidgetIds[i];
                updateWidget(context, wm, appWidgetIdx);
                i++;
            }
            return N > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

    }

    /**
     * Runs when the last widget is removed.
     */
    @Override
    public void onDisabled(Context context) {
    }

    /**
     * When the first instance is placed, WidgetReceiver is enabled; DONT_KILL_APP stops the change
     * from stopping the running app.
     */
    @Override
    public void onEnabled(Context context) {
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context,
                WidgetReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        super.onEnabled(context);
    }

    /**
     * Every broadcast redraws all instances before the base class dispatches it. An update
     * broadcast therefore also reaches onUpdate, which draws again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        refreshAllWidgets(context);
        super.onReceive(context, intent);
    }

    /**
     * The same views go to all the given ids; settings is reassigned only after they are built.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 通知AppWidgetManager去更新数据
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
        this.context = context;
        settings = new WidgetPrefs(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
