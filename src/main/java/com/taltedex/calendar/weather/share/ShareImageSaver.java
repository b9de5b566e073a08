/*
 * Main-thread consumer for a downloaded share image. It copies the file into a doudou folder under
 * the device picture folder, named with the current millisecond time, and decodes the copy at half
 * size flattened onto white. It then closes the progress dialog, points imagePath at the copy and
 * dispatches the pending share type, or shows a toast if decoding failed.
 */
package com.taltedex.calendar.weather.share;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.taltedex.calendar.utils.DeviceUtil;

import io.reactivex.functions.Consumer;

import java.io.File;

import app.task.FileUtils2;

class ShareImageSaver implements Consumer<File> {
    final ShareTypeClickListener clickListener;
    final Dialog dialog;

    ShareImageSaver(ShareTypeClickListener clickListener, Dialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void accept(File v) throws Exception {
        File pictureFolder = new File(DeviceUtil.getPictureFolder(clickListener.shareActivity));
        File dir = new File(pictureFolder, "doudou");
        // Creates the folder and any missing parents on first use so the copy has a destination.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");

        FileUtils2.copyFile(v, file);

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = 2;
        clickListener.shareActivity.bitmap = BitmapFactory.decodeFile(file
                .getPath(), options2);
        if (clickListener.shareActivity.bitmap != null) {
            clickListener.shareActivity.bitmap = ShareActivity.drawOnWhite(clickListener.shareActivity, clickListener.shareActivity.bitmap);
        }
        dialog.cancel();
        // imagePath is switched from the URL to the local copy before dispatch, so QQ's
        // imageLocalUrl and the WeChat paths receive a file path.
        clickListener.shareActivity.imagePath = file.getPath();
        if (clickListener.shareActivity.bitmap != null) {
            clickListener.shareActivity.dispatchShare(clickListener.shareActivity.pendingShareType);
        } else {
            Toast.makeText(clickListener.shareActivity, "获取分享图片失败", Toast.LENGTH_LONG).show();
        }
    }
}
