/*
 * Pages between two child views: the displayed page and a hidden one that callers fill through
 * getNextView before flipping it in. A flip can use the configured in/out animations, skip them,
 * or run a callback once the in-animation ends.
 */
package com.taltedex.calendar.nd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

/**
 * 两页翻转容器：一页显示，另一页先填好目标日期再翻入。月视图和周视图都放在它里面。
 */
public class CalendarViewFlipper extends ViewFlipper {

    public CalendarViewFlipper(Context context) {
        super(context);
    }

    public CalendarViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPage(View view) {
        addView(view);
    }

    public void addMonthView(View view) {
        addView(view);
    }

    /** 另一页（当前隐藏的那页） */
    public View getNextView() {
        // With no children there is no hidden page, so null is returned before the modulo below
        // would divide by zero.
        int count = getChildCount();
        if (count == 0) {
            return null;
        }
        // Takes the child after the displayed one and wraps around, e.g. displayed child 1 of 2
        // gives (1 + 1) % 2 = 0.
        return getChildAt((getDisplayedChild() + 1) % count);
    }

    /** 按已设置的进出动画翻到另一页 */
    public void flipToNext() {
        showNext();
    }

    /** 立即翻到另一页，不播放动画 */
    public void flipWithoutAnimation() {
        // The animations are saved and put back after showNext, so only this one flip is silent.
        Animation in = getInAnimation();
        Animation out = getOutAnimation();
        setInAnimation(null);
        setOutAnimation(null);
        showNext();
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void showNextPage() {
        flipWithoutAnimation();
    }

    /**
     * 按已设置的动画翻到另一页，进入动画结束后执行 runnable；没有进入动画时立即执行。
     */
    public void runAfterAnimation(final Runnable runnable) {
        // Without an in-animation no end callback would ever arrive, so the runnable runs right
        // after the flip.
        Animation in = getInAnimation();
        if (in == null) {
            showNext();
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the listener stops a later flip that reuses this animation object from
                // running the runnable a second time.
                animation.setAnimationListener(null);
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        showNext();
    }
}
