/*
 * Draws drifting clouds or fog as translucent ovals on the EffectView frame loop. The constructor
 * picks the color from the fog and day flags, with fog taking precedence. createParticles places
 * the ovals. drawParticle draws each oval, moves it right by its speed and wraps it back to the
 * left once it leaves the right edge.
 */
package com.taltedex.calendar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.taltedex.calendar.weather.entities.Particle;

/**
 * 多云/雾动效：缓慢横移的云团；雾为低处更宽更淡的灰色云层，夜间云色偏暗
 */
public class CloudEffectView extends EffectView {

    private final boolean fog;
    private final RectF oval = new RectF();

    public CloudEffectView(Context context, boolean day, boolean fog) {
        super(context);
        this.fog = fog;
        if (fog) {
            paint.setColor(Color.rgb(200, 200, 200));
        } else if (day) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(Color.rgb(150, 160, 180));
        }
    }

    @Override
    protected void createParticles(int width, int height) {
        int count = fog ? 6 : 4;
        // Clouds start within the top third of the view, fog anywhere in its height.
        int band = fog ? height : height / 3;
        for (int i = 0; i < count; i++) {
            particles.add(new Particle(random.nextIntBelow(width), random.nextIntBelow(Math.max(1, band)), random.nextIntInRange(1, 2)));
        }
    }

    @Override
    protected void drawParticle(Canvas canvas, Particle p, int width, int height) {
        // Fog is drawn at one fifth of alpha and clouds at two fifths; alpha 255 gives 51 or 102.
        paint.setAlpha(alpha * (fog ? 1 : 2) / 5);
        float w = fog ? width * 0.9f : width * 0.5f;
        // Cloud height follows the width rather than the height, so cloud ovals keep a 0.5 : 0.18
        // shape on any view height.
        float h = fog ? height * 0.12f : width * 0.18f;
        oval.set(p.position.x - w / 2, p.position.y - h / 2, p.position.x + w / 2, p.position.y + h / 2);
        canvas.drawOval(oval, paint);
        p.position.x += p.speed;
        if (p.position.x - w / 2 > width) {
            // Resets the oval so its right edge sits at x = 0, just off screen; with w = 540 it
            // restarts at x = -270.
            p.position.x = (int) -(w / 2);
        }
    }
}
