/*
 * Reports version code, version name and channel through the context held by ResourceHelper. When
 * that context is null, the results are 0, "" and "".
 */
package com.taltedex.calendar.utils;

import android.content.Context;

import app.task.ResourceHelper;

/**
 * 本应用的版本号、版本名与渠道 (不需传入 Context)
 */
public class VersionInfo {

    public static int getVersionCode() {
        Context context = ResourceHelper.getContext();
        // DeviceUtil adds its own fallbacks, so 0 can also mean the package info could not be
        // read.
        return context == null ? 0 : DeviceUtil.getVersionCode(context);
    }

    public static String getVersionName() {
        Context context = ResourceHelper.getContext();
        return context == null ? "" : DeviceUtil.getVersionName(context);
    }

    public static String getChannel() {
        Context context = ResourceHelper.getContext();
        return context == null ? "" : DeviceUtil.getChannel(context);
    }
}
