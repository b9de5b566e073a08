/*
 * Converts a bitmap to PNG bytes in memory and can recycle it afterwards.
 */
package app.task;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 位图转换
 */
public class BitmapUtils {

    /**
     * 位图压成 PNG 字节; recycle 为 true 时随后回收位图
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compression has to come before recycle, which frees the pixels; PNG is lossless, so the
        // quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
