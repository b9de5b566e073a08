/*
 * Drawable that draws three dots in a row and, once started, animates their sizes. start creates
 * an infinite 750 ms ValueAnimator. Its updates rewrite the shared scales array and invalidate,
 * and draw reads that array on the next frame.
 */
package indicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * AVLoadingIndicatorView 的加载动画：三个圆点依次缩放（ball pulse）。
 */
public class LoadingIndicatorStyle extends Drawable implements Animatable {

    private static final long DURATION = 750;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] scales = {1f, 1f, 1f};
    private ValueAnimator animator;

    public LoadingIndicatorStyle() {
        paint.setColor(0xffdc3c3c);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float spacing = 4;
        // Three dots plus two 4 px gaps fill the width unless the height caps the radius; e.g.
        // 60×30 bounds give min(52, 30) / 6 = 5.
        float radius = Math.min(b.width() - spacing * 2, b.height()) / 6f;
        // Starting two radii plus one gap left of centre puts the middle dot exactly at the
        // centre.
        float x = b.left + b.width() / 2f - radius * 2 - spacing;
        float y = b.top + b.height() / 2f;
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(x + i * (radius * 2 + spacing), y, radius * scales[i], paint);
        }
    }

    @Override
    public void start() {
        // Repeated start calls keep the animator that is already running.
        if (isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                for (int i = 0; i < 3; i++) {
                    // 每个点相差 1/3 周期，缩放在 0.3 到 1 之间往复
                    float phase = (t + i / 3f) % 1f;
                    // At t = 0 the phases are 0, 1/3 and 2/3, giving scales 1, about 0.53 and
                    // about 0.53; phase 0.5 reaches the minimum 0.3.
                    scales[i] = 0.3f + 0.7f * Math.abs(1f - 2f * phase);
                }
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            // Cancelling leaves scales at their last values, so the dots stay at those sizes.
            animator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
