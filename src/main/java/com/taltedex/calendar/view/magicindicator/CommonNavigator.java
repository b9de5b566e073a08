/*
 * Builds a navigation strip of title views plus one indicator from a CommonNavigatorAdapter, and
 * keeps them in step with page scroll and selection events. build runs from setAdapter once the
 * view has a parent, and from onAttachToMagicIndicator. It lays titles out either sharing the
 * width equally (adjust mode) or at their own width inside a horizontal scroll view. onLayout
 * records each title's bounds, gives them to the indicator and scrolls to the current title; page
 * events then drive title state, the indicator and scrolling from those bounds.
 */
package com.taltedex.calendar.view.magicindicator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用导航：一排标题（adjustMode 时平分宽度，否则可横向滚动）加一个指示器。
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private boolean skimOver;
    /**
     * Adjust mode and both paddings are read only in build, so changing them afterwards takes
     * effect on the next build.
     */
    private int leftPadding;
    private int rightPadding;
    private float scrollPivotX = 0.5f;

    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    /**
     * Bounds of each title relative to titleContainer, refilled on every layout; scrollToIndex and
     * the indicator both depend on them.
     */
    private final List<Rect> titleBounds = new ArrayList<Rect>();
    /**
     * Set by onPageSelected even before any titles exist, so the next build and layout can mark
     * and scroll to that page.
     */
    private int currentIndex;

    public CommonNavigator(Context context) {
        super(context);
    }

    /**
     * Rebuilds at once only when already inside a parent; otherwise the build waits for
     * onAttachToMagicIndicator.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        if (getParent() != null) {
            build();
        }
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setSkimOver(boolean skimOver) {
        this.skimOver = skimOver;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    /**
     * Returns null for an out-of-range index or before build; onPageScrolled relies on this on the
     * last page, where position + 1 has no title.
     */
    public IPagerTitleView getPagerTitleView(int index) {
        if (titleContainer == null || index < 0 || index >= titleContainer.getChildCount()) {
            return null;
        }
        return (IPagerTitleView) titleContainer.getChildAt(index);
    }

    @Override
    public void onAttachToMagicIndicator() {
        build();
    }

    private void build() {
        // Clearing first lets build run repeatedly, from setAdapter and from attach, without
        // stacking titles or keeping stale bounds.
        removeAllViews();
        titleBounds.clear();
        LinearLayout.LayoutParams titleParams;
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setPadding(leftPadding, 0, rightPadding, 0);
        if (adjustMode) {
            addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            // A title object that is not a View is not added to the container.
            if (!(title instanceof View)) {
                continue;
            }
            if (adjustMode) {
                // Zero width with weight 1 splits the container width equally: four titles in a
                // 360 px container with no padding get 90 px each.
                titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            } else {
                titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
            }
            titleContainer.addView((View) title, titleParams);
            // Initial state follows currentIndex, so a page selected before build is shown as
            // selected.
            if (i == currentIndex) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            View indicatorView = (View) indicator;
            if (adjustMode) {
                // In adjust mode the indicator overlays the whole navigator, matching titles that
                // fill it too.
                addView(indicatorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                // 指示器随标题一起滚动
                FrameLayout holder = new FrameLayout(getContext());
                // A HorizontalScrollView accepts only one child, so the title container moves into
                // a holder that overlays the indicator on the titles, and the holder becomes that
                // one child.
                scrollView.removeView(titleContainer);
                holder.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                holder.addView(indicatorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                scrollView.addView(holder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) {
            return;
        }
        // Bounds line up with the indicator because both start at the left of the same parent,
        // either the navigator or the holder.
        titleBounds.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View child = titleContainer.getChildAt(i);
            titleBounds.add(new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(titleBounds);
            // After each layout the indicator is placed on the current title with zero offset,
            // since before this it had no positions.
            indicator.onPageScrolled(currentIndex, 0f, 0);
        }
        scrollToIndex(currentIndex);
    }

    private void scrollToIndex(int index) {
        // No-op when no scroll view has been created or before onLayout has filled titleBounds.
        if (scrollView == null || index < 0 || index >= titleBounds.size()) {
            return;
        }
        Rect bounds = titleBounds.get(index);
        // Puts the title's centre at scrollPivotX of the visible width: a title at 300–400 px in a
        // 360 px view with pivot 0.5 gives 350 − 180 = 170.
        int target = (int) (bounds.left + bounds.width() * 0.5f - scrollView.getWidth() * scrollPivotX);
        // Targets to the left of the start clamp to 0.
        scrollView.smoothScrollTo(Math.max(0, target), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleContainer == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        IPagerTitleView leaving = getPagerTitleView(position);
        IPagerTitleView entering = getPagerTitleView(position + 1);
        if (leaving != null) {
            leaving.onLeave(position, count, positionOffset, true);
        }
        if (entering != null) {
            entering.onEnter(position + 1, count, positionOffset, true);
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before the null check so a later build or layout picks it up.
        currentIndex = position;
        if (titleContainer == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        // Every title is reset, so exactly one title is left selected whatever the previous state
        // was.
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = getPagerTitleView(i);
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, 0f, 0);
        }
        scrollToIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
