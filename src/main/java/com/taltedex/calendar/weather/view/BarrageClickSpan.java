/*
 * Replacement span that draws its text over a rounded, translucent background. getSize widens the
 * span by the padding on each side and extends the line metrics by half the padding above and
 * below. draw fills a rect from x to the text width plus both paddings, then draws the text
 * shifted right by the padding. onClick flips the selected flag, which changes only the fill
 * color.
 */
package com.taltedex.calendar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.view.View;

/**
 * 弹幕文字的样式：带内边距的半透明圆角底；点一下底色变亮，表示已选中这条弹幕。
 */
public class BarrageClickSpan extends ReplacementSpan {

    private final int padding;
    private final float radius;
    private final RectF rect = new RectF();
    private boolean selected;

    public BarrageClickSpan(Context context, int padding) {
        this.padding = padding;
        // Corner radius of 12 dp, converted to pixels once.
        this.radius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * 点中这条弹幕：切换选中状态并重绘
     */
    public void onClick(View view) {
        selected = !selected;
        view.invalidate();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            // padding / 2 is integer division, so an odd padding of 5 adds 2 px above and below.
            fm.top = metrics.top - padding / 2;
            fm.ascent = metrics.ascent - padding / 2;
            fm.descent = metrics.descent + padding / 2;
            fm.bottom = metrics.bottom + padding / 2;
        }
        // Text width plus padding on both sides, truncated to int. draw uses the same sum, so the
        // background fills the reserved space.
        return (int) (paint.measureText(text, start, end) + 2 * padding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        // The paint is shared with the text layout, so its color is saved and restored around the
        // background fill.
        int color = paint.getColor();
        float width = paint.measureText(text, start, end);
        // The background spans the full line height from top to bottom, not just the glyphs.
        rect.set(x, top, x + width + 2 * padding, bottom);
        // White at alpha 150 when selected, otherwise black at alpha 70.
        paint.setColor(selected ? Color.argb(150, 255, 255, 255) : Color.argb(70, 0, 0, 0));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(color);
        canvas.drawText(text, start, end, x + padding, y, paint);
    }
}
