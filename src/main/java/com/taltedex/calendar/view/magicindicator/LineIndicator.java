/*
 * Preset LinePagerIndicator that spans each title's full width with a 2 dp line (6 px at density
 * 3); setLineColor sets one paint colour.
 */
package com.taltedex.calendar.view.magicindicator;

import android.content.Context;

/**
 * 2dp 高、与标题等宽的直线指示器，颜色由 setLineColor 指定。
 */
public class LineIndicator extends LinePagerIndicator {

    public LineIndicator(Context context) {
        super(context);
        setMode(MODE_MATCH_EDGE);
        setLineHeight(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setLineColor(int color) {
        setColors(color);
    }
}
