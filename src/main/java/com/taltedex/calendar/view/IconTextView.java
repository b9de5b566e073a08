/*
 * Text view that scales each compound drawable to the current line height, keeping its aspect
 * ratio, when drawables are set with intrinsic bounds.
 */
package com.taltedex.calendar.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 带小图标的文字（如昵称后的标识）：四周的 compound drawable 按文字行高等比缩放。
 */
public class IconTextView extends AppCompatTextView {

    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Example: a 48x24 drawable with a 36-pixel line height gets bounds of 72x36.
        int size = getLineHeight();
        for (Drawable d : new Drawable[]{left, top, right, bottom}) {
            // Drawables with no positive intrinsic height keep their existing bounds, which also
            // avoids dividing by zero.
            if (d != null && d.getIntrinsicHeight() > 0) {
                int w = d.getIntrinsicWidth() * size / d.getIntrinsicHeight();
                d.setBounds(0, 0, w, size);
            }
        }
        // setCompoundDrawables uses the bounds just set rather than the intrinsic ones, which is
        // why this method calls it instead of super.
        setCompoundDrawables(left, top, right, bottom);
    }
}
