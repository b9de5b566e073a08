/*
 * A View that draws a loading animation with a Drawable and starts or stops it along with
 * visibility and attachment. setIndicator swaps the drawable, and the view sets itself as the new
 * drawable's callback so its invalidations redraw the view. show() and hide() change visibility
 * and animation together. onSizeChanged fits the drawable inside the padding.
 */
package com.taltedex.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import indicator.LoadingIndicatorStyle;

/**
 * 列表加载中的动画视图。动画由一个 Drawable 画出（setIndicator），
 * show() 显示并开始动画，hide() 隐藏并停止。
 */
public class AVLoadingIndicatorView extends View {

    private Drawable indicator;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The constructor installs a default indicator, so indicator is non-null before
        // onSizeChanged or onDraw run.
        setIndicator(new LoadingIndicatorStyle());
    }

    public void setIndicator(Drawable d) {
        // The old drawable is stopped and its callback cleared, so it can no longer invalidate
        // this view.
        if (indicator != null) {
            stop();
            indicator.setCallback(null);
        }
        indicator = d;
        d.setCallback(this);
        // Bounds fill the whole view here. The next onSizeChanged replaces them with the padded
        // area.
        d.setBounds(0, 0, getWidth(), getHeight());
        if (getVisibility() == VISIBLE) {
            start();
        }
        invalidate();
    }

    public Drawable getIndicator() {
        return indicator;
    }

    public void show() {
        setVisibility(VISIBLE);
        start();
    }

    public void hide() {
        setVisibility(GONE);
        stop();
    }

    public boolean isAnimating() {
        return indicator instanceof Animatable && ((Animatable) indicator).isRunning();
    }

    private void start() {
        if (indicator instanceof Animatable) {
            ((Animatable) indicator).start();
        }
    }

    private void stop() {
        if (indicator instanceof Animatable) {
            ((Animatable) indicator).stop();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this override, invalidations from the indicator would be ignored and the
        // animation would not redraw.
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach keeps the animation from running off-screen. onAttachedToWindow
        // restarts it if the view is still visible.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        indicator.draw(canvas);
    }
}
