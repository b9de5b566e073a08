/*
 * Stand-in for the Tencent QQ Connect SDK's IUiListener (com.tencent.tauth), which no registry
 * serves: the outcome of a QQ sign-in or share.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
