/*
 * Base for full-screen weather effects built on a particle list. onSizeChanged clears the list and
 * recreates particles for the new size. onDraw hands every particle to drawParticle, which both
 * draws and advances it, and schedules the next frame while running. start sets the flag and
 * triggers the first frame. stop and detaching from the window only clear the flag, so the loop
 * ends after the current frame.
 */
package com.taltedex.calendar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.taltedex.calendar.weather.entities.Particle;
import com.taltedex.calendar.weather.entities.RandomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏天气动效的基类：start() 后每帧移动粒子并重绘，stop() 停止；透明度 0..255。
 */
public abstract class EffectView extends View {

    protected final RandomUtil random = new RandomUtil();
    protected final List<Particle> particles = new ArrayList<Particle>();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared opacity, 0..255, that subclasses scale into their paint for each particle.
     */
    protected int alpha = 255;
    private boolean running;

    public EffectView(Context context) {
        super(context);
    }

    public void start() {
        running = true;
        // Triggers one frame; every later frame comes from onDraw posting itself again while
        // running.
        postInvalidateOnAnimation();
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 动效透明度 0..255（随卡片上滑而淡出）
     */
    public void setAlpha(int alpha) {
        // Clamped, so 300 becomes 255 and -5 becomes 0. This int overload is separate from
        // View.setAlpha(float) and affects only what subclasses draw.
        this.alpha = Math.max(0, Math.min(255, alpha));
        invalidate();
    }

    /**
     * 按当前尺寸生成粒子
     */
    protected abstract void createParticles(int width, int height);

    /**
     * 画一个粒子，并把它移到下一帧的位置
     */
    protected abstract void drawParticle(Canvas canvas, Particle particle, int width, int height);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Old particles are dropped on every resize so positions fit the current bounds. A zero
        // size leaves the list empty.
        particles.clear();
        if (w > 0 && h > 0) {
            createParticles(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        for (Particle particle : particles) {
            // drawParticle also moves the particle, so every onDraw advances the animation by one
            // step even when not running, for example after setAlpha invalidates.
            drawParticle(canvas, particle, w, h);
        }
        if (running) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag stops frames from being posted again once the view leaves the window.
        running = false;
    }
}
