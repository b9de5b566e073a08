/*
 * Picks one identifier for this device and returns it as a two-element array of {type, value}. The
 * type is "oaid", "androidId" or "uuid". A later source is tried only when the earlier ones give
 * nothing usable.
 */
package com.taltedex.calendar.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

import app.prefs.CalendarPrefs;

/**
 * 设备标识: {类型, 值}。优先 OAID, 其次 ANDROID_ID, 都没有时用本应用生成并保存的 UUID
 */
public class DeviceIds {

    public static String[] getDeviceIds(Context context) {
        String oaid = new CalendarPrefs(context).getOaid();
        // A stored OAID is used only when it is non-null and non-empty.
        if (oaid != null && oaid.length() > 0) {
            return new String[]{"oaid", oaid};
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An ANDROID_ID that is null, empty or equal to this one fixed value is skipped.
        if (androidId != null && androidId.length() > 0 && !"9774d56d682e549c".equals(androidId)) {
            return new String[]{"androidId", androidId};
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        // A UUID is generated only on the first call that reaches this point, then saved and
        // reused.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return new String[]{"uuid", uuid};
    }
}
