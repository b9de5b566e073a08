package com.taltedex.calendar.view.swipe2refresh;

/**
 * 刷新方向：TOP 顶部下拉刷新，BOTTOM 底部上拉加载，BOTH 两者都可。
 */
public enum RefreshDirection {
    TOP,
    BOTTOM,
    BOTH
}
