package com.taltedex.calendar.weather.share;

import a6.d0_2;
import a6.e0_2;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Emits the fetched image file once, then completes. get() waits for the result, so this must run
 * off the main thread.
 */
class ShareImageLoader implements e0_2<File> {
    final ShareTypeClickListener clickListener;

    ShareImageLoader(ShareTypeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void a(d0_2<File> emitter) throws Exception {
        emitter.onNext(Glide.B(clickListener.shareActivity).r(clickListener
                .shareActivity.imagePath).Y0(
                Integer.MIN_VALUE,
                Integer.MIN_VALUE).get());
        emitter.onComplete();
    }
}
