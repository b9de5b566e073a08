/*
 * Draws a sun with twelve rotating rays on the EffectView frame loop. createParticles places one
 * particle at (width/5, width/5) with speed 1. drawParticle draws a disk at half alpha and the
 * rays at a third of alpha, then advances the rotation angle.
 */
package com.taltedex.calendar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.taltedex.calendar.weather.entities.Particle;

/**
 * 晴天动效：左上角缓缓转动的太阳光芒
 */
public class SunEffectView extends EffectView {

    private float angle;

    public SunEffectView(Context context) {
        super(context);
        paint.setColor(Color.rgb(255, 236, 170));
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void createParticles(int width, int height) {
        particles.add(new Particle(width / 5, width / 5, 1));
    }

    @Override
    protected void drawParticle(Canvas canvas, Particle p, int width, int height) {
        // The disk radius is an eighth of the width. Width 1080 gives r 135, with rays running
        // from 175.5 to 297 px out from the center.
        float r = width / 8f;
        paint.setAlpha(alpha / 2);
        canvas.drawCircle(p.position.x, p.position.y, r, paint);
        paint.setAlpha(alpha / 3);
        for (int i = 0; i < 12; i++) {
            // Rays are 30 degrees apart and cover the full circle.
            double a = Math.toRadians(angle + i * 30);
            float x0 = (float) (p.position.x + Math.cos(a) * r * 1.3);
            float y0 = (float) (p.position.y + Math.sin(a) * r * 1.3);
            float x1 = (float) (p.position.x + Math.cos(a) * r * 2.2);
            float y1 = (float) (p.position.y + Math.sin(a) * r * 2.2);
            canvas.drawLine(x0, y0, x1, y1, paint);
        }
        // The angle lives on the view, not the particle. It advances 0.3 degrees per frame at
        // speed 1 and wraps at 360, so the ray pattern looks the same again after 30 degrees, i.e.
        // 100 frames.
        angle = (angle + 0.3f * p.speed) % 360;
    }
}
