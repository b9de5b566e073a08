/*
 * Supplies what CommonNavigator builds: getCount titles, getTitleView for each index, then
 * getIndicator once per build.
 */
package com.taltedex.calendar.view.magicindicator;

import android.content.Context;

/**
 * CommonNavigator 的数据源：标题数量、每个标题和指示器。
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
