/*
 * Logging helpers; two print only when BaseApplication.isDebuggable is set, while logLong always
 * writes at info level in chunks.
 */
package com.taltedex.calendar.utils;

import android.util.Log;

import com.taltedex.calendar.BaseApplication;

public class LogUtils {

    private static final String LOG_TAG = "doudouCalendar";

    public static void logIgnored(String tag, String errorMessage, String methodName) {
    }

    public static void logDebug(String tag, String message) {
        if (BaseApplication.isDebuggable) {
            Log.d(LOG_TAG, "@[" + tag + "] " + " " + message);
        }
    }

    public static void printDebug(String message) {
        if (BaseApplication.isDebuggable) {
            System.out.println("doudou: " + message);
        }
    }

    public static void logLong(String tag, String str) {
        // A 5-character tag gives chunks of 1996 characters, so 4000 characters log as 1996, 1996
        // and 8.
        int MAX_LOG_LENGTH = 2001 - tag.length();
        while (str.length() > MAX_LOG_LENGTH) {
            Log.i(tag, str.substring(0, MAX_LOG_LENGTH));
            str = str.substring(MAX_LOG_LENGTH);
        }
        Log.i(tag, str);
    }
}
