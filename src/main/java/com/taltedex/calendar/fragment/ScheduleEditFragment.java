/*
 * Edits one countdown schedule, either loaded from the launching intent or built as a new all-day
 * entry, and saves it when the host page triggers a refresh. onCreate obtains the schedule and its
 * stored reminders, onCreateView restores any saved state, initViews binds the widgets and their
 * listeners, and refreshViews redraws the date, reminder and repeat rows from the shared schedule
 * and alarms fields. Reminder and repeat choices come back from child activities through
 * onActivityResult, which writes them into the same schedule and redraws. onRefresh validates the
 * title, then inserts or updates the row, rewrites its reminders and the pinned-countdown id in
 * CalendarPrefs, and closes the activity. The inherited keyboardShown flag records that something
 * was edited; onRelease reports it to the host activity, and onHide uses it to ask before
 * discarding.
 */
package com.taltedex.calendar.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.AlarmPrefs;
import app.prefs.CalendarPrefs;
import app.reminder.AlarmScheduler;
import app.reminder.ReminderUtil;
import app.task.StringUtils;

import com.taltedex.calendar.CountDownDetailActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.schedule.ScheduleAlarmActivity;
import com.taltedex.calendar.schedule.ScheduleRepeatActivity;
import com.taltedex.calendar.scheduledata.RepeatRule;
import com.taltedex.calendar.scheduledata.RepeatUtils;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.scheduledata.ScheduleItem;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.view.picker.DatePickerDialog;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Lifecycle and page callbacks come from BaseFragment; edits are held in memory on schedule,
 * alarms, topChecked and the change flags until onRefresh writes them out, so leaving by any other
 * path saves nothing.
 */
public class ScheduleEditFragment extends BaseFragment {

    /**
     * Keys shared by the launching intent, the reminder activity's bundle and the saved instance
     * state, so each key must be read with the same type it was written with.
     */
    public static final String KEY_SCHEDULE = "schedule";
    public static final String KEY_STATE = "state";
    public static final String KEY_ALARMS = "alarms";
    public static final String KEY_EDIT = "edit";

    public static final int STATE_NORMAL = 0;

    /**
     * Request codes that onActivityResult switches on; a REQUEST_NOTE result copies the "des"
     * extra into the schedule description.
     */
    public static final int REQUEST_ALARMS = 1;
    public static final int REQUEST_REPEAT = 2;
    public static final int REQUEST_NOTE = 3;

    /**
     * Checked in onRefresh against the full title length, after the title watcher has already
     * trimmed typed input to 10 characters.
     */
    public static final int MAX_CONTENT_LENGTH = 1000;

    public EditText noteEditText;
    public EditText descEditText;
    /**
     * The single object every edit writes into; it is what gets inserted or updated, parcelled
     * into saved state and passed to the child activities.
     */
    public Schedule schedule;
    public ScheduleDao scheduleDbHelper;
    DatePickerDialog datePicker;
    /**
     * Used here to load, remove and save the reminder rows that belong to a schedule id.
     */
    public ScheduleFilter scheduleManager;
    /**
     * Only carried through setState and the saved-instance bundle.
     */
    int state;
    ReminderUtil alarmHelper;
    /**
     * Holds the id of the countdown pinned to the top; -1 means none is pinned.
     */
    CalendarPrefs topScheduleStore;
    LinearLayout scheduleLayout;
    ImageView lunarSwitchIcon;
    View rootView;
    LinearLayout alarmDescLayout;
    TextView dateText;
    LayoutInflater inflater;

    public int rowWidth;
    public int rowHeight;

    int screenWidth;

    /**
     * Pattern for the date row when the calendar type is solar ("S"); lunar dates use LunarDate's
     * own text.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");


    /**
     * Set to a random UUID in onCreate, then replaced by the schedule's own uuid in initViews when
     * a schedule exists.
     */
    String uuid = "";

    boolean repeatNone = true;//判断是否循环
    /**
     * timeChanged makes an edit save ask before clearing completion marks; dateChanged alone
     * decides the activity result code on that confirmed path.
     */
    public boolean timeChanged = false;
    public boolean dateChanged = false;

    /**
     * getPageSubtitle returns this only when it is non-empty, and null otherwise.
     */
    String weekDesc = "";

    /**
     * Reminder values, one entry per reminder, from getReminderMinutes for an existing schedule;
     * each value is handed to ReminderUtil for its label and to AlarmScheduler for its fire time.
     */
    public ArrayList<Integer> alarms = new ArrayList<Integer>();

    /**
     * "S" draws the solar switch and formats dates with dateFormat; "L" draws the lunar switch and
     * formats through LunarDate.
     */
    String calendarType = "S";

    /**
     * Pin state shown by the top switch; onRefresh compares it with the stored pinned id to decide
     * whether to set or clear that id.
     */
    boolean topChecked = false;

    /**
     * First date of a newly built schedule: the time of creation, or the "starttime" extra when
     * the intent carries one and no schedule.
     */
    Calendar startCalendar = Calendar.getInstance();

    String extraInfo = "";

    /**
     * Binds the repeat row: a tap opens ScheduleRepeatActivity with the current rule string and
     * the all-day flag, and the reply arrives as REQUEST_REPEAT; the description text is rebuilt
     * from the schedule on every refresh.
     */
    private void setupRepeatRow() {
        View repeatView = scheduleLayout.findViewById(R.id.repeat_layout);
        repeatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ScheduleEditFragment.this.getActivity(), ScheduleRepeatActivity.class);

                i.putExtra("repeat", RepeatUtils.toRepeatString(schedule));
                i.putExtra("allday", schedule.isAllDayEvent());
                startActivityForResult(i, REQUEST_REPEAT);

            }
        });

        TextView repeatTextView = (TextView) scheduleLayout.findViewById(R.id.repeat_text);
        TextView repeatDescTextView = (TextView) repeatView.findViewById(R.id.repeat_desc_text);

        // State 0 means no repeat; any other state code is turned into readable text by
        // ScheduleFilter.
        if (schedule.getState() == 0) {
            repeatTextView.setText("重复");
            repeatDescTextView.setText("不重复");
        } else {
            repeatDescTextView.setText(
                    com.taltedex.calendar.scheduledata.ScheduleFilter.getRepeatDescription(getActivity(), schedule, schedule.isAllDayEvent()));
        }

    }

    /**
     * Finishes the host activity with no transition animation.
     */
    private void closeEditor() {
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
        resetPending();
    }

    /**
     * Re-anchors the repeat rule to a newly picked first date so the repetition follows it; a
     * state code outside the five cases below, including 0, leaves the schedule unchanged.
     */
    private void syncRepeatValue() {

        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(schedule.getFirstDate().getTime());

        switch (schedule.getState()) {
            case 365: {//每年
                // Calendar.MONTH is zero-based, so a first date on the 5th of March stores extra
                // "5" and repeat type name "2".
                int m = startCal.get(Calendar.MONTH);
                int d = startCal.get(Calendar.DAY_OF_MONTH);
                schedule.setExtra(d + "");
                schedule.setRepeatTypeName(m + "");
                break;
            }
            case 354: {//农历每年
                // Lunar yearly repeats anchor on the lunar month and day computed from the solar
                // first date rather than on the solar ones.
                LunarDate lunarDate = new LunarDate(startCal);
                int d = lunarDate.getLunarDay();
                int m = lunarDate.getLunarMonth();
                schedule.setExtra(d + "");
                schedule.setRepeatTypeName(m + "");
                break;
            }
            case 31: {//每月
                int d = startCal.get(Calendar.DAY_OF_MONTH);
                schedule.setExtra(String.valueOf(d));
                break;
            }
            case 29: {//农历每月
                LunarDate lunarDate = new LunarDate(startCal);
                int d = lunarDate.getLunarDay();
                schedule.setExtra(d + "");
                break;
            }
            case 7: {//每周
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and
                // ScheduleFilter maps that number to the stored week keyword.
                int d = startCal.get(Calendar.DAY_OF_WEEK);
                schedule.setKeyword(ScheduleFilter.getWeekKeyword(d));
                break;
            }
        }

    }

    private void resetPending() {
    }

    /**
     * Called by both text watchers: the first time the given text differs from the schedule's
     * saved title, the fragment is marked edited and redrawn; onRelease then reports the edit
     * state on every call.
     */
    private void onNoteChanged(String text) {

        if (!text.equals(schedule.getTitle())) {
            if (!keyboardShown) {
                keyboardShown = true;
                refreshViews();
            }
        }

        onRelease();

    }

    /**
     * Redraws the date, reminder and repeat rows in that order; it relies on initViews having
     * bound scheduleLayout, alarmDescLayout and dateText first.
     */
    public void refreshViews() {

        initDefaults();

        refreshDateViews();

        setupAlarmRow();

        setupRepeatRow();

    }

    private void initDefaults() {
    }

    public void refreshDateViews() {

        updateDateText();

    }

    //设置时间
    public void applyScheduleTime() {

        Calendar c = Calendar.getInstance();
        c.setTime(schedule.getFirstDate());
        c.set(Calendar.MILLISECOND, 0);

        if (schedule.isAllDayEvent()) {
            AlarmPrefs alarmPrefs = new AlarmPrefs(getContext());
            int seconds = alarmPrefs.getDefaultTime();
            int h = seconds / 3600;
            int m = (seconds % 3600) / 60;
            c.set(Calendar.HOUR_OF_DAY, h);
            c.set(Calendar.MINUTE, m);
            c.set(Calendar.SECOND, 0);
        }

        schedule.setFirstDate(c.getTime());
        // The time zone is re-stamped with the device's current zone on each save.
        schedule.setTimeZone(TimeZone.getDefault().getID());

    }

    //显示日程提醒列表
    public void showAlarmList() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        alarmDescLayout.setVisibility(View.VISIBLE);
        alarmDescLayout.removeAllViews();

        ReminderUtil alarmUtil = new ReminderUtil();
        alarmUtil.sortReminders(alarms);

        for (int i = 0; i < alarms.size(); i++) {

            int m = alarms.get(i);

            String title = alarmUtil.formatReminderText(m);

            View ll = inflater.inflate(R.layout.schedule_alarm_desc_item_layout, null);

            TextView leftTextView = (TextView) ll.findViewById(R.id.left_text);
            leftTextView.setText(title + ":");

            TextView rightTextView = (TextView) ll.findViewById(R.id.right_text);
            rightTextView.setText(sdf.format(AlarmScheduler.getAlarmDate(getActivity(), schedule, m)));

            alarmDescLayout.addView(ll);

        }

    }

    /**
     * Binds every widget and listener from rootView and the schedule, so it must run after the
     * layout is inflated and before refreshViews, which writes into the views bound here.
     */
    public void initViews() {

        if (schedule != null) {
            uuid = schedule.getUuid();
        }

        // A priority of 0 sets repeatNone to true, and any other priority sets it to false.
        if (schedule.getPriority() == 0) {
            repeatNone = true;
        } else {
            repeatNone = false;
        }

        inflater = LayoutInflater.from(getActivity());

        //日程类型，公历或农历
        lunarSwitchIcon = (ImageView) rootView.findViewById(R.id.lunar_switch_icon);
        if (calendarType.equals("S")) {
            lunarSwitchIcon.setBackgroundResource(R.drawable.switch_solar);
        } else {
            lunarSwitchIcon.setBackgroundResource(R.drawable.switch_lunar);
        }
        // The solar/lunar switch is hidden, but its listener still flips calendarType and writes
        // it to the schedule if it is shown.
        lunarSwitchIcon.setVisibility(View.GONE);
        lunarSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (calendarType.equals("S")) {
                    calendarType = "L";
                } else {
                    calendarType = "S";
                }

                schedule.setCalendarType(calendarType);

                if (calendarType.equals("S")) {
                    lunarSwitchIcon.setBackgroundResource(R.drawable.switch_solar);
                } else {
                    lunarSwitchIcon.setBackgroundResource(R.drawable.switch_lunar);
                }

            }
        });

        long id = schedule.getId();
        // The switch starts on only when a countdown is pinned (id not -1) and that id is this
        // schedule's id; a new schedule has id 0 and so starts off.
        if (topScheduleStore.getCountdownToTopId() != -1 && topScheduleStore.getCountdownToTopId() == id) {
            topChecked = true;
        } else {
            topChecked = false;
        }

        //置顶开关
        final ImageView topSwitchIcon = (ImageView) rootView.findViewById(R.id.top_switch_icon);
        if (topChecked) {
            topSwitchIcon.setBackgroundResource(R.drawable.group_create_switch_on);
        } else {
            topSwitchIcon.setBackgroundResource(R.drawable.group_create_switch_off);
        }

        topSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topChecked = !topChecked;
                if (topChecked) {
                    topSwitchIcon.setBackgroundResource(R.drawable.group_create_switch_on);
                } else {
                    topSwitchIcon.setBackgroundResource(R.drawable.group_create_switch_off);
                }
            }
        });

        scheduleLayout = (LinearLayout) rootView.findViewById(R.id.schedule_linear_layout);
        alarmDescLayout = (LinearLayout) scheduleLayout.findViewById(R.id.alarm_desc_layout);

        noteEditText = (EditText) rootView.findViewById(R.id.note_edit_text);
        String note = schedule.getTitle();
        noteEditText.setText(note);
        noteEditText.setSelection(noteEditText.getText().length());
        // Title watcher with a 10-character limit: when temp reports more than 10 characters, the
        // excess is cut from just before the cursor; for example, length 12 with the cursor at 12
        // deletes the range 10 to 12. A dialog points to the notes field, and onNoteChanged runs
        // whether or not text was cut.
        noteEditText.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;  //监听前的文本
            int selectionStart;
            int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edit) {

                selectionStart = noteEditText.getSelectionStart();
                selectionEnd = noteEditText.getSelectionEnd();
                if (temp.length() > 10) {
                    edit.delete(selectionStart - (temp.length() - 10), selectionEnd);
                    int tempSelection = selectionStart;
                    // Writing the trimmed text back with setText fires this watcher again.
                    noteEditText.setText(edit);
                    noteEditText.setSelection(tempSelection);

                    new CustomAlertDialog.AlertDialogBuilder(getActivity())
                            .setTitle("字数上限10字")
                            .setMessage("点击“更多-备注”在备注信息内添加更多内容").setPositiveButton("我知道了", null)
                            .create().show();
                }
                onNoteChanged(edit.toString());

            }
        });

        descEditText = (EditText) rootView.findViewById(R.id.desc_edit_text);
        descEditText.setText(schedule.getDescription());
        descEditText.setSelection(descEditText.getText().length());
        // Description watcher with the same trimming at a 100-character limit, shown with a toast
        // instead of a dialog.
        descEditText.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;  //监听前的文本
            int selectionStart;
            int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edit) {

                selectionStart = descEditText.getSelectionStart();
                selectionEnd = descEditText.getSelectionEnd();
                if (temp.length() > 100) {
                    edit.delete(selectionStart - (temp.length() - 100), selectionEnd);
                    int tempSelection = selectionStart;
                    descEditText.setText(edit);
                    descEditText.setSelection(tempSelection);

                    Toast.makeText(getContext(), "备注字数上限100字", Toast.LENGTH_LONG).show();
                }
                onNoteChanged(edit.toString());

            }
        });

        //日期设置，调用选取日期控件
        dateText = (TextView) rootView.findViewById(R.id.start_time_text);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideEditTextKeyboard(noteEditText);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(schedule.getFirstDate().getTime());
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int dateOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                datePicker = new DatePickerDialog(getActivity(), true, schedule.getCalendarType().equals("S"), year, month, dateOfMonth, true, false);
                Window window = datePicker.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.dialogstyle);
                datePicker.show();
                datePicker.setOnDatePickedListener(new DatePickerDialog.DatePickedListener() {
                    @Override
                    public void onDatePicked(DatePickerDialog dialog) {

                        // Picking a date sets both change flags, so a later save can clear
                        // completion marks and returns RESULT_OK on the confirmed path.
                        dateChanged = true;

                        timeChanged = true;

                        schedule.setFirstDate(dialog.getCalendar().getTime());
                        schedule.setTimeZone(TimeZone.getDefault().getID());

                        // Priority is reset to 0 on every picked date.
                        schedule.setPriority(0);

                        if (dialog.isSolar()) {
                            calendarType = "S";
                        } else {
                            calendarType = "L";
                        }

                        schedule.setCalendarType(calendarType);

                        // An end date that now falls before the new first date is dropped rather
                        // than kept as an empty range.
                        if (schedule.getEndDate() != null &&
                                schedule.getFirstDate().after(schedule.getEndDate())) {
                            schedule.setEndDate(null);
                        }
                        // Repeat anchors must be re-derived after setFirstDate, because
                        // syncRepeatValue reads the new first date.
                        syncRepeatValue();
                        notifyChanged();
                    }
                }).show();

            }
        });

    }

    /**
     * Id 0 marks a schedule not yet inserted; onRefresh replaces it with the id returned by
     * insert.
     */
    public boolean isNewSchedule() {
        return schedule.getId() == 0;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Marks the fragment as edited, redraws every row and reports the edited state to the host
     * activity.
     */
    public void notifyChanged() {
        keyboardShown = true;
        refreshViews();
        onRelease();

    }

    /**
     * Formats the first date as yyyy.MM.dd for solar schedules, and with LunarDate's text for
     * lunar ones.
     */
    public void updateDateText() {

        Calendar c = Calendar.getInstance();
        c.setTime(schedule.getFirstDate());

        String timeStr = "";
        if (schedule.getCalendarType().equals("S")) {
            timeStr = dateFormat.format(schedule.getFirstDate());
        } else {
            LunarDate lunarDate = new LunarDate(c);
            timeStr = lunarDate.getDateText();
        }

        dateText.setText(timeStr);

    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * When there are edits, a dialog asks whether to discard them and the activity finishes only
     * on confirm; otherwise it finishes at once. Only the unedited branch calls super.onHide, and
     * only existing schedules suppress the exit animation.
     */
    @Override
    public void onHide() {

        hideEditTextKeyboard(noteEditText);

        if (keyboardShown) {//有编辑状态
            new CustomAlertDialog.AlertDialogBuilder(getActivity())
                    .setTitle("确认退出此次编辑？").setMessage("本次编辑的内容将不保存").setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ScheduleEditFragment.this.getActivity().finish();
                    if (!isNewSchedule()) {
                        ScheduleEditFragment.this.getActivity().overridePendingTransition(0, 0);
                    }
                }
            }).setNegativeButton("取消", null).create().show();
        } else {
            getActivity().finish();
            if (!isNewSchedule()) {
                getActivity().overridePendingTransition(0, 0);
            }
            super.onHide();
        }

    }

    /**
     * Asks before deleting: on OK it unpins the schedule if it was pinned, deletes its row,
     * recomputes the next alarm and finishes; any exception shows a failure toast instead.
     */
    @Override
    public void onDataChanged() {

        hideEditTextKeyboard(noteEditText);

        new CustomAlertDialog.AlertDialogBuilder(getActivity())
                .setMessage(getActivity().getString(R.string.are_you_sure_to_delete_note))
                .setPositiveButton(getActivity().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        try {

                            if (topScheduleStore.getCountdownToTopId() != -1 && schedule.getId() == topScheduleStore.getCountdownToTopId()) {
                                topScheduleStore.setCountdownToTopId(-1L);
                            }

                            ScheduleDao dbHelper = new ScheduleDao(ScheduleEditFragment.this.getActivity());

                            dbHelper.delete(schedule.getId());

                            AlarmScheduler.setNextAlarm(ScheduleEditFragment.this.getActivity());

                            ScheduleEditFragment.this.getActivity().finish();

                        } catch (Exception e) {

                            e.printStackTrace();

                            Toast.makeText(ScheduleEditFragment.this.getActivity(),
                                    ScheduleEditFragment.this.getActivity().getString(R.string.delete_fail),
                                    Toast.LENGTH_SHORT).show();

                        }

                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).create().show();

        // Runs as soon as the dialog is shown, before the user answers it.
        super.onDataChanged();

    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
    }

    /**
     * Returns the live title text, or null before initViews has bound the field.
     */
    @Override
    public String getPageTitle() {

        if (noteEditText != null) {
            return noteEditText.getText().toString();
        }

        return null;

    }

    @Override
    public String getPageSubtitle() {

        if (!StringUtils.isEmpty(weekDesc)) {
            return weekDesc;
        }

        return null;
    }

    /**
     * Save entry point: a blank (after trim) or over-long title stops here with a message;
     * otherwise the text fields are copied into the schedule, its time is normalised, and it is
     * inserted or updated.
     */
    @Override
    public void onRefresh() {

        hideEditTextKeyboard(noteEditText);

        if (noteEditText.getText().toString().trim().equals("")) {

            Toast.makeText(getActivity(), getString(R.string.content_not_none), Toast.LENGTH_SHORT).show();
            return;

        } else if (noteEditText.getText().toString().length() > MAX_CONTENT_LENGTH) {

            new CustomAlertDialog.AlertDialogBuilder(getActivity())
                    .setTitle(R.string.wenzi_alert)
                    .setMessage(getActivity().getString(R.string.richengneirongbunengchaoguo))
                    .setPositiveButton(R.string.i_know, null).create().show();
            return;
        } else {

            if (descEditText.getText() != null) {
                schedule.setDescription(descEditText.getText().toString());
            }
            schedule.setTitle(noteEditText.getText().toString());

            applyScheduleTime();

            if (isNewSchedule()) {//创建

                // A new row's id comes from insert; the success toast shows only for a non-zero
                // id, and that id is then used for pinning, the schedule itself and its reminders.
                long id = scheduleDbHelper.insert(schedule);

                if (id != 0) {
                    Toast.makeText(getActivity(), "倒数日创建成功", Toast.LENGTH_SHORT).show();
                }

                if (topChecked) {
                    topScheduleStore.setCountdownToTopId(id);
                }

                schedule.setId(id);

                // Reminders are saved after setId so they are stored under the new row's id.
                scheduleManager.saveAlarms(getActivity(), alarms, schedule);

                // After creating, the detail screen opens with the saved schedule and a "save"
                // flag, and the editor closes.
                Intent intent = new Intent(getActivity(), CountDownDetailActivity.class);
                intent.putExtra("schedule", (Parcelable) schedule);
                intent.putExtra("save", true);
                getActivity().startActivity(intent);

                closeEditor();


            } else {//编辑日程

                // Pin update: a pinned schedule whose switch is now off clears the stored id, an
                // unpinned one whose switch is on becomes the pinned id, and every other case
                // leaves the stored id as it is.
                if (topScheduleStore.getCountdownToTopId() != -1 && schedule.getId() == topScheduleStore.getCountdownToTopId()) {

                    if (!topChecked) {
                        topScheduleStore.setCountdownToTopId(-1L);
                    }

                } else {

                    if (topChecked) {
                        topScheduleStore.setCountdownToTopId(schedule.getId());
                    }

                }

                // A time or repeat change on a schedule with marked dates, flagged dates or a
                // completed check needs confirmation, because saving clears all three; Cancel
                // keeps the editor open with nothing written.
                if (timeChanged && (schedule.hasMarkedDates() || schedule.hasFlaggedDates() || schedule.isCheckCompleted())) {

                    new CustomAlertDialog.AlertDialogBuilder(getActivity())
                            .setTitle("确定保存对日程的修改吗？")
                            .setMessage("保存后，之前已标记完成的日程将变更为未标记。")
                            .setPositiveButton(getActivity().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {


                                    schedule.clearMarkedDates();
                                    schedule.clearFlaggedDates();
                                    schedule.setCheckCompleted(false);


                                    // Old reminders are removed before the current list is saved,
                                    // so the stored set matches alarms exactly.
                                    scheduleManager.removeAlarms(getActivity(), schedule.getId());
                                    scheduleManager.saveAlarms(getActivity(), alarms, schedule);
                                    scheduleDbHelper.update(schedule);
                                    // Returns RESULT_OK only when a date was picked; a repeat
                                    // change alone gives RESULT_CANCELED here.
                                    getActivity().setResult(dateChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);

                                    closeEditor();

                                }
                            }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).create().show();


                } else {

                    // The save without confirmation returns RESULT_OK with the updated schedule
                    // attached for the caller.
                    scheduleManager.removeAlarms(getActivity(), schedule.getId());
                    scheduleManager.saveAlarms(getActivity(), alarms, schedule);
                    scheduleDbHelper.update(schedule);
                    Intent intent = new Intent();
                    intent.putExtra("schedule", (Parcelable) schedule);
                    getActivity().setResult(Activity.RESULT_OK, intent);

                    Map<String, String> param = new HashMap<String, String>();
                    param.put("uuid", schedule.getUuid());
                    param.put("title", schedule.getTitle());
                    param.put("startTime", new SimpleDateFormat("yyyy-MM-dd").format(schedule.getFirstDate()));

                    closeEditor();

                }

            }

        }

        // Validation failures return before this, but on the confirmation path it runs while the
        // dialog is still open.
        super.onRefresh();

    }

    /**
     * REQUEST_ALARMS replaces the whole reminder list on OK and only redraws the row on cancel.
     * REQUEST_REPEAT parses the returned rule into the schedule, forces lunar type for codes 29
     * and 354, solar for any other non-zero code, and keeps the type for 0. REQUEST_NOTE replaces
     * the description.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_ALARMS:
                if (resultCode == Activity.RESULT_OK) {
                    alarms.clear();
                    alarms.addAll(data.getIntegerArrayListExtra(KEY_ALARMS));
                    notifyChanged();
                } else {
                    setupAlarmRow();
                }
                break;
            case REQUEST_REPEAT:
                if (resultCode == Activity.RESULT_OK) {
                    // Setting timeChanged here means a repeat change also triggers the clear-marks
                    // confirmation on save.
                    timeChanged = true;
                    String rule = data.getStringExtra("repeat");
                    RepeatRule r = RepeatUtils.parseRepeat(rule);
                    RepeatUtils.applyRepeat(schedule, r);

                    if (schedule.getState() == 29 || schedule.getState() == 354) {
                        schedule.setCalendarType("L");
                    } else {
                        if (schedule.getState() != 0) {
                            schedule.setCalendarType("S");
                        }
                    }
                    notifyChanged();
                }
                break;
            case REQUEST_NOTE:
                if (resultCode == Activity.RESULT_OK) {
                    schedule.setDescription(data.getStringExtra("des"));
                    notifyChanged();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public void onUserVisible(boolean isVisibleToUser) {

    }

    /**
     * Retaining the instance keeps these fields across configuration changes. The schedule comes
     * from the "schedule" extra, otherwise a "starttime" extra only sets the default first date;
     * with no schedule a new all-day countdown is built, while an existing one has its stored
     * reminders loaded by id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRetainInstance(true);

        scheduleDbHelper = new ScheduleDao(getActivity());
        scheduleManager = new ScheduleFilter();
        alarmHelper = new ReminderUtil();
        uuid = UUID.randomUUID().toString();

        topScheduleStore = new CalendarPrefs(getContext());

        // Sixty-four density-independent pixels converted to pixels; at density 3.0 both become
        // 192.
        rowWidth = rowHeight = (int) (getResources().getDisplayMetrics().density * 64.0F);

        screenWidth = DeviceUtil.getScreenWidth(getActivity());

        if (savedInstanceState == null) {

            Intent intent = getActivity().getIntent();

            if (intent != null && intent.getExtras() != null) {

                if (intent.hasExtra(KEY_SCHEDULE)) {

                    Bundle bundle = intent.getExtras();
                    schedule = bundle.getParcelable(KEY_SCHEDULE);

                } else if (intent.hasExtra("starttime")) {

                    long t = intent.getLongExtra("starttime", System.currentTimeMillis());
                    startCalendar.setTimeInMillis(t);

                }

                // Reports the initial unedited state to the host when the intent carried extras.
                onRelease();
            }
        }

        if (schedule == null) {//默认数据

            schedule = new Schedule();
            schedule.setFirstDate(startCalendar.getTime());
            schedule.setTimeZone(TimeZone.getDefault().getID());
            schedule.setCalendarType(calendarType);
            schedule.setAllDayEvent(true);
            schedule.setCountBackwards(true);
        } else {
            List<ScheduleItem> alarmList = scheduleManager.getAlarms(getContext(), schedule.getId());
            alarms.addAll(alarmHelper.getReminderMinutes(alarmList));
        }

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.count_backwards_fragment_layout, null);
        // Saved state replaces the intent-derived schedule, alarms and edit flag, and the views
        // below are built from the restored values.
        if (savedInstanceState != null) {
            schedule = savedInstanceState.getParcelable(KEY_SCHEDULE);
            state = savedInstanceState.getInt(KEY_STATE);
            keyboardShown = savedInstanceState.getBoolean(KEY_EDIT);
            ArrayList<Integer> savedAlarms = new ArrayList<Integer>(savedInstanceState.getIntegerArrayList(KEY_ALARMS));
            alarms.clear();
            alarms.addAll(savedAlarms);
            onRelease();
        }
        // Views are built only after any saved state has replaced schedule and alarms, so they
        // show the restored values.
        initViews();
        refreshViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // These keys are exactly what onCreateView restores.
        outState.putParcelable(KEY_SCHEDULE, schedule);
        // A copy of alarms is written, so later edits to the list do not change the saved bundle.
        outState.putIntegerArrayList(KEY_ALARMS, new ArrayList<Integer>(alarms));
        outState.putInt(KEY_STATE, state);
        outState.putBoolean(KEY_EDIT, keyboardShown);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onTextChanged2(String content) {

    }

    /**
     * Stores submitted text as the schedule content and marks the fragment as edited.
     */
    @Override
    public void onTextSubmit(String content) {
        schedule.setContent(content);
        keyboardShown = true;
        onRelease();
    }

    @Override
    public void onBack() {
        super.onBack();
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    /**
     * Tells the host activity, when it implements ResultCallback, whether there are edits: code 3
     * when keyboardShown is set and 2 when it is not; hosts that do not implement it get no
     * report.
     */
    @Override
    public void onRelease() {

        if (keyboardShown) {
            if (getActivity() instanceof ResultCallback) {
                ((ResultCallback) getActivity()).onResult(0, 3, null);
            }
        } else {
            if (getActivity() instanceof ResultCallback) {
                ((ResultCallback) getActivity()).onResult(0, 2, null);
            }
        }

        super.onRelease();

    }

    /**
     * Binds the reminder row: a tap opens ScheduleAlarmActivity with the schedule, the current
     * alarms and the all-day flag. The row text depends on the count: none shows the two "no
     * reminder" labels, more than one shows the count (3 reminders give "3次") plus the expanded
     * list, and exactly one shows its label and fire time in place.
     */
    public void setupAlarmRow() {

        View alarmView = scheduleLayout.findViewById(R.id.alarm_layout);
        alarmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(ScheduleEditFragment.this.getActivity(), ScheduleAlarmActivity.class);

                Bundle bundle = new Bundle();
                bundle.putParcelable(KEY_SCHEDULE, schedule);
                bundle.putIntegerArrayList(KEY_ALARMS, alarms);
                bundle.putBoolean("allday", schedule.isAllDayEvent());
                i.putExtras(bundle);

                startActivityForResult(i, REQUEST_ALARMS);
            }
        });

        TextView alarmTextView = (TextView) scheduleLayout.findViewById(R.id.alarm_text);
        TextView alarmDescTextView = (TextView) alarmView.findViewById(R.id.alarm_desc_text);

        // The expanded list is cleared and hidden first so it stays hidden unless showAlarmList
        // runs for more than one reminder.
        alarmDescLayout.removeAllViews();
        alarmDescLayout.setVisibility(View.GONE);

        if (alarms.size() == 0) {
            alarmTextView.setText("提醒");
            alarmDescTextView.setText("不提醒");
        } else if (alarms.size() > 1) {
            alarmTextView.setText("提醒次数");
            alarmDescTextView.setText(alarms.size() + "次");
            showAlarmList();
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // This loop runs once, since this branch is reached only when alarms holds exactly one
            // value.
            for (int i = 0; i < alarms.size(); i++) {
                int m = alarms.get(i);
                alarmTextView.setText(alarmHelper.formatReminderText(m));
                alarmDescTextView.setText(sdf.format(AlarmScheduler.getAlarmDate(getActivity(), schedule, m)));
            }
        }

    }

}
