/*
 * Draws slanted rain streaks on the EffectView frame loop. Each drop's speed scales with the view
 * height and sets its streak length. Every frame a drop moves down by its speed and left by a
 * quarter of it. Drops that leave the bottom or the left edge restart above the top.
 */
package com.taltedex.calendar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.taltedex.calendar.weather.entities.Particle;

/**
 * 下雨动效：斜落的雨丝
 */
public class RainEffectView extends EffectView {

    private static final int COUNT = 60;

    public RainEffectView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Forwards to EffectView.setAlpha, so the value is clamped to 0..255.
     */
    public void setImgAlpha(int alpha) {
        setAlpha(alpha);
    }

    @Override
    protected void createParticles(int width, int height) {
        for (int i = 0; i < COUNT; i++) {
            particles.add(new Particle(random.nextIntBelow(width), random.nextIntBelow(height),
                    random.nextIntInRange(height / 60 + 1, height / 30 + 2)));
        }
    }

    @Override
    protected void drawParticle(Canvas canvas, Particle p, int width, int height) {
        paint.setAlpha(alpha * 3 / 5);
        // The streak is twice the speed long and slants down-left at the same 1 : 4 ratio the drop
        // moves.
        int len = p.speed * 2;
        canvas.drawLine(p.position.x, p.position.y, p.position.x - len / 4, p.position.y + len, paint);
        p.position.y += p.speed;
        p.position.x -= p.speed / 4;
        if (p.position.y > height || p.position.x < 0) {
            // Restart x reaches a quarter of the width past the right edge, since drops drift left
            // as they fall. y = -len puts the whole streak above the top.
            p.position.set(random.nextIntBelow(width + width / 4), -len);
        }
    }
}
