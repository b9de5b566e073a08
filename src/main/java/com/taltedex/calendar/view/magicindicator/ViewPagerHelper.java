/*
 * Connects a ViewPager to a MagicIndicator by relaying each page-change callback unchanged.
 */
package com.taltedex.calendar.view.magicindicator;

import android.support.v4.view.ViewPager;

public final class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    /** 让指示条跟随 ViewPager，并立即显示当前页 */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // Each call adds another listener, so binding the same pager and indicator twice relays
        // every event twice.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // Sends the current page at once because the listener only fires on later changes; with
        // CommonNavigator this marks and scrolls to the current title.
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
