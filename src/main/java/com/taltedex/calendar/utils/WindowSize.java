/*
 * Reads the current display height in pixels from the context's resources, unlike DeviceUtil,
 * which prefers a saved value.
 */
package com.taltedex.calendar.utils;

import android.content.Context;

/**
 * 当前窗口可用的屏幕尺寸
 */
public class WindowSize {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
