/*
 * Draws a background bitmap scaled to cover the view, with a blurred copy drawn on top at an
 * opacity set by the blur level. setBlurredImg builds the blurred copy once, on the calling
 * thread: it shrinks the image eightfold, runs three horizontal-then-vertical box blur passes and
 * scales the result back up. onDraw uses one matrix for both bitmaps so they line up exactly. The
 * top value shifts both upward by a share of the height that overflows the view.
 */
package com.taltedex.calendar.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可调模糊程度的背景图：原图与其模糊图叠画，模糊程度 0..100 决定模糊图的不透明度；
 * setBlurredTop(0..100) 让图片随内容上滑而上移（视差）。
 */
public class BlurredView extends View {

    /**
     * Each box averages up to 13 pixels of the shrunken image: 6 on each side plus the center.
     */
    private static final int BLUR_RADIUS = 6;
    /**
     * Shrink factor applied before blurring. A 1080 px wide image is blurred at 135 px, which is
     * faster and widens the visible blur to about 8 times the radius.
     */
    private static final int SCALE = 8;

    private Bitmap originBitmap;
    private Bitmap mBlurredBitmap;
    private int blurredLevel;
    private int blurredTop;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();

    public BlurredView(Context context) {
        this(context, null);
    }

    public BlurredView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredImg(Bitmap bitmap) {
        originBitmap = bitmap;
        // The blurred copy is rebuilt on every call, so setting a large bitmap costs a full blur
        // here. Passing null clears both bitmaps.
        mBlurredBitmap = bitmap == null ? null : blur(bitmap);
        invalidate();
    }

    /**
     * 模糊程度 0..100
     */
    public void setBlurredLevel(int level) {
        blurredLevel = Math.max(0, Math.min(100, level));
        invalidate();
    }

    /**
     * 图片上移的程度 0..100（最多上移图片超出视图部分的高度）
     */
    public void setBlurredTop(int top) {
        blurredTop = Math.max(0, Math.min(100, top));
        invalidate();
    }

    public Bitmap getmBlurredBitmap() {
        return mBlurredBitmap;
    }

    /**
     * 缩小后做三遍盒式模糊，再放回原尺寸
     */
    static Bitmap blur(Bitmap source) {
        // max(1, ...) keeps images under 8 px from producing a zero-size bitmap.
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            // The horizontal pass writes into tmp and the vertical pass writes back into pixels,
            // so the result lands in pixels after each pair. Repeated box passes approximate a
            // Gaussian blur.
            boxBlur(pixels, tmp, w, h, true);
            boxBlur(tmp, pixels, w, h, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        // Scaled back to the source size, so onDraw can apply the same matrix as for the original.
        return Bitmap.createScaledBitmap(out, source.getWidth(), source.getHeight(), true);
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, boolean horizontal) {
        // In horizontal mode a line is a row of w pixels. In vertical mode it is a column of h
        // pixels, indexed as k * w + line.
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so n drops to 7 at the first pixel (itself
                // plus 6 on one side) and the average uses only real pixels.
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(len - 1, i + BLUR_RADIUS); k++) {
                    int c = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift makes an opaque pixel add 255 instead of a negative
                    // value.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Each channel average is at most 255, so shifting it back cannot spill into the
                // next channel.
                int color = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
                if (horizontal) {
                    out[line * w + i] = color;
                } else {
                    out[i * w + line] = color;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (originBitmap == null || getWidth() == 0) {
            return;
        }
        // Center-crop scale: the larger of the two ratios makes the image cover the view. For
        // example, a 1000x2000 image in a 500x800 view gets scale 0.5, scaled height 1000 and
        // extra 200.
        float scale = Math.max(getWidth() / (float) originBitmap.getWidth(),
                getHeight() / (float) originBitmap.getHeight());
        float extra = originBitmap.getHeight() * scale - getHeight();
        // In that example, top 50 shifts the image up 100 px. When the image does not overflow,
        // extra is clamped to 0 and nothing moves.
        float dy = -Math.max(0, extra) * blurredTop / 100f;
        matrix.setScale(scale, scale);
        // This offset centers the scaled image horizontally and is negative when the image is
        // wider than the view.
        matrix.postTranslate((getWidth() - originBitmap.getWidth() * scale) / 2f, dy);
        paint.setAlpha(255);
        canvas.drawBitmap(originBitmap, matrix, paint);
        if (mBlurredBitmap != null && blurredLevel > 0) {
            // Level 40 gives alpha 40 * 255 / 100 = 102; level 0 skips this second draw.
            paint.setAlpha(blurredLevel * 255 / 100);
            canvas.drawBitmap(mBlurredBitmap, matrix, paint);
        }
    }
}
