/*
 * Posts one standard-importance notification per reminded schedule item and can wake the screen
 * for it. buildScheduleNotification reads the schedule from ScheduleDao, formats its start time
 * through AlarmTextHelper and fills a custom layout whose tap opens WidgetActivity for that
 * schedule. showScheduleNotification posts it under the item's id cast to int, so different items
 * do not replace each other. acquireWakeLock keeps its PowerManager and WakeLock in static fields
 * shared by all callers.
 */
package app.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import app.network.ReminderState;
import app.task.StringUtils;

import com.taltedex.calendar.WidgetActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.mvp.calendaralarm.AlarmTextHelper;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.ScheduleItem;
import com.taltedex.calendar.scheduledata.entities.Schedule;

/*
 * Posts a notification in the notification bar when a schedule reminder .
 */
public class ScheduleReminderNotifier {

    static PowerManager powerManager = null;

    /**
     * Static so the lock taken by acquireWakeLock stays reachable after that call returns.
     */
    static PowerManager.WakeLock wakeLock = null;

    /**
     * Last ticker text, overwritten by each build.
     */
    private static String ticker = "";

    public final static int SCHEDULE_NOTIFICATION_ID = 4812;

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(SCHEDULE_NOTIFICATION_ID);
        }
    }

    /**
     * Posts nothing when the schedule is gone or the service is unavailable. The int cast keeps
     * only the low 32 bits of the item id.
     */
    public static void showScheduleNotification(Context mContext, ScheduleItem scheduleItem) {
        NotificationManager mn = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = buildScheduleNotification(mContext, scheduleItem);

        if (notification != null && mn != null) {
            mn.notify((int) scheduleItem.getId(), notification);
        }
    }

    /**
     * Returns null when the item's schedule no longer exists.
     */
    public static Notification buildScheduleNotification(Context context, ScheduleItem scheduleItem) {

        ScheduleDao scheduleDao = new ScheduleDao(context);
        Schedule schedule = scheduleDao.getScheduleById(scheduleItem.getScheduleId());
        if (schedule == null) {
            return null;
        }

        // Falls back to the no_content string when the title is empty.
        String summary = context.getResources().getString(R.string.no_content);
        if (schedule != null && !StringUtils.isEmpty(schedule.getTitle())) {
            summary = schedule.getTitle();
        }

        // Copies the item's timing data into a ReminderState for AlarmTextHelper, the same way
        // ScheduleAlertNotifier does.
        ReminderState reminderState = new ReminderState();
        reminderState.setLastCheckTime(scheduleItem.getCheckTime());
        reminderState.setItemId(scheduleItem.getId());
        reminderState.setScheduleId(scheduleItem.getScheduleId());
        reminderState.setNextRemindDate(scheduleItem.getRemindDate());
        reminderState.setEnabled(true);
        reminderState.setShowCount(scheduleItem.getShowCount());
        String strs = AlarmTextHelper.getAlarmTimeText(context, reminderState, schedule);
        // The time text must contain a comma; its second part plus "开始" becomes the line under the
        // title.
        String[] split = strs.split(",");
        String time = context.getResources().getString(R.string.time);
        String allDay = time + split[0];
        String wholeDay = split[1] + "开始";

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.schedule_alarm_notify_layout);

        remoteViews.setTextViewText(R.id.schedule_text, summary);

        remoteViews.setTextViewText(R.id.des, wholeDay);

        Intent notifyIntent = new Intent();

        notifyIntent = new Intent(context, WidgetActivity.class);

        // These extras tell WidgetActivity to open the schedule by id; itemType is the fixed value
        // 3, also used by ScheduleAlertNotifier.
        notifyIntent.putExtra("widget", true);
        notifyIntent.putExtra("scheduleId", scheduleItem.getScheduleId());
        notifyIntent.putExtra("itemType", 3);

        notifyIntent.setAction(Intent.ACTION_MAIN);
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Using the item id as the request code keeps a separate PendingIntent per item;
        // FLAG_UPDATE_CURRENT only refreshes the extras when the same item is shown again.
        PendingIntent detailIntent = PendingIntent
                .getActivity(context, (int) scheduleItem.getId(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        if (!StringUtils.isEmpty(summary)) {
            ticker = summary;
        } else {
            ticker = context.getResources().getString(R.string.app_name1);
        }

        // Same channel id and name as MissedAlarmNotifier; it is created on each build because API
        // 26+ needs the channel before posting.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("alarm_channel_id",
                    "日程提醒", NotificationManager.IMPORTANCE_DEFAULT); //设置等级
            manager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "alarm_channel_id");

        builder.setContent(remoteViews)
                .setContentIntent(detailIntent)
                .setContentTitle(summary) //设置内容的标题
                .setContentText(wholeDay)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)                              //  设置该通知优先级
                .setCategory(NotificationCompat.CATEGORY_REMINDER)                             //  设置通知类别
                .setGroup("schedule1")
                .setOngoing(false) //ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setSmallIcon(R.mipmap.main_icon); //设置状态栏的小图标;

        Notification notify = builder.build();
        // Assigning flags leaves only auto-cancel, so tapping removes the notification.
        notify.flags = Notification.FLAG_AUTO_CANCEL;

        return notify;
    }

    /**
     * Turns the screen on only when it is off, using a dim wake lock with ACQUIRE_CAUSES_WAKEUP.
     * The lock is not reference counted and has no timeout, so it stays held until release() is
     * called once on the static field. A later call made while the screen is off replaces the
     * field with a new lock.
     */
    @SuppressLint("InvalidWakeLockTag")
    public static void acquireWakeLock(Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn = powerManager.isScreenOn();
        if (screenOn == false) {
            wakeLock = powerManager != null ? powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag") : null;
            wakeLock.setReferenceCounted(false);
            // 点亮屏幕
            wakeLock.acquire();
        }
    }
}
