/*
 * Draws a grey 270° dial ring starting at 135°, the lower left in Android's clockwise angles. Over
 * it goes a white arc whose sweep follows value / maxValue, with the rounded value in the middle.
 * The ring is fitted into the largest centred square, inset by the stroke width. Both setters
 * redraw at once.
 */
package com.taltedex.calendar.weather.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 表盘进度：270° 的表盘弧，按 value / maxValue 画出进度，中间写数值。
 */
public class DialProgress extends View {

    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    /**
     * Defaults to 100; a maximum of 0 or less leaves the arc empty.
     */
    private float maxValue = 100;
    private float value;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DialProgress(Context context) {
        this(context, null);
    }

    public DialProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(8 * density);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setColor(Color.argb(80, 255, 255, 255));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(36 * density);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    /**
     * 进度弧的角度 0..270
     */
    public float getSweep() {
        if (maxValue <= 0) {
            return 0;
        }
        // The ratio is clamped to 0..1: a value of 45 out of 100 gives 121.5°, and values below 0
        // or above the maximum give 0 and 270.
        return SWEEP_ANGLE * Math.max(0f, Math.min(1f, value / maxValue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // The oval is inset by a full stroke width, at least the half width a stroke reaches
        // beyond its path, so the ring and its round caps stay inside the view.
        float half = bgPaint.getStrokeWidth();
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        // Example: a 200×100 view with a 16 px stroke gives size 100 and the oval (66, 16, 134,
        // 84).
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, bgPaint);
        canvas.drawArc(oval, START_ANGLE, getSweep(), false, arcPaint);
        // The text is the value rounded to a whole number, not a percentage; lowering the baseline
        // by a third of the text size roughly centres the digits vertically.
        canvas.drawText(String.valueOf(Math.round(value)), oval.centerX(),
                oval.centerY() + textPaint.getTextSize() / 3, textPaint);
    }
}
