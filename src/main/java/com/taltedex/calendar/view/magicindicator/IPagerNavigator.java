/*
 * Navigator hosted by MagicIndicator: it is told when it is attached and then receives the pager's
 * scroll, selection and state events.
 */
package com.taltedex.calendar.view.magicindicator;

/**
 * MagicIndicator 中的导航：跟随 ViewPager 的滚动与选中。
 */
public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();
}
