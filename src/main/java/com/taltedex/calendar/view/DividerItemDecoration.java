/*
 * Draws grid dividers over the RecyclerView's children after they are drawn. Each item not in the
 * last column gets a vertical bar on its right, and each item not in the last row gets a
 * horizontal bar below it. The span count comes from a GridLayoutManager; any other layout manager
 * gives 1, which yields only horizontal lines.
 */
package com.taltedex.calendar.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 在网格的格子之间画分隔线：每个格子的右边和下边各一条，行末和最后一行不画。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int size;
    private final Paint paint = new Paint();

    public DividerItemDecoration(int size, int color) {
        this.size = size;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Example: 10 items in 3 columns leave 10 % 3 = 1 item in the last row, which starts at 9;
        // with 9 items the remainder is 0 and the last row starts at 6.
        int lastRowStart = itemCount - (itemCount % spanCount == 0 ? spanCount : itemCount % spanCount);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Children that have no adapter position, such as ones being removed, are skipped.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if ((position + 1) % spanCount != 0) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
            if (position < lastRowStart) {
                // The bottom bar reaches size past the right edge so it fills the corner where it
                // meets the vertical bar.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + size, child.getBottom() + size, paint);
            }
        }
    }

    private static int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof android.support.v7.widget.GridLayoutManager) {
            return ((android.support.v7.widget.GridLayoutManager) lm).getSpanCount();
        }
        return 1;
    }
}
