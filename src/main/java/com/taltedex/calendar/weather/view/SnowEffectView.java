/*
 * Draws falling snowflakes on the EffectView frame loop. Each flake's speed sets both its radius
 * and how many pixels it falls per frame, and a sine of its height sways it sideways.
 */
package com.taltedex.calendar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.taltedex.calendar.weather.entities.Particle;

/**
 * 下雪动效：飘落的雪花
 */
public class SnowEffectView extends EffectView {

    private static final int COUNT = 50;
    /**
     * Display density, read once to convert radii to pixels.
     */
    private final float density;

    public SnowEffectView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void createParticles(int width, int height) {
        for (int i = 0; i < COUNT; i++) {
            particles.add(new Particle(random.nextIntBelow(width), random.nextIntBelow(height),
                    random.nextIntInRange(1, 4)));
        }
    }

    @Override
    protected void drawParticle(Canvas canvas, Particle p, int width, int height) {
        paint.setAlpha(alpha * 4 / 5);
        // The radius is (1 + speed) dp, so faster flakes are also larger.
        canvas.drawCircle(p.position.x, p.position.y, (1 + p.speed) * density, paint);
        p.position.y += p.speed;
        // The step is round(1.5·sin(y/40)), which ranges from -1 to 2 px; the sway repeats about
        // every 251 px of fall (2π·40).
        p.position.x += (int) Math.round(Math.sin(p.position.y / 40.0) * 1.5);
        if (p.position.y > height) {
            // Flakes leaving the bottom restart at the top edge at a new random x. Flakes that
            // drift past the sides are not reset.
            p.position.set(random.nextIntBelow(width), 0);
        }
    }
}
