/*
 * Indicator drawn under the titles: it first receives the title bounds, then page-scroll positions
 * that it places itself against.
 */
package com.taltedex.calendar.view.magicindicator;

import android.graphics.Rect;

import java.util.List;

/**
 * 导航条中标题下的指示器。
 */
public interface IPagerIndicator {

    /** 各标题在导航条内的位置 */
    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
