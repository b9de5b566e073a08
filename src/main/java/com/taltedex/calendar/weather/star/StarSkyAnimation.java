/*
 * Draws a night sky on the EffectView frame loop. Stars sit at random points in the top half of
 * the view and never move. Each star's speed field holds a random value between 1 and 60, which
 * here sets only its size and its twinkle timing. A private frame counter advances on each drawn
 * frame while the view is running, so pausing freezes the brightness while the stars stay on
 * screen.
 */
package com.taltedex.calendar.weather.star;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.taltedex.calendar.weather.entities.Particle;
import com.taltedex.calendar.weather.view.EffectView;

/**
 * 晴天夜晚的星空：闪烁的星星。
 */
public class StarSkyAnimation extends EffectView {

    private static final int COUNT = 40;
    private int starCount = COUNT;
    private boolean twinkle = true;
    private long frame;

    public StarSkyAnimation(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    /**
     * @param delayMs 开始前等待的毫秒数
     * @param count   星星个数，小于 0 用默认个数
     * @param twinkle 星星是否闪烁
     */
    public void start(int delayMs, int count, boolean twinkle) {
        this.starCount = count < 0 ? COUNT : count;
        this.twinkle = twinkle;
        // Particles are rebuilt here only if the view already has a size. Otherwise onSizeChanged
        // creates them later with the new count.
        if (getWidth() > 0) {
            particles.clear();
            createParticles(getWidth(), getHeight());
        }
        if (delayMs > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            }, delayMs);
        } else {
            start();
        }
    }

    /**
     * 暂停闪烁，星星保持原样
     */
    public void pause() {
        stop();
    }

    @Override
    protected void createParticles(int width, int height) {
        for (int i = 0; i < starCount; i++) {
            // y is limited to the upper half; max(1, ...) keeps the bound positive when the height
            // is 0 or 1.
            particles.add(new Particle(random.nextIntBelow(width), random.nextIntBelow(Math.max(1, height / 2)),
                    random.nextIntInRange(1, 60)));
        }
    }

    @Override
    protected void drawParticle(Canvas canvas, Particle p, int width, int height) {
        int a = alpha;
        if (twinkle) {
            // The speed value offsets each star's phase and sets its period. For example, speed 13
            // gives phase (frame + 91) / 23, so its brightness cycles about every 2π·23 ≈ 145
            // frames.
            double phase = (frame + p.speed * 7) / (10.0 + p.speed % 20);
            // Brightness swings between 10% and 100% of alpha (0.55 ± 0.45).
            a = (int) (alpha * (0.55 + 0.45 * Math.sin(phase)));
        }
        paint.setAlpha(a);
        float density = getResources().getDisplayMetrics().density;
        // Odd speed values give a 2 dp radius and even ones 1 dp.
        canvas.drawCircle(p.position.x, p.position.y, (1 + p.speed % 2) * density, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The counter advances only while running, so redraws after pause keep the same
        // brightness.
        if (isRunning()) {
            frame++;
        }
        super.onDraw(canvas);
    }
}
