/*
 * Converts dp to pixels by screen density, rounding to the nearest pixel: 10 dp at density 2.75
 * gives 27.5 + 0.5, which truncates to 28 px.
 */
package com.taltedex.calendar.view.magicindicator;

import android.content.Context;

public final class UIUtil {

    private UIUtil() {
    }

    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }

    public static int dipToPx(Context context, int dpValue) {
        return dip2px(context, dpValue);
    }
}
