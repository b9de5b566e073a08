/*
 * Wraps a ViewPager of news-list pages, one per channel item, together with a MagicIndicator tab
 * strip that follows the pager and can turn it. The two-argument constructor stores the fragment
 * manager and items before initViews runs, so setItems can build the fragments, the adapter and
 * the tab strip in one pass. The one-argument constructor leaves items null, so no pages are
 * built. Each page selection is saved through the NewsPrefs instance. Touch handling holds back a
 * child's disallow-intercept request and passes it upward only for long, mostly horizontal drags,
 * checked again on every move.
 */
package com.taltedex.calendar.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.network.ChannelItem;
import app.prefs.NewsPrefs;
import app.weather.citylist.PagerFragmentAdapter;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.WindowSize;
import com.taltedex.calendar.view.magicindicator.MagicIndicator;
import com.taltedex.calendar.view.magicindicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.List;

import com.taltedex.calendar.view.magicindicator.UIUtil;
import com.taltedex.calendar.view.magicindicator.CommonNavigator;
import com.taltedex.calendar.view.magicindicator.CommonNavigatorAdapter;
import com.taltedex.calendar.view.magicindicator.IPagerIndicator;
import com.taltedex.calendar.view.magicindicator.IPagerTitleView;
import com.taltedex.calendar.view.magicindicator.LinePagerIndicator;
import com.taltedex.calendar.view.magicindicator.SimplePagerTitleView;

public class ChannelPagerLayout extends RelativeLayout {

    ViewPager viewPager;
    /**
     * Stores the index of each page the user lands on; it is written from the page-change listener
     * set up in initViews.
     */
    NewsPrefs pageSelectHandler;
    View rootView = null;
    /**
     * Tab strip that initTitleIndicator fills and binds to the same pager as indicator.
     */
    public MagicIndicator titleIndicator;
    /**
     * Tab strip that setItems fills through initIndicator; its measured height also sizes the
     * pager.
     */
    MagicIndicator indicator;
    FragmentManager fragmentManager;
    /**
     * Start point of the current gesture, recorded on ACTION_DOWN and compared against on each
     * ACTION_MOVE.
     */
    private float downX;
    private float downY;
    /**
     * Id of the pointer that started the gesture; it stays INVALID_POINTER_ID until the first
     * ACTION_DOWN.
     */
    private int activePointerId = INVALID_POINTER_ID;
    private static final int INVALID_POINTER_ID = -1;
    List<ChannelItem> items;
    /**
     * One fragment per entry of items, in the same order; null until setItems runs with a non-null
     * list, which setCurrentItem checks.
     */
    List<Fragment> fragments;
    /**
     * Last value a child passed to requestDisallowInterceptTouchEvent; cleared on ACTION_UP and
     * ACTION_CANCEL.
     */
    private boolean disallowIntercept = false;

    public ChannelPagerLayout(Context context) {
        super(context);
        initViews(context);
    }

    public ChannelPagerLayout(Context context, FragmentManager mFragmentManager, List<ChannelItem> items) {
        super(context);
        this.fragmentManager = mFragmentManager;
        this.items = items;
        initViews(context);
    }

    /**
     * Sizes the pager to the screen height minus 50, minus the indicator's height, plus 1: a 1920
     * px screen with a 120 px indicator gives 1920 - 50 - 120 + 1 = 1751. initViews posts this
     * rather than calling it directly because getHeight is 0 until the indicator has been laid
     * out, and with 0 the same screen would give 1871.
     */
    private void adjustViewPagerHeight() {
        int viewPagerHeight = 0;

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        viewPagerHeight = WindowSize.getScreenHeight(getContext()) - 50 - indicator.getHeight() + 1;

        params.height = viewPagerHeight;
        viewPager.setLayoutParams(params);
    }

    /**
     * Returns the x of the given pointer in this event, or -1 when the event has no pointer with
     * that id; callers treat -1 as no reading.
     */
    private float getPointerX(MotionEvent ev, int pointerId) {
        int activePointerIndex = MotionEventCompat.findPointerIndex(ev, pointerId);
        if (activePointerIndex < 0) {
            return -1;
        }
        return MotionEventCompat.getX(ev, activePointerIndex);
    }

    /**
     * Same lookup as getPointerX for the y coordinate, with the same -1 result for an unknown
     * pointer id.
     */
    private float getPointerY(MotionEvent ev, int pointerId) {
        int activePointerIndex = MotionEventCompat.findPointerIndex(ev, pointerId);
        if (activePointerIndex < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, activePointerIndex);
    }

    /**
     * Builds one NewsListFragment2 per item, keyed by its type id, hands them to the pager adapter
     * and then builds the tab strip, whose count and titles come from the items field. A null list
     * leaves fragments null and the pager without an adapter. An empty list gives an adapter with
     * no pages and an empty strip.
     */
    private void setItems(List<ChannelItem> items) {
        if (items == null) {
            return;
        }
        fragments = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            ChannelItem item = items.get(i);
            fragments.add(NewsListFragment2.newInstance(item.getTypeId()));
        }

        // The adapter is set before initIndicator, so the pager and the strip are built from the
        // same items.
        viewPager.setAdapter(new PagerFragmentAdapter(fragmentManager, fragments));

        initIndicator();
    }

    /**
     * Fills indicator with one title per item and a line under the selected one. It then binds the
     * strip to viewPager, so scrolling the pager moves the strip and tapping a title turns the
     * pager.
     */
    private void initIndicator() {

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(false);
        commonNavigator.setSkimOver(true);
        commonNavigator.setRightPadding(10);
        commonNavigator.setLeftPadding(10);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against the null items left by the one-argument constructor; getTitleView
                // below reads items without this check.
                return items == null ? 0 : items.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(UIUtil.dipToPx(context, 2));
                indicator.setLineWidth(UIUtil.dipToPx(context, 30));
                indicator.setRoundRadius(UIUtil.dipToPx(context, 2));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(context, R.color.main_color));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each title inflates simple_pager_title_layout and shows the item's title. The
                // listener colours it main_color when selected and the fixed colour parsed below
                // when deselected.
                SimplePagerTitleView titleView = new SimplePagerTitleView(getContext());
                titleView.setContentView(R.layout.simple_pager_title_layout);

                final TextView textView = (TextView) titleView.findViewById(butterknife.R.id.title);
                textView.setText(items.get(index).getTitle());
                titleView.setOnPagerTitleChangeListener(new SimplePagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {

                        textView.setTextColor(context.getResources().getColor(R.color.main_color));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        textView.setTextColor(Color.parseColor("#354055"));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });

                // A tap jumps straight to that page with smooth scrolling turned off.
                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return titleView;
            }
        });
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    /**
     * Builds the same kind of navigator as initIndicator for titleIndicator. It differs only in a
     * 0.65 scroll pivot and in having no side padding or skim-over. Both strips bind to the same
     * viewPager, so either one can change the page.
     */
    private void initTitleIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return items == null ? 0 : items.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(UIUtil.dipToPx(context, 2));
                indicator.setLineWidth(UIUtil.dipToPx(context, 30));
                indicator.setRoundRadius(UIUtil.dipToPx(context, 2));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(context, R.color.main_color));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(getContext());
                titleView.setContentView(R.layout.simple_pager_title_layout);

                final TextView textView = (TextView) titleView.findViewById(butterknife.R.id.title);
                textView.setText(items.get(index).getTitle());
                titleView.setOnPagerTitleChangeListener(new SimplePagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {

                        textView.setTextColor(context.getResources().getColor(R.color.main_color));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        textView.setTextColor(Color.parseColor("#354055"));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });

                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return titleView;
            }
        });
        titleIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(titleIndicator, viewPager);

    }

    /**
     * Order matters here: the views are looked up before setItems uses viewPager and indicator,
     * and the height fix is posted so it runs once the indicator has a size. The root is inflated
     * with a null parent, so the layout_ attributes on its XML root are not applied when it is
     * added to this layout.
     */
    private void initViews(Context context) {
        pageSelectHandler = new NewsPrefs(getContext());
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.news_fragment_layout1, null);
        viewPager = rootView.findViewById(R.id.view_pager);
        titleIndicator = rootView.findViewById(R.id.magic_indicator_title);
        indicator = rootView.findViewById(R.id.magic_indicator);

        rootView.post(new Runnable() {
            @Override
            public void run() {
                adjustViewPagerHeight();
            }
        });
        addView(rootView);

        setItems(items);

        // Each selected position is written to NewsPrefs, so the stored value names the last page
        // selected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageSelectHandler.setViewpagerPos(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // While a child has asked not to be intercepted, the request is passed on only
    // for a long, mostly horizontal move.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ev.getAction() is compared unmasked, so multi-touch actions such as a second finger
        // going down fall to the default branch and are dispatched without changing any state.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only the first pointer of the gesture is tracked; later moves are measured
                // against this pointer's start point.
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                float x = getPointerX(ev, activePointerId);
                if (x != -1) {
                    downX = x;
                }
                float y = getPointerY(ev, activePointerId);
                if (y != -1) {
                    downY = y;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float tmpX;
                float tmpY;
                // A request is weighed only while a child has one pending; without one, the
                // parent's normal interception goes ahead.
                if (disallowIntercept) {
                    tmpX = getPointerX(ev, activePointerId);
                    tmpY = getPointerY(ev, activePointerId);
                    if (downX != -1 && tmpX != -1 && downY != -1 && tmpY != -1) {
                        float deltaX = Math.abs(tmpX - downX);
                        float deltaY = Math.abs(tmpY - downY);
                        // The request is forwarded up only after more than 500 px of sideways
                        // travel with the horizontal distance times 0.7 above the vertical. A move
                        // of 600 px sideways and 400 px down passes (420 > 400). A move of 600 and
                        // 450 does not (420 < 450), so ancestors may take the gesture.
                        if (deltaX > 500 && deltaX * 0.7f > deltaY) {
                            super.requestDisallowInterceptTouchEvent(true);
                        } else {
                            super.requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        // When the tracked pointer is missing from this event, the request is
                        // withdrawn rather than kept.
                        super.requestDisallowInterceptTouchEvent(false);
                    }
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Clearing at the end of the gesture keeps a request made during one gesture
                    // from carrying into the next.
                    disallowIntercept = false;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // Only records the child's request; dispatchTouchEvent decides whether to forward it.
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
    }

    /**
     * Positions at or beyond the number of built fragments are ignored, as is any call when no
     * fragments were built.
     */
    public void setCurrentItem(int pos) {
        if (fragments == null)
            return;
        if (fragments.size() > pos) {
            viewPager.setCurrentItem(pos);
        }
    }
}
