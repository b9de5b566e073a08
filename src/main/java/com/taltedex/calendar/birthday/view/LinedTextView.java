/*
 * Draws a white rule under each line of a text view, then adds rules one line height apart while
 * they still fit in the view, before the text is drawn on top.
 */
package com.taltedex.calendar.birthday.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class LinedTextView extends AppCompatTextView {

    private Rect lineBounds;
    private Paint linePaint;

    public static int lineSpacing = 8;

    public LinedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineBounds = new Rect();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int count = getLineCount();

        Rect rect = lineBounds;
        Paint paint = linePaint;
        int baseline = 0;
        for (int i = 0; i < count; i++) {
            getLineBounds(i, rect);
            // Drawing one pixel above the bottom keeps the stroke inside the line's bounds.
            baseline = rect.bottom - 1;
            canvas.drawLine(rect.left, baseline, rect.right, baseline, paint);
        }

        int viewHeight = getHeight();
        // With a view height of 100, a line height of 20 and the last rule at 39, rules are added
        // at 59, 79 and 99; the next one, 119, would exceed 100, so the loop ends.
        while (baseline + getLineHeight() <= viewHeight){
            baseline += getLineHeight();
            canvas.drawLine(rect.left, baseline, rect.right, baseline, paint);
        }

        super.onDraw(canvas);
    }
}
