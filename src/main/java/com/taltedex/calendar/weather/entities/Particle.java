/*
 * Holds one particle's screen position and its per-step speed; a requested speed of zero is raised
 * to 1, so speed is never zero.
 */
package com.taltedex.calendar.weather.entities;

import android.graphics.Point;

public class Particle {

    public Point position; // 位置
    public int speed; //移动速度

    public Particle(int x, int y, int vel) {
        position = new Point(x, y);
        System.out.println("Speed:" + vel);
        speed = vel;
        if (vel == 0) {
            speed = 1;
        }
    }

}
