/*
 * Text view that can swap its background for a solid rounded rectangle built in code.
 */
package com.taltedex.calendar.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 圆角色块文字（空气质量等级标签）。
 */
public class RoundTextView extends AppCompatTextView {

    public RoundTextView(Context context) {
        super(context);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 以 color 填充、radius 像素圆角作为背景。 */
    public void setRoundBackground(int color, int radius) {
        // Makes a new drawable on each call, so views never share background state; the radius is
        // in pixels, not dp.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(radius);
        setBackground(bg);
    }
}
