/*
 * Stand-in for the Baidu Mobile Statistics SDK's StatService (com.baidu.mobstat). Maven Central
 * serves the SDK (com.baidu.mobstat:mtj-sdk 4.0.7.6), but its classes carry no stack map frames and
 * this host's JVM refuses to load them (VerifyError). Analytics only: every call records nothing
 * and sends nothing.
 */
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;

public class StatService {

    public static void setAuthorizedState(Context context, boolean authorized) {
    }

    public static void enableAppList(Context context, boolean enable) {
    }

    public static void enableDeviceMac(Context context, boolean enable) {
    }

    public static void setOaid(Context context, String oaid) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
    }

    public static void onEventStart(Context context, String eventId, String label) {
    }

    public static void onEventEnd(Context context, String eventId, String label) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
