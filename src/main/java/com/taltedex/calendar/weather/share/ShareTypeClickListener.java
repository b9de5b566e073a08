/*
 * Handles taps on the share buttons. It checks the network and, for WeChat, that the app is
 * installed, records the button's type in pendingShareType, and makes sure a bitmap is ready
 * before dispatchShare. In web mode, imagePath selects the image source. An empty path asks
 * another component by broadcast and waits for ShareImageReceiver. A path containing http is
 * downloaded on an IO thread and saved by ShareImageSaver. Any other path is decoded locally.
 * Other modes dispatch at once and leave dispatchShare to fall back to the logo.
 */
package com.taltedex.calendar.weather.share;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calendar.classic.R;

import app.task.NetworkUtils;
import app.task.StringUtils;

class ShareTypeClickListener implements View.OnClickListener {
    final ShareActivity shareActivity;

    ShareTypeClickListener(ShareActivity shareActivity) {
        this.shareActivity = shareActivity;
    }

    @Override
    public void onClick(View v) {

        if (!NetworkUtils.isNetworkAvailable(shareActivity)) {
            Toast.makeText(shareActivity, R.string.please_check_network_status, Toast.LENGTH_LONG).show();
            return;
        }

        // Stored before the availability check, so a rejected WeChat tap still leaves its type
        // pending.
        shareActivity.pendingShareType = (Integer) v.getTag();
        if (!shareActivity.checkShareAvailable(shareActivity.pendingShareType)) {
            return;
        }

        if (shareActivity.shareType != ShareActivity.SHARE_MODE_WEB) {
            shareActivity.dispatchShare(shareActivity.pendingShareType);
            return;
        }
        // The dialog is stored on the activity so that ShareImageReceiver can cancel it when the
        // image-ready broadcast comes back; until then it blocks outside touches.
        if (StringUtils.isEmpty(shareActivity.imagePath)) {
            shareActivity.progressDialog = new Dialog(shareActivity, R.style.progress_dialog);
            shareActivity.progressDialog.setContentView(R.layout.progress_layout);
            shareActivity.progressDialog.setCanceledOnTouchOutside(false);
            if (shareActivity.progressDialog.getWindow() != null) {
                shareActivity.progressDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            }
            ((TextView) shareActivity.progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText("准备分享内容");
            shareActivity.progressDialog.show();
            shareActivity.sendBroadcast(new Intent("com.taltedex.calendar.get.share.img"));
        } else if (shareActivity.imagePath.contains("http")) {
            final Dialog dialog = new Dialog(shareActivity, R.style.progress_dialog);
            dialog.setContentView(R.layout.progress_layout);
            dialog.setCanceledOnTouchOutside(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            ((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).setText("准备分享内容");
            dialog.show();
            // The download runs on an IO thread, and the result and any error are handled on the
            // main thread, where the dialog and views can be touched. On error, the dialog is
            // dismissed and a failure toast is shown.
            Observable.create(new ShareImageLoader(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ShareImageSaver(this, dialog), new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dialog.dismiss();
                            Toast.makeText(shareActivity, "获取分享图片失败", Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            // Half-size decode of a local file, for example 2000x1000 becomes 1000x500. Unlike the
            // download path, the bitmap is not flattened onto white here.
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = 2;
            shareActivity.bitmap = BitmapFactory.decodeFile(shareActivity.imagePath, options2);
            if (shareActivity.bitmap != null) {
                shareActivity.dispatchShare(shareActivity.pendingShareType);
            } else {
                Toast.makeText(shareActivity, "获取分享图片失败", Toast.LENGTH_LONG).show();
            }
        }
    }
}
