/*
 * Pull-to-refresh header for the tkrefreshlayout library that shows one weather icon centred in a
 * FrameLayout. While the user pulls, the icon grows from nothing to full size and turns half a
 * circle in step with the pull fraction. Once refreshing starts it spins continuously until reset,
 * and it finishes at once with no closing animation.
 */
package com.taltedex.calendar.weather.entities;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltedex.calendar.classic.R;
import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;

public class WeatherRefreshHeader extends FrameLayout implements IHeaderView {

    private ImageView imageView;
    private RotateAnimation rotateAnimation;
    private int iconSize;

    private Context context;

    public WeatherRefreshHeader(@NonNull Context context) {
        this(context, null);
        this.context = context;
        initView();
    }

    public WeatherRefreshHeader(@NonNull Context context,  @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initView();
    }

    public WeatherRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    private void initView() {
        // The icon is 64 raw pixels square, not dp. It starts at scale 0, so it stays invisible
        // until onPullingDown sets a fraction.
        iconSize = 64;
        imageView = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.weather0);
        imageView.setScaleX(0);
        imageView.setScaleY(0);
        addView(imageView);

        // A fresh view has rotation 0, so the spin runs from 0 to 360 degrees about the icon's
        // centre. It makes one turn every 2000 ms at constant speed and repeats without end.
        float fromDegrees = imageView.getRotation();
        float toDegrees = 360 + fromDegrees;
        rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(2000);

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        imageView.startAnimation(rotateAnimation);
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        // Scale and rotation follow the fraction: at 0.5 the icon is half size and turned 90
        // degrees, and at 1 it is full size and turned 180.
        imageView.setScaleX(fraction);
        imageView.setScaleY(fraction);
        imageView.setRotation(fraction * 180);
    }

    @Override
    public void reset() {
        // Clears the rotation and stops the spin; the scale is left as it was until the next pull
        // sets it.
        imageView.setRotation(0);
        imageView.clearAnimation();
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        // Past a fraction of 1 the icon keeps its last size and angle instead of growing beyond
        // full size.
        if (fraction <= 1) {
            imageView.setScaleX(fraction);
            imageView.setScaleY(fraction);
            imageView.setRotation(fraction * 180);
        }
    }

    @Override
    public void onFinish(OnAnimEndListener finishListener) {
        // Calls back immediately, so the layout closes the header without waiting for any
        // animation.
        finishListener.onAnimEnd();
    }

    public void setRefreshHeaderColorFilter(int color) {
        imageView.setColorFilter(color);
    }
}
