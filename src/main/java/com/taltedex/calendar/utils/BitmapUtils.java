/*
 * Bitmap helpers that decode drawable resources and cut out a horizontal band at full width, plus
 * a decode that reads the bounds first and then subsamples by powers of two. The crop helpers
 * return the input bitmap untouched when it is already short enough, so callers may get back the
 * same instance they passed in or decoded.
 */
package com.taltedex.calendar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * 裁剪bitmap
     */
    public static Bitmap cropBottom(Bitmap bitmap, int cropHeight) {
        if (bitmap == null) {
            return null;
        }

        // A bitmap no taller than cropHeight is returned as the same object, not a copy.
        if (bitmap.getHeight() <= cropHeight) {
            return bitmap;
        }
        // Keeps the bottom cropHeight rows: a 1000-pixel-tall bitmap with cropHeight 600 gives
        // rows 400 to 999.
        int startY = bitmap.getHeight() - cropHeight;
        if (startY < 0) {
            startY = 0; // Avoid negative values
        }

        // 裁剪bitmap
        Bitmap croppedBitmap = Bitmap.createBitmap(
                bitmap,
                0,                   // X坐标起始点
                startY,              // Y坐标起始点
                bitmap.getWidth(),   // 宽度不变
                cropHeight           // 高度减小
        );

        return croppedBitmap;
    }

    /**
     * 根据资源ID解码并裁剪bitmap
     */
    public static Bitmap decodeCroppedResource(Context context, int resourceId, int targetHeight) {
        // 解码资源ID为bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);

        if (bitmap.getHeight() <= targetHeight) {
            // 如果原始bitmap高度小于或等于目标高度，直接返回原bitmap
            return bitmap;
        } else {
            // 计算裁剪起始点
            int startY = bitmap.getHeight() - 80 - targetHeight;
            // The band ends 80 rows above the bottom: height 500 with targetHeight 300 gives
            // startY 120, so rows 120 to 419; with height 350, startY is -30, clamped to 0, so
            // rows 0 to 299.
            if (startY < 0) {
                startY = 0; // 防止负值
            }

            // 裁剪bitmap
            Bitmap croppedBitmap = Bitmap.createBitmap(
                    bitmap,
                    0,                   // X坐标起始点
                    startY,              // Y坐标起始点
                    bitmap.getWidth(),   // 宽度不变
                    targetHeight         // 高度减小
            );

            return croppedBitmap;
        }
    }

    /**
     * 根据资源id解码并缩放裁剪bitmap
     */
    public static Bitmap decodeScaledResource(Context context, int resourceId, float scale) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        // A scale of 0.5 on an 800-pixel-tall image keeps the bottom 400 rows; a scale of 1 or
        // more returns the decoded bitmap whole.
        int desHeight = (int) (bitmap.getHeight() * scale);
        return cropBottom(bitmap, desHeight);
    }

    /**
     * 按目标宽高抽样解码资源图片（inSampleSize 取不小于目标尺寸的最大 2 的幂）
     */
    public static Bitmap decodeScaledResource(android.content.res.Resources resources, int resourceId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resourceId, options);
        int sample = 1;
        // Non-positive targets skip sampling, so the image decodes at full size.
        if (reqWidth > 0 && reqHeight > 0) {
            // Keeps doubling while a further halving still meets both targets: a 4000x3000 image
            // with target 1000x700 stops at 4, giving 1000x750.
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        // Must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(resources, resourceId, options);
    }
}
