/*
 * Single title in the navigator, told when it becomes selected or deselected and how far it is
 * leaving or entering during a scroll.
 */
package com.taltedex.calendar.view.magicindicator;

/**
 * 导航条中的一个标题。
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
