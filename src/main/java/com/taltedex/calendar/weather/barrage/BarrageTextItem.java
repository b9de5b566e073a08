/*
 * Lays the text out once as a StaticLayout at 15 sp in the given colour resource. Width and height
 * come from that layout, and drawing only translates the canvas to the item's position.
 */
package com.taltedex.calendar.weather.barrage;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * 文字弹幕（可带 BarrageClickSpan 等样式）。
 */
public class BarrageTextItem extends BarrageItem {

    /**
     * 每帧移动的像素 = speed × SPEED_SCALE
     */
    private static final float SPEED_SCALE = 3f;

    private final CharSequence text;
    private final StaticLayout layout;
    private final int flags;

    /**
     * @param text      弹幕文字
     * @param startX    出发的横坐标（一般为视图宽度）
     * @param row       所在行，0 表示由 BarrageView 安排
     * @param textColor 文字颜色资源
     * @param flags     保留的标志位
     * @param speed     速度系数（与屏幕密度成正比）
     */
    public BarrageTextItem(Context context, CharSequence text, int startX, int row,
                           int textColor, int flags, float speed) {
        // The base stores the scaled speed, so a factor of 2 moves the item 6 px per frame.
        super(startX, row, speed * SPEED_SCALE);
        this.text = text;
        this.flags = flags;
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(15 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(ContextCompat.getColor(context, textColor));
        // The width is the text's natural width rounded up plus one pixel, so the text should not
        // wrap. A desired width of 120.3 gives 122.
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint)) + 1;
        layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    public CharSequence getText() {
        return text;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public int getWidth() {
        return layout.getWidth();
    }

    @Override
    public int getHeight() {
        return layout.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the translation from carrying over to the next item drawn on this
        // canvas.
        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
    }
}
