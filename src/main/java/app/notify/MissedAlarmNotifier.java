/*
 * Posts a notification telling the user how many schedule alarms were missed, counted from the ids
 * stored in MissedAlarmPrefs. Tapping it opens ScheduleMissedAlarm with the missed_alarm extra.
 * cancelMissedNotification removes it using the same resource id that showMissedAlarmNotification
 * posts under.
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
import android.widget.RemoteViews;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.mvp.calendaralarm.missedalarm.ScheduleMissedAlarm;

import app.prefs.MissedAlarmPrefs;

import java.util.List;

public class MissedAlarmNotifier {

    public static void cancelMissedNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(R.id.miss_alarm_push_notify_id);
    }

    /**
     * Returns without posting, and without cancelling an older notice, when the stored id list is
     * null or empty.
     */
    public static void showMissedAlarmNotification(Context context) {

        MissedAlarmPrefs missedAlarmPrefs = new MissedAlarmPrefs(context);
        List<Long> missedScheduleIds = missedAlarmPrefs.getScheduleIds();

        if (missedScheduleIds == null) {
            return;
        }

        if (missedScheduleIds.size() == 0) {
            return;
        }

        // Only the number of ids is used, e.g. three stored ids give the text "您错过了3条日程，赶紧查看吧".
        int milssedCount = missedScheduleIds.size();

        Intent intent = new Intent(context, ScheduleMissedAlarm.class);
        intent.putExtra("missed_alarm", true);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The same resource id serves as request code and notification id. With
        // FLAG_UPDATE_CURRENT, a repost reuses one PendingIntent and one notification slot, so a
        // new count replaces the old message.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, R.id.miss_alarm_push_notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.schedule_missed_alarm_notify_layout);

        remoteViews.setTextViewText(R.id.content, "您错过了" + milssedCount + "条日程，赶紧查看吧");

        if (Build.VERSION.SDK_INT >= 26) {
            // 与单条日程提醒用同一渠道
            manager.createNotificationChannel(new NotificationChannel("alarm_channel_id",
                    "日程提醒", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // On API 26+ the alarm channel's own settings decide sound and vibration; DEFAULT_VIBRATE
        // below applies only on older releases.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "alarm_channel_id");

        builder.setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setTicker(context.getResources().getString(R.string.app_name1))
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle()) //设置自定义大视图
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false) //ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.main_icon);

        Notification notify = builder.build();
        // Overwrites the builder's flags with auto-cancel alone, so the notification goes away
        // when tapped.
        notify.flags = Notification.FLAG_AUTO_CANCEL;

        manager.notify(R.id.miss_alarm_push_notify_id, notify);
    }

}
