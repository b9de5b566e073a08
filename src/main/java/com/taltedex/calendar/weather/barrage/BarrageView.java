/*
 * Animates barrage items across up to four rows, driven by onDraw. Each frame, step() moves every
 * showing item, retires those fully past the left edge, and places waiting items into the first
 * row whose last item has cleared the right edge by gap. In loop mode, retired items from the
 * setBarrages list go back to the end of the queue, while items only added through addBarrage are
 * shown once. Frames keep being requested while anything is showing or waiting. close stops
 * drawing and, when looping, returns the showing items to the queue. Tapping an item whose text
 * carries a BarrageClickSpan fires that span.
 */
package com.taltedex.calendar.weather.barrage;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taltedex.calendar.weather.view.BarrageClickSpan;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 弹幕层：弹幕按行从右向左滚过；一行前一条走出足够距离后才放下一条。
 * setBarrages 给出播放列表（可循环），addBarrage 插入一条立即排到最前；close 关闭并隐藏。
 */
public class BarrageView extends View {

    private static final int ROWS = 4;

    /**
     * Queue of items not yet on screen; its head is placed first.
     */
    private final LinkedList<BarrageItem> waiting = new LinkedList<BarrageItem>();
    private final List<BarrageItem> showing = new ArrayList<BarrageItem>();
    /**
     * The list from setBarrages, used to decide which items recycle when looping.
     */
    private final List<BarrageItem> all = new ArrayList<BarrageItem>();
    private boolean loop;
    private boolean closed;
    private final int gap;

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    public void setBarrages(List<BarrageItem> items, boolean loop) {
        this.loop = loop;
        all.clear();
        waiting.clear();
        showing.clear();
        if (items != null) {
            all.addAll(items);
            waiting.addAll(items);
        }
        invalidate();
    }

    public void addBarrage(BarrageItem item) {
        if (item == null) {
            return;
        }
        // Starts the item from the current right edge; step() sets its position again when it
        // places the item.
        item.reset(getWidth());
        waiting.addFirst(item);
        invalidate();
    }

    public boolean isClosed() {
        return closed;
    }

    public void open() {
        closed = false;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void close() {
        closed = true;
        if (loop) {
            for (BarrageItem item : showing) {
                if (all.contains(item)) {
                    waiting.addLast(item);
                }
            }
        }
        showing.clear();
        setVisibility(GONE);
    }

    /**
     * 正在屏幕上的弹幕数
     */
    public int getShowingCount() {
        return showing.size();
    }

    public int getWaitingCount() {
        return waiting.size();
    }

    private int rowHeight(BarrageItem item) {
        // Row pitch: the item height (at least 1) plus a third of gap.
        return Math.max(item.getHeight(), 1) + gap / 3;
    }

    /**
     * 找一行可以放下新弹幕：该行最后一条的右端已离开右边足够距离
     */
    private int freeRow(int height) {
        // Number of rows that fit the view height, kept between 1 and ROWS: a 200 px view with 45
        // px rows gives 4, and with 60 px rows gives 3.
        int rows = Math.max(1, Math.min(ROWS, getHeight() / Math.max(height, 1)));
        for (int r = 0; r < rows; r++) {
            boolean free = true;
            for (BarrageItem item : showing) {
                // A row is busy while any of its items has its right edge plus gap beyond the
                // view's right edge.
                if (item.getRow() == r && item.getX() + item.getWidth() + gap > getWidth()) {
                    free = false;
                    break;
                }
            }
            if (free) {
                return r;
            }
        }
        return -1;
    }

    private void step() {
        List<BarrageItem> done = new ArrayList<BarrageItem>();
        for (BarrageItem item : showing) {
            if (!item.move()) {
                done.add(item);
            }
        }
        showing.removeAll(done);
        if (loop) {
            for (BarrageItem item : done) {
                if (all.contains(item)) {
                    waiting.addLast(item);
                }
            }
        }
        // Items are placed in queue order; when the head finds no free row, everything behind it
        // waits too.
        while (!waiting.isEmpty()) {
            BarrageItem next = waiting.getFirst();
            int h = rowHeight(next);
            int row = freeRow(h);
            if (row < 0) {
                break;
            }
            waiting.removeFirst();
            next.setRow(row);
            // y is the row times this item's own pitch plus a top margin of gap / 3, so items of
            // different heights may sit at different offsets in the same row.
            next.setPosition(getWidth(), row * h + gap / 3);
            showing.add(next);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing steps while closed or before the view has a width, so no item moves then.
        if (closed || getWidth() == 0) {
            return;
        }
        step();
        for (BarrageItem item : showing) {
            item.draw(canvas);
        }
        if (!showing.isEmpty() || !waiting.isEmpty()) {
            // The next frame is requested only while work remains; setBarrages, addBarrage and
            // open restart the loop through invalidate.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closed) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (BarrageItem item : showing) {
                // Only text items with a BarrageClickSpan react, and only the first span of the
                // first hit item in showing order fires.
                if (item instanceof BarrageTextItem && item.contains(event.getX(), event.getY())) {
                    CharSequence text = ((BarrageTextItem) item).getText();
                    if (text instanceof Spanned) {
                        BarrageClickSpan[] spans = ((Spanned) text).getSpans(0, text.length(), BarrageClickSpan.class);
                        if (spans.length > 0) {
                            spans[0].onClick(this);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        // Claims a down event only while something is showing, so the matching up event arrives
        // here.
        return event.getAction() == MotionEvent.ACTION_DOWN && !showing.isEmpty();
    }
}
