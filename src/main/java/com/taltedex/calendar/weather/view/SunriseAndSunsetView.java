/*
 * Draws a dashed half-circle for the daylight span and, when asked, a sun dot on it. setSunTimes
 * parses both times into minutes since midnight, falling back to 06:00 and 18:00, and forces
 * sunset after sunrise. onDraw fits the arc to the view and, when showSun is set, places the dot
 * by the current clock through progress. The arc runs from the left end (sunrise) over the top to
 * the right end (sunset).
 */
package com.taltedex.calendar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * 日出日落弧线：半圆弧从日出到日落；当天时在弧上标出此刻太阳的位置。
 */
public class SunriseAndSunsetView extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Minutes since midnight, 360 (06:00) and 1080 (18:00) until setSunTimes runs.
     */
    private int sunriseMinutes = 6 * 60;
    private int sunsetMinutes = 18 * 60;
    private boolean showSun;

    public SunriseAndSunsetView(Context context) {
        this(context, null);
    }

    public SunriseAndSunsetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(1.5f * density);
        arcPaint.setColor(Color.argb(160, 255, 255, 255));
        arcPaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
        sunPaint.setColor(Color.rgb(255, 200, 60));
    }

    /**
     * @param sunrise 日出 "HH:mm"
     * @param sunset  日落 "HH:mm"
     * @param isDay   是否当天（当天才画出太阳此刻的位置）
     */
    public void setSunTimes(String sunrise, String sunset, boolean isDay) {
        sunriseMinutes = parseMinutes(sunrise, 6 * 60);
        sunsetMinutes = parseMinutes(sunset, 18 * 60);
        // Keeps the span positive so progress never divides by zero. For example, sunrise 18:00
        // with sunset 06:00 becomes 1080 and 1081.
        if (sunsetMinutes <= sunriseMinutes) {
            sunsetMinutes = sunriseMinutes + 1;
        }
        showSun = isDay;
        invalidate();
    }

    static int parseMinutes(String time, int fallback) {
        if (time == null) {
            return fallback;
        }
        // Splitting on ':' accepts "HH:mm" and also "HH:mm:ss", since extra parts are ignored.
        // "6:5" gives 365, and values are not range-checked.
        String[] parts = time.trim().split(":");
        if (parts.length < 2) {
            return fallback;
        }
        try {
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * 此刻在日出到日落之间走过的比例 0..1
     */
    float progress() {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // With sunrise 06:00 and sunset 18:00, 15:00 gives (900 - 360) / 720 = 0.75. Times outside
        // the span are clamped to 0 or 1.
        float p = (minutes - sunriseMinutes) / (float) (sunsetMinutes - sunriseMinutes);
        return Math.max(0f, Math.min(1f, p));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // The radius fits within both half the width and the full height, with a 10% margin.
        float r = Math.min(w / 2f, h) * 0.9f;
        float cx = w / 2f;
        // The center sits on the bottom edge, raised by the stroke width so the arc ends are not
        // clipped.
        float cy = h - arcPaint.getStrokeWidth();
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // Start angle 180 with a 180-degree sweep draws the upper half, from the left end over the
        // top to the right.
        canvas.drawArc(oval, 180, 180, false, arcPaint);
        if (showSun) {
            // progress 0 maps to angle π (left end) and 1 maps to 0 (right end). At 0.75 the angle
            // is π/4, so the dot sits at cx + 0.71r, cy - 0.71r; y is subtracted because screen y
            // grows downward.
            double angle = Math.PI * (1 - progress());
            float sx = (float) (cx + r * Math.cos(angle));
            float sy = (float) (cy - r * Math.sin(angle));
            canvas.drawCircle(sx, sy, r / 10f, sunPaint);
        }
    }
}
