/*
 * Draws one rounded bar at the bottom of the view that slides and stretches between titles as
 * pages scroll. The navigator first supplies title bounds through onPositionDataProvide; each
 * onPageScrolled then interpolates the bar's left and right edges between the current title and
 * the next, stores them in lineRect and invalidates. onDraw only paints lineRect, so nothing moves
 * until a scroll or selection event arrives.
 */
package com.taltedex.calendar.view.magicindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题下方的圆角横线，滚动时从一个标题移到下一个。
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    /** 与标题等宽 */
    public static final int MODE_MATCH_EDGE = 0;
    /** 与标题内容等宽 */
    public static final int MODE_WRAP_CONTENT = 1;
    /** 固定宽度 lineWidth */
    public static final int MODE_EXACTLY = 2;

    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A separate list holding the navigator's rects, because the navigator clears its own list on
     * every layout.
     */
    private final List<Rect> positions = new ArrayList<Rect>();
    private final RectF lineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        // Defaults are 3 dp high and 10 dp wide; the width is used only in MODE_EXACTLY.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }

    /**
     * Only the first colour is used; null or empty input leaves the paint colour unchanged.
     */
    public void setColors(Integer... colors) {
        if (colors != null && colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        positions.clear();
        positions.addAll(titleBounds);
    }

    /**
     * In MODE_EXACTLY the bar is lineWidth centred on the title, so a title from 100 to 200 with
     * width 30 gives 135–165; otherwise the bar spans the title's left to right edges.
     */
    private float[] edges(Rect bounds) {
        if (mode == MODE_EXACTLY) {
            float center = bounds.exactCenterX();
            return new float[]{center - lineWidth / 2f, center + lineWidth / 2f};
        }
        return new float[]{bounds.left, bounds.right};
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions.isEmpty()) {
            return;
        }
        // Both indices are clamped to the list, so on the last page current and next are the same
        // title and the bar stays put.
        Rect current = positions.get(Math.max(0, Math.min(position, positions.size() - 1)));
        Rect next = positions.get(Math.max(0, Math.min(position + 1, positions.size() - 1)));
        float[] from = edges(current);
        float[] to = edges(next);
        // Linear interpolation with offset 0.5 from left 0 to left 100 gives 50; separate start
        // and end interpolators let the two edges move at different rates.
        float left = from[0] + (to[0] - from[0]) * startInterpolator.getInterpolation(positionOffset);
        float right = from[1] + (to[1] - from[1]) * endInterpolator.getInterpolation(positionOffset);
        // The bar sits against the bottom of this view, lineHeight tall.
        lineRect.set(left, getHeight() - lineHeight, right, getHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first onPageScrolled lineRect is still empty, so nothing visible is drawn.
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }
}
