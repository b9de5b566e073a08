/*
 * Turns a RecyclerView into a one-item-at-a-time pager whose centered item is full size and whose
 * neighbours shrink toward MIN_SCALE. attachToRecyclerView wires a PagerSnapHelper, a scroll
 * listener and an item decoration, then schedules a first scale pass after layout. Each scroll
 * recomputes scales for the snapped view and its two neighbours. When the snapped view sits
 * exactly at the center, the optional page listener is told its position. The decoration pads the
 * first and last items by computeOffset so they too can reach the center.
 */
package app.weather.citylist;

import android.graphics.Rect;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class SnapScaleHelper {

    public interface PageSelectListener {
        void onPageSelected(int position);
    }

    private static final float MIN_SCALE = 0.95f;

    private RecyclerView recyclerView;
    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView.ItemDecoration offsetDecoration = new SnapOffsetDecoration();
    /**
     * Held weakly so this helper does not keep the listener alive; once it is collected, page
     * events are dropped.
     */
    private WeakReference<PageSelectListener> listenerRef;

    public SnapScaleHelper() {
        this(null);
    }

    public SnapScaleHelper(PageSelectListener listener) {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateScales();
            }
        };
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
    }

    // Scale goes from MIN_SCALE at the edge up to 1 at the center of the list
    private float computeScale(RecyclerView recyclerView, View target) {
        // -1 marks a missing view; callers skip applying scale to null views.
        if (target == null) return -1;
        boolean isVertical = recyclerView.getLayoutManager().canScrollVertically();
        int targetStartBounds = isVertical ? target.getTop() : target.getLeft();
        int targetEndBounds = isVertical ? target.getBottom() : target.getRight();
        int recyclerViewCenter = (isVertical ? recyclerView.getHeight() : recyclerView.getWidth()) / 2;

        // Worked example: a list center at 500 and an item center at 600 give a distance of 100
        // and a ratio of 1 - 100/500 = 0.8. The result is 0.95 + 0.8 * 0.05 = 0.99. A distance
        // beyond half the list length is clamped to MIN_SCALE.
        int distanceToCenter = Math.abs((targetStartBounds + targetEndBounds) / 2 - recyclerViewCenter);
        if (distanceToCenter > recyclerViewCenter) {
            return MIN_SCALE;
        } else {
            float scale = 1 - ((float) distanceToCenter / (float) recyclerViewCenter);
            return MIN_SCALE + scale * (1 - MIN_SCALE);
        }
    }

    private void updateScales() {
        // Does nothing before attachment or while the list has no children.
        if (recyclerView == null || recyclerView.getChildCount() == 0) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View snapView = snapHelper.findSnapView(layoutManager);
        int currentPos = recyclerView.getChildAdapterPosition(snapView);
        // Only the snapped view and its immediate neighbours are rescaled; other children keep
        // whatever scale they last received.
        View leftView = layoutManager.findViewByPosition(currentPos - 1);
        View rightView = layoutManager.findViewByPosition(currentPos + 1);
        float scaleLeft = computeScale(recyclerView, leftView);
        float scaleRight = computeScale(recyclerView, rightView);
        float scaleMid = computeScale(recyclerView, snapView);
        if (snapView != null) {
            snapView.setScaleX(scaleMid);
            snapView.setScaleY(scaleMid);
        }
        if (leftView != null) {
            leftView.setScaleX(scaleLeft);
            leftView.setScaleY(scaleLeft);
        }
        if (rightView != null) {
            rightView.setScaleX(scaleRight);
            rightView.setScaleY(scaleRight);
        }
        if (snapView != null) {
            // Scale reaches 1.0 only at zero distance from the center. The listener can therefore
            // fire several times for the same position as scroll callbacks arrive while it stays
            // centered.
            if (scaleMid >= 1.0f) {
                PageSelectListener listener = (listenerRef != null) ? listenerRef.get() : null;
                if (listener != null) {
                    listener.onPageSelected(currentPos);
                }
            }
        }
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addItemDecoration(offsetDecoration);
        // Posting delays the first pass until after layout, when children and their bounds exist.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                updateScales();
            }
        });
    }

    /**
     * Removes the listener and decoration from the given list and unhooks the snap helper. The
     * stored list reference is cleared even when null is passed.
     */
    public void detachFromRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.removeItemDecoration(offsetDecoration);
            snapHelper.attachToRecyclerView(null);
        }
        this.recyclerView = null;
    }

    /**
     * Requires an attached list; returns -1 when no view is snapped.
     */
    public int getSnappedPosition() {
        View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
        if (snapView == null) return -1;
        return recyclerView.getChildAdapterPosition(snapView);
    }

    public View getSnappedView() {
        return snapHelper.findSnapView(recyclerView.getLayoutManager());
    }

    // Pads the first and last item so that they can be snapped to the center
    private static class SnapOffsetDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            // Falls back to the old position when the adapter position is -1, for example while a
            // removed item is animating out.
            int position = holder.getAdapterPosition() == -1 ? holder.getOldPosition() : holder.getAdapterPosition();
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

            int itemCount = layoutManager.getItemCount();
            // Only the first and last items get padding. With a single item, position 0 matches
            // first, so it gets only the leading offset.
            if (position != 0 && position != itemCount - 1) return;
            int offset = computeOffset(parent, view);

            boolean vertical = layoutManager.canScrollVertically();
            if (vertical) {
                if (position == 0) {
                    outRect.set(0, offset, 0, 0);
                } else if (position == --itemCount) {
                    outRect.set(0, 0, 0, offset);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            } else {
                if (position == 0) {
                    outRect.set(offset, 0, 0, 0);
                } else if (position == --itemCount) {
                    outRect.set(0, 0, offset, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        }
    }

    public static int computeOffset(RecyclerView parent, View child) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean vertical = layoutManager.canScrollVertically();
        int position = parent.getChildAdapterPosition(child);

        // Measured size is preferred; if it is still 0, the laid-out size is used instead.
        int vWidth = parent.getMeasuredWidth();
        int vHeight = parent.getMeasuredHeight();
        vWidth = vWidth == 0 ? parent.getWidth() : vWidth;
        vHeight = vHeight == 0 ? parent.getHeight() : vHeight;

        int vLength = vertical ? vHeight : vWidth;
        int center = vLength / 2;
        int childLength = vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
        // Measures the child with the same measure specs the layout manager would use, so its
        // length is known before layout.
        if (childLength == 0) {
            // Child not measured yet: measure it against the list's size
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int childWidthSpec = RecyclerView.LayoutManager.getChildMeasureSpec(vWidth,
                    layoutManager.getWidthMode(), parent.getPaddingLeft() + parent.getPaddingRight(),
                    params.width, layoutManager.canScrollHorizontally());
            int childHeightSpec = RecyclerView.LayoutManager.getChildMeasureSpec(vHeight,
                    layoutManager.getHeightMode(), parent.getPaddingTop() + parent.getPaddingBottom(),
                    params.height, layoutManager.canScrollVertically());
            child.measure(childWidthSpec, childHeightSpec);
            childLength = vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
        }

        // With a list length of 1000 and a child length of 600, the first item gets 500 - 300 =
        // 200 and the last gets 1000 - (600 + 200) = 200. Either way the child is centered.
        if (position == 0) {
            return center - childLength / 2;
        } else {
            return vLength - (childLength + (center - childLength / 2));
        }
    }
}
