/*
 * GridLayoutManager whose vertical scrolling can be switched off. While the flag is cleared
 * canScrollVertically returns false, so an outer scrolling container handles the gesture instead.
 */
package com.taltedex.calendar.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 可关闭纵向滚动的 GridLayoutManager（嵌在滚动页面里时由外层滚动）。
 */
public class MyGridLayoutManager extends GridLayoutManager {

    private boolean scrollEnabled = true;

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
