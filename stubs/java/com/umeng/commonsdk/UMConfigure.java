/*
 * Stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk). Maven Central serves the
 * SDK (com.umeng.umsdk:common 9.8.9), but its classes carry no stack map frames and this host's JVM
 * refuses to load them (VerifyError). Analytics only: pre-initialising records nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void preInit(Context context, String appKey, String channel) {
    }
}
