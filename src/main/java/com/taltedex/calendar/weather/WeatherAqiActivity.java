/*
 * Shows the air quality of one cached city as swipeable pages with a tab strip above them.
 * onCreate reads the city id and AQI from the intent, and closes at once when the id is empty or
 * WeatherCache has no entry for it. Otherwise it fills the title bar, builds the pages, then
 * builds the tabs. Pages and tab titles both come from forecastDays, which loadFragments fills and
 * the indicator adapter reads. The back button and the back key close the screen with the same
 * animation pair.
 */
package com.taltedex.calendar.weather;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.magicindicator.MagicIndicator;
import com.taltedex.calendar.view.magicindicator.ViewPagerHelper;
import com.taltedex.calendar.weather.entities.DayAqi;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherResponse;

import app.weather.citylist.PagerFragmentAdapter;

import weather.ui.AqiFragment;

import java.util.ArrayList;
import java.util.List;

import app.task.StringUtils;

import com.taltedex.calendar.view.magicindicator.CommonNavigatorAdapter;
import com.taltedex.calendar.view.magicindicator.IPagerIndicator;
import com.taltedex.calendar.view.magicindicator.IPagerTitleView;

import com.taltedex.calendar.view.magicindicator.CommonNavigator;

import com.taltedex.calendar.view.magicindicator.LinePagerIndicator;

import com.taltedex.calendar.view.magicindicator.SimplePagerTitleView;

import com.taltedex.calendar.view.magicindicator.UIUtil;

public class WeatherAqiActivity extends AppCompatActivity {

    MagicIndicator magicIndicator;
    ViewPager viewPager;
    List<Fragment> fragments;
    WeatherResponse cityInfo;
    String cityId;
    String cityTitle;
    String cityLabel;
    List<DayAqi> forecastDays;
    /**
     * Page to open first; loadFragments moves there only when more pages than this index exist.
     */
    int currentPageIndex = 1;
    /**
     * AQI passed in the intent under "aqi", or 0 when absent.
     */
    int aqiValue = 0;

    Boolean showIndicator = true;

    /**
     * Builds a single DayAqi from aqiValue, so forecastDays and fragments each hold one entry.
     * With aqiValue 85, the entry's aqi is "85", and one AqiFragment receives cityId and 85 parsed
     * back to an int.
     */
    private void loadFragments() {

        forecastDays = new ArrayList<DayAqi>();
        fragments = new ArrayList<Fragment>();


        DayAqi todayAqi = new DayAqi();
        todayAqi.setAqi(String.valueOf(aqiValue));
        forecastDays.add(todayAqi);


        // Entries with no day or no AQI text get no page.
        int count = forecastDays.size();

        for (int i = 0; i < count; i++) {
            if (forecastDays.get(i) == null || forecastDays.get(i).getAqi() == null) {
                continue;
            }
            fragments.add(AqiFragment.newInstance(cityId, Integer.parseInt(forecastDays.get(i).getAqi())));

        }

        viewPager.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(), fragments));

        // With one page and currentPageIndex 1, the check 1 > 1 fails, so the pager stays on page
        // 0.
        if (fragments.size() > currentPageIndex) {
            viewPager.setCurrentItem(currentPageIndex);
        }

    }

    /**
     * Builds the tab strip. Each forecastDays entry gets one title showing its date and weekday,
     * bright when selected and dimmed otherwise, and a short line under the selected tab follows
     * the pager.
     */
    private void initIndicator() {

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setSkimOver(true);
        commonNavigator.setRightPadding(10);
        commonNavigator.setLeftPadding(10);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Before loadFragments has run, the list is null and the strip has no tabs.
                if (forecastDays == null)
                    return 0;
                return forecastDays.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(WeatherAqiActivity.this);
                simplePagerTitleView.setContentView(R.layout.simple_pager_title_layout);
                final TextView dateView = (TextView) simplePagerTitleView.findViewById(R.id.date);
                final TextView weekView = (TextView) simplePagerTitleView.findViewById(R.id.week);

                // An index past the list or a null day leaves both title texts unset.
                if (forecastDays.size() > index && forecastDays.get(index) != null) {
                    dateView.setText(forecastDays.get(index).getDate());
                    weekView.setText(forecastDays.get(index).getWeek());
                }

                simplePagerTitleView.setOnPagerTitleChangeListener(new SimplePagerTitleView.OnPagerTitleChangeListener() {

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        // ARGB colour: white at alpha 0x50, about 31 percent opacity, for tabs
                        // that are not selected.
                        dateView.setTextColor(Color.parseColor("#50ffffff"));
                        weekView.setTextColor(Color.parseColor("#50ffffff"));
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        dateView.setTextColor(Color.parseColor("#ffffff"));
                        weekView.setTextColor(Color.parseColor("#ffffff"));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }

                });

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tab jumps to its page without the scroll animation.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // Sizes are given in dp and converted to pixels for this device: 2dp high, 30dp
                // wide, with a 2dp corner radius.
                indicator.setLineHeight(UIUtil.dip2px(context, 2.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 30.0));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2.0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(context, R.color.white));
                return indicator;
            }

        });

        magicIndicator.setNavigator(commonNavigator);
        // Links the indicator to viewPager's scroll and selection, so viewPager must already be
        // found when this runs.
        ViewPagerHelper.bind(magicIndicator, viewPager);

    }


    /**
     * The back button closes the screen with the custom animation pair. The title comes from the
     * cached city, which onCreate has checked to be non-null before calling this method.
     */
    private void initTitleBar() {

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });


        TextView cityName = (TextView) findViewById(R.id.city_name);
        cityName.setText(cityInfo.getCityName());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtil.setStatusBarColor(WeatherAqiActivity.this, Color.TRANSPARENT);

        setContentView(R.layout.weather_aqi_layout);

        Intent i = getIntent();
        cityId = i.getStringExtra("cityId");
        aqiValue = i.getIntExtra("aqi", 0);

        // An empty id or a missing cache entry ends the activity before any view is touched, so
        // the methods below can rely on cityId and cityInfo.
        if (StringUtils.isEmpty(cityId)) {
            finish();
            return;
        }

        cityInfo = WeatherCache.getCity(this, cityId);

        if (cityInfo == null) {
            finish();
            return;
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);

        initTitleBar();

        // Must run before initIndicator, whose tab count reads forecastDays.
        loadFragments();

        initIndicator();

    }

    /**
     * The back key gets the same finish and animation as the back button; it is handled here
     * instead of by super, and the method returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
