/*
 * Outcome callback for QQ friend shares. Completion runs checkTaskComplete, shows a success toast
 * and finishes; error shows a failure toast and finishes; cancel only finishes. Because onComplete
 * is overridden directly, the base class's JSON cast and onSuccess are skipped.
 */
package com.taltedex.calendar.weather.share;

import android.widget.Toast;

import com.tencent.tauth.UiError;

class ToastShareListener extends ShareActivity.ShareListener {
    final ShareActivity shareActivity;

    ToastShareListener(ShareActivity shareActivity) {
        shareActivity.super();
        this.shareActivity = shareActivity;
    }

    @Override
    public void onComplete(Object response) {
        shareActivity.checkTaskComplete();
        Toast.makeText(shareActivity, "分享成功", Toast.LENGTH_SHORT).show();
        shareActivity.finish();
    }

    @Override
    public void onError(UiError arg0) {
        Toast.makeText(shareActivity, "分享失败", Toast.LENGTH_SHORT).show();
        shareActivity.finish();
    }

    @Override
    public void onCancel() {
        shareActivity.finish();
    }
}
