/*
 * A ScrollView that takes over vertical moves only when the child with id bottom_view cannot
 * scroll any further in the finger's direction. That child therefore scrolls first, and this view
 * scrolls once the child reaches its edge. The previous touch Y is kept between events so the
 * direction of each move can be worked out.
 */
package com.taltedex.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.taltedex.calendar.classic.R;

public class MyScrollView1 extends ScrollView {

    private int scrollLimit = 100;
    private int lastY = 0;


    public MyScrollView1(Context context) {
        super(context);
    }

    public MyScrollView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int y = (int) ev.getY();

        boolean intercepted = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Passing DOWN to ScrollView lets it record the touch start it needs if a later
                // move is intercepted.
                super.onInterceptTouchEvent(ev);
                intercepted = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves down and negative when it moves up. lastY is
                // updated after every event below.
                int direction = y - lastY;
                View targetView = findViewById(R.id.bottom_view);
                if (targetView == null) {
                    // If the bottom view is absent, every move is intercepted and this view
                    // scrolls on its own.
                    return true;
                }
                int[] location = new int[2];
                targetView.getLocationInWindow(location);
                targetView.getLocationOnScreen(location);
                // intercept when the bottom view is already at the edge it is moved towards
                boolean b = direction > 0 && !targetView.canScrollVertically(-1);
                boolean t = direction < 0 && !targetView.canScrollVertically(1);

                // For example, a finger moving down while the bottom view is already at its top
                // gives b true, so this ScrollView scrolls instead of the inner view.
                intercepted = t || b ? true : false;

                break;
            }
            case MotionEvent.ACTION_UP: {
                intercepted = false;
                break;
            }
        }
        lastY = y;


        return intercepted;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

    @Override
    public void setOnScrollChangeListener(OnScrollChangeListener l) {
        super.setOnScrollChangeListener(l);


        int scrollY = getScrollY();

    }
}
