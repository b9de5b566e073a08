/*
 * Lets the user pick the time of day for all-day reminders and save it. onCreate reads the stored
 * default from AlarmPrefs into reminderTime and keeps a copy in originalReminderTime. The time
 * picker updates reminderTime and marks the screen as changed when the time differs. Save writes
 * the value to the prefs and runs SaveReminderTask, which reschedules reminder and birthday alarms
 * in the background and then finishes with a result. Cancel asks for confirmation only after a
 * change.
 */
package com.taltedex.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.view.picker.TimePickerDialog;

import app.prefs.AlarmPrefs;
import app.task.ProgressAsyncTask;
import app.reminder.AlarmScheduler;
import app.reminder.DateUtil;
import app.birthday.alarm.BirthdayAlarmScheduler;

public class ScheduleAlertSetup extends AppCompatActivity {

    AlarmPrefs reminderSettings;
    /**
     * Seconds since midnight; 8:30 is stored as 8*3600 + 30*60 = 30600.
     */
    int reminderTime;
    int originalReminderTime;
    /**
     * Set once a picked time differs from the stored one and never cleared, so picking the
     * original time again still counts as a change.
     */
    boolean isChanged = false;
    private TextView reminderTimeText;
    TextView saveButton;

    private void initTitleBar() {

        TextView titleText = (TextView) findViewById(R.id.title_text_button);
        titleText.setText("全天提醒时间");

        TextView leftButton = (TextView) findViewById(R.id.title_left_button);
        leftButton.setText("取消");
        leftButton.setBackgroundColor(0);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChanged) {
                    new CustomAlertDialog.AlertDialogBuilder(ScheduleAlertSetup.this)
                            .setTitle("确定退出此次编辑？")
                            .setMessage("本次编辑的内容将不保存")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ScheduleAlertSetup.this.finish();
                                }
                            }).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create()
                            .show();
                } else {
                    ScheduleAlertSetup.this.finish();
                }
            }
        });


        saveButton = (TextView) findViewById(R.id.title_right_button);
        saveButton.setText("保存");
        // The save button starts in a dimmed colour and switches to the selector colour after a
        // change; tapping it with no change does nothing.
        saveButton.setTextColor(getResources().getColor(R.color.white_4));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChanged) {
                    // The new time is stored before the task reschedules the alarms.
                    reminderSettings.setDefaultTime(reminderTime);
                    new SaveReminderTask(ScheduleAlertSetup.this).execute();
                }
            }
        });
    }


    private void initViews() {

        initTitleBar();

        setupItems();
    }


    private void showTimePicker() {

        // Splits the stored seconds back into hour and minute; for 30600, hour is 8 and minute is
        // 30600 % 3600 / 60 = 30.
        int hour = reminderTime / 3600;
        int minute = reminderTime % 3600 / 60;

        TimePickerDialog dialog = new TimePickerDialog(ScheduleAlertSetup.this, hour, minute);
        dialog.setOnTimeSetListener(new TimePickerDialog.TimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog timePicker) {
                reminderTime = timePicker.getHour() * 3600 + timePicker.getMinute() * 60;
                if (reminderTime != originalReminderTime) {
                    isChanged = true;
                    saveButton.setTextColor(getResources().getColorStateList(R.color.title_text_color_selector));
                }
                reminderTimeText.setText(DateUtil.padTwo(timePicker.getHour()) + ":" + DateUtil.padTwo(timePicker.getMinute()));

            }
        });
        dialog.show();
    }

    private void initTimeItem() {

        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_layout);

        reminderTimeText = (TextView) findViewById(R.id.more_item_right_first_text);
        // The label reads its own AlarmPrefs instance and shows the same stored value that
        // onCreate loaded into reminderTime.
        AlarmPrefs alarmPrefs = new AlarmPrefs(this);

        int time = alarmPrefs.getDefaultTime();
        reminderTimeText.setText(DateUtil.padTwo(time / 3600) + ":" + DateUtil.padTwo(time % 3600 / 60));

        topLayout.findViewById(R.id.top_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimePicker();
                StatService.onEvent(ScheduleAlertSetup.this, "更改全天提醒时间", "更改全天提醒时间");
            }
        });

    }

    private void setupItems() {
        initTimeItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_alert_setup_layout);
        DeviceUtil.setStatusBarColor(this,getResources().getColor(R.color.main_color));

        reminderSettings =  new AlarmPrefs(this);
        reminderTime = reminderSettings.getDefaultTime();
        originalReminderTime = reminderTime;
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Shows the updating_reminder message while the background step resets the general alarms and
     * refreshes all birthday alarms. Afterwards it returns -1 (Activity.RESULT_OK) to the caller
     * and closes the screen.
     */
    class SaveReminderTask extends ProgressAsyncTask<Void, Void, Void> {

        public SaveReminderTask(Context context) {
            super(context);
            setMessage(R.string.updating_reminder);
        }

        @Override
        protected Void doInBackground(Void... params) {

            new AlarmScheduler().resetAlarms(ScheduleAlertSetup.this);
        	BirthdayAlarmScheduler.getInstance(ScheduleAlertSetup.this).refreshAllAlarms();
        	return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ScheduleAlertSetup.this.setResult(-1);
            ScheduleAlertSetup.this.finish();
        }

    }
}
