/*
 * A FrameLayout that stacks one header child above one body child and scrolls itself vertically,
 * so the header slides out of view before the body scrolls. Drags that land on the header are
 * handled in dispatchTouchEvent, which scrolls this layout directly and, on release, passes the
 * tracked velocity to the body as a fling. Scrolls started by the body arrive through the nested
 * scrolling callbacks: onStartNestedScroll records the body as the target, and onNestedPreScroll
 * takes the share of each step that moves this layout within its range. onLayout places the header
 * at the top and the body below it, and onMeasure sizes the body from the parent height.
 */
package com.taltedex.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingParent2;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class NestedScrollChildLayout extends FrameLayout implements NestedScrollingParent2 {

    private float lastTouchX = 0;
    private float lastTouchY = 0;
    /**
     * Minimum vertical move in pixels before the child under the finger is re-checked to decide
     * whether the header is being dragged.
     */
    private float touchSlop = 0;
    final private int maxFlingVelocity;
    /**
     * True while the current gesture scrolls this layout through the header. It is reset on DOWN,
     * when this layout cannot scroll further in the move's direction, and on release.
     */
    private boolean headerTouched = false;
    private View headerView = null;
    private View bodyView = null;
    /**
     * The view that began the last accepted vertical nested scroll. Only pre-scrolls from this
     * view are consumed, and flings are sent to it.
     */
    private View nestedScrollTarget = null;
    /**
     * Pixels subtracted from the parent height when measuring the body. It stays 0 until set.
     */
    private int overScrollExtends;
    /**
     * Obtained on the first event of a gesture while the children overflow this layout, and
     * recycled when a header drag ends.
     */
    private VelocityTracker velocityTracker;

    public NestedScrollChildLayout(@NonNull Context context) {
        this(context, null);
    }

    public NestedScrollChildLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollChildLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        // Being clickable makes this layout accept DOWN events that no child takes, so it still
        // receives the rest of the gesture.
        setClickable(true);

    }

    /**
     * Enforces one header and one body. Once both exist, nothing more may be added. A second
     * header is refused while one exists, and params that are not this class's LayoutParams count
     * as a header. A second body is refused while a body exists.
     */
    private void checkChildLayoutParams(ViewGroup.LayoutParams layoutParams) {

        if (hasHeaderChild() && hasBodyChild()) {
            throw new IllegalStateException("header and body has already existed");
        }
        if (hasHeaderChild() && (!(layoutParams instanceof LayoutParams) || ((LayoutParams) layoutParams).childType == 0)) {
            throw new IllegalStateException("header should keep only one");
        }
        if (hasBodyChild() && (layoutParams instanceof LayoutParams && ((LayoutParams) layoutParams).childType == 1)) {
            throw new IllegalStateException("header should keep only one");
        }

    }

    private void checkChildView(View child) {
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        checkChildLayoutParams(layoutParams);

    }

    /**
     * Returns true when the target sits at its top, which is when this layout may take the scroll.
     * A RecyclerView with no layout manager or no laid-out children counts as at the top;
     * otherwise its scroll offset must be 0 or less. Other NestedScrollingChild views are at the
     * top when they cannot scroll up, and non-group views always pass. Any other ViewGroup throws
     * IllegalArgumentException.
     */
    private boolean canChildScrollVertically(View target) {
        if (target instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) target;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return true;
            }
            if (layoutManager.getChildCount() == 0) {
                return true;
            }
            int scrollOffset = recyclerView.computeVerticalScrollOffset();
            return scrollOffset <= 0;
        } else if (target instanceof NestedScrollingChild) {
            return !target.canScrollVertically(-1);
        } else if (target instanceof View && !(target instanceof ViewGroup)) {
            return true;
        }

        throw new IllegalArgumentException("不支持非NestedScrollingChild子类ViewGroup");

    }

    /**
     * Returns the first child whose bounds, shifted by this layout's own scroll, contain the point
     * given in this layout's coordinates. The edges count as inside. Returns null if no child
     * matches.
     */
    private View findChildAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View itemView = getChildAt(i);
            float minX = itemView.getX() - getScrollX();
            float minY = itemView.getY() - getScrollY();

            float maxX = minX + itemView.getWidth();
            float maxY = minY + itemView.getHeight();
            if (x < minX || x > maxX || y < minY || y > maxY) {
                continue;
            }

            return itemView;
        }
        return null;
    }

    /**
     * Scrolls this layout by as much of dy as fits and writes that amount into consumed[1], so the
     * body scrolls only the rest. Example: with range 300, offset 250 and dy 80, the sum is 330,
     * so dy is clamped to 50. With offset 20 and dy -50, the sum is -30, so dy becomes -20 and the
     * header is fully shown again. Nothing is consumed while the body is away from its top.
     */
    private void consumeVerticalScroll(int dx, int dy, @Nullable int[] consumed, int maxScrollRang, int currentScrollOffset) {
        if (dy == 0) {
            return;
        }

        View childView = nestedScrollTarget;
        boolean canChildScroll = canChildScrollVertically(childView);
        if (!canChildScroll) {
            return;
        }

        int delta = currentScrollOffset + dy;
        if (delta >= maxScrollRang) {
            dy = maxScrollRang - currentScrollOffset;

        }
        if (delta <= 0) {
            dy = 0 - currentScrollOffset;
        }

        // View.canScrollVertically compares the offset against range minus extent, so a move
        // pointing past the limit leaves consumed untouched.
        boolean canScroll = canScrollVertically(dy);
        if (!canScroll) {
            return;
        }

        consumed[1] = dy;

        Log.d("onNestedScroll", "::::" + dy + "+" + currentScrollOffset + "=" + (currentScrollOffset + dy));
        scrollBy(0, dy);

    }

    private boolean hasBodyChild() {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            // The cast relies on every child carrying this class's LayoutParams, which
            // checkLayoutParams and the generateLayoutParams overrides provide.
            LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
            if (layoutParams.childType == LayoutParams.BODY_TYPE) {
                return true;
            }
        }

        return false;
    }

    private View getBodyView() {
        return this.bodyView;
    }

    private View getHeaderView() {
        return this.headerView;
    }

    private boolean hasHeaderChild() {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
            if (layoutParams.childType == LayoutParams.HEADER_TYPE) {
                return true;
            }
        }

        return false;
    }

    /**
     * Passes the release velocity to the body. A RecyclerView target gets the y speed negated,
     * because a finger moving down gives positive velocity while RecyclerView.fling needs a
     * negative value to reveal the top. A FlingListener gets the raw values. When no nested scroll
     * has set a target, nothing is flung.
     */
    private void flingBodyChild(VelocityTracker velocityTracker, int x, int y) {
        int xVelocity = (int) velocityTracker.getXVelocity();
        int yVelocity = (int) velocityTracker.getYVelocity();

        if (nestedScrollTarget instanceof RecyclerView) {
            Log.d("onNestedScroll", "onNestedScrollfling xVolecity=" + xVelocity + ", yVolecity=" + yVelocity);
            ((RecyclerView) nestedScrollTarget).fling(xVelocity, -yVelocity);
        }
        if (nestedScrollTarget instanceof FlingListener) {
            ((FlingListener) nestedScrollTarget).onFling(xVelocity, yVelocity);
        }

    }

    /**
     * Every addView variant runs the header/body check before the child is attached.
     */
    @Override
    public void addView(View child) {
        checkChildView(child);

        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        checkChildView(child);
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        checkChildLayoutParams(params);
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        // This params object is built only for the check. Because it is not this class's
        // LayoutParams, it counts as a header.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        checkChildLayoutParams(layoutParams);
        super.addView(child, width, height);
    }


    @Override
    protected android.widget.FrameLayout.LayoutParams generateDefaultLayoutParams() {
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. childType keeps its default of
        // 0, so default children are headers.
        return new NestedScrollChildLayout.LayoutParams(-1, -2);
    }

    @Override
    public android.widget.FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new NestedScrollChildLayout.LayoutParams(this.getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new NestedScrollChildLayout.LayoutParams(layoutParams);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return layoutParams instanceof NestedScrollChildLayout.LayoutParams;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }

    /**
     * Adds padding plus each child's height and vertical margins, giving the height of header and
     * body stacked. If that total is below this view's height, the superclass value is used.
     * Example: no padding, a 200 pixel header and an 800 pixel body in an 800 pixel layout give
     * 1000, so the layout can scroll 200 pixels, the header's height.
     */
    @Override
    protected int computeVerticalScrollRange() {
        int childCount = getChildCount();

        if (childCount == 0) {
            return super.computeVerticalScrollRange();
        }

        int childrenHeight = getPaddingBottom() + getPaddingTop();

        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);

            ViewGroup.MarginLayoutParams lp = (NestedScrollChildLayout.LayoutParams) view.getLayoutParams();
            childrenHeight += view.getHeight() + lp.bottomMargin + lp.topMargin;

        }

        if (childrenHeight < getHeight()) {
            return super.computeVerticalScrollRange();
        }
        return childrenHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // When the stacked children fit inside this view there is nothing to scroll, so events
        // pass through unchanged.
        int verticalScrollRange = computeVerticalScrollRange();
        if (verticalScrollRange <= getHeight()) {
            return super.dispatchTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                velocityTracker.addMovement(ev);

                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                headerTouched = false;

                return super.dispatchTouchEvent(ev);
            }
            case MotionEvent.ACTION_MOVE: {

                float curX = ev.getX();
                float curY = ev.getY();

                float dx = curX - lastTouchX;
                float dy = curY - lastTouchY;

                // A mostly horizontal move that is not already a header drag is left to the
                // children.
                if (!headerTouched && Math.abs(dy) < Math.abs(dx)) {

                    lastTouchX = curX;
                    lastTouchY = curY;
                    return super.dispatchTouchEvent(ev);
                }

                // A finger moving up gives a positive distance, which scrollBy uses to move the
                // content up.
                int distance = (int) -dy;

                // Once the move passes the touch slop, the child under the finger decides whether
                // this is a header drag.
                if (Math.abs(dy) >= touchSlop) {
                    View childAt = findChildAt(curX, curY);
                    headerTouched = childAt != null && childAt == getHeaderView();
                }

                // When this layout is already at its limit in the move's direction, the drag is
                // dropped so the children handle the event.
                if (distance != 0 && !canScrollVertically(distance)) {
                    headerTouched = false;
                }

                lastTouchX = curX;
                lastTouchY = curY;
                if (!headerTouched) {
                    return super.dispatchTouchEvent(ev);
                }

                velocityTracker.addMovement(ev);

                int maxScrollRang = computeVerticalScrollRange() - computeVerticalScrollExtent();
                int currentScrollOffset = computeVerticalScrollOffset();

                // The distance is clamped so the offset stays between 0 and range minus extent.
                // Example: with offset 180, max 200 and distance 40, the distance becomes 20.
                int deta = currentScrollOffset + distance;
                if (deta >= maxScrollRang) {
                    distance = maxScrollRang - currentScrollOffset;
                }
                if (deta <= 0) {
                    distance = 0 - currentScrollOffset;
                }

                if (distance == 0) {
                    return super.dispatchTouchEvent(ev);
                }

                scrollBy(0, distance);


                Log.d("onNestedScroll", ">:>:>" + distance + "+" + currentScrollOffset + "=" + (currentScrollOffset + distance));

                // Children still receive the move, but true is returned whatever they report.
                super.dispatchTouchEvent(ev);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                velocityTracker.addMovement(ev);
                // Only a header drag ends with a fling. Velocity is computed in pixels per second
                // (1000 ms units) and capped at the system maximum before going to the body.
                // Control then leaves the switch and the event is still dispatched to the
                // children.
                if (headerTouched) {
                    headerTouched = false;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    flingBodyChild(velocityTracker, (int) ev.getX(), (int) ev.getY());
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }


        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns the first child whose childType matches, or null. 0 is the header type and 1 is the
     * body type.
     */
    public View getChildByType(int childtype) {

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();

            if (layoutParams.childType == childtype) {

                return getChildAt(i);
            }
        }

        return null;
    }

    protected int getOverScrollExtends() {
        return this.overScrollExtends;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Header and body references are refreshed on every layout pass, so the touch and fling
        // code always sees the current children.
        this.headerView = this.getChildByType(0);
        this.bodyView = this.getChildByType(1);
        // The FrameLayout placement is overridden. The header sits at the top padding, and
        // paddingTop then moves past its height and margins so the body starts right below it.
        int paddingLeft = this.getPaddingLeft();
        int paddingTop = this.getPaddingTop();
        if (this.headerView != null) {
            NestedScrollChildLayout.LayoutParams layoutParams = (NestedScrollChildLayout.LayoutParams) this.headerView.getLayoutParams();
            this.headerView.layout(paddingLeft + layoutParams.leftMargin, paddingTop + layoutParams.topMargin, paddingLeft + layoutParams.leftMargin + this.headerView.getMeasuredWidth(), paddingTop + layoutParams.topMargin + this.headerView.getMeasuredHeight());
            paddingTop += this.headerView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
        }

        if (this.bodyView != null) {
            NestedScrollChildLayout.LayoutParams layoutParams = (NestedScrollChildLayout.LayoutParams) this.bodyView.getLayoutParams();
            this.bodyView.layout(paddingLeft + layoutParams.leftMargin, paddingTop + layoutParams.topMargin, paddingLeft + layoutParams.leftMargin + this.bodyView.getMeasuredWidth(), paddingTop + layoutParams.topMargin + this.bodyView.getMeasuredHeight());
        }

    }

    /**
     * After the normal FrameLayout pass, the body is measured again. Passing a size as the child
     * dimension makes getChildMeasureSpec return an exact spec, so the body is parent height minus
     * overScrollExtends tall whatever its layout_height. For example, a 1000 pixel parent with
     * extension 0 gives a 1000 pixel body that fills the view once the header has scrolled away.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = this.getChildCount();
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int extendHeight = this.getOverScrollExtends();

        for (int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            NestedScrollChildLayout.LayoutParams layoutParams = (NestedScrollChildLayout.LayoutParams) child.getLayoutParams();
            if (layoutParams.childType == 1) {
                int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, this.getPaddingLeft() + this.getPaddingRight() + layoutParams.leftMargin + layoutParams.rightMargin + 0, layoutParams.width);
                int h = this.getPaddingTop() + this.getPaddingBottom() + layoutParams.topMargin + layoutParams.bottomMargin + 0;
                int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, h, parentHeight - extendHeight);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }

    }

    /**
     * Runs before the body scrolls each step. It acts only when the children overflow this view
     * and the caller is the target recorded in onStartNestedScroll.
     */
    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @Nullable int[] consumed, int type) {

        int verticalScrollRange = computeVerticalScrollRange();
        if (verticalScrollRange <= getHeight()) {
            return;
        }
        if (target == null) {
            return;
        }
        if (nestedScrollTarget != target) {
            return;
        }

        int maxScrollRang = computeVerticalScrollRange() - computeVerticalScrollExtent();
        int currentScrollOffset = computeVerticalScrollOffset();
        consumeVerticalScroll(dx, dy, consumed, maxScrollRang, currentScrollOffset);

    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int nestedScrollAxes, int type) {

        // Only a purely vertical nested scroll is accepted. The scrolling view is recorded as the
        // target for pre-scroll and fling handling.
        if (nestedScrollAxes == View.SCROLL_AXIS_VERTICAL) {
            int maxScrollRang = computeVerticalScrollRange() - computeVerticalScrollExtent();
            int currentScrollOffset = computeVerticalScrollOffset();
            if (currentScrollOffset <= maxScrollRang) {
                nestedScrollTarget = target;
                return true;
            }
        }

        return false;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {


    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        if (nestedScrollTarget == target) {
            Log.d("onNestedScroll", "::::onStopNestedScroll vertical");
        }
    }

    /**
     * A body must implement NestedScrollingChild or FlingListener so that it can drive nested
     * scrolls or receive flings; any other body throws. The cast assumes this class's
     * LayoutParams.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (((LayoutParams) layoutParams).childType != LayoutParams.BODY_TYPE) {
            return;
        }

        if (!(child instanceof NestedScrollingChild) && !(child instanceof FlingListener)) {
            throw new RuntimeException("body must be 'view implemention NestedScrollingChild or ScrollFlingChild '");
        }
    }

    /**
     * The value is read at the next measure pass. Setting it does not request one.
     */
    public void setOverScrollExtends(int value) {
        this.overScrollExtends = value;
    }


    /**
     * Lets a body that is not a RecyclerView receive the velocity of a released header drag, in
     * pixels per second, with positive y meaning the finger moved down.
     */
    public interface FlingListener {
        void onFling(int xVolecity, int yVolecity);
    }

    /**
     * FrameLayout params plus childType. childType is read in XML from the first attribute of the
     * NestedScrollChildLayout styleable and is 0 otherwise, so untagged children are headers.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {

        public static final int HEADER_TYPE = 0;
        public static final int BODY_TYPE = 1;
        private int childType = 0;


        public LayoutParams(@NonNull Context c, @Nullable AttributeSet attrs) {
            super(c, attrs);
            if (attrs == null) {
                return;
            }
            TypedArray ta = c.obtainStyledAttributes(attrs, com.taltedex.calendar.classic.R.styleable.NestedScrollChildLayout);
            this.childType = ta.getInt(0, 0);
            ta.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Params converted from another type keep childType 0 and so become headers.
         */
        public LayoutParams(@NonNull ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(@NonNull ViewGroup.MarginLayoutParams source) {
            super(source);
        }


    }


}
