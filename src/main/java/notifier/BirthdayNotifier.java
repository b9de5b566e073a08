/*
 * Posts one notification for a birthday or anniversary record. showNotification loads the record
 * to learn whether it is a memorial and gets the title from buildTitle. On Android 8 and later it
 * makes sure the channel exists, then attaches a PendingIntent that opens the matching edit
 * screen. The record id serves as both the request code and the notification id, so a new
 * notification for the same record replaces the previous one.
 */
package notifier;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.taltedex.calendar.birthday.dao.BirthdayDao2;
import com.taltedex.calendar.classic.R;

import app.birthday.Birthday;

/**
 * 生日/纪念日提醒的通知（Android 10 起由 AlarmReceiver 发出，代替直接打开 AlarmActivity）。
 * 通知 id 取生日 id；点按打开该记录的编辑页。
 */
public class BirthdayNotifier {

    /**
     * Channel id on Android 8 and later; changing it creates a separate channel, and the user's
     * settings stay on the old one.
     */
    public static final String CHANNEL_ID = "birthday_alarm";

    private final Context context;

    public BirthdayNotifier(Context context) {
        this.context = context;
    }

    /**
     * @param age     当天为当天的岁数（周年数），否则为即将到来的岁数
     * @param leftDay 离生日还有几天，0 为当天
     * @param date    生日日期文字
     * @param showAge 是否显示岁数（知道出生年份时）
     */
    public void showNotification(Context context, long birthdayId, String name, int age, int leftDay,
                                 String date, boolean showAge) {
        Birthday record = new BirthdayDao2(context).getById(birthdayId);
        // A record that can't be found is treated as a birthday, not a memorial.
        boolean memorial = record != null && record.getMemorial() == 1;
        String title = buildTitle(name, age, leftDay, showAge, memorial);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating one again with the same id does not reset an
        // importance the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.birthday_channel_name), NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(channel);
        }

        Intent open = new Intent();
        open.setComponent(new ComponentName(context, memorial
                ? "com.taltedex.calendar.birthday.activity.EditMemorialActivity"
                : "com.taltedex.calendar.birthday.activity.EditBirthdayActivity"));
        open.putExtra("id", birthdayId);
        open.putExtra("isFromBirthdayList", true);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and refreshes its extras.
        // FLAG_IMMUTABLE is only available from API 23, and apps targeting Android 12 must declare
        // a mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pi = PendingIntent.getActivity(context, (int) birthdayId, open, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title)
                .setContentText(date)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pi);
        nm.notify((int) birthdayId, builder.build());
    }

    /** 与首页生日卡片同样的说法 */
    public static String buildTitle(String name, int age, int leftDay, boolean showAge, boolean memorial) {
        if (memorial) {
            String what = showAge && age > 0 ? age + "周年纪念日" : "纪念日";
            return leftDay == 0 ? name + what : "距离" + name + what + "还有" + leftDay + "天";
        }
        if (leftDay == 0) {
            if (showAge && age == 0) {
                return name + "出生";
            }
            return showAge && age > 0 ? name + age + "岁生日" : name + "生日";
        }
        return "距离" + name + "生日还有" + leftDay + "天";
    }
}
