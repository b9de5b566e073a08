/*
 * Posts a heads-up schedule alert with a full-screen intent on API 26 and later. showNotification
 * first creates a high-importance channel. buildNotification then turns the first ScheduleItem
 * into title and start-time text. Its full-screen intent goes to CalendarAlert with the whole item
 * list, and its tap goes to WidgetActivity with that item's schedule id. The NotificationManager
 * is fetched once and cached; cancelNotification removes the alert by its fixed id, and cancelAll2
 * removes every notification of the app.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.taltedex.calendar.WidgetActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.mvp.calendaralarm.AlarmTextHelper;
import com.taltedex.calendar.mvp.calendaralarm.CalendarAlert;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.ScheduleItem;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.ArrayList;
import java.util.List;

import app.network.ReminderState;
import app.task.StringUtils;

/*
 * Posts the full-screen schedule alert notification on Android 8.0 and later.
 */
public class ScheduleAlertNotifier extends ContextWrapper {


    private Context context;

    List<Integer> pendingIds = new ArrayList<>();

    public static final String TAG = ScheduleAlertNotifier.class.getSimpleName();
    public static final int NOTIFICATION_ID = 412;

    public static final String CHANNEL_ID = "channel_1";
    public static final String CHANNEL_NAME = "notification";
    private NotificationManager notificationManager;

    /**
     * Channel vibration pattern of five 1000 ms entries, read by the platform as alternating wait
     * and vibrate durations starting with a wait.
     */
    long[] vibrationPattern = {1000, 1000, 1000, 1000, 1000};

    public ScheduleAlertNotifier(Context context) {
        super(context);
        this.context = context;
        pendingIds.clear();
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }


    /**
     * Fetches the service through this wrapper on first use and reuses it on later calls.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Cancels every notification this app has posted, not only the alert.
     */
    public void cancelAll2() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * create notification channel
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannel() {
        // High importance lets the alert show as heads-up; sound is turned off and the lock screen
        // shows the full content. Once a channel with this id exists, the system keeps its
        // vibration and sound settings, so edits here reach only a newly created channel.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

        channel.enableVibration(true);
        channel.setVibrationPattern(vibrationPattern);
        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        getNotificationManager().createNotificationChannel(channel);
    }

    /**
     * Requires a non-empty list: only the first item drives the text and the tap target, while
     * every item is passed to CalendarAlert. Returns null when that item's schedule no longer
     * exists.
     */
    public Notification buildNotification(Context context, List<ScheduleItem> scheduleItems) {
        Intent fullScreenIntent = new Intent(this, CalendarAlert.class);
        fullScreenIntent.putExtra("alarm_list", scheduleItems.toArray());
        fullScreenIntent.putExtra("is_schedule", true);
        fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Fixed request code 123 with FLAG_UPDATE_CURRENT, so each alert replaces the item array
        // held by the previous full-screen PendingIntent.
        PendingIntent fullScreenPI = PendingIntent.getActivity(this, 123,
                fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String tickerText = context.getResources().getString(R.string.app_name1);

        ScheduleItem scheduleItem = scheduleItems.get(0);

        ScheduleDao scheduleDao = new ScheduleDao(context);
        Schedule schedule = scheduleDao.getScheduleById(scheduleItem.getScheduleId());
        if (schedule == null) {
            return null;
        }

        // 点通知打开这条日程的详情（与单条日程提醒通知相同，经 WidgetActivity）
        Intent detailIntent = new Intent(this, WidgetActivity.class);
        detailIntent.putExtra("scheduleId", scheduleItem.getScheduleId());
        detailIntent.putExtra("itemType", 3);
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NOTIFICATION_ID is the request code, so successive alerts share one content
        // PendingIntent whose scheduleId extra is refreshed each time.
        PendingIntent contentPI = PendingIntent.getActivity(this, NOTIFICATION_ID, detailIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Copies the item's check time, ids, remind date and show count into a ReminderState so
        // AlarmTextHelper can format the alarm time.
        ReminderState reminderState = new ReminderState();
        reminderState.setLastCheckTime(scheduleItem.getCheckTime());
        reminderState.setItemId(scheduleItem.getId());
        reminderState.setScheduleId(scheduleItem.getScheduleId());
        reminderState.setNextRemindDate(scheduleItem.getRemindDate());
        reminderState.setEnabled(true);
        reminderState.setShowCount(scheduleItem.getShowCount());
        String strs = AlarmTextHelper.getAlarmTimeText(context, reminderState, schedule);
        // The formatted text must contain a comma. The second comma-separated part plus "开始"
        // becomes the content text, e.g. "x,09:00" gives "09:00开始".
        String[] split = strs.split(",");
        String time = context.getResources().getString(R.string.time);
        String allDay = time + split[0];
        String wholeDay = split[1] + "开始";
        // An empty or missing title leaves the content title as the empty string.
        String summary = "";
        if (schedule != null && !StringUtils.isEmpty(schedule.getTitle())) {
            summary = schedule.getTitle();
        }

        long[] vibrationPattern = {0, 100, 1000};


        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(this, CHANNEL_ID)
                .setTicker(tickerText)  // 第一次提示消息的时候显示在通知栏上
                .setWhen(System.currentTimeMillis()) // 通知产生的时间，会在通知信息里显示
                .setSmallIcon(R.mipmap.main_icon) //  设置小 icon，必须有
                .setAutoCancel(true)
                .setOngoing(false) //ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setContentTitle(summary)  // 内容标题
                .setContentText(wholeDay)  //  内容文字
                .setVibrate(vibrationPattern)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)                              //  设置该通知优先级
                .setCategory(NotificationCompat.CATEGORY_REMINDER)                             //  设置通知类别
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)                           //  设置通知公开可见
                .setContentIntent(contentPI)
                .setFullScreenIntent(fullScreenPI, true);                                      //  设置全屏通知意图

        Notification notify = builder.build();
        // The pattern is also written onto the built notification; on API 26+ the channel's
        // vibration settings govern what the device does.
        notify.vibrate = vibrationPattern;
        // Replaces all builder flags with auto-cancel alone.
        notify.flags = Notification.FLAG_AUTO_CANCEL;

        return notify;
    }

    public void showNotification(Context context, List<ScheduleItem> mScheduleItems) {
        // The channel is created before building and posting, because on API 26+ a notification
        // naming a channel that does not exist is not shown.
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel();
            Notification notification = buildNotification(context, mScheduleItems);
            // A null result, from a deleted schedule, posts nothing; reusing NOTIFICATION_ID makes
            // a new alert replace the previous one.
            if (notification != null) {
                getNotificationManager().notify(NOTIFICATION_ID, notification);
            }
        }
    }
}
