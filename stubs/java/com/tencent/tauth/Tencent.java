/*
 * Stand-in for the Tencent QQ Connect SDK's Tencent class (com.tencent.tauth), which no registry
 * serves. This device has no QQ app, so it answers as the SDK does then: no session is ever valid,
 * and a sign-in ends at once in onError with the "QQ missing or too old" error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    /** The SDK's error code for a QQ app that is missing or too old. */
    public static final int ERROR_QQ_NOT_INSTALLED = -15;
    public static final String MSG_QQ_NOT_INSTALLED = "手Q版本过低，请下载安装最新版手Q";

    /** Request codes of the QQ activities whose results onActivityResultData reads. */
    static final int REQUEST_LOGIN = 11101;
    static final int REQUEST_QQ_SHARE = 10103;
    static final int REQUEST_QZONE_SHARE = 10104;

    private static boolean permissionGranted;

    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.token = new QQToken(appId);
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId, context);
    }

    /** A session comes only from a sign-in through QQ, which this device lacks. */
    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, MSG_QQ_NOT_INSTALLED, null));
        }
        return ERROR_QQ_NOT_INSTALLED;
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * Hands the result of a QQ activity to the listener. Returns false for a request that is not
     * QQ's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener != null) {
            if (resultCode == Activity.RESULT_CANCELED) {
                listener.onCancel();
            } else {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, MSG_QQ_NOT_INSTALLED, null));
            }
        }
        return true;
    }
}
