/*
 * Hosts a ScheduleEditFragment that creates or edits a countdown item. The title bar's left and
 * right buttons forward to the fragment's onHide and onRefresh. The title text depends on whether
 * the launching intent carries a "schedule" extra, which CountDownDetailActivity supplies when it
 * opens this screen for editing.
 */
package com.taltedex.calendar;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.ScheduleEditFragment;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.DeviceUtil;

public class CountBackwardsEditActivity extends BaseFragmentActivity {

    ScheduleEditFragment editFragment;
    Schedule schedule;

    /**
     * The buttons are wired through the binding class. Each call is skipped while editFragment is
     * still null, before onCreate has created it.
     */
    @OnClick({R.id.left_button, R.id.right_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_button:
                if (editFragment != null) {
                    editFragment.onHide();
                }
                break;
            case R.id.right_button:
                if (editFragment != null) {
                    editFragment.onRefresh();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.countdown_edit_activity_layout);
        DeviceUtil.setStatusBarColor(this, getResources().getColor(R.color.main_color));
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        // The fragment replaces whatever content_layout holds. commit is asynchronous, so the
        // fragment may not be attached yet when onCreate returns.
        editFragment = new ScheduleEditFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_layout, editFragment);
        fragmentTransaction.commit();

        RelativeLayout titleLayout = (RelativeLayout) findViewById(butterknife.R.id.title);
        TextView titleText = (TextView) titleLayout.findViewById(R.id.title_text);
        // A "schedule" extra selects the edit title; without it, the create title is used.
        if (getIntent().hasExtra("schedule")) {
            titleText.setText("编辑倒数日");
        } else {
            titleText.setText("创建倒数日");
        }
        Button rightButton = (Button) titleLayout.findViewById(R.id.right_button);
        rightButton.setText("保存");

    }

}
