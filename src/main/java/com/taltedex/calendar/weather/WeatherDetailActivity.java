/*
 * Shows one page per forecast day from the cached weather of the city given by the "cityId" extra.
 * List index 0 is skipped, so page p shows forecast index p + 1. The activity closes at once when
 * the id is empty, or when the cache lacks the city or holds fewer than two forecast days. The
 * "pos" extra (default 2) becomes the starting page, clamped to the pages that exist. A
 * page-change listener keeps the date text in step with the selected page. The back arrow and the
 * back key both finish with the same animation.
 */
package com.taltedex.calendar.weather;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.weather.entities.DayForecast;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherResponse;

import java.util.ArrayList;
import java.util.List;

import app.task.StringUtils;
import app.weather.citylist.PagerFragmentAdapter;
import weather.ui.WeatherDetailFragment;

/**
 * 预报某一天的详情：按天分页（从今天起，预报列表下标 1 起），打开时停在 extra "pos" 那一天
 * （2 明天、3 后天）。extra "cityId" 为城市 id；城市不在缓存中时直接关闭。
 */
public class WeatherDetailActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TextView dateText;
    private WeatherResponse city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtil.setStatusBarColor(this, Color.TRANSPARENT);
        setContentView(R.layout.weather_detail_layout);

        Intent intent = getIntent();
        String cityId = intent.getStringExtra("cityId");
        // pos counts forecast list indexes, which are one more than the page number.
        int pos = intent.getIntExtra("pos", 2);
        if (StringUtils.isEmpty(cityId)) {
            finish();
            return;
        }
        city = WeatherCache.getCity(this, cityId);
        // Index 0 is never paged, so fewer than two days would leave no page at all.
        if (city == null || city.getForecastConditions() == null || city.getForecastConditions().size() < 2) {
            finish();
            return;
        }

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        ((TextView) findViewById(R.id.city_name)).setText(city.getCityName());
        dateText = (TextView) findViewById(R.id.date);

        final List<DayForecast> days = city.getForecastConditions();
        List<Fragment> fragments = new ArrayList<Fragment>();
        // Each fragment gets the city id and its own forecast index, starting from 1.
        for (int i = 1; i < days.size(); i++) {
            fragments.add(WeatherDetailFragment.newInstance(cityId, i));
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page position maps back to the list index by adding 1.
                showDate(days.get(position + 1));
            }
        });
        // Example: five forecast days give four pages. pos 2 opens page 1 (index 2); pos 9 is
        // clamped to page 3 and pos 0 to page 0.
        int page = Math.max(0, Math.min(fragments.size() - 1, pos - 1));
        viewPager.setCurrentItem(page);
        // The date is set directly here rather than left to the page listener.
        showDate(days.get(page + 1));
    }

    private void showDate(DayForecast day) {
        dateText.setText(day == null || day.getDate() == null ? "" : day.getDate());
    }

    /**
     * 当前显示的是预报列表的第几天（下标）
     */
    public int getCurrentDayIndex() {
        return viewPager.getCurrentItem() + 1;
    }

    private void finishWithAnimation() {
        finish();
        // Called after finish() so that these animations replace the default exit transition.
        overridePendingTransition(R.anim.enter_anim, R.anim.out_anim);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
