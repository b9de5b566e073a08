/*
 * Shows the weather alerts cached for one city as a vertical list. onCreate takes the city id from
 * the launching intent and looks up that city's cached WeatherResponse. If the response has
 * alerts, they go to an AlertAdapter. If there is no response or no alerts, a short toast is shown
 * and the screen closes at once. onResume and onPause bracket each visit with StatService page
 * events under one page name.
 */
package com.taltedex.calendar.weather;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherResponse;

import app.weather.citylist.AlertAdapter;

public class AlertActivity extends Activity {

    RecyclerView recyclerView;
    AlertAdapter adapter;
    RelativeLayout layout;
    String iconName;
    String sunset = "18:00";
    String sunrise = "06:00";
    Boolean alertFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        DeviceUtil.setStatusBarColor(this, Color.TRANSPARENT);
        setContentView(R.layout.alert_layout);

        String cityId = getIntent().getStringExtra("cityid");
        iconName = getIntent().getStringExtra("icon_name");
        // The "18:00" and "06:00" field defaults are replaced here by whatever the intent carries.
        sunset = getIntent().getStringExtra("sunset");
        sunrise = getIntent().getStringExtra("sunrise");

        WeatherResponse data = WeatherCache.getCity(this, cityId);
        // Any of the three empty cases (no cached city, a null alert list or an empty alert list)
        // ends the screen before the views below are looked up.
        if (data == null || data.getAlerts() == null || data.getAlerts().size() == 0) {
            Toast.makeText(this, "暂无预警信息", Toast.LENGTH_SHORT).show();
            finish();
            // Without this return, onCreate would go on and bind a null or empty alert list to the
            // adapter, even though finish() has already been requested.
            return;
        }

        layout = (RelativeLayout) findViewById(R.id.layout);

        adapter = new AlertAdapter(this, data.getAlerts());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ImageView backBt = (ImageView) findViewById(R.id.back);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart so that StatService pairs the two
        // events into one visit.
        StatService.onPageEnd(this, "预警");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "预警");
    }
}
