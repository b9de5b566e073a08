/*
 * Stand-in for the Tencent QQ Connect SDK's UiError (com.tencent.tauth), which no registry serves:
 * the error a QQ sign-in or share ends with.
 */
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
