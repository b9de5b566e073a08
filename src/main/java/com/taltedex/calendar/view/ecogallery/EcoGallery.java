/*
 * Horizontal gallery that makes one child view per adapter item and lays them out in a row around
 * the selected item, which is centered with its neighbors visible. offset is the shared state:
 * dragging sets it directly and onLayout places every child from it. select() turns a change of
 * selection into an equal offset, which computeScroll animates back to zero. On release the
 * gallery settles to the nearest item, or one step in a fling's direction, and a tap on a side
 * item selects it.
 */
package com.taltedex.calendar.view.ecogallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * 横向画廊：选中项居中，两侧露出相邻项。左右拖动或快速滑动切换到相邻项，
 * 点击两侧的项也会选中它；松手后平滑回到居中位置。
 */
public class EcoGallery extends EcoGalleryAdapterView<Adapter> {

    private Adapter adapter;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFling;
    /**
     * Gap between neighboring items, 10dp; at a density of 2 it is 20 pixels.
     */
    private final int spacing;
    /**
     * Obtained on each down event and recycled at the next one.
     */
    private VelocityTracker velocityTracker;
    private float downX;
    /**
     * The offset at the down event; a drag sets offset to this plus the finger's travel, so
     * grabbing mid-animation continues from where the items are.
     */
    private float startOffset;
    /**
     * Set once the finger moves more than touchSlop horizontally; on release it decides between
     * settling and a tap.
     */
    private boolean dragging;
    /** 内容相对"选中项居中"的横向偏移（像素，正数向右）。 */
    private float offset;
    /**
     * The Scroller position last applied; computeScroll adds only the change since then to offset.
     */
    private int lastScrollerX;

    /**
     * Any data change rebuilds all children.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public EcoGallery(Context context) {
        this(context, null);
    }

    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        // Four times the platform's minimum fling speed, so only a firm flick moves one item when
        // the drag itself was short.
        minFling = vc.getScaledMinimumFlingVelocity() * 4;
        spacing = (int) (10 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering means changes in the old adapter no longer rebuild this gallery.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Reset so populate() starts the new adapter at item 0 and reports that as a selection
        // change; an empty adapter leaves nothing selected and reports nothing.
        selectedPosition = INVALID_POSITION;
        populate();
    }

    private void populate() {
        // Every child is recreated from the adapter with no recycled view; addViewInLayout avoids
        // a layout request per child, and one requestLayout follows at the end.
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            // Index -1 appends, so each child index equals its adapter position, which
            // getSelectedView and onLayout rely on.
            addViewInLayout(child, -1, child.getLayoutParams() != null ? child.getLayoutParams()
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
        }
        int old = selectedPosition;
        // Keeps the current selection while it is still in range, otherwise falls back to 0; for
        // example, selection 5 with 3 items becomes 0.
        if (count == 0) {
            selectedPosition = INVALID_POSITION;
        } else if (selectedPosition == INVALID_POSITION || selectedPosition >= count) {
            selectedPosition = 0;
        }
        // Drops any drag or animation offset so the selected item is centered.
        offset = 0;
        requestLayout();
        invalidate();
        if (old != selectedPosition) {
            fireSelectionChanged();
        }
    }

    @Override
    public View getSelectedView() {
        // Uses child indexes because populate() adds one child per adapter position in order.
        return selectedPosition >= 0 && selectedPosition < getChildCount() ? getChildAt(selectedPosition) : null;
    }

    /** 选中第 position 项并居中；选中项改变时通知监听器。 */
    public void setSelection(int position) {
        // Out-of-range positions and a missing adapter are ignored and leave the selection
        // unchanged.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        select(position, false);
    }

    private void select(int position, boolean animate) {
        int old = selectedPosition;
        // Example: going from item 2 to item 3 with 300-pixel items and 20 of spacing adds 320, so
        // item 3 is laid out where it already was, 320 right of center, and then slides back.
        if (position != old && old != INVALID_POSITION) {
            // 保持视觉位置不变，再滑回居中
            offset += (position - old) * unitWidth();
        }
        selectedPosition = position;
        if (animate && offset != 0) {
            lastScrollerX = 0;
            // The Scroller runs from 0 to -offset over 300 ms; computeScroll adds each step to
            // offset and brings it to zero.
            scroller.startScroll(0, 0, (int) -offset, 0, 300);
        } else {
            // Without animation, any running scroll stops and the item snaps to the center.
            scroller.forceFinished(true);
            offset = 0;
        }
        requestLayout();
        invalidate();
        // Listeners hear of the change at once, before any animation ends.
        if (position != old) {
            fireSelectionChanged();
        }
    }

    /**
     * Distance between the centers of neighboring items, taken from the selected item's width;
     * with nothing selected it is just the spacing.
     */
    private int unitWidth() {
        View sel = getSelectedView();
        int w = sel != null ? sel.getMeasuredWidth() : 0;
        return w + spacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int innerHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Items with no fixed positive width take 75% of the gallery width, for example 270 of
            // 360, leaving 45 pixels on each side for the spacing and the neighbors' edges.
            int childWidth = lp.width > 0 ? lp.width : (int) (width * 0.75f);
            // A fixed height is exact; under an unspecified parent the child picks its own;
            // otherwise the inner height inside the padding is exact for MATCH_PARENT and a cap
            // for anything else.
            int hSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(innerHeight, lp.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), hSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // The parent's exact height, or else the tallest child plus padding, capped by any AT_MOST
        // limit.
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : maxChildHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        // The width is the spec size in every mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With no items there is nothing to place.
        if (selectedPosition == INVALID_POSITION) {
            return;
        }
        // Example: a gallery 360 wide dragged 50 to the right puts the selected item's center at
        // 230.
        int centerX = (r - l) / 2 + (int) offset;
        View sel = getChildAt(selectedPosition);
        int left = centerX - sel.getMeasuredWidth() / 2;
        // 选中项向左依次排布
        int x = left;
        // Items to the left are placed from right to left, each one its own width plus spacing
        // before the previous item's left edge.
        for (int i = selectedPosition; i >= 0; i--) {
            View child = getChildAt(i);
            if (i < selectedPosition) {
                x -= child.getMeasuredWidth() + spacing;
            }
            layoutChild(child, x);
        }
        // Items to the right start after the selected item and one spacing.
        x = left + sel.getMeasuredWidth() + spacing;
        for (int i = selectedPosition + 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            layoutChild(child, x);
            x += child.getMeasuredWidth() + spacing;
        }
    }

    private void layoutChild(View child, int left) {
        // Centered vertically inside the padding.
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - child.getMeasuredHeight()) / 2;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    @Override
    public void computeScroll() {
        // Runs while a settle animation is active; invalidate keeps it being called each frame
        // until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            offset += x - lastScrollerX;
            lastScrollerX = x;
            if (scroller.isFinished()) {
                // Set to exactly zero at the end so the integer Scroller steps leave no fractional
                // offset behind.
                offset = 0;
            }
            requestLayout();
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down event resets tracking but is not taken, so children can still get taps; a move
        // past touchSlop takes the gesture from them.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                return dragging;
            default:
                return false;
        }
    }

    private void startDrag(MotionEvent ev) {
        downX = ev.getX();
        // Grabbing the gallery stops any settle animation where it is, and startOffset keeps that
        // position.
        scroller.forceFinished(true);
        startOffset = offset;
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no children there is nothing to drag or tap, so the gesture is declined.
        if (getChildCount() == 0) {
            return false;
        }
        // Resets for a down event that reaches this view, whether or not onInterceptTouchEvent
        // already did.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startDrag(ev);
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Only requestLayout is needed, since onLayout moves the children to the new
                    // offset.
                    offset = startOffset + dx;
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Pixels per second; a negative value means a leftward flick.
                    velocityTracker.computeCurrentVelocity(1000);
                    settle(velocityTracker.getXVelocity());
                } else {
                    // A release without dragging counts as a tap.
                    tapAt(ev.getX(), ev.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancelled gesture settles by position alone and ignores velocity.
                settle(0);
                return true;
            default:
                return true;
        }
    }

    private void settle(float velocityX) {
        int unit = unitWidth();
        // Rounds the dragged distance to whole items: offset -350 with a unit of 320 gives 1.09,
        // rounded to 1, which moves one item right; offset -100 rounds to 0.
        int shift = unit > 0 ? Math.round(-offset / unit) : 0;
        // A fast flick moves one item even when the drag was under half a unit; a leftward flick,
        // with negative velocity, goes to the next item.
        if (shift == 0 && Math.abs(velocityX) > minFling) {
            shift = velocityX < 0 ? 1 : -1;
        }
        // Clamped to the first and last child, so a shift of 1 from the last item stays on it.
        int target = Math.max(0, Math.min(getChildCount() - 1, selectedPosition + shift));
        // select() turns the remaining distance into an animated return to the center.
        select(target, true);
    }

    private void tapAt(float x, float y) {
        // Hit-tests the children's laid-out positions; a tap on the selected item or on empty
        // space does nothing.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i != selectedPosition && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                select(i, true);
                return;
            }
        }
    }
}
