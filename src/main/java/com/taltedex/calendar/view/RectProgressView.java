/*
 * Covers the part not yet done with a translucent black rectangle drawn from the top down, so the
 * uncovered area grows from the bottom as progress rises toward 1.
 */
package com.taltedex.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 盖在应用图标上的下载进度：未完成的部分（自下而上）用半透明黑色遮住。
 */
public class RectProgressView extends View {

    private float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectProgressView(Context context) {
        this(context, null);
    }

    public RectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 0x99 is about 60% opaque.
        paint.setColor(0x99000000);
    }

    /** @param progress 0 到 1 */
    public void setProgress(float progress) {
        // Clamped to 0..1 so onDraw never gets a negative or oversized mask; invalidate redraws
        // with the new value.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a height of 100 and progress 0.3 cover rows 0 to 70 from the top and leave the
        // bottom 30 pixels uncovered.
        float doneHeight = getHeight() * progress;
        canvas.drawRect(0, 0, getWidth(), getHeight() - doneHeight, paint);
    }
}
