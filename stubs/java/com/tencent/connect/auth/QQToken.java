/*
 * Stand-in for the Tencent QQ Connect SDK's QQToken (com.tencent.connect.auth), which no registry
 * serves: the app id and the sign-in token. Without QQ on the device no token is ever issued.
 */
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    /** A token comes only from a sign-in through QQ, which this device lacks. */
    public boolean isSessionValid() {
        return false;
    }
}
