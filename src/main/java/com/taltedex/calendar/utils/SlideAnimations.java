/*
 * Supplies four shared horizontal slide animations for paging between days, each moving a view by
 * its own full width over 500 ms, and a helper that derives a duration from a swipe's distance and
 * velocity. The accessors return the same static instances every time, so a change one caller
 * makes affects every later use.
 */
package com.taltedex.calendar.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 本类作用：
 * 前后滑动切换页面
 *
 */
public class SlideAnimations {

    public final static TranslateAnimation SLIDE_IN_FROM_RIGHT = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f
    );

    public final static TranslateAnimation SLIDE_OUT_TO_LEFT = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f
    );

    public final static TranslateAnimation SLIDE_IN_FROM_LEFT = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,0f
    );

    public final static TranslateAnimation SLIDE_OUT_TO_RIGHT = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f
    );


    static {
        int duration = 500;
        SLIDE_IN_FROM_RIGHT.setDuration(duration);
        SLIDE_OUT_TO_LEFT.setDuration(duration);
        SLIDE_IN_FROM_LEFT.setDuration(duration);
        SLIDE_OUT_TO_RIGHT.setDuration(duration);
    }

    private static final int MAX_VELOCITY = 2200;

    public static long calculateDuration(float startX, float endX, float velo) {
        final float halfDistance = endX / 2;
        final float distanceRatio = startX / endX;
        final float distanceInfluence = halfDistance + halfDistance *
                SlideAnimations.sineInterpolation(distanceRatio);
        // Speeds below 2200 are raised to 2200, which caps the duration.
        float velocity = Math.max(MAX_VELOCITY, Math.abs(velo));

        // For startX 500, endX 1000 and velo 1000: the influence is 500 and the velocity 2200,
        // round(227.3) gives 227, then 3*227/2 is 340 in integer math.
        return 3 * Math.round(1000 * Math.abs(distanceInfluence / velocity)) / 2;
    }

    public static float sineInterpolation(float fraction) {
        // Maps fraction 0 to 1 onto about -0.233 to 0.233, so the influence varies about 23
        // percent either side of half of endX.
        return (float) Math.sin((float) ((fraction - 0.5f) * (0.3f * Math.PI / 2.0f)));
    }

    /** 翻到后一天：新页从右侧滑入 */
    public static Animation nextDayInAnimation() {
        return SLIDE_IN_FROM_RIGHT;
    }

    /** 翻到后一天：旧页向左滑出 */
    public static Animation nextDayOutAnimation() {
        return SLIDE_OUT_TO_LEFT;
    }

    /** 翻到前一天：新页从左侧滑入 */
    public static Animation previousDayInAnimation() {
        return SLIDE_IN_FROM_LEFT;
    }

    /** 翻到前一天：旧页向右滑出 */
    public static Animation previousDayOutAnimation() {
        return SLIDE_OUT_TO_RIGHT;
    }
}
