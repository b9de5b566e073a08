/*
 * Base for one barrage entry. It keeps a position and a row and moves left by speed pixels on each
 * move() call, leaving size and drawing to subclasses. reset and setPosition let the same instance
 * run again.
 */
package com.taltedex.calendar.weather.barrage;

import android.graphics.Canvas;

/**
 * 一条弹幕：从右向左移动，离开视图左边后结束。
 */
public abstract class BarrageItem {

    protected float x;
    protected float y;
    protected int row;
    protected float speed;

    protected BarrageItem(int startX, int row, float speed) {
        this.x = startX;
        this.row = row;
        this.speed = speed;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    /**
     * 回到起点（循环播放时重用）
     */
    public void reset(int startX) {
        this.x = startX;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    /**
     * 向左移动一帧；完全移出左边时返回 false
     */
    public boolean move() {
        x -= speed;
        // The item stays alive while its right edge lies past x = 0: a 100 px item at x = -99.5 is
        // kept, and at x = -100 it is done.
        return x + getWidth() > 0;
    }

    public boolean contains(float px, float py) {
        return px >= x && px <= x + getWidth() && py >= y && py <= y + getHeight();
    }
}
