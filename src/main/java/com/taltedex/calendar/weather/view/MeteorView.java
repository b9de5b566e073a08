/*
 * Animates this view's own translation so it sweeps once across the screen, diagonally from upper
 * right to lower left, at an angle taken from the corner attribute or from setCorner. The view
 * starts GONE. start posts a short random delay. animateMeteor then waits a longer random delay,
 * runs a two-second sweep, and shows the view when the sweep begins if running is still true. stop
 * and a back key press clear running. stop also drops a posted pass and cancels the animator, so
 * each start call yields at most one sweep.
 */
package com.taltedex.calendar.weather.view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.taltedex.calendar.classic.R;
import app.task.DisplayUtils;

import java.util.Random;

public class MeteorView extends View {

    /**
     * Fallback angle in degrees, used when no attribute is given and whenever the requested angle
     * is a multiple of 90.
     */
    private static final int DEFAULT_CORNER = 30;

    private int corner = DEFAULT_CORNER;
    private double slope;
    private int screenSize;

    public boolean running = true;

    private Random random;

    public MeteorView(Context context) {
        super(context);
        initialize(context, null);
    }

    public MeteorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MeteorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void animateMeteor() {
        // The path is symmetric about the layout position: with a 1080-pixel screen and the
        // default slope of about 0.577, it runs from (1080, -623) to (-1080, 623).
        setTranslationX(screenSize);
        setTranslationY((float) (-screenSize * slope));

        animate()
                .translationX(-screenSize)
                .translationY((float) (screenSize * slope))
                .setStartDelay(random.nextInt(20000) + 5000)
                .setDuration(2000)
                .setListener(
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Checked when the sweep begins rather than when it is scheduled,
                                // so clearing running during the long start delay keeps the view
                                // hidden.
                                if (running && getVisibility() != View.VISIBLE) {
                                    setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animation.cancel();
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }
                )
                .start();
    }

    private void initialize(Context context, AttributeSet attrs) {
        setVisibility(GONE);
        if (attrs != null) {
            TypedArray attributes = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.MeteorView,
                    0, 0);

            int desiredCorner = attributes.getInteger(0, DEFAULT_CORNER);
            attributes.recycle();

            // A multiple of 90 would give a flat path for 0 or 180 and an enormous, almost
            // vertical slope for 90 or 270, so 30 is used instead.
            if (desiredCorner % 90 == 0) {
                desiredCorner = DEFAULT_CORNER;
            }

            corner = desiredCorner;
        }

        random = new Random();

        // slope is the tangent of corner converted to radians with 3.14 for pi; 30 gives about
        // 0.577.
        slope = Math.tan(corner * 3.14 / 180);
        // Read only here, so the sweep distance stays fixed after construction.
        screenSize = DisplayUtils.getScreenWidth(context);

        // The posted pass runs on the main thread, where view animations are started.
        handler = new Handler(context.getMainLooper());
    }

    public void stop() {
        running = false;

        // Drops any pass that start posted and has not yet begun.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        animate().cancel();
    }

    public void setCorner(int corner) {
        // Same fallback as in initialize. The new slope applies from the next animateMeteor call,
        // because a sweep already started keeps its end values.
        if (corner % 90 == 0) {
            corner = DEFAULT_CORNER;
        }

        this.corner = corner;
        slope = Math.tan(corner * 3.14 / 180);
    }

    Handler handler;

    public void start() {
        running = true;
        // handler is created in initialize, which every constructor calls, so it is set before
        // start can run.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateMeteor();
            }
        }, random.nextInt(2000));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This only stops a pending sweep from showing the view; unlike stop, it cancels neither
        // the posted pass nor the animator.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            running = false;
        }

        return super.onKeyDown(keyCode, event);
    }

}
