/*
 * Builds a table with a frozen first column: a header row (fixed first title plus a scrollable
 * strip) sits above a vertical RecyclerView. onInterceptTouchEvent takes over mainly horizontal
 * drags and turns them into scrollColumns calls, while vertical drags reach the list. The single
 * offset field is shared state. It is pushed to the header strip, to each row's movable part the
 * adapter reports, and to the adapter so rows bound later start aligned.
 */
package com.taltedex.calendar.lifeServices.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.adapter.SwipeBaseAdapter;

/**
 * 行情表：固定的表头行加一列表。第一列（品种名）不动，其余各列（表头条与每行的 id_move_layout）
 * 随横向拖动一起滚动，滚动量限制在 [0, 各列总宽 − 可见宽度]，新建的行从当前滚动量开始。
 */
public class HRecyclerView extends LinearLayout {

    private final LinearLayout headerStrip;
    private final TextView firstTitle;
    private final RecyclerView recyclerView;
    private SwipeBaseAdapter<?> adapter;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * Current horizontal scroll in pixels, kept within [0, max] by scrollColumns.
     */
    private int offset;
    /**
     * True once a drag has passed the touch slop; reset on each down, up and cancel.
     */
    private boolean dragging;

    public HRecyclerView(Context context) {
        this(context, null);
    }

    public HRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        firstTitle = newTitle(context, getResources().getDimensionPixelSize(R.dimen.life_quote_first_width));
        header.addView(firstTitle);
        headerStrip = new LinearLayout(context);
        headerStrip.setOrientation(HORIZONTAL);
        // The strip takes the rest of the row, and scrollTo on it shifts the column titles without
        // moving the first title.
        header.addView(headerStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Height 0 with weight 1 lets the list take all the height left under the header.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private TextView newTitle(Context context, int width) {
        TextView title = new TextView(context);
        title.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 16, 0, 16);
        title.setTextColor(getResources().getColor(R.color.black));
        return title;
    }

    /**
     * titles[0] 是固定第一列的表头，其余放在随横向拖动滚动的表头条里
     */
    public void setHeaderListData(String[] titles) {
        headerStrip.removeAllViews();
        // With null or empty titles the strip stays empty and the first title keeps whatever text
        // it had.
        if (titles == null || titles.length == 0) {
            return;
        }
        firstTitle.setText(titles[0]);
        int width = getResources().getDimensionPixelSize(R.dimen.life_quote_column_width);
        for (int i = 1; i < titles.length; i++) {
            TextView title = newTitle(getContext(), width);
            title.setText(titles[i]);
            headerStrip.addView(title);
        }
    }

    public void setAdapter(SwipeBaseAdapter<?> adapter) {
        this.adapter = adapter;
        // The adapter gets the current offset before it is attached, so freshly bound rows match
        // the header.
        adapter.setScrollOffset(offset);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向为主的拖动归表格，纵向的留给列表
                float dx = Math.abs(ev.getX() - downX);
                // Intercepts only past the slop and only when horizontal movement exceeds
                // vertical. lastX is reset here so the first scroll step is measured from the
                // intercept point, not the down point.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                // Returning true on down keeps later move events coming to this view when no child
                // took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // lastX minus x is positive when the finger moves left, which raises the
                    // offset and reveals columns further right.
                    scrollColumns(offset + (int) (lastX - event.getX()));
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 把表头条与各行的可动部分滚到 x（限制在可滚范围内）
     */
    private void scrollColumns(int x) {
        // Example: a view width of 720 and a first column of 200 leave 520 visible. Eight strip
        // columns of 120 make 960, so max is 440. A request for 500 is clamped to 440, and -30
        // becomes 0.
        int visible = getWidth() - firstTitle.getWidth();
        int max = Math.max(0, headerStrip.getChildCount() * getResources().getDimensionPixelSize(R.dimen.life_quote_column_width) - visible);
        offset = Math.max(0, Math.min(x, max));
        headerStrip.scrollTo(offset, 0);
        if (adapter != null) {
            // Only the move layouts the adapter currently reports are scrolled here. The offset is
            // also handed to the adapter for rows it binds later.
            for (View moveLayout : adapter.getMoveLayouts()) {
                moveLayout.scrollTo(offset, 0);
            }
            adapter.setScrollOffset(offset);
        }
    }
}
