/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), a pull-to-refresh layout that
 * no registry serves. A small working one: it wraps its content view; pulling down while the
 * content is at its top shows the header (at most the max header height); releasing past the header
 * height starts a refresh (onRefresh), releasing short of it springs back; finishRefreshing() hides
 * the header once the header's closing animation has ended. Heights are given in dp.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    /** Share of the finger's travel that moves the header. */
    private static final float DRAG_RATE = 0.5f;

    private final FrameLayout headerContainer;
    private final int touchSlop;
    private IHeaderView headerView;
    private RefreshListenerAdapter listener;
    private float headerHeight;
    private float maxHeadHeight;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private float offset;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp2px(context, 40);
        maxHeadHeight = dp2px(context, 120);
        headerContainer = new FrameLayout(context);
        addView(headerContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setHeaderView(IHeaderView header) {
        if (header == null) {
            return;
        }
        headerContainer.removeAllViews();
        headerView = header;
        headerContainer.addView(header.getView(),
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderHeight(float headerHeightDp) {
        headerHeight = dp2px(getContext(), headerHeightDp);
    }

    public void setMaxHeadHeight(float maxHeadHeightDp) {
        maxHeadHeight = dp2px(getContext(), maxHeadHeightDp);
    }

    /** No footer here: pulling up never loads more. */
    public void setEnableLoadmore(boolean enable) {
        // The flag is stored but read nowhere, while the library's layout uses it to allow or
        // block a pull-up that calls onLoadMore. RefreshListenerAdapter here has no such callback.
        enableLoadmore = enable;
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    /** Shows the header at its full height and runs a refresh, as a release past it would. */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                beginRefresh();
            }
        });
    }

    /** Ends a refresh: the header plays its closing animation, then hides. */
    public void finishRefreshing() {
        if (!refreshing) {
            return;
        }
        if (headerView == null) {
            endRefresh();
            return;
        }
        headerView.onFinish(new OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                endRefresh();
            }
        });
    }

    private void beginRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        setOffset(headerHeight);
        if (headerView != null) {
            headerView.startAnim(maxHeadHeight, headerHeight);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void endRefresh() {
        refreshing = false;
        setOffset(0);
        if (headerView != null) {
            headerView.reset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !contentCanScrollUp()) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float pulled = Math.max(0, Math.min(maxHeadHeight, (ev.getY() - downY) * DRAG_RATE));
                dragging = true;
                setOffset(pulled);
                if (headerView != null) {
                    headerView.onPullingDown(pulled / headerHeight, maxHeadHeight, headerHeight);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        beginRefresh();
                    } else {
                        if (headerView != null) {
                            headerView.onPullReleasing(0, maxHeadHeight, headerHeight);
                            headerView.reset();
                        }
                        // The header drops to zero at once, where the library animates it back.
                        // onPullReleasing is called once, with 0, rather than on each step of a
                        // spring-back.
                        setOffset(0);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean contentCanScrollUp() {
        View content = getContentView();
        return content != null && content.canScrollVertically(-1);
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerContainer) {
                return child;
            }
        }
        return null;
    }

    /** Shows the header at the given height and moves the content down by as much. */
    private void setOffset(float height) {
        offset = height;
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = (int) height;
        headerContainer.setLayoutParams(params);
        headerContainer.bringToFront();
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(height);
        }
    }

    private static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
