/*
 * Stand-in for the MSA OAID SDK's MdidSdkHelper (com.bun.miitmdid.core), which no registry serves.
 * This device has no OAID provider: InitSdk answers with the SDK's error codes, the cert error
 * (1008616) while no certificate has been given, else "device not supported" (1008612); the
 * listener is never called, as the SDK calls it only when ids can be had.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    private static volatile boolean certValid;

    /** Takes the app's certificate (PEM text); false when it is not one. */
    public static boolean InitCert(Context context, String cert) {
        certValid = cert != null
                && cert.contains("-----BEGIN CERTIFICATE-----")
                && cert.contains("-----END CERTIFICATE-----");
        return certValid;
    }

    public static int InitSdk(Context context, boolean isDebug, IIdentifierListener listener) {
        if (!certValid) {
            return InfoCode.INIT_ERROR_CERT_ERROR;
        }
        return InfoCode.INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
