/*
 * Vertical scroll container for the calendar screen. Its content holds a top info header, a
 * weekday header, the month grid, a divider, a card list added asynchronously and an optional tab
 * pager. The scroll position also acts as a layout state. Touch releases go to
 * snapToNearestPosition, and scroll idling goes to settleScroll. Both smooth-scroll to rest points
 * derived from density and the month height. onScrollChanged reports the position, the pin state
 * and the pager position to a ScrollListener and starts the idle check. The inner InfoLoadTask
 * creates infoView, which the refresh and date methods then drive.
 */
package com.taltedex.calendar.nd;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.NewsTabLayout;
import com.taltedex.calendar.utils.DeviceUtil;

import app.network.ChannelItem;
import app.task.ProgressAsyncTask;

import java.util.Calendar;
import java.util.List;

public class MainLayout extends ScrollView {

    public static final int LAYOUT_ID = 0xF30;
    /**
     * Speed in dp per second above which a release counts as a fling in snapToNearestPosition.
     * initViews converts it to pixels.
     */
    private static final int MIN_FLING_VELOCITY_DP = 400;
    private static final int TOUCH_SLOP_DP = 25;
    private static final int SEPARATOR_HEIGHT_DP = 1;
    /**
     * Month area height in dp. Scaled by density, it feeds getScrollRange, isMonthExpanded,
     * settleScroll and the pin threshold.
     */
    public static final int MONTH_VIEW_HEIGHT_DP = 305;

    private int maxFlingVelocity;
    private int minFlingVelocity;
    private int scrollOffset;
    private int touchSlop;
    private int viewHeight;
    private int viewWidth;
    private VelocityTracker velocityTracker;

    private float density;
    LinearLayout contentLayout;
    FrameLayout dividerView;
    InfoView infoView;
    LinearLayout weekHeader;
    private int topInfoViewId = 123;
    /**
     * Latest pin result from onScrollChanged. It is only updated while a ScrollListener is set.
     */
    boolean pinned = false;

    private MonthViewContainer monthView;
    NewsTabLayout monthPager;

    /**
     * Month grid height in pixels, read once in initViews. getScrollRange uses it, and
     * snapToNearestPosition takes a seventh of it as its drag slop.
     */
    private int monthHeight = 0;
    /**
     * Holds DeviceUtil.getTileSize, which getScrollRange subtracts.
     */
    private int statusBarHeight = 0;
    /**
     * Time of the last scroll change, or -1 when no idle check is pending. Because of this flag,
     * only one check is in flight at a time.
     */
    private long lastScrollTime = -1;
    private long scrollCheckDelay = 100;
    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent. snapToNearestPosition measures the
     * drag distance from this point.
     */
    private float lastTouchY;

    /**
     * The check re-posts itself every scrollCheckDelay ms until more than 100 ms pass without a
     * scroll change, then clears the flag and settles. Example: scroll changes come at 0, 60 and
     * 130 ms. The checks at 100 and 200 ms see gaps of 40 and 70 ms and re-post. The check at 300
     * ms sees 170 ms and settles.
     */
    private Runnable scrollSettleRunnable = new Runnable() {

        @Override
        public void run() {
            if (System.currentTimeMillis() - lastScrollTime > 100) {
                lastScrollTime = -1;
                settleScroll();
            } else {
                postDelayed(this, scrollCheckDelay);
            }
        }
    };
    private ScrollListener scrollListener;
    private ScrollListener defaultScrollListener = null;

    public MainLayout(Context context) {
        super(context);
        setId(LAYOUT_ID);
        initViews(context);
    }

    /**
     * Set when a touch starts inside the band between 305 dp and the scroll range. While it is
     * set, onTouchEvent consumes the gesture so the ScrollView does not move, and the release snap
     * is skipped.
     */
    private boolean intercepting = false;

    /**
     * Acts only while scrollY lies strictly between 298 dp and the scroll range. A fast release
     * picks by direction: a negative y velocity picks the range end. A slow release compares the
     * drag from lastTouchY with monthHeight / 7. For example, 840 px gives a 120 px slop. A 150 px
     * upward drag picks the range end, and a 150 px downward drag picks 298 dp. A drag shorter
     * than the slop picks the range end when downward and 298 dp when upward.
     */
    private void snapToNearestPosition(float lastY) {

        boolean expanding = false;
        if (getScrollY() > (int) (density * 298) && getScrollY() < getScrollRange()) {
            // A unit of 1000 gives pixels per second, capped at the system's maximum fling
            // velocity.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            int yVelocity = (int) velocityTracker.getYVelocity();
            int velocity = Math.abs(yVelocity);
            if (velocity > minFlingVelocity) {
                expanding = yVelocity < 0;
            } else {
                float slop = monthHeight / 7.0F;
                float diff = lastY - lastTouchY;
                if (diff > 0) {
                    expanding = !(Math.abs(diff) > slop);
                } else {
                    expanding = Math.abs(diff) > slop;
                }
            }
            // The tracker is cleared in both branches, so the next gesture's velocity starts from
            // no samples.
            velocityTracker.clear();
            final boolean expanding2 = expanding;
            // The scroll is posted to run on the next animation frame, not inside the touch
            // handler.
            ViewCompat.postOnAnimation(this, new Runnable() {
                @Override
                public void run() {
                    if (expanding2) {
                        // The true case targets a y of getScrollRange(). The false case targets a
                        // y of 298 dp.
                        smoothScrollTo((int) (density * 298), getScrollRange());
                    } else {
                        smoothScrollTo(0, (int) (density * 298));
                    }
                }
            });
        } else {
            velocityTracker.clear();
        }
    }

    private boolean fullScrollInternal(int direction) {
        return super.fullScroll(direction);
    }

    /**
     * Returns 2 when the first_day preference is 0 or absent, and 1 for any other stored value.
     * MonthViewContainer reads the same preference in the same way.
     */
    private int readFirstDayType(Context context) {
        SharedPreferences firstDayPref = context.getSharedPreferences(
                "first_day", Context.MODE_PRIVATE);
        int dayType = 0;
        if (dayType == firstDayPref.getInt("first_day", 0))
            dayType = 2;
        else
            dayType = 1;
        return dayType;
    }

    /**
     * Builds the only child of this ScrollView, a vertical contentLayout. In order it holds the
     * top info layout, the week header, the month grid and the divider.
     */
    private void initViews(Context context) {
        density = getContext().getResources().getDisplayMetrics().density;
        ViewCompat.setOverScrollMode(this, OVER_SCROLL_NEVER);
        setFadingEdgeLength(0);

        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
        setSmoothScrollingEnabled(true);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setFillViewport(true);
        statusBarHeight = DeviceUtil.getTileSize(context);

        monthHeight = DeviceUtil.getMonthViewHeight(context);
        contentLayout = new LinearLayout(context);
        contentLayout.setFocusable(true);
        contentLayout.setFocusableInTouchMode(true);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.removeAllViews();
        View monthViewWrapper = LayoutInflater.from(context).inflate(R.layout.month_top_info_layout, null);
        monthViewWrapper.setId(topInfoViewId);
        RelativeLayout.LayoutParams topInfoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(monthViewWrapper, topInfoParams);

        weekHeader = new LinearLayout(context);
        weekHeader.setOrientation(LinearLayout.VERTICAL);
        buildWeekHeader(context, weekHeader);
        LinearLayout.LayoutParams weekHeaderParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The negative top margin pulls the week header 50 dp up over the bottom of the top info
        // layout.
        weekHeaderParams.setMargins(0, -(int) (density * 50), 0, 0);
        contentLayout.addView(weekHeader, weekHeaderParams);

        monthView = new MonthViewContainer(context);
        monthView.setPadding(0, 0, 0, (int) (density * 2));
        LinearLayout.LayoutParams monthViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(monthView, monthViewParams);

        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        addDividerLine(context, contentLayout);

        // infoView stays null until the task's onPostExecute runs. The InfoView then goes after
        // whatever children contentLayout has at that moment, so a pager added earlier by
        // setupMonthPager sits above it.
        new InfoLoadTask(context, false).execute(contentLayout);

        // ScrollView accepts only one direct child, so any existing child is removed first.
        removeAllViews();
        addView(contentLayout, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Slop and minimum fling speed are fixed dp values scaled here. Only the maximum fling
        // speed comes from ViewConfiguration.
        touchSlop = (int) (density * TOUCH_SLOP_DP);
        minFlingVelocity = (int) (density * MIN_FLING_VELOCITY_DP);
        maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();
        smoothScrollTo(0, 0);

    }

    private void addDividerLine(Context context, ViewGroup monthContainer) {
        int dividerHeight = (int) (SEPARATOR_HEIGHT_DP * getContext().getResources().getDisplayMetrics().density);
        dividerView = new FrameLayout(context);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        dividerView.setLayoutParams(params);
        LinearLayout dividerAlignLayout = new LinearLayout(context);
        // The 1 dp divider sits in a wrapper with bottom gravity, and the wrapper is appended to
        // the given container.
        dividerAlignLayout.setGravity(Gravity.BOTTOM);
        dividerAlignLayout.addView(dividerView);
        monthContainer.addView(dividerAlignLayout);
    }

    /**
     * Called on each ACTION_DOWN and each over-scroll. It keeps one tracker but drops its old
     * samples.
     */
    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * requestDisallowInterceptTouchEvent(true) can recycle the tracker mid-gesture, so
     * onTouchEvent recreates it lazily here.
     */
    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void buildWeekHeader(Context context, ViewGroup weekHeader) {
        LinearLayout weekHeaderLayout = new LinearLayout(context);
        weekHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams weekHeaderParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * density));
        weekHeaderParams.gravity = (Gravity.CENTER);
        weekHeaderLayout.setLayoutParams(weekHeaderParams);
        weekHeaderLayout.setPadding((int) (density * 4), (int) (23 * density), (int) (density * 4), 0);
        weekHeaderLayout.setBackgroundResource(R.drawable.title_week_bg);
        TextView day;
        // Type 2 puts the 日 label last, and any other type puts it first. Labels containing 六 or 日
        // get main_color, and the others get black.
        int type = readFirstDayType(context);
        String[] days = null;
        if (type == 2) {
            days = new String[]{"一", "二", "三", "四", "五", "六", "日"};
        } else {
            days = new String[]{"日", "一", "二", "三", "四", "五", "六"};
        }
        for (int i = 0; i < 7; i++) {
            day = new TextView(context);
            day.setIncludeFontPadding(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Equal weights of 0.1 share the row evenly among the seven labels.
            params.weight = (float) 0.1;
            day.setTextSize(15);
            String dayText = days[i];
            day.setText(dayText);
            if (dayText.contains("六") || dayText.contains("日")) {

                day.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                day.setTextColor(getResources().getColor(R.color.black));

            }
            day.setLayoutParams(params);
            day.setGravity(Gravity.CENTER_HORIZONTAL);
            weekHeaderLayout.addView(day);
        }
        // Clearing first lets refreshWeekHeader rebuild the header in place instead of stacking a
        // second row.
        weekHeader.removeAllViews();
        weekHeader.addView(weekHeaderLayout);
    }

    /**
     * Snaps after scrolling stops. At density 3 with a 72 px tile size, threshold = 72 + 240 + 915
     * = 1227 px. A scrollY in (894, 1227] goes to 894 px, which is 298 dp. A scrollY in (1227,
     * range + 240] goes to the scroll range. Anything at or below 894 px stays where it is.
     * InfoView is notified in every case.
     */
    private void settleScroll() {
        int threshold = DeviceUtil
                .getTileSize(getContext())
                + (int) (80 * density)
                + (int) (MONTH_VIEW_HEIGHT_DP * density);

        if (getScrollY() > threshold
                && getScrollY() <= getScrollRange() + (int) (80 * density)) {
            smoothScrollTo(0, getScrollRange());
        } else if (getScrollY() > (int) (density * 298)
                && getScrollY() <= threshold) {
            smoothScrollTo(0, (int) (density * 298));
        }
        if (infoView != null) {
            infoView.onViewSettled();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
    }

    @Override
    public boolean fullScroll(int direction) {
        isMonthExpanded();
        return fullScrollInternal(direction);
    }

    public InfoView getInfoContainer() {
        return this.infoView;
    }

    /**
     * Far rest point of the layout. For example, monthHeight 840 px, tile size 72 px and density 3
     * give 840 - 72 + 915 = 1683 px.
     */
    public int getScrollRange() {
        return monthHeight - statusBarHeight + (int) (MONTH_VIEW_HEIGHT_DP * density);
    }

    /**
     * Appends the pager as contentLayout's last child at call time. Until then, setViewPagerPos
     * does nothing and onScrollChanged skips the pager position check.
     */
    public void setupMonthPager(Context context, List<ChannelItem> channelList, FragmentManager fragmentManager) {
        monthPager = new NewsTabLayout(context, fragmentManager, channelList);
        FrameLayout.LayoutParams monthPagerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(monthPager, monthPagerParams);
    }

    /**
     * True while scrollY is at most 305 dp, which is 915 px at density 3.
     */
    public boolean isMonthExpanded() {
        return getScrollY() <= (int) (MONTH_VIEW_HEIGHT_DP * density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The tracker is released on detach. resetVelocityTracker or ensureVelocityTracker
        // recreate it on the next touch.
        recycleVelocityTracker();
        super.onDetachedFromWindow();
    }

    /**
     * The start point and a fresh first sample are recorded here because onTouchEvent may not
     * receive the ACTION_DOWN itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getY();
            resetVelocityTracker();
            velocityTracker.addMovement(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Over-scrolling at either end drops the velocity samples gathered so far.
        resetVelocityTracker();
        if (scrollListener != null) {
            scrollListener.onOverScrolled2(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        getScrollRange();
        if (scrollListener != null) {
            scrollListener.onScrollPositionChanged(l, t, oldl, oldt);
            // get pin state change
            int threshold = (int) (monthView.getWeekThresHold() + (int) (density * MONTH_VIEW_HEIGHT_DP) - density * 10);
            if (t >= threshold && t != 0) {
                scrollListener.onPinStateChanged(true);
                pinned = true;
            } else {
                pinned = false;
                scrollListener.onPinStateChanged(false);
            }
            // get top view position
            if (monthPager != null) {
                int[] location = new int[2];
                monthPager.getLocationOnScreen(location);
                // location[1] is the pager's top y on screen. A top edge less than 55 dp from the
                // screen top reports true.
                int xLocationOnScreen = location[1];
                int topLine = (int) (density * 55);
                if (xLocationOnScreen < topLine) {
                    scrollListener.onHeaderVisibilityChanged(true);
                } else {
                    scrollListener.onHeaderVisibilityChanged(false);
                }
            }
        }

        // Only the first change after an idle period posts the check. Later changes just move
        // lastScrollTime forward.
        if (lastScrollTime == -1) {
            onScrollSettled();
            postDelayed(scrollSettleRunnable, scrollCheckDelay);
        }
        lastScrollTime = System.currentTimeMillis();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    private void onScrollSettled() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ensureVelocityTracker();
        velocityTracker.addMovement(event);
        // A down inside the band from 305 dp to the scroll range, with both ends excluded, is
        // consumed together with the rest of its gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getScrollY() > (int) (MONTH_VIEW_HEIGHT_DP * density) && getScrollY() < getScrollRange()) {
            intercepting = true;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Only gestures that the ScrollView handled itself get a snap. Every event was added
            // to the tracker above, so the velocity is available.
            if (!intercepting) {
                snapToNearestPosition(event.getY());
            }
            intercepting = false;
        } else if (intercepting) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // A child that asks for the gesture, as MonthViewContainer does on each down, also drops
        // the tracker.
        if (disallowIntercept) {
            recycleVelocityTracker();
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public void refreshInfo() {
        // Rebuilds only the type-3 card group. infoView must already exist, which is true only
        // after InfoLoadTask finishes.
        infoView.refreshGroupThree();
    }

    public void setOnScrollChangedListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setViewPagerPos(int position) {
        if (monthPager != null) {
            monthPager.setCurrentItem(position);
        }
    }

    public void updateInfoDate(Calendar calendar) {
        // Does nothing until InfoLoadTask has created infoView. Two rebuilds follow, one for each
        // date-dependent group, and each rebuild notifies the adapter.
        if (infoView == null) return;
        infoView.setDateForGroupOne(calendar);
        infoView.setDateForGroupTwo(calendar);
    }

    public void refreshWeekHeader(Context context) {
        if (weekHeader != null) {
            buildWeekHeader(context, weekHeader);
        }
    }

    /**
     * doInBackground only hands back its first argument. onPostExecute creates the InfoView, sets
     * the outer infoView field and appends the view to that container.
     */
    public class InfoLoadTask extends ProgressAsyncTask<Object, Void, ViewGroup> {

        private Context context;

        public InfoLoadTask(Context context, boolean showDialog) {
            super(context);
            this.context = context;
            setCancelable(true);
            setDismissOnFinish(Boolean.FALSE);
            setShowDialog(showDialog);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final ViewGroup doInBackground(Object... infos) {
            return (ViewGroup) infos[0];
        }

        @Override
        protected final void onPostExecute(ViewGroup container) {
            super.onPostExecute(container);
            infoView = new InfoView(context);
            container.addView(infoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * All callbacks come from onScrollChanged or onOverScrolled, and each fires only while a
     * listener is set.
     */
    public interface ScrollListener {
        public void onPinStateChanged(boolean pinned);

        public void onScrollPositionChanged(int scrollX, int scrollY,
                                            int oldScrollX, int oldScrollY);

        public void onOverScrolled2(int scrollX, int scrollY,
                                    boolean clampedX, boolean clampedY);

        public void onHeaderVisibilityChanged(boolean isTop);
    }

    public MainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
