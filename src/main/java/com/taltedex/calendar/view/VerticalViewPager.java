/*
 * ViewPager that pages vertically by handing it touch events with the axes swapped and moving each
 * page to cancel the horizontal layout. The transformer undoes the pager's horizontal shift and
 * moves the page down by the same fraction instead. swapXY rescales Y into the X range and X into
 * the Y range, changing the event in place.
 */
package com.taltedex.calendar.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下翻页的 ViewPager：把触摸坐标的 x/y 对调交给 ViewPager，
 * 再用页面变换把横向排布改成纵向。
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Example: at position 1 a page is shifted left by its width, cancelling the pager's
            // placement, and moved down by its height, so it sits just below the current page.
            view.setTranslationX(view.getWidth() * -position);
            view.setTranslationY(view.getHeight() * position);
        }
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Scaled by width over height so a full-height drag maps to a full-width drag, which
        // ViewPager measures in page widths.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // setLocation changes the event in place, so a second swap restores the original
        // coordinates before children see it.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
