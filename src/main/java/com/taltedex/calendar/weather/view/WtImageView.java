/*
 * Keeps an image view at a width-to-height ratio of 1.22 whenever its width is exact.
 */
package com.taltedex.calendar.weather.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class WtImageView extends ImageView {

    public WtImageView(Context context) {
        super(context);
    }

    // Height follows the exact width at a 1.22 aspect ratio.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int newHeightSize = 0;
        if (mode == MeasureSpec.EXACTLY) {
            // For example, a 610-pixel width gives a 500-pixel height. Any other width mode leaves
            // the height at 0.
            newHeightSize = (int) (size / 1.22d);
        }
        int newWidthSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        int newHeightSpec = MeasureSpec.makeMeasureSpec(newHeightSize, MeasureSpec.EXACTLY);
        super.onMeasure(newWidthSpec, newHeightSpec);
        // When ImageView's own measuring gives a ratio other than 1.22, the width and computed
        // height are set again. With a zero height the ratio is infinite, so the width and a
        // height of 0 are set.
        int h = getMeasuredHeight();
        int w = getMeasuredWidth();
        double i = (double) w / h;
        if (i != 1.22d) {
            setMeasuredDimension(size, newHeightSize);
        }
    }

    public WtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WtImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
