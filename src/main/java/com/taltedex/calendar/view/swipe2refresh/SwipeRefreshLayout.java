/*
 * Wraps one content view and draws a circular progress indicator over it. detectDrag is shared by
 * onInterceptTouchEvent and onTouchEvent: once the content can't scroll any further toward an
 * allowed side, a vertical drag past the touch slop is taken over by this layout. While dragging,
 * the indicator moves by half the finger travel and its arc grows. Releasing once that offset
 * reaches triggerDistance switches to refreshing, which pins the indicator there and passes the
 * direction to the listener. The drag state lives in fields that onLayout reads to place the
 * indicator, and callers end a refresh with setRefreshing(false).
 */
package com.taltedex.calendar.view.swipe2refresh;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 可在顶部下拉、底部上拉的刷新布局（只包一个内容子视图）。
 * 内容已滚到顶（或底）时继续拖动，拖过阈值松手即进入刷新并回调 onRefresh(方向)。
 */
public class SwipeRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(RefreshDirection direction);
    }

    /**
     * Finger travel is halved before it becomes dragOffset: a 128 px drag gives an offset of 64.
     */
    private static final float DRAG_RATE = 0.5f;

    private final ImageView progressView;
    private final CircularProgressDrawable progress;
    private final int touchSlop;
    private final int indicatorSize;
    /**
     * Offset in pixels that a drag must reach for a release to start refreshing; it is also the
     * resting offset while refreshing.
     */
    private final int triggerDistance;

    private RefreshDirection direction = RefreshDirection.TOP;
    /**
     * Side of the current or last gesture. With BOTH it is set by detectDrag from the sign of the
     * drag; otherwise it always equals direction.
     */
    private RefreshDirection currentDirection = RefreshDirection.TOP;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    /**
     * Distance in pixels from the top edge, or from the bottom edge for BOTTOM, to the indicator's
     * centre; 0 when idle.
     */
    private int dragOffset;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorSize = (int) (40 * density);
        triggerDistance = (int) (64 * density);
        progress = new CircularProgressDrawable(context);
        progress.setStyle(CircularProgressDrawable.DEFAULT);
        progressView = new ImageView(context);
        progressView.setImageDrawable(progress);
        progressView.setVisibility(GONE);
        addView(progressView);
    }

    public void setDirection(RefreshDirection direction) {
        this.direction = direction;
        // With BOTH the gesture picks the side, so currentDirection is left for detectDrag to set.
        if (direction != RefreshDirection.BOTH) {
            currentDirection = direction;
        }
    }

    public void setColorSchemeColors(int... colors) {
        progress.setColorSchemeColors(colors);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Refreshing holds the indicator at exactly the trigger distance; turning it off sends the
        // offset back to 0 and hides the indicator.
        dragOffset = refreshing ? triggerDistance : 0;
        if (refreshing) {
            progressView.setVisibility(VISIBLE);
            progress.start();
        } else {
            progress.stop();
            progressView.setVisibility(GONE);
        }
        requestLayout();
    }

    /**
     * The content is the first child that is not the indicator; it is null when the indicator is
     * the only child.
     */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != progressView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean allows(RefreshDirection d) {
        return direction == RefreshDirection.BOTH || direction == d;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return detectDrag(ev);
    }

    /** 内容已到顶（或底）且朝该方向拖过 touchSlop 时开始拖动 */
    private boolean detectDrag(MotionEvent ev) {
        View content = getContent();
        // No drag starts while the layout is disabled, while a refresh runs or when there is no
        // content.
        if (!isEnabled() || refreshing || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A downward drag (positive dy) counts only when the content can't scroll up any
                // further, and an upward one only when it can't scroll down. With a touch slop of
                // 8 px, a move 10 px down from downY on content already at its top starts a TOP
                // drag.
                if (dy > touchSlop && allows(RefreshDirection.TOP) && !content.canScrollVertically(-1)) {
                    currentDirection = RefreshDirection.TOP;
                    dragging = true;
                } else if (dy < -touchSlop && allows(RefreshDirection.BOTTOM) && !content.canScrollVertically(1)) {
                    currentDirection = RefreshDirection.BOTTOM;
                    dragging = true;
                }
                break;
            default:
                // Up, cancel and every other action end any pending detection.
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // 内容不接收触摸时手势直接到这里
            boolean started = detectDrag(ev);
            // Claims ACTION_DOWN while enabled and idle, so the later moves of this gesture keep
            // arriving here, where detectDrag can still start a drag.
            return started || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled() && !refreshing);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - downY) * DRAG_RATE;
                // The offset grows only toward the drag's own side; moving back past the start
                // clamps it to 0. Example: dragging 100 px down for TOP gives 50.
                dragOffset = (int) Math.max(0, currentDirection == RefreshDirection.TOP ? dy : -dy);
                progressView.setVisibility(VISIBLE);
                // The arc grows with the offset, up to a trim of 0.8 at the trigger distance: an
                // offset of 32 with a trigger of 64 gives 0.4.
                progress.setStartEndTrim(0f, Math.min(0.8f, dragOffset / (float) triggerDistance * 0.8f));
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only a real release past the trigger starts a refresh; a cancel or a short drag
                // snaps back.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dragOffset >= triggerDistance) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh(currentDirection);
                    }
                } else {
                    setRefreshing(false);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content fills the padded area exactly, and the indicator is always indicatorSize
        // square.
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View content = getContent();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        progressView.measure(MeasureSpec.makeMeasureSpec(indicatorSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(indicatorSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = getContent();
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        }
        int left = (width - indicatorSize) / 2;
        // The indicator is centred horizontally, and its centre sits dragOffset from the top, or
        // from the bottom for BOTTOM. At offset 0, half of it lies outside the view.
        int top = currentDirection == RefreshDirection.BOTTOM
                ? height - dragOffset - indicatorSize / 2
                : dragOffset - indicatorSize / 2;
        progressView.layout(left, top, left + indicatorSize, top + indicatorSize);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 布局里的内容子视图在构造之后加入，把进度圈移到最上层
        removeView(progressView);
        addView(progressView);
    }
}
