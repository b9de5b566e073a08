/*
 * Builds and posts a clearable notification announcing today's festival or solar term.
 * buildHolidayNotification asks HolidayManager for today's label and splits it into a lunar flag
 * and a name, which it keeps in static fields. It then looks up an optional JSON description and
 * fills a custom RemoteViews layout; tapping it opens either the holiday detail screen or the
 * start screen. showHolidayNotification posts the result under NOTIFICATION_ID. When today has no
 * label, the builder cancels any earlier notification and returns null, so nothing is posted.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import app.calendar.card.HolidayCard;
import app.network.FestivalIntro;
import app.reminder.Holiday;
import app.reminder.HolidayManager;
import app.task.StringUtils;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.HolidayDetailActivity;
import com.taltedex.calendar.StartActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.entities.LunarDate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;

/**
 * 节假日通知栏提醒
 */
public class HolidayNotifier {

    /**
     * Last ticker text, set on every build to the holiday name, or to the app name when the name
     * is empty.
     */
    private static String ticker = "";
    public static final int NOTIFICATION_ID = 4843231;

    /**
     * Name taken from the second part of today's label, e.g. "春节" from "true,春节". It is shared
     * static state and keeps its previous value when a label splits into fewer than two parts.
     */
    public static String holidayName = "";

    /**
     * First part of today's label. Only the exact string "false" puts a solar month-day date in
     * the tap intent; any other value puts a lunar date text there.
     */
    public static String lunarFlag = "false";

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }


    /**
     * Returns today's notification, or null after cancelling the posted one when today has no
     * comma-separated label. Each call logs the analytics event first, even when it then returns
     * null.
     */
    public static Notification buildHolidayNotification(Context context) {

        StatService.onEvent(context, "通知栏弹节日节气", "通知栏弹节日节气");

        Calendar currentCalendar = Calendar.getInstance();

        boolean isSolarTerm = false;

        HolidayCard.HolidayEntry entry = new HolidayCard.HolidayEntry();

        // The label must contain a comma to count as a festival day; an empty or comma-free label
        // means there is nothing to show.
        String dayLabel = new HolidayManager().getDayLabel(context, currentCalendar);

        if (StringUtils.isEmpty(dayLabel) || !dayLabel.contains(",")) {

            cancelNotification(context);

            return null;
        }


        // String.split drops trailing empty strings, so a label such as "false," gives one part
        // and leaves both static fields as an earlier call set them.
        String[] dayLabels = dayLabel.split(",");
        if (dayLabels.length > 1) {
            lunarFlag = dayLabels[0];
            holidayName = dayLabels[1];
        }

        // Looks up the festival record by name; a null result leaves the description unset, which
        // hides its view.
        Holiday holiday = new HolidayManager().queryFestival(context, holidayName);

        FestivalIntro cityInfo = null;

        if (holiday != null) {
            String description = holiday.getDescription();
            if (!StringUtils.isEmpty(description)) {
                // The description is JSON mapped onto FestivalIntro. Gson throws on malformed JSON, and
                // nothing here catches it.
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                        .disableHtmlEscaping().create();
                Type type = new TypeToken<FestivalIntro>() {
                }.getType();
                cityInfo = gson.fromJson(description, type);
            }

            // Only the first detail string of the first card is shown; a missing or empty level
            // anywhere on that path leaves the description unset.
            if (cityInfo != null
                    && cityInfo.getCards() != null
                    && cityInfo.getCards().size() > 0
                    && cityInfo.getCards().get(0).getDetail() != null
                    && cityInfo.getCards().get(0).getDetail().size() > 0) {
                entry.setDescription(cityInfo.getCards().get(0).getDetail().get(0));
            }
        }

        // A name equal to any entry of the solar_term array marks the day as a solar term; the
        // flag is used only as the is_solar_term extra.
        String[] solar = context.getResources().getStringArray(R.array.solar_term);

        for (int i = 0; i < solar.length; i++) {
            if (solar[i].equals(holidayName)) {
                isSolarTerm = true;
                break;
            }
        }

        entry.setName(holidayName);

        entry.setDate(currentCalendar.getTime());

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.holiday_notify_layout);

        remoteViews.setTextViewText(R.id.holiday_text, "今天是" + holidayName);

        // GONE rather than an empty text, so the layout collapses when there is no description.
        if (StringUtils.isEmpty(entry.getDescription())) {
            remoteViews.setViewVisibility(R.id.des, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.des, View.VISIBLE);
            remoteViews.setTextViewText(R.id.des, entry.getDescription());
        }

        boolean isDetailData = true;

        // Labels for the summer fu periods and the winter nine-day counts open StartActivity
        // instead of HolidayDetailActivity. contains() searches the whole label, including the
        // flag part before the comma.
        if (StringUtils.isEmpty(dayLabel) || dayLabel.contains("初伏") || dayLabel.contains("中伏")
                || dayLabel.contains("末伏") || dayLabel.contains("一九") || dayLabel.contains("二九") || dayLabel.contains("三九")
                || dayLabel.contains("四九") || dayLabel.contains("五九") || dayLabel.contains("六九") || dayLabel.contains("七九")
                || dayLabel.contains("八九") || dayLabel.contains("九九")) {
            isDetailData = false;
        }

        Intent notifyIntent = new Intent();
        if (isDetailData) {
            notifyIntent = new Intent(context, HolidayDetailActivity.class);
        } else {
            notifyIntent = new Intent(context, StartActivity.class);
        }
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyIntent.putExtra("name", holidayName);
        notifyIntent.putExtra("is_from_notify", true);
        notifyIntent.putExtra("is_solar_term", isSolarTerm);
        // Calendar months are zero-based, so May 20 gives 4 + 1 = 5 and the extra "5月20日". The
        // addition runs before the concatenation because the expression is evaluated left to
        // right.
        if (lunarFlag.equals("false")) {
            notifyIntent.putExtra("date", currentCalendar.get(Calendar.MONTH) + 1 + "月"
                    + currentCalendar.get(Calendar.DAY_OF_MONTH) + "日");
        } else {
            LunarDate ldCalendar = new LunarDate(currentCalendar);
            notifyIntent.putExtra("date", ldCalendar.getDateText());
        }
        notifyIntent.setAction(Intent.ACTION_MAIN);
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setFlags replaces every flag set so far, including the NEW_TASK added above, with
        // NEW_TASK plus RESET_TASK_IF_NEEDED.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // A fixed request code with FLAG_UPDATE_CURRENT means a rebuild for the same target
        // activity refreshes the extras of the existing PendingIntent instead of adding another.
        PendingIntent detailIntent = PendingIntent
                .getActivity(context, R.id.notify_layout, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.notify_layout, detailIntent);

        if (!StringUtils.isEmpty(holidayName)) {
            ticker = holidayName;
        } else {
            ticker = context.getResources().getString(R.string.app_name1);
        }

        // On API 26+ the channel must exist before posting, so it is created on every build; the
        // builder below uses the same channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("holi_channel_id", "玛雅日历_节日", NotificationManager.IMPORTANCE_LOW); //设置等级为低
            manager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "holi_channel_id");

        builder.setContent(remoteViews)
                .setContentIntent(detailIntent)
                .setTicker(ticker)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle()) //设置自定义大视图
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false) //ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setSmallIcon(R.mipmap.main_icon);

        Notification notify = builder.build();
        // Assigning flags discards whatever the builder set and leaves only auto-cancel, so a tap
        // dismisses the notification.
        notify.flags = Notification.FLAG_AUTO_CANCEL;

        return notify;
    }

    /**
     * 显示节假日节气
     *
     * @param context
     */
    public static void showHolidayNotification(Context context) {
        NotificationManager mn = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = buildHolidayNotification(context);

        // A null notification means the builder has already cancelled the old one, so nothing more
        // is done.
        if (notification != null && mn != null) {
            mn.notify(NOTIFICATION_ID, notification);
        }
    }
}
