/*
 * Reads a picked image from a content Uri and writes it as a JPEG at most 1080px on its long side.
 * It decodes twice: first only the bounds, to choose a power-of-two sample size, then the pixels
 * at that size. An exact scale down to 1080 follows when needed. decode opens and closes a fresh
 * stream for each pass.
 */
package com.taltedex.calendar.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 处理从相册选取的图片
 */
public class PictureUtils {

    /** 保存时长边的最大像素 */
    private static final int MAX_SIDE = 1080;

    /**
     * 读取 uri 指向的图片, 长边缩到不超过 1080px, 以 JPEG 存到 destPath; 成功时返回 true
     */
    public static boolean handlePickedImage(Activity activity, String destPath, Uri uri) {
        // A null destination or Uri fails at once with false.
        if (destPath == null || uri == null) {
            return false;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(activity, uri, bounds);
            int sample = 1;
            // The sample size doubles while halving again would still leave the long side at or
            // above 1080. For example, a 4000px long side gives 4000/2 = 2000 (so sample becomes
            // 2), then 4000/4 = 1000 < 1080, so it stops at 2. If the bounds decode fails,
            // outWidth and outHeight are -1 and the sample stays 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = decode(activity, uri, options);
            if (bitmap == null) {
                return false;
            }
            int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Continuing the example: 2000px decoded, scale 0.54, and both sides are rounded,
            // giving a long side of 1080.
            if (longSide > MAX_SIDE) {
                float scale = MAX_SIDE / (float) longSide;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            File dest = new File(destPath);
            File parent = dest.getParentFile();
            // Missing parent folders are created; if that fails, the FileOutputStream below throws
            // and the method returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(dest);
            try {
                // Quality is 90. The stream is closed in finally even when compress fails.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Bitmap decode(Activity activity, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        // openInputStream can return null; that is turned into an IOException so the caller's
        // catch returns false.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
