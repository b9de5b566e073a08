/*
 * QQ login callback whose success continues into shareToQQ on the activity, while error and cancel
 * keep the base behaviour of finishing it.
 */
package com.taltedex.calendar.weather.share;

import org.json.JSONObject;

class ImageShareListener extends ShareActivity.ShareListener {
    final ShareActivity shareActivity;

    ImageShareListener(ShareActivity shareActivity) {
        shareActivity.super();
        this.shareActivity = shareActivity;
    }

    @Override
    protected void onSuccess(JSONObject values) {
        shareActivity.shareToQQ();
    }
}
