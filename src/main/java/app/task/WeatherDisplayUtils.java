/*
 * Maps an AQI number to one of six levels, then reads that level's label, background color or text
 * color from parallel tables.
 */
package app.task;

import android.content.Context;
import android.graphics.Color;

/**
 * 空气质量指数 (AQI) 的等级文字与颜色
 */
public class WeatherDisplayUtils {

    private static final int[] LIMITS = {50, 100, 150, 200, 300};
    private static final String[] LABELS = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
    private static final String[] COLORS = {"#6EC129", "#E0C00B", "#F08A19", "#E8412C", "#A02A7C", "#701E2E"};

    /**
     * LIMITS are inclusive upper bounds: 50 gives level 0, 51 gives 1, 120 gives 2, and anything
     * above 300 falls through to 5, the last label and color.
     */
    private static int level(int aqi) {
        for (int i = 0; i < LIMITS.length; i++) {
            if (aqi <= LIMITS[i]) {
                return i;
            }
        }
        return LIMITS.length;
    }

    public static String getIndexLabel(Context context, int aqi) {
        return LABELS[level(aqi)];
    }

    public static String getIndexColor(int aqi) {
        return COLORS[level(aqi)];
    }

    /**
     * 等级色上的文字色：前四级的浅色上用黑字，重度、严重的深色上用白字（对比度都不低于 4.5:1）
     */
    public static int getIndexTextColor(int aqi) {
        return level(aqi) < 4 ? Color.BLACK : Color.WHITE;
    }
}
