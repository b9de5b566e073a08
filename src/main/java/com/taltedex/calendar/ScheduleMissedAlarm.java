/*
 * Shows the missed-alarm schedules in a list and lets the user close back to the main tab.
 * onCreate inflates the layout and builds the views and adapter. It then creates the presenter,
 * passing this activity for both constructor arguments, and starts it. Items handed to
 * showSchedules go straight into the list adapter. The close button opens MainTab, asks the
 * presenter to clear the missed alarms, and finishes this screen.
 */
package com.taltedex.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.mvp.calendaralarm.missedalarm.MissedAlarmContract;
import com.taltedex.calendar.mvp.calendaralarm.missedalarm.MissedAlarmPresenter;
import com.taltedex.calendar.schedule.ScheduleFollowerAdapter;

import java.util.List;

import app.network.ScheduleItem;

public class ScheduleMissedAlarm extends Activity implements MissedAlarmContract.View2 ,View.OnClickListener {

    private MissedAlarmContract.Presenter presenter ;

    private ScheduleFollowerAdapter missedAdapter;

    private TextView helpButton;

    private ImageView closeButton;

    private RecyclerView recyclerView;

    private void initViews(){
        helpButton = (TextView)findViewById(R.id.help_bt);
        closeButton = (ImageView)findViewById(R.id.close_bt);

        helpButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The adapter starts with no items, so the list stays empty until showSchedules supplies
        // them.
        missedAdapter = new ScheduleFollowerAdapter(this, null);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Declares that adapter changes never resize the RecyclerView itself, which lets it skip
        // relayout of its own bounds.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(missedAdapter);

    }

    @Override
    public void navigateToMain() {
        Intent mainActivity = new Intent(this, MainTab.class);
        startActivity(mainActivity);
        // This relies on onCreate having already assigned the presenter; it runs after MainTab is
        // launched and before this screen finishes.
        presenter.clearMissedAlarms();
        this.finish();
    }

    @Override
    public void showSchedules(List<ScheduleItem> items) {
        missedAdapter.setItems(items);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_bt:
                navigateToMain();
                break ;
            default:break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_missed_alarm_layout);
        // The views and adapter must exist before the presenter starts, because showSchedules
        // writes into missedAdapter.
        initViews();
        presenter = new MissedAlarmPresenter(this,this);
        presenter.start();
    }
}
