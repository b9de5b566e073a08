/*
 * RxJava source that downloads the activity's imagePath through Glide at original size, emits the
 * cached File once and completes. A failure thrown by the blocking get() reaches the subscriber's
 * error consumer.
 */
package com.taltedex.calendar.weather.share;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.bumptech.glide.Glide;

import java.io.File;

class ShareImageLoader implements ObservableOnSubscribe<File> {
    final ShareTypeClickListener clickListener;

    ShareImageLoader(ShareTypeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void subscribe(ObservableEmitter<File> emitter) throws Exception {
        // get() blocks until the download ends, so this must be subscribed off the main thread, as
        // ShareTypeClickListener does with Schedulers.io().
        emitter.onNext(Glide.with(clickListener.shareActivity).download(clickListener
                .shareActivity.imagePath).submit(
                Integer.MIN_VALUE,
                Integer.MIN_VALUE).get());
        emitter.onComplete();
    }
}
