/*
 * Shows one countdown schedule: how many days remain until its date or have passed since it, the
 * date in solar or lunar form, its reminders, repeat rule and description. onCreate loads the
 * Schedule from a parcelable extra, or by id through ScheduleDao, and finishes at once if neither
 * yields one. bindSchedule then fills every view, and it runs again when the edit screen returns a
 * changed schedule. Delete asks for confirmation, clears the pinned countdown id if it points at
 * this schedule, removes the row and recomputes the next alarm.
 */
package com.taltedex.calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.CalendarPrefs;
import app.reminder.AlarmScheduler;
import app.reminder.ReminderUtil;
import app.task.StringUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.scheduledata.ScheduleItem;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.CommentDialog;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CountDownDetailActivity extends AppCompatActivity {

    /**
     * These fields are null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.title_text)
    TextView titleText;
    @BindView(R.id.surplus)
    TextView hasText;
    @BindView(R.id.left_days)
    TextView leftDays;
    @BindView(R.id.day_text)
    TextView dayText;
    @BindView(R.id.count_down_text)
    TextView countDownText;
    @BindView(R.id.name_text)
    TextView nameText;
    @BindView(R.id.date_text)
    TextView dateText;
    @BindView(R.id.repeat_alarm_text)
    TextView repeatAlarmText;
    @BindView(R.id.alarm_title)
    TextView alarmTitle;
    @BindView(R.id.alarm_text)
    TextView alarmText;
    @BindView(R.id.desc_layout)
    RelativeLayout descLayout;
    @BindView(R.id.desc_text)
    TextView descText;
    @BindView(R.id.alarm_desc_layout)
    LinearLayout alarmDescLayout;


    Schedule schedule;

    /**
     * Assigned in bindSchedule.
     */
    public ScheduleFilter scheduleUtils;
    ReminderUtil alarmFormatter;
    /**
     * Reminder values read from storage for this schedule. showAlarmDescriptions reuses and
     * reorders this list, so bindSchedule must fill it first.
     */
    public ArrayList<Integer> alarmIndexes = new ArrayList<Integer>();

    /**
     * onActivityResult rebinds only for this request code combined with RESULT_OK.
     */
    public static final int REQUEST_CODE_EDIT = 0;

    /**
     * Solar dates are shown as a four-digit year, month and day separated by dots.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    CalendarPrefs prefs;
    ScheduleDao scheduleDao;

    /**
     * Back finishes the screen, delete opens a confirmation dialog, and edit launches
     * CountBackwardsEditActivity with the current schedule and waits for its result.
     */
    @OnClick({R.id.left_button, R.id.delete_layout, R.id.edit_layout})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.delete_layout:
                CustomAlertDialog.AlertDialogBuilder builder = new CustomAlertDialog.AlertDialogBuilder(this);
                builder.setMessage("倒数日信息将不能恢复")
                        .setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // A value of -1 means no countdown is pinned. If the pinned id
                                    // equals this schedule's id, it is reset so the pin does not
                                    // refer to the deleted row.
                                    if (prefs.getCountdownToTopId() != -1) {
                                        if (schedule.getId() == prefs.getCountdownToTopId()) {
                                            prefs.setCountdownToTopId(-1);
                                        }
                                    }
                                    // The next alarm is recomputed only after the row has been
                                    // removed.
                                    new ScheduleDao(CountDownDetailActivity.this).deleteSchedule(schedule.getId());
                                    AlarmScheduler.setNextAlarm(CountDownDetailActivity.this);
                                    finish();
                                } catch (Exception e) {
                                    // A failure in the pin update, the delete or the alarm step
                                    // leaves the screen open and shows a failure toast instead of
                                    // finishing.
                                    e.printStackTrace();
                                    Toast.makeText(CountDownDetailActivity.this, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog's own handling.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.create().show();
                break;
            case R.id.edit_layout:
                Intent intent = new Intent(this, CountBackwardsEditActivity.class);
                // The schedule is cast to Parcelable because both this screen and the edit screen
                // read it back with getParcelable.
                intent.putExtra("schedule", (Parcelable) schedule);
                startActivityForResult(intent, REQUEST_CODE_EDIT);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.countdown_detail_layout);
        ButterKnife.bind(this);

        DeviceUtil.setStatusBarColor(this, getResources().getColor(R.color.main_color));

        scheduleDao = new ScheduleDao(this);

        // An inline "schedule" extra takes priority over "id". With neither extra, or with an id
        // for which getSchedule returns null, the activity finishes before prefs is created or any
        // view is filled.
        Bundle bundle = getIntent().getExtras();
        if (getIntent().hasExtra("schedule")) {
            schedule = bundle.getParcelable("schedule");
        } else if (getIntent().hasExtra("id")) {
            long id = getIntent().getLongExtra("id", 0);
            schedule = scheduleDao.getSchedule(id);
        }

        if (schedule == null) {
            finish();
            return;
        }

        prefs = new CalendarPrefs(this);

        bindSchedule();

        // The "save" extra asks for the rating prompt, which showCommentDialog shows only while
        // prefs.isWarning() is true.
        if (getIntent().hasExtra("save")) {
            showCommentDialog();
        }


    }

    /**
     * Fills every view from the current schedule. It can run again after an edit because it first
     * hides and empties the reminder rows.
     */
    private void bindSchedule() {

        // Clearing first stops a rebind from appending to rows left by an earlier pass.
        alarmDescLayout = (LinearLayout) findViewById(R.id.alarm_desc_layout);
        alarmDescLayout.setVisibility(View.GONE);
        alarmDescLayout.removeAllViews();

        titleText.setText(schedule.getTitle());

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/weather.ttf");
        leftDays.setTypeface(typeface);

        // A start time at or after now counts as a target day with days remaining; an earlier one
        // counts as days elapsed since the start. The arguments to daysBetween are swapped between
        // the two branches, so the earlier calendar always comes first.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(schedule.getStartTime());
        if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
            nameText.setText("目标日");
            hasText.setText("余");
            int d = DateUtils.daysBetween(Calendar.getInstance(), calendar);
            leftDays.setText("" + d);
            dayText.setText("天");
        } else {
            nameText.setText("起始日");
            hasText.setText("已");
            int d = DateUtils.daysBetween(calendar, Calendar.getInstance());
            leftDays.setText("" + d);
            dayText.setText("天");
        }

        String dateStr;
        // Calendar type "S" uses the dotted solar format; any other value shows a lunar string
        // built from the same calendar. The weekday name is appended in both cases.
        if (schedule.getCalendarType().equals("S")) {
            dateStr = dateFormat.format(schedule.getStartTime());
        } else {
            LunarDate lunarDate = new LunarDate(calendar);
            dateStr = lunarDate.toLunarString();
        }
        dateText.setText(dateStr + "   " + DateUtils.getWeekDayName(calendar));

        scheduleUtils = new ScheduleFilter();
        alarmFormatter = new ReminderUtil();

        // The count of reminder values chooses the layout. Zero shows the no-reminder text, more
        // than one shows a count plus a row per reminder, and exactly one puts its description and
        // alarm time into the two summary views.
        List<ScheduleItem> scheduleItems = scheduleUtils.getAlarms(this, schedule.getId());
        alarmIndexes.clear();
        alarmIndexes.addAll(alarmFormatter.getReminderMinutes(scheduleItems));
        if (alarmIndexes.size() == 0) {
            alarmTitle.setText("提醒");
            alarmText.setText("不提醒");
        } else if (alarmIndexes.size() > 1) {
            alarmTitle.setText("提醒次数");
            alarmText.setText(alarmIndexes.size() + "次");
            showAlarmDescriptions();
        } else {

            // This branch is reached only with exactly one entry, so the loop runs once. That
            // reminder's alarm date comes from AlarmScheduler.getAlarmDate and is shown as a date
            // plus 24-hour time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            for (int i = 0; i < alarmIndexes.size(); i++) {
                int index = alarmIndexes.get(i);
                String desc = alarmFormatter.formatReminderText(index);
                alarmTitle.setText(desc);
                String dateTimeStr = dateFormat.format(AlarmScheduler.getAlarmDate(this, schedule, index));
                alarmText.setText(dateTimeStr);
            }
        }

        repeatAlarmText.setText(ScheduleFilter.getRepeatText(this, schedule, schedule.getRepeatType()));

        // The description block is hidden whenever StringUtils.isEmpty reports the description as
        // empty.
        if (StringUtils.isEmpty(schedule.getDescription())) {
            descLayout.setVisibility(View.GONE);
        } else {
            descLayout.setVisibility(View.VISIBLE);
            descText.setText(schedule.getDescription());
        }


    }

    /**
     * The prompt appears only while prefs.isWarning() is true. In either callback, a true
     * commentCheck clears that flag so the prompt does not return. Choosing to comment also opens
     * WebViewActivity in a new task with a help page.
     */
    private void showCommentDialog() {

        if (prefs.isWarning()) {
            new CommentDialog(this, R.style.commentCustomDialog, new CommentDialog.CommentDialogListener() {

                @Override
                public void onLater(boolean commentCheck) {
                    if (commentCheck) {
                        prefs.setWarning(false);
                    }
                }

                @Override
                public void onComment(boolean commentCheck) {
                    if (commentCheck) {
                        prefs.setWarning(false);
                    }
                    Intent intent = new Intent(CountDownDetailActivity.this, WebViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("KEY_URL", "http://www.calendar-help.example/rili/index.html");
                    intent.putExtra("KEY_TITLE", "");
                    intent.putExtra("isHelp", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                }
            }).show();
        }

    }

    /**
     * Passes alarmIndexes through sortReminders, then adds one row per entry holding its
     * description and its alarm time. Rows appear in the list's order after that call.
     */
    public void showAlarmDescriptions() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        LayoutInflater layoutInflater = LayoutInflater.from(this);

        alarmDescLayout.setVisibility(View.VISIBLE);
        alarmDescLayout.removeAllViews();
        ReminderUtil alarmStringFormatter = new ReminderUtil();
        alarmStringFormatter.sortReminders(alarmIndexes);
        for (int i = 0; i < alarmIndexes.size(); i++) {

            int index = alarmIndexes.get(i);
            String desc = alarmStringFormatter.formatReminderText(index);

            // Each row is inflated without a parent and then added to alarmDescLayout.
            View itemView = layoutInflater.inflate(R.layout.schedule_alarm_desc_item_layout, null);
            TextView leftText = (TextView) itemView.findViewById(R.id.left_text);
            leftText.setText(desc + ":");
            TextView rightText = (TextView) itemView.findViewById(R.id.right_text);
            String dateTimeStr = dateFormat.format(AlarmScheduler.getAlarmDate(this, schedule, index));
            rightText.setText(dateTimeStr);
            alarmDescLayout.addView(itemView);

        }

    }

    /**
     * Only a successful edit result replaces the schedule and rebinds the views. This relies on
     * the returned intent carrying a "schedule" parcelable; any other result leaves the screen
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK) {

            Bundle bundle = data.getExtras();
            schedule = bundle.getParcelable("schedule");
            bindSchedule();

        }

        super.onActivityResult(requestCode, resultCode, data);

    }
}
