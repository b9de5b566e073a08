/*
 * Random-number helpers: bounded float and int draws, plus a four-value array that pairs one
 * random row with two random x values.
 */
package com.taltedex.calendar.weather.entities;

import java.util.Random;

/**
 * 随机生成工具类
 */
public class RandomUtil {

    private final Random random;

    public RandomUtil() {
        random = new Random();
    }

    /**
     * Returns {y, x1, y, x2}, with y in [0, height), x1 in [0, width/4) and x2 in [0, width/2);
     * the loop body runs once.
     */
    public int[] randomQuad(int width, int height) {
        int[] result;
        result = new int[4];
        int y = randomIntBelow(height);
        for (int i = 0; i < 4; i = i + 4) {
            result[i] = y;
            result[i + 1] = (int) (Math.random() * width / 4);
            result[i + 2] = y;
            result[i + 3] = (int) (Math.random() * width / 2);
        }
        return result;
    }

    public float nextFloatUpTo(float up) {
        return random.nextFloat() * up;
    }

    public float nextFloatInRange(float start, float end) {
        float offset = Math.min(start, end);
        // The bounds may come in either order; (5, 2) gives a value in [2, 5).
        return nextFloatUpTo(Math.max(start, end) - offset) + offset;
    }

    //返回0(包括)到“限度”(独家)之间的随机数。
    public int nextIntBelow(int upBound) {
        // upBound must be positive, or Random.nextInt throws IllegalArgumentException.
        return random.nextInt(upBound);
    }

    public int nextIntInRange(int min, int max) {
        // Both ends are included, so (1, 3) yields 1, 2 or 3.
        return Math.abs(new Random().nextInt()) % (max - min + 1) + min;
    }

    public int randomIntBelow(int height) {
        return (int) (Math.random() * height);
    }
}
