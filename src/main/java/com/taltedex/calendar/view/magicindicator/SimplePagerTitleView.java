/*
 * Subclass of CommonPagerTitleView that adds nothing, so it behaves exactly like its parent.
 */
package com.taltedex.calendar.view.magicindicator;

import android.content.Context;

/**
 * 调用方用的另一个名字：与 CommonPagerTitleView 相同（setContentView 加 OnPagerTitleChangeListener）。
 */
public class SimplePagerTitleView extends CommonPagerTitleView {

    public SimplePagerTitleView(Context context) {
        super(context);
    }
}
