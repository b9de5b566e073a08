/*
 * Builds and posts a persistent week-strip notification of seven columns. Each column shows the
 * weekday name, the solar day number, a lunar or festival label, a schedule dot and a rest-day or
 * work-day badge. buildWeekNotification checks the notify_week_calendar preference, walks back
 * from today to the configured first weekday, and gathers schedule flags and HolidayManager
 * statuses for the seven days. It then fills the columns in one pass while advancing a single
 * calendar, with getDayLabel choosing each label by a fixed priority. showWeekNotification posts
 * the result under notify_week_calendar_id, the same id cancelWeekNotification removes.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import app.reminder.DateUtil;
import app.reminder.HolidayManager;
import app.task.StringUtils;

import com.taltedex.calendar.StartActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.huangli.LunarCalendar;
import com.taltedex.calendar.preferences.sphelper.PreferenceHelper;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.util.Calendar;
import java.util.Map;

/**
 * 通知栏周视图通知
 */
public class WeekCalendarNotifier {

    /**
     * View ids per column, with index 0 being the first day of the week; all five arrays must keep
     * seven entries in the same order.
     */
    private static int[] holidayTextIds = new int[]{R.id.holiday_text1, R.id.holiday_text2, R.id.holiday_text3,
            R.id.holiday_text4, R.id.holiday_text5, R.id.holiday_text6, R.id.holiday_text7};

    private static int[] weekTextIds = new int[]{R.id.week_text1, R.id.week_text2, R.id.week_text3,
            R.id.week_text4, R.id.week_text5, R.id.week_text6, R.id.week_text7};

    private static int[] solarTextIds = new int[]{R.id.solar_text1, R.id.solar_text2, R.id.solar_text3,
            R.id.solar_text4, R.id.solar_text5, R.id.solar_text6, R.id.solar_text7};

    private static int[] lunarTextIds = new int[]{R.id.lunar_text1, R.id.lunar_text2, R.id.lunar_text3,
            R.id.lunar_text4, R.id.lunar_text5, R.id.lunar_text6, R.id.lunar_text7};


    private static int[] markIds = new int[]{R.id.mark1, R.id.mark2, R.id.mark3,
            R.id.mark4, R.id.mark5, R.id.mark6, R.id.mark7};

    /**
     * 取消周视图通知
     *
     * @param context
     */
    public static void cancelWeekNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.id.notify_week_calendar_id);
    }

    /**
     * 获取一周第一天
     *
     * @param context
     * @return
     */
    private static int getFirstDayOfWeek(Context context) {

        // A missing key reads as 0 and gives Monday; any other stored value gives Sunday.
        SharedPreferences sharedPreferences = context.getSharedPreferences("first_day", Context.MODE_PRIVATE);
        int first_day_id = sharedPreferences.getInt("first_day", 0);

        if (first_day_id == 0) {
            return Calendar.MONDAY;
        } else {
            return Calendar.SUNDAY;
        }
    }

    /**
     * Mutates both arguments: on lunar day 1 it re-sets the day of month and reloads ldCalendar
     * from currentCalendar. HolidayManager festivals win over a solar term name. A solar term wins
     * over the solar-festival map, which wins over the lunar-festival map. The map entries in turn
     * replace the plain lunar day or month name.
     */
    public static String getDayLabel(Context context, Calendar currentCalendar, LunarDate ldCalendar) {

        LunarCalendar lunarCalendar = new LunarCalendar(context);

        int dayOfWeek = currentCalendar.get(Calendar.DAY_OF_WEEK);
        int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
        // Each Gregorian month holds two solar terms, at indices month*2-2 and month*2-1 for a
        // 1-based month. March, for example, gives indices 4 and 5, and today counts as a term day
        // if its day matches either one.
        int[] currentDays = new int[]{LunarCalendar.getSolarTermDay(currentCalendar.get(Calendar.YEAR),
                (currentCalendar.get(Calendar.MONTH) + 1) * 2 - 2), LunarCalendar.getSolarTermDay(currentCalendar.get(Calendar.YEAR),
                (currentCalendar.get(Calendar.MONTH) + 1) * 2 - 1)};

        Map<String, String> mFestivalStringsForSolar = lunarCalendar.getSolarFestivals(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH) + 1);
        Map<String, String> mFestivalStringsForLunar = lunarCalendar.getLunarFestivals(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH) + 1);


        String ret;
        int day = ldCalendar.getDay();
        int month = ldCalendar.getMonth();
        // Length of the current lunar month, taken from the leap-month table when the date is in a
        // leap month; it is passed to getLunarFestivalOn with the lunar month and day.
        int nianJi = (ldCalendar.isLeapMonth()
                ? LunarDate.leapMonthDays(ldCalendar.getYear())
                : LunarDate.monthDays(ldCalendar.getYear(), ldCalendar.getMonth() + 1));

        // On the first lunar day the label is the month's name, prefixed with 闰 for a leap month;
        // on other days it is the day name.
        if (day == 1) {
            currentCalendar.set(Calendar.DAY_OF_MONTH, currentDay);
            ldCalendar.setCalendar(currentCalendar);
            ret = ldCalendar.isLeapMonth() ? ("闰" + ldCalendar.toString()) : ldCalendar.toString();
        } else {
            ret = LunarDate.getDayName(day);
        }

        if (currentDay == currentDays[0] || currentDay == currentDays[1]) {

            String strs = LunarCalendar.getSolarTermName(currentCalendar.get(Calendar.YEAR),
                    currentCalendar.get(Calendar.MONTH) + 1, currentDay);

            // A term name of one character or fewer keeps the lunar label.
            ret = strs.length() > 1 ? strs : ret;

        } else if (mFestivalStringsForSolar.containsKey(DateUtils.dateFormat.format(currentCalendar.getTime()))) {
            // Festival maps are keyed by the date formatted with DateUtils.dateFormat. The solar
            // map is consulted only when today is not a term day, and the lunar map only when the
            // solar map has no entry.
            ret = mFestivalStringsForSolar.get(DateUtils.dateFormat.format(currentCalendar.getTime()));
        } else if (mFestivalStringsForLunar.containsKey(DateUtils.dateFormat.format(currentCalendar.getTime()))) {
            ret = mFestivalStringsForLunar.get(DateUtils.dateFormat.format(currentCalendar.getTime()));
        }

        HolidayManager holidayManager = new HolidayManager();

        String tempResult = holidayManager.getLunarFestivalOn(month, day, nianJi);

        // A result of one character or fewer counts as no match. On January 1, a matched lunar
        // festival still yields to getFestivalName's result, even when that result is empty.
        if (tempResult.length() > 1) {
            ret = tempResult;
            if ((currentCalendar.get(Calendar.MONTH) + 1) == 1
                    && currentDay == 1) {
                // getFestivalName receives the zero-based Calendar month, whereas
                // getLunarFestivalOn receives the lunar month.
                ret = holidayManager.getFestivalName(currentCalendar.get(Calendar.YEAR),
                        currentCalendar.get(Calendar.MONTH), currentDay,
                        dayOfWeek);
            }
        } else {
            tempResult = holidayManager.getFestivalName(currentCalendar.get(Calendar.YEAR), currentCalendar
                    .get(Calendar.MONTH), currentDay, dayOfWeek);
            if (tempResult.length() > 1) {
                ret = tempResult;
            }
        }

        return ret;
    }

    /**
     * Returns null after cancelling the posted strip when the preference is off; the preference
     * defaults to on when it has never been set.
     */
    public static Notification buildWeekNotification(Context context) {

        PreferenceHelper.init(context);

        boolean enableNotify = PreferenceHelper.getBoolean("notify_week_calendar", true);

        if (!enableNotify) {
            cancelWeekNotification(context);
            return null;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.notify_week_layout);

        //取当前日期和时间
        Calendar currentCalendar = Calendar.getInstance();

        LunarDate ldCalendar = new LunarDate(currentCalendar);

        int firstDayOfWeek = getFirstDayOfWeek(context);

        Calendar beginCalendar = (Calendar) currentCalendar.clone();

        // Steps back one day at a time until the first weekday is reached, at most six steps; e.g.
        // a Thursday with Monday as the first day moves back three days.
        while (true) {

            if (beginCalendar.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
                beginCalendar.add(Calendar.DAY_OF_YEAR, -1);
            } else {
                break;
            }
        }

        // Schedule flags are fetched for the seven days starting at the first day of the week.
        boolean[] schedules = ScheduleFilter.getScheduleFlags(context, beginCalendar, 7, 0L);

        HolidayManager holidayManager = new HolidayManager();


        Calendar day_c = (Calendar) beginCalendar.clone();

        // Statuses are computed on a separate clone because beginCalendar is advanced inside the
        // column loop below. Status 1 marks a rest day and 2 a working day; any other value hides
        // the badge.
        int[] status = new int[7];

        for (int i = 0; i < 7; i++) {
            status[i] = holidayManager.getHolidayStatusOf(day_c);
            day_c.add(Calendar.DAY_OF_MONTH, 1);
        }


        for (int i = 0; i < 7; i++) {

            // A fresh LunarDate for each column, since the date moves on each pass and getDayLabel
            // may reload the object.
            ldCalendar = new LunarDate(beginCalendar);

            remoteViews.setTextViewText(weekTextIds[i], DateUtil.getWeekdayName(beginCalendar.get(Calendar.DAY_OF_WEEK)));
            remoteViews.setTextViewText(solarTextIds[i], String.valueOf(beginCalendar.get(Calendar.DAY_OF_MONTH)));
            remoteViews.setTextViewText(lunarTextIds[i], getDayLabel(context, beginCalendar, ldCalendar));

            if (schedules[beginCalendar.get(Calendar.DAY_OF_MONTH)]) {
                remoteViews.setImageViewResource(markIds[i], R.drawable.orange_point);
            } else {
                remoteViews.setImageViewResource(markIds[i], 0);
            }

            // A day distance of zero from now marks today's column with the circular background
            // and white text; other columns lose the background and use the dark text color.
            int rdays = DateUtils.daysBetween(Calendar.getInstance(), beginCalendar);
            if (rdays == 0) {
                remoteViews.setInt(solarTextIds[i], "setBackgroundResource", R.drawable.today_circular_bg);
                remoteViews.setInt(solarTextIds[i], "setTextColor", Color.parseColor("#ffffff"));
            } else {
                remoteViews.setInt(solarTextIds[i], "setBackgroundResource", 0);
                remoteViews.setInt(solarTextIds[i], "setTextColor", Color.parseColor("#060606"));
            }

            // 休 in one color for rest days and 班 in another for working days; otherwise the badge
            // is GONE so no empty space shows.
            if (status[i] == 1) {
                remoteViews.setViewVisibility(holidayTextIds[i], View.VISIBLE);
                remoteViews.setTextViewText(holidayTextIds[i], "休");
                remoteViews.setInt(holidayTextIds[i], "setTextColor", Color.parseColor("#25a337"));
            } else if (status[i] == 2) {
                remoteViews.setViewVisibility(holidayTextIds[i], View.VISIBLE);
                remoteViews.setTextViewText(holidayTextIds[i], "班");
                remoteViews.setInt(holidayTextIds[i], "setTextColor", Color.parseColor("#ff3535"));
            } else {
                remoteViews.setViewVisibility(holidayTextIds[i], View.GONE);
            }

            // Advancing at the end of each pass leaves beginCalendar one day past the week once
            // the loop ends.
            beginCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }


        Intent notifyIntent = new Intent(context, StartActivity.class);
        notifyIntent.putExtra("notify_week", true);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // A fixed request code with FLAG_UPDATE_CURRENT, so every rebuild reuses one PendingIntent
        // to StartActivity carrying the notify_week extra.
        PendingIntent detailIntent = PendingIntent
                .getActivity(context, R.id.notify_week_calendar_id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Low importance on its own channel, separate from the holiday channel; it is created
        // before posting because API 26+ requires it.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("week_channel_id", "玛雅日历_周视图", NotificationManager.IMPORTANCE_LOW); //设置等级为低
            manager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "week_channel_id");

        builder.setContent(remoteViews)
                .setContentIntent(detailIntent)
                .setTicker(context.getResources().getString(R.string.app_name1))
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle()) //设置自定义大视图
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.mipmap.main_icon);

        Notification notification = builder.build();

        // Flags are replaced with FLAG_NO_CLEAR, so the user cannot clear the strip, unless the
        // channel metadata from DeviceUtil equals one specific value. In that case the built flags
        // stay and the strip can be cleared. An empty or missing metadata value also gets
        // FLAG_NO_CLEAR.
        String wmChannel = DeviceUtil.getMetaData(context, "BaiduMobAd_CHANNEL");

        if (StringUtils.isEmpty(wmChannel)) {
            notification.flags = Notification.FLAG_NO_CLEAR;
        } else if (wmChannel.equals("huawei")) {
        } else {
            notification.flags = Notification.FLAG_NO_CLEAR;
        }

        return notification;
    }


    /**
     * 显示周视图通知
     *
     * @param context
     */
    public static void showWeekNotification(Context context) {
        NotificationManager mn = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = buildWeekNotification(context);

        // Posting under the same id replaces an existing strip rather than adding a second one.
        if (notification != null && mn != null) {
            mn.notify(R.id.notify_week_calendar_id, notification);
        }
    }
}
