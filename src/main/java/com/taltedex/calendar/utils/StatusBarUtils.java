/*
 * Colors the status bar by delegating to DeviceUtil.setStatusBarColor, so it does nothing below
 * API 21.
 */
package com.taltedex.calendar.utils;

import android.app.Activity;

/**
 * 状态栏着色
 */
public class StatusBarUtils {

    public static void setColor(Activity activity, int color) {
        DeviceUtil.setStatusBarColor(activity, color);
    }
}
