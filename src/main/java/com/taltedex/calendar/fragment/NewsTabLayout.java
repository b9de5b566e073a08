/*
 * Combines a ViewPager holding one news fragment per channel with a scrollable strip of channel
 * titles above it. Each constructor stores the channel list before calling initView, which
 * inflates the layout, looks up the pager and both indicator views, and calls setChannels.
 * setChannels builds the fragments, the pager adapter and the title strip from that one list, so
 * page i and title i always belong to channels item i. A posted task later fixes the pager's
 * height to the screen, and every page selection is saved to NewsPrefs.
 */
package com.taltedex.calendar.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.WindowSize;
import com.taltedex.calendar.view.magicindicator.MagicIndicator;
import com.taltedex.calendar.view.magicindicator.ViewPagerHelper;
import com.taltedex.calendar.view.magicindicator.CommonNavigatorAdapter;
import com.taltedex.calendar.view.magicindicator.IPagerIndicator;
import com.taltedex.calendar.view.magicindicator.IPagerTitleView;
import com.taltedex.calendar.view.magicindicator.UIUtil;
import com.taltedex.calendar.view.magicindicator.CommonNavigator;
import com.taltedex.calendar.view.magicindicator.LinePagerIndicator;
import app.network.ChannelItem;
import app.weather.citylist.PagerFragmentAdapter;
import app.prefs.NewsPrefs;
import com.taltedex.calendar.view.magicindicator.CommonPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class NewsTabLayout extends RelativeLayout {

    ViewPager viewPager;

    public MagicIndicator magicIndicatorTitle;

    MagicIndicator magicIndicator;

    LinearLayout contentLayout = null;

    /**
     * Fragment i shows channels item i; setChannels rebuilds the whole list.
     */
    List<Fragment> fragments;

    List<ChannelItem> channels;

    FragmentManager fragmentManager;

    /**
     * Starts with an empty channel list, so the pager and the strip have no pages; fragmentManager
     * is left null.
     */
    public NewsTabLayout(Context context) {
        super(context);
        this.channels = new ArrayList<>();
        initView(context);
    }

    /**
     * The given list is stored as is and indexed later by the title adapter for the tab names.
     */
    public NewsTabLayout(Context context, FragmentManager fragmentManager, List<ChannelItem> channels) {
        super(context);
        this.fragmentManager = fragmentManager;
        this.channels = channels;
        initView(context);
    }

    /**
     * Sets the pager height to the screen height minus 50, minus the strip's height, plus 1. With
     * a 1920 px screen and a 120 px strip that is 1920 - 50 - 120 + 1 = 1751 px.
     */
    private void adjustViewPagerHeight() {
        int deviment = 50;
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = WindowSize.getScreenHeight(getContext()) - deviment
                - magicIndicator.getHeight() + 1;
        // Assigning the changed params back makes the pager lay itself out again at the new
        // height.
        viewPager.setLayoutParams(layoutParams);
    }

    /**
     * Builds one NewsListFragment per channel in list order and hands them to a new
     * PagerFragmentAdapter. It then rebuilds the title strip so its count and names match the same
     * list.
     */
    private void setChannels(List<ChannelItem> channels) {
        this.channels = channels;
        fragments = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            ChannelItem channelItem = channels.get(i);
            fragments.add(new NewsListFragment(channelItem.getTypeId()));
        }

        viewPager.setAdapter(new PagerFragmentAdapter(fragmentManager, fragments));
        initMagicIndicator();
    }

    public void setCurrentItem(int position) {
        // Positions at or past the fragment count are ignored; with three channels,
        // setCurrentItem(3) does nothing.
        if (fragments != null && fragments.size() > position) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Builds the tab strip shown with the pager; its adapter gives the number of channels, one
     * line indicator, and one title view per channel.
     */
    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(false);
        commonNavigator.setSkimOver(true);
        commonNavigator.setRightPadding(10);
        commonNavigator.setLeftPadding(10);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // A null list gives an empty strip rather than an exception.
                return channels == null ? 0 : channels.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {

                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // fixed line width
                indicator.setMode(2);
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setLineWidth(UIUtil.dip2px(context, 30));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(context, R.color.main_color));

                return indicator;

            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                // i runs from 0 to getCount() minus 1, so channels.get(i) stays in range while the
                // list is unchanged.
                final CommonPagerTitleView titleView = new CommonPagerTitleView(getContext());
                titleView.setContentView(R.layout.simple_pager_title_layout);
                final TextView title = titleView.findViewById(butterknife.R.id.title);
                title.setText(channels.get(i).getName());
                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        // Only selection changes the title color: a deselected title gets a fixed
                        // hex color and the selected one gets main_color. onEnter and onLeave are
                        // left empty, so nothing changes mid-swipe.
                        title.setTextColor(Color.parseColor("#354055"));
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        title.setTextColor(getContext().getResources().getColor(R.color.main_color));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }
                });

                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing false jumps straight to the page without the sliding animation;
                        // when the page changes, onPageSelected still fires and saves the
                        // position.
                        viewPager.setCurrentItem(i, false);
                    }
                });

                return titleView;

            }


        });

        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);

    }

    private void initMagicIndicatorTitle() {

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdjustMode(false);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return channels == null ? 0 : channels.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {

                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // fixed line width
                indicator.setMode(2);
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setLineWidth(UIUtil.dip2px(context, 30));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(context, R.color.main_color));

                return indicator;

            }

            @Override
            public IPagerTitleView getTitleView(final Context b, final int i) {
                final CommonPagerTitleView titleView = new CommonPagerTitleView(getContext());
                titleView.setContentView(R.layout.simple_pager_title_layout);
                final TextView title = titleView.findViewById(butterknife.R.id.title);
                title.setText(channels.get(i).getName());
                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        title.setTextColor(Color.parseColor("#354055"));
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        title.setTextColor(b.getResources().getColor(R.color.main_color));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }
                });

                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(i, false);
                    }
                });

                return titleView;

            }


        });

        magicIndicatorTitle.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicatorTitle, viewPager);

    }

    /**
     * The views must be found before setChannels uses viewPager and magicIndicator, and channels
     * must already be set by the constructor.
     */
    private void initView(Context context) {

        // Inflating with a null root ignores the root's layout_ attributes from the XML, so
        // addView gives it RelativeLayout's default parameters.
        contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.news_fragment_layout, null);
        viewPager = contentLayout.findViewById(R.id.view_pager1);
        magicIndicatorTitle = contentLayout.findViewById(R.id.magic_indicator_title);
        magicIndicator = contentLayout.findViewById(R.id.magic_indicator);

        // During construction nothing has been laid out and the strip's height would read as 0, so
        // the resize is posted to run later.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                adjustViewPagerHeight();
            }
        });

        addView(contentLayout);

        setChannels(channels);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A new NewsPrefs is made on each selection to store the index, which is also the
                // channels index since the fragments follow channel order.
                NewsPrefs newsPrefs = new NewsPrefs(getContext());
                newsPrefs.setViewpagerPos(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

}
