/*
 * Activity that lists missed schedules grouped by day and lets the user close the list. onCreate
 * builds the views before it creates the presenter and calls start, because the presenter later
 * calls showSchedules, which uses the adapter. navigateToMain opens MainTab, clears the stored
 * missed alarms and finishes this screen. It runs when the close button is tapped and when the
 * presenter finds nothing to show.
 */
package com.taltedex.calendar.mvp.calendaralarm.missedalarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.schedule.ScheduleFollowerAdapter;

import java.util.List;

import data.ScheduleGroup;

public class ScheduleMissedAlarm extends Activity implements MissedAlarmContract.View,
        View.OnClickListener {

    private TextView helpButton;
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private ScheduleFollowerAdapter adapter;

    private MissedAlarmContract.Presenter presenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_missed_alarm_layout);
        initViews();

        presenter = new MissedAlarmPresenter(this, this);
        presenter.start();
    }



    private void initViews() {

        helpButton = (TextView) findViewById(R.id.help_bt);
        closeButton = (ImageView) findViewById(R.id.close_bt);

        helpButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The adapter starts with no items; showSchedules fills it once the load returns.
        adapter = new ScheduleFollowerAdapter(this, null);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void navigateToMain() {

        Intent intent = new Intent(this, MainTab.class);
        startActivity(intent);

        // After this, a new load finds no stored ids and goes straight to the main screen.
        presenter.clearMissedAlarms();

        finish();
    }

    @Override
    public void showSchedules(List<ScheduleGroup> items) {
        adapter.setItems(items);
    }

    @Override
    public void onClick(View v) {

        // The help button shares this listener but falls to the default branch, so only the close
        // button does anything.
        switch (v.getId()) {
            case R.id.close_bt:
                navigateToMain();
                break;
            default:
                break;
        }
    }
}
