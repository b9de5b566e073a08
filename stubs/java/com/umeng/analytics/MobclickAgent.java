/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics). Maven Central serves
 * the SDK (com.umeng.umsdk:common 9.8.9), but its classes carry no stack map frames and this host's
 * JVM refuses to load them (VerifyError). Analytics only: every call records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
