/*
 * Reports whether the system allows this app's notifications, asking anew on each call rather than
 * caching.
 */
package settings;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 提醒能否显示：用户在系统设置里关掉了本应用的通知时不显示。
 */
public class NotificationSettings {

    private final Context context;

    public NotificationSettings(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
