/*
 * Draws ruled lines behind editable text like notepaper. It draws a rule under each text line, one
 * more below the last, and then more rules one line height apart until the next one would reach
 * the view's bottom. The base class then draws the text over them.
 */
package com.taltedex.calendar.birthday.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class LinedEditText extends AppCompatEditText {

    private int minLines = 0;

    private static final float lineSpacingMultiplier = 1.5f;

    private Rect lineBounds;
    private Paint linePaint;

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLineSpacing(0, lineSpacingMultiplier);

        lineBounds = new Rect();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);

        linePaint.setColor(0x7f84b5de);



    }

    @Override
    protected void onDraw(Canvas canvas) {

        int count = getLineCount();



        Rect rect = lineBounds;
        Paint paint = linePaint;
        // With a line height of 45 px, dy is 45 / 1.5 = 30, times 0.5 = 15, divided by 3 = 5,
        // times 2 = 10, so each rule sits 10 px above its line's bottom.
        int baseline = 0;
        // lift each rule a little above the bottom of its line
        float dy = (getLineHeight()/lineSpacingMultiplier) * (1 - 0.5f) / 3 * 2;
        for (int i = 0; i < count; i++) {


            getLineBounds(i, rect);
            baseline = rect.bottom;
            canvas.drawLine(rect.left, baseline - dy, rect.right, baseline - dy, paint);
        }


        baseline += getLineHeight();
        canvas.drawLine(rect.left, baseline - dy, rect.right, baseline - dy, paint);
        int viewHeight = getHeight();
        while (baseline + getLineHeight()< viewHeight){
            baseline += getLineHeight();
            canvas.drawLine(rect.left, baseline - dy, rect.right, baseline - dy, paint);
        }


        // Calling super last paints the text and cursor on top of the rules.
        super.onDraw(canvas);

        if (minLines > (baseline + getLineHeight()) / getLineHeight())
            setMinLines(minLines);
    }

    /**
     * invalidate() repaints at once, so the new color shows without waiting for another change.
     */
    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }
}
