/*
 * Hosts HolidayPagerFragment in holiday_content under a themed status bar, with the app's custom
 * slide animation on back.
 */
package com.taltedex.calendar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.HolidayPagerFragment;
import com.taltedex.calendar.utils.DeviceUtil;

/**
 * 首页节日卡片"更多"打开的节日页：与首页"节日"标签相同的内容（公众节日、节气、节假日），单独成页。
 */
public class HolidayActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.holiday_activity_layout);
        DeviceUtil.setStatusBarColor(this, getResources().getColor(R.color.main_color));
        // After recreation the FragmentManager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.holiday_content, new HolidayPagerFragment())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so it replaces the animation of the finishing transition.
        overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }
}
