/*
 * Caches screen width, height and density from the display metrics once init has run. Before init,
 * the getters return 0, 0 and 1.0. Later changes such as rotation are picked up only by calling
 * init again.
 */
package com.taltedex.calendar.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高与密度: 先 init(Context), 再读取
 */
public class ScreenUtils {

    private static int screenWidth;
    private static int screenHeight;
    private static float density = 1.0F;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static float getDensity() {
        return density;
    }
}
