/*
 * Draws one day's high and low temperature lines in a forecast row. The caller feeds three-value
 * arrays through setTemperatures and may fix the row size with setViewSize. Both methods store
 * state and invalidate, and onDraw reads that state. onDraw reserves label space above and below,
 * then calls drawLine for the high line and then the low line, each mapping temperatures to y
 * through toY on the shared scale.
 */
package com.taltedex.calendar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 每日预报中一天的高低温折线：左端、中点、右端三个温度（两端是与相邻一天的平均值，100 表示没有相邻的一天）。
 * 所有行用同一温度刻度（-40℃..50℃），相邻两行的线段在行边界相接。
 */
public class WeatherLineView extends View {

    /**
     * Sentinel for a missing end value; drawLine skips that half-segment, while the middle value
     * is never checked against it.
     */
    public static final float NONE = 100;
    private static final float MAX_TEMP = 50;
    private static final float MIN_TEMP = -40;

    private final Paint highPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] lowTemps;
    private float[] highTemps;
    private int viewWidth;
    private int viewHeight;

    public WeatherLineView(Context context) {
        this(context, null);
    }

    public WeatherLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        highPaint.setColor(Color.rgb(255, 200, 120));
        highPaint.setStrokeWidth(2 * density);
        lowPaint.setColor(Color.rgb(140, 200, 255));
        lowPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 行的宽高（像素），0 表示用视图自身的宽高
     */
    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        invalidate();
    }

    public void setTemperatures(float[] lowTemps, float[] highTemps) {
        this.lowTemps = lowTemps;
        this.highTemps = highTemps;
        invalidate();
    }

    /**
     * Clamps to -40..50 and maps linearly, with 50 at top and -40 at top + height; e.g. 5 gives
     * (50 - 5) / 90 = 0.5, the vertical middle.
     */
    private float toY(float temp, float top, float height) {
        float t = Math.max(MIN_TEMP, Math.min(MAX_TEMP, temp));
        return top + (MAX_TEMP - t) / (MAX_TEMP - MIN_TEMP) * height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fixed width is capped at the real width, but a fixed height is used as is.
        int w = viewWidth > 0 ? Math.min(viewWidth, getWidth()) : getWidth();
        int h = viewHeight > 0 ? viewHeight : getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Padding of 1.6 text heights at top and bottom keeps the labels inside the row.
        float pad = textPaint.getTextSize() * 1.6f;
        drawLine(canvas, highTemps, highPaint, w, pad, h - 2 * pad, true);
        drawLine(canvas, lowTemps, lowPaint, w, pad, h - 2 * pad, false);
    }

    private void drawLine(Canvas canvas, float[] temps, Paint paint, int w, float top, float height, boolean above) {
        if (temps == null || temps.length < 3) {
            return;
        }
        float cx = w / 2f;
        float cy = toY(temps[1], top, height);
        if (temps[0] != NONE) {
            canvas.drawLine(0, toY(temps[0], top, height), cx, cy, paint);
        }
        if (temps[2] != NONE) {
            canvas.drawLine(cx, cy, w, toY(temps[2], top, height), paint);
        }
        canvas.drawCircle(cx, cy, paint.getStrokeWidth() * 1.5f, paint);
        String text = Math.round(temps[1]) + "°";
        // High labels sit above the dot; low labels sit below it, pushed down by the text size
        // because drawText positions the baseline.
        float ty = above ? cy - paint.getStrokeWidth() * 3 : cy + textPaint.getTextSize() + paint.getStrokeWidth() * 2;
        canvas.drawText(text, cx, ty, textPaint);
    }
}
