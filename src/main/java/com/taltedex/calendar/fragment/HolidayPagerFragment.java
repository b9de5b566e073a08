/*
 * Hosts HolidayListFragment, SolarTermFragment and HolidayFragment as three pages of a ViewPager,
 * with a tab strip above them. setupPages builds a title list and a fragment list in the same
 * order and gives the fragments to the pager through the child fragment manager. setupIndicator
 * then makes one tab per title and binds the strip to the pager. onCreateView inflates and builds
 * everything once; later calls return the same view, detached from its old parent.
 */
package com.taltedex.calendar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendar.view.magicindicator.CommonNavigatorAdapter;
import com.taltedex.calendar.view.magicindicator.IPagerIndicator;
import com.taltedex.calendar.view.magicindicator.IPagerTitleView;
import com.taltedex.calendar.view.magicindicator.UIUtil;
import com.taltedex.calendar.view.magicindicator.CommonNavigator;
import com.taltedex.calendar.view.magicindicator.LinePagerIndicator;
import com.taltedex.calendar.view.magicindicator.CommonPagerTitleView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.magicindicator.MagicIndicator;
import com.taltedex.calendar.view.magicindicator.ViewPagerHelper;
import com.taltedex.calendar.weather.view.WeatherBaseFragment;

import app.weather.citylist.PagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class HolidayPagerFragment extends WeatherBaseFragment {
	
	View rootView;
	
	public static final int DEFAULT_SIZE = 100;
	
	List<Fragment> fragments;
    
    ViewPager viewPager;

    MagicIndicator indicator;
    
    /**
     * Raw list of tab labels; entry i labels the fragment at index i.
     */
    List titles = new ArrayList<>();

    /**
     * The page shown first; 0 selects the first tab.
     */
    int initialPage = 0;
	
	private void setupPages() {

        // Cleared first so the list holds exactly the three titles below, in the same order as
        // fragments.
        titles.clear();
        
        titles.add("公众节日");
        titles.add("节气");
        titles.add("节假日");

        fragments = new ArrayList<>();
        
        fragments.add(new HolidayListFragment());
        fragments.add(new SolarTermFragment());
        fragments.add(new HolidayFragment());

        // The child fragment manager makes the pages nested fragments of this one.
        viewPager.setAdapter(new PagerFragmentAdapter(getChildFragmentManager(), fragments));

        setupIndicator();
    }
	
	/**
	 * Needs viewPager and indicator from findViews. The navigator is configured and given its
	 * adapter before it is installed on indicator.
	 */
	private void setupIndicator() {
    	CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setSkimOver(true);
        commonNavigator.setRightPadding(10);
        commonNavigator.setLeftPadding(10);

        final CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // The tab count follows titles, so there is one tab per entry added in setupPages.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                // Each tab inflates the shared title layout. Its text turns main_bg_color when
                // selected and white when deselected; enter and leave progress is ignored.
                final CommonPagerTitleView titleView = new CommonPagerTitleView(getContext());
                titleView.setContentView(R.layout.simple_pager_title_layout);

                final TextView title = (TextView) titleView.findViewById(butterknife.R.id.title);
                title.setText(titles.get(position).toString());

                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                    	title.setTextColor(getResources().getColor(R.color.main_bg_color));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                    	title.setTextColor(getResources().getColor(R.color.white));
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float percent, boolean leftToRight) {
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float percent, boolean leftToRight) {
                    }
                });

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// Passing false jumps straight to the page without the scroll animation.
                    	viewPager.setCurrentItem(position, false);
                    }
                });

                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 2));
                linePagerIndicator.setLineWidth(UIUtil.dip2px(context, 30));
                linePagerIndicator.setRoundRadius(UIUtil.dip2px(context, 2));
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                linePagerIndicator.setColors(ContextCompat.getColor(context, R.color.white));
                
                return linePagerIndicator;
            }
        };
        
        commonNavigator.setAdapter(commonNavigatorAdapter);

        indicator.setNavigator(commonNavigator);

        // Done last, after the navigator is installed on indicator.
        ViewPagerHelper.bind(indicator, viewPager);
    }
	
	/**
	 * Hides the back button and gives the title bar main_color.
	 */
	private void findViews() {
    	
    	viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        indicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator_title);
        
        ImageView back  = (ImageView) rootView.findViewById(R.id.back);
        back.setVisibility(View.GONE);
        
        RelativeLayout titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_layout);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.main_color));
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

		rootView = inflater.inflate(R.layout.holiday_layout, container, false);
		
		// findViews must run before setupPages, which uses viewPager and indicator.
		findViews();
		
		setupPages();
		
		viewPager.setCurrentItem(initialPage);
		
		return rootView;
	}

}
