/*
 * Contract for a bitmap cache keyed by image URL.
 */
package image;

import android.graphics.Bitmap;

/**
 * 图片内存缓存 (按地址存取位图)
 */
public interface ImageCache {

    Bitmap getBitmap(String url);

    void putBitmap(String url, Bitmap bitmap);
}
