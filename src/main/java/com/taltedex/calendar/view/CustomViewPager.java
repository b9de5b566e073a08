/*
 * ViewPager with finger swiping gated by swipeEnabled, which starts false. While it is false, both
 * touch hooks return false, so touches go to the widgets in the pages and pages change only
 * through setCurrentItem.
 */
package com.taltedex.calendar.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 编辑页的 ViewPager：页面里有输入框和左右滑动的选择器，所以手指滑动不翻页，
 * 只由顶部标签调用 setCurrentItem 切换。
 */
public class CustomViewPager extends ViewPager {

    private boolean swipeEnabled = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while swiping is off super is never called and the pager does
        // not track the gesture at all.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
