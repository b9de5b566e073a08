/*
 * Hosts four list pages in a ViewPager under a tab strip of icon-and-label titles, plus a button
 * that opens the editor for a new entry. onCreateView inflates the layout once and caches it in
 * rootView. initViews finds the pager, strip and button; initPages then builds the page fragments
 * and adapter and calls initIndicator to wire the strip to the pager. Later onCreateView calls
 * reuse the cached view, so all of this is built only once per fragment instance.
 */
package com.taltedex.calendar.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.weather.citylist.PagerFragmentAdapter;

import com.taltedex.calendar.AllEdit;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.magicindicator.MagicIndicator;
import com.taltedex.calendar.view.magicindicator.ViewPagerHelper;
import com.taltedex.calendar.weather.entities.ActivityUtils;
import com.taltedex.calendar.weather.view.WeatherBaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.taltedex.calendar.view.magicindicator.CommonNavigator;
import com.taltedex.calendar.view.magicindicator.CommonNavigatorAdapter;
import com.taltedex.calendar.view.magicindicator.IPagerIndicator;
import com.taltedex.calendar.view.magicindicator.IPagerTitleView;
import com.taltedex.calendar.view.magicindicator.LineIndicator;
import com.taltedex.calendar.view.magicindicator.SimplePagerTitleView;

public class ScheduleTabFragment extends WeatherBaseFragment {

    View rootView;

    MagicIndicator titleIndicator;
    ViewPager viewPager;

    List<Fragment> pages;

    TextView addScheduleText;

    /**
     * The position shown when the view is first created; 0 is the countdown page, and nothing here
     * changes it.
     */
    int initialPage = 0;
    /**
     * All three arrays hold four entries in the order pages are added in initPages. getCount takes
     * the tab count from iconIds, so selectedIconIds and titles must have at least as many
     * entries.
     */
    int[] iconIds = new int[]{R.drawable.title_img_daoshuri, R.drawable.title_img_schedule, R.drawable.title_img_birth, R.drawable.title_img_memorial};
    int[] selectedIconIds = new int[]{R.drawable.title_img_daoshuri_sel, R.drawable.title_img_schedule_sel, R.drawable.title_img_birth_sel, R.drawable.title_img_memorial_sel};
    String[] titles = new String[]{"倒数日", "日程", "生日", "纪念日"};

    private void initPages() {
        pages = new ArrayList<>();
        CountDownFragment countDownFragment = new CountDownFragment();
        pages.add(countDownFragment);

        ScheduleListFragment scheduleFragment = new ScheduleListFragment();
        pages.add(scheduleFragment);

        // One fragment class serves two pages; the boolean passed to newInstance is the only
        // difference between positions 2 and 3.
        BirthdayListFragment bdFragment = BirthdayListFragment.newInstance(true);
        pages.add(bdFragment);

        BirthdayListFragment mdFragment = BirthdayListFragment.newInstance(false);
        pages.add(mdFragment);

        // The pages are nested inside this fragment, so the child fragment manager owns them.
        viewPager.setAdapter(new PagerFragmentAdapter(getChildFragmentManager(), pages));

        initIndicator();
    }

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setSkimOver(true);
        commonNavigator.setRightPadding(10);
        commonNavigator.setLeftPadding(10);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return iconIds == null ? 0 : iconIds.length;
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                // Each title is a custom layout with an icon and a label, both filled from the
                // arrays at this position.
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(getContext());
                simplePagerTitleView.setContentView(R.layout.simple_pager_title_img_layout);
                final ImageView img = (ImageView) simplePagerTitleView.findViewById(R.id.img);
                img.setBackgroundResource(iconIds[index]);
                final TextView text = (TextView) simplePagerTitleView.findViewById(butterknife.R.id.text);
                text.setText(titles[index]);
                simplePagerTitleView.setOnPagerTitleChangeListener(new SimplePagerTitleView.OnPagerTitleChangeListener() {

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        // The listener's index is the tab's own position. Selection swaps in the
                        // selected icon with white text, and deselection restores the normal icon
                        // with black text.
                        img.setBackgroundResource(iconIds[index]);
                        text.setTextColor(context.getResources().getColor(R.color.black));
                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        img.setBackgroundResource(selectedIconIds[index]);
                        text.setTextColor(context.getResources().getColor(R.color.white));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }
                });

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing false jumps straight to the page without the swipe animation.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LineIndicator indicator = new LineIndicator(context);
                indicator.setLineColor(Color.parseColor("#ffffff"));
                return indicator;
            }
        });
        titleIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(titleIndicator, viewPager);
    }

    private void initViews() {
        RelativeLayout titleLayout = rootView.findViewById(R.id.title_layout);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.main_color));

        viewPager = rootView.findViewById(R.id.view_pager);
        titleIndicator = rootView.findViewById(R.id.magic_indicator_title);

        addScheduleText = rootView.findViewById(R.id.add_schedule);
        addScheduleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AllEdit.class);
                // The editor receives the current time in milliseconds as starttime, a
                // hasBirthList flag set to true, and the pager's current position as index.
                long startTime = Calendar.getInstance().getTimeInMillis();
                intent.putExtra("starttime", startTime);
                intent.putExtra("hasBirthList", true);
                intent.putExtra("index", viewPager.getCurrentItem());
                // The request goes out through the activity found from the clicked view, with
                // request code 123; whatever handles the result must check for that same number.
                ActivityUtils.findActivity(v).startActivityForResult(intent, 123);
                // overridePendingTransition must come directly after the start call for the
                // animation to apply to this transition.
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned for reuse.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.alarm_frament_layout1, container, false);
        }

        // initViews must run first, because initPages uses the viewPager and titleIndicator it
        // finds.
        initViews();
        initPages();

        viewPager.setCurrentItem(initialPage);

        return rootView;
    }
}
