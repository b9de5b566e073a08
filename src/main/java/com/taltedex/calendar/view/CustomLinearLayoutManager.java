/*
 * LinearLayoutManager whose vertical scrolling can be switched off. While the flag is cleared
 * canScrollVertically returns false, so the RecyclerView ignores vertical drags and flings;
 * otherwise it defers to the orientation.
 */
package com.taltedex.calendar.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 可关闭纵向滚动的 LinearLayoutManager（首页信息卡片由外层布局滚动）。
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
