/*
 * Shows horoscope forecasts for one zodiac sign on five pages (today, tomorrow, week, month,
 * year), with a spinner to change the sign. The chosen sign lives in the static constellationName,
 * which the pages read when they request data. Changing the spinner updates it and asks each
 * already loaded page to request again, while pages not yet loaded pick it up when first shown.
 */
package com.taltedex.calendar.lifeServices;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.adapter.ServicePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 星座运势：选一个星座，按今天、明天、本周、本月、今年分页显示运势。
 * 所选星座放在 constellationName（如“白羊座”），各页请求时读取；可由 "constellation" 参数指定初始星座。
 */
public class HoroscopeFortuneActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every page and kept across activity instances in the same
     * process; an intent without "constellation" reuses the last chosen sign.
     */
    public static String constellationName = "白羊座";

    private final List<HoroscopeFortuneFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_horoscope_fortune_activity);

        if (getIntent().hasExtra("title")) {
            ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        }
        if (getIntent().hasExtra("constellation")) {
            constellationName = getIntent().getStringExtra("constellation");
        }
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        int[] dayTypes = {R.string.today, R.string.tomorrow, R.string.week, R.string.month1, R.string.year1};
        for (int dayType : dayTypes) {
            // Pages are built in tab order, and each gets the localized label of its period as its
            // day type.
            fragments.add(new HoroscopeFortuneFragment().setDayType(getString(dayType)));
        }
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new ServicePagerAdapter(getSupportFragmentManager(), fragments));

        final Spinner signChoose = (Spinner) findViewById(R.id.sign_choose);
        String[] signs = getResources().getStringArray(R.array.life_constellation_names);
        for (int i = 0; i < signs.length; i++) {
            // Selection uses the position in life_constellation_names, so that array must list the
            // signs in the spinner's order; a name not found leaves the spinner's default
            // selection.
            if (signs[i].equals(constellationName)) {
                signChoose.setSelection(i);
            }
        }
        signChoose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String sign = (String) signChoose.getSelectedItem();
                // Returns early when the sign is unchanged, which also covers a callback for the
                // selection already set above.
                if (sign.equals(constellationName)) {
                    return;
                }
                constellationName = sign;
                // 已加载过的页按新星座重新请求，其余页在第一次显示时请求
                for (HoroscopeFortuneFragment fragment : fragments) {
                    // getView() is null for a page whose view has been destroyed, so only pages
                    // with a live view reload now.
                    if (fragment.isLoaded() && fragment.getView() != null) {
                        fragment.requestData();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
