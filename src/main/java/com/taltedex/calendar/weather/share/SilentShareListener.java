/*
 * Tencent callback that ignores success, error and cancel, so unlike the base listener it never
 * finishes the activity. onComplete still casts the response before calling the empty onSuccess.
 */
package com.taltedex.calendar.weather.share;

import com.tencent.tauth.UiError;

import org.json.JSONObject;

class SilentShareListener extends ShareActivity.ShareListener {
    final ShareActivity shareActivity;

    SilentShareListener(ShareActivity shareActivity) {
        shareActivity.super();
        this.shareActivity = shareActivity;
    }

    @Override
    protected void onSuccess(JSONObject values) {
    }

    @Override
    public void onError(UiError arg0) {
    }

    @Override
    public void onCancel() {
    }
}
