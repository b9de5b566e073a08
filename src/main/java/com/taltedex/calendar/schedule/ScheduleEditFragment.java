/*
 * Creates or edits one calendar schedule: onCreate builds or loads a Schedule from the launching
 * intent, and onCreateView binds it to the views through initViews and then refreshViews. The
 * schedule, a list of reminder offsets in minutes and an end-time calendar are kept in step as the
 * pickers and child activities return. The duration is stored in the schedule's priority field as
 * seconds after the first date, and zero means no end is set. Most edits end in
 * notifyScheduleChanged, which sets keyboardShown, redraws every row and reports the edited state
 * to the host through onRelease. onRefresh checks the title and then updates or inserts the
 * schedule with its alarms, onDataChanged deletes it, and onHide asks before throwing edits away.
 */
package com.taltedex.calendar.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.BaseFragment;
import com.taltedex.calendar.mvp.schedulepreview.SchedulePreviewActivity;
import com.taltedex.calendar.scheduledata.RepeatRule;
import com.taltedex.calendar.scheduledata.RepeatUtils;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.scheduledata.ScheduleItem;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.view.picker.DateTimePicker;
import com.taltedex.calendar.weather.entities.LunarDate;

import app.prefs.AlarmPrefs;
import app.prefs.CalendarPrefs;
import app.reminder.AlarmScheduler;
import app.reminder.ReminderUtil;
import app.task.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment whose whole editing state lives in instance fields, kept across recreation both by
 * the retained instance and by the saved bundle.
 */
public class ScheduleEditFragment extends BaseFragment {

    /**
     * Keys for intent extras and the saved-instance bundle; EXTRA_ID, EXTRA_JSON, EXTRA_START_TIME
     * and EXTRA_SCHEDULE decide how onCreate picks the schedule.
     */
    public static final String EXTRA_ALARMS = "alarms";

    public static final String EXTRA_ID = "id";

    public static final String EXTRA_JSON = "json";

    public static final String EXTRA_START_TIME = "starttime";

    public static final String EXTRA_IS_SCHEDULE = "is_schedule";

    public static final String EXTRA_FROM_TYPE = "fromType";

    public static final String EXTRA_SCHEDULE = "schedule";

    public static final String EXTRA_IMAGE = "img";

    public static final String EXTRA_STATE = "state";

    public static final String EXTRA_EDIT = "edit";

    public static final String EXTRA_START_TIME_CHANGED = "starttime_changed";

    public static final String EXTRA_TAG_CATEGORY = "tag_cat";

    public static final String EXTRA_CATEGORY = "category";

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult; this fragment
     * launches with 1, 2, 3 and 8, and it also handles results for 5 and 7.
     */
    public static final int REQUEST_ALARMS = 1;

    public static final int REQUEST_REPEAT = 2;

    public static final int REQUEST_DESCRIPTION = 3;

    public static final int REQUEST_NONE = 0;

    public static final int REQUEST_LOCATION = 5;

    public static final int REQUEST_CODE_4 = 4;

    public static final int REQUEST_CODE_6 = 6;

    public static final int REQUEST_URL = 7;

    public static final int REQUEST_CATEGORY = 8;

    /**
     * Reminder offset in minutes that createSchedule puts on every schedule it builds.
     */
    public static final int DEFAULT_ALARM_MINUTES = 10;

    public static final int REQUEST_CODE_11 = 11;

    // 备注字数最大限制
    public static final int MAX_NOTE_LENGTH = 1000;

    // 关联的日程
    public Schedule schedule;

    /**
     * True when the launching intent carried the widget4x3_add_schedule flag; it is passed
     * unchanged to the preview screen after a new schedule is inserted.
     */
    boolean fromWidget;

    ImageView moreImage;

    // 所有日程提醒
    public ArrayList<Integer> alarms = new ArrayList<>();

    /**
     * Finds the schedule by id when loading and writes the row on insert or update.
     */
    public ScheduleDao scheduleDao;

    /**
     * Reads a schedule's stored items when loading, and removes and saves its reminder alarms when
     * saving.
     */
    public ScheduleFilter scheduleManager;

    View rootView;

    ReminderUtil alarmHelper;

    LinearLayout scheduleLayout;

    public EditText noteEditText;

    RelativeLayout startTimeLayout;

    TextView startTimeText;

    TextView startDateText;

    TextView startAllDayText;

    RelativeLayout endTimeLayout;

    TextView endTimeText;

    TextView endDateText;


    TextView endAllDayText;

    /**
     * Set when the start, the end or the repeat rule is edited; on save of an existing schedule it
     * can bring up the dialog that clears marked, flagged and completed state.
     */
    public boolean isDateChanged = false;

    int screenWidth;

    EditText descEditText;

    boolean isModified = false;

    /**
     * 64dp converted to pixels in onCreate, e.g. 128 px at a density of 2.0; itemMinHeight starts
     * at the same value.
     */
    public int itemHeight;

    public int itemMinHeight;

    CalendarPrefs configHelper;

    DateTimePicker startPicker;

    DateTimePicker endPicker;

    LayoutInflater inflater;

    boolean isDirty = false;

    /**
     * A shared formatter whose pattern is replaced with applyPattern before each use in
     * updateStartTimeText and updateEndTimeText, so the first redraw overwrites the initial
     * pattern and no caller may rely on the pattern it currently holds.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault());

    /**
     * A random identifier made in onCreate; createSchedule stamps it on a new schedule, while a
     * loaded or parsed schedule, and initViews, replace it with the schedule's own uuid.
     */
    String uuid = "";

    /**
     * The end instant that is shown and picked; it is rebuilt as the first date plus the priority
     * seconds, or set to a one-day or one-hour default when no end is set.
     */
    Calendar endCalendar;

    /**
     * True while the schedule has no explicit end, which matches a priority of zero;
     * updateEndTimeText sets it back to true whenever priority is zero.
     */
    boolean isEndTimeUnset = true;

    String scheduleDir = "";

    int tempState = 0;

    /**
     * Written to the instance bundle under EXTRA_STATE and read back in onCreateView together with
     * the schedule.
     */
    int state;

    /**
     * Decides the activity result on save (RESULT_OK when true) and is passed to the preview
     * screen; createSchedule and the start picker set it.
     */
    public boolean isStartTimeChanged = false;

    /**
     * A copy of the schedule's remark, refreshed by initCategoryView and returned as the page
     * subtitle.
     */
    String category = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Keeps this fragment instance, and with it the schedule, alarms and flags, when the
        // activity is recreated for a configuration change.
        setRetainInstance(true);

        configHelper = new CalendarPrefs(getContext());

        if (getActivity().getIntent().hasExtra("widget4x3_add_schedule")) {
            // 从4x3小部件进入的添加日程
            fromWidget = getActivity().getIntent().getBooleanExtra("widget4x3_add_schedule", false);
        }

        scheduleDir = DeviceUtil.getStorageDirectory(getContext()) + "/doudou/schedule/";


        scheduleDao = new ScheduleDao(getActivity());

        scheduleManager = new ScheduleFilter();

        // A placeholder all-day schedule that starts now; it stays only if the intent routing
        // below does not replace it, for example with an EXTRA_ID of -1 and no JSON, or an intent
        // without extras.
        schedule = new Schedule();

        schedule.setFirstDate(new Date());
        schedule.setTimeZone(TimeZone.getDefault().getID());
        schedule.setCalendarType("S");

        schedule.setAllDayEvent(true);

        itemHeight = (int) (64 * getResources().getDisplayMetrics().density);
        itemMinHeight = itemHeight;
        screenWidth = DeviceUtil.getScreenWidth(getActivity());
        alarmHelper = new ReminderUtil();

        uuid = UUID.randomUUID().toString();

        // Only a fresh start reads the intent; after recreation the schedule comes back from the
        // bundle in onCreateView instead.
        if (savedInstanceState == null) {

            Intent intent = getActivity().getIntent();

            if (intent != null && intent.getExtras() != null) {

                // A type extra that is empty or holds anything other than schedule makes a new
                // schedule at the current time, and it wins over the start-time and id extras.
                if (intent.hasExtra("type")
                        && (StringUtils.isEmpty(intent.getStringExtra("type")) || !"schedule".equals(intent
                        .getStringExtra("type")))
                        ) {

                    createSchedule(System.currentTimeMillis(), 0L);

                } else if (intent.hasExtra(EXTRA_START_TIME)) {

                    createSchedule(intent.getLongExtra(EXTRA_START_TIME, System.currentTimeMillis()), 0L);

                } else if (intent.hasExtra(EXTRA_ID)) {

                    // An id without JSON is loaded from the database; with JSON, the schedule is
                    // parsed from the payload's schedule field, and a parse that gives null closes
                    // the activity.
                    long id = intent.getLongExtra(EXTRA_ID, -1);

                    String json = intent.getStringExtra(EXTRA_JSON);

                    if (StringUtils.isEmpty(json)) {

                        if (id == -1) {
                            // With neither JSON nor a usable id, the placeholder all-day schedule
                            // is kept, but super.onCreate must still run before the early return.
                            super.onCreate(savedInstanceState);
                            return;
                        }

                        loadSchedule(id);

                    } else {

                        try {

                            JSONObject jsonObject = new JSONObject(json);

                            String scheduleStr = jsonObject.getString(EXTRA_SCHEDULE);

                            Schedule schedule = ScheduleFilter.parseSchedule(scheduleStr);

                            if (null == schedule) {
                                getActivity().finish();
                            } else {
                                setSchedule(schedule);
                            }

                            if (this.schedule != null) {
                                uuid = this.schedule.getUuid();
                            }

                        } catch (JSONException e) {
                            // A malformed JSON payload is only logged, and the placeholder
                            // schedule stays.
                            e.printStackTrace();
                        }

                    }
                } else {
                    // An intent whose extras hold none of the keys above falls back to a new
                    // schedule at the current time, because EXTRA_START_TIME is absent on this
                    // path.
                    createSchedule(intent.getLongExtra(EXTRA_START_TIME, System.currentTimeMillis()), 0L);
                }

                // Reports the starting edited state to the host activity once the schedule has
                // been chosen.
                onRelease();
            }

        }

        super.onCreate(savedInstanceState);

    }

    /**
     * A schedule counts as new until it has a database id; onRefresh uses this to choose insert or
     * update, and onHide overrides the exit transition only for schedules that are not new.
     */
    public boolean isNewSchedule() {
        return schedule == null || schedule.getId() == 0L;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * 新建一个日程
     */
    public void createSchedule(long startTime, long endTime) {

        // Every schedule built here starts with one reminder 10 minutes ahead; the list is
        // appended to, not cleared first.
        alarms.add(DEFAULT_ALARM_MINUTES);

        schedule = new Schedule();

        schedule.setAllDayEvent(false);
        // Priority doubles as the duration in seconds, so zero here means no end time is set.
        schedule.setPriority(0);

        //设置日程的日期
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        calendar.set(Calendar.MILLISECOND, 0);

        // Keeps the day from startTime but takes the hour from the current clock, zeroes minutes
        // and seconds, and then adds one hour: if the clock reads 14:37, the first date becomes
        // the chosen day at 15:00.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 0, 0);

        calendar.add(Calendar.HOUR_OF_DAY, 1);
        schedule.setFirstDate(calendar.getTime());
        schedule.setTimeZone(TimeZone.getDefault().getID());
        schedule.setCalendarType("S");

        schedule.setUuid(uuid);

        isStartTimeChanged = true;

    }

    /**
     * Recomputes priority as the seconds between endCalendar and the first date. Timed schedules
     * store the value as it is. All-day schedules clamp negative values to zero and round down to
     * whole days, so 90000 s becomes 86400 and 80000 s becomes 0, which then reads as no end.
     */
    public void updateDuration() {

        int duration = 0;

        if (!isEndTimeUnset) {
            // With the end unset, duration stays 0. The int cast limits durations to about 68
            // years of seconds.
            duration = (int) ((endCalendar.getTimeInMillis() - schedule.getFirstDate()
                    .getTime()) / (1000));
        }

        if (!schedule.isAllDayEvent()) {
            schedule.setPriority(duration);
        } else if (schedule.isAllDayEvent()) {

            if (duration <= 0) {
                duration = 0;
            }

            int alignedDays = (duration) / (24 * 60 * 60);
            int days = alignedDays * (24 * 60 * 60); // 结束时间必须是零点整

            schedule.setPriority(days);

        }
    }

    /**
     * 加载日程
     *
     * @param id
     */
    public void loadSchedule(long id) {

        // A missing row closes the activity and returns before any field changes, so onCreate
        // keeps the placeholder schedule.
        Schedule found = scheduleDao.findById(id);

        if (found == null) {
            getActivity().finish();
            return;
        }

        this.schedule = found;

        if (this.schedule != null) {
            uuid = this.schedule.getUuid();
        }

        // Reminder offsets are rebuilt from the schedule's stored items and appended to alarms,
        // which is still empty when onCreate calls this.
        List<ScheduleItem> items = this.scheduleManager.getItems(getActivity(), this.schedule.getId());

        alarms.addAll(alarmHelper.getReminderMinutes(items));

    }

    /**
     * Redraws the all-day switch with both time rows, then the reminder, repeat and category rows,
     * all from current state; it looks up views through scheduleLayout and rootView, so initViews
     * must have run first.
     */
    public void refreshViews() {

        initAllDaySwitch();

        initAlarmView();

        initRepeatView();

        initCategoryView();

    }

    /**
     * 初始化全天日程开关
     */
    public void initAllDaySwitch() {
        final ImageView daySwitcher = (ImageView) scheduleLayout
                .findViewById(R.id.allday_switcher);
        if (schedule.isAllDayEvent()) {
            daySwitcher.setImageResource(R.drawable.group_create_switch_on);
        } else {
            daySwitcher.setImageResource(R.drawable.group_create_switch_off);
        }
        // Toggling all-day rebuilds endCalendar from the first date with the same defaults as
        // initViews, swaps the reminder presets, and then recomputes the duration for the new
        // mode.
        daySwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEditTextKeyboard(descEditText);
                hideEditTextKeyboard(noteEditText);
                schedule.setAllDayEvent(!schedule.isAllDayEvent());
                endCalendar = Calendar.getInstance();
                endCalendar.setTimeInMillis(schedule.getFirstDate().getTime());
                if (schedule.isAllDayEvent()) {
                    // The stored priority carries across the toggle; with none, the default end is
                    // one day later for all-day and one hour later for timed.
                    if (schedule.getPriority() == 0) {
                        endCalendar.add(Calendar.DATE, 1);
                    } else {
                        endCalendar.add(Calendar.SECOND, schedule.getPriority());
                    }
                } else {
                    if (schedule.getPriority() == 0) {
                        endCalendar.add(Calendar.HOUR_OF_DAY, 1);
                    } else {
                        endCalendar.add(Calendar.SECOND, schedule.getPriority());
                    }
                }


                // Switching to all-day drops every reminder under 1440 minutes and adds a 0
                // offset, so [10, 2880] becomes [2880, 0]. Switching back removes one 0 entry by
                // value, not by index, and adds 10.
                if (schedule.isAllDayEvent()) {
                    // 原来的提醒中，把小于1440的去掉
                    Iterator<Integer> iterator = alarms.iterator();
                    while (iterator.hasNext()) {
                        Integer alarm = iterator.next();
                        if (alarm < 1440) {
                            iterator.remove();
                        }
                    }
                    alarms.add(0);
                } else {
                    // 切换成非全天日程，把 0 提醒去掉
                    alarms.remove(Integer.valueOf(0));
                    // 重新添加 10 分钟提醒
                    alarms.add(10);
                }

                // updateDuration runs after endCalendar is rebuilt, so a toggle to all-day rounds
                // the old duration down to whole days; notifyScheduleChanged then redraws and
                // marks the edit.
                updateDuration();
                notifyScheduleChanged();
            }
        });

        // Both time texts are redrawn on every refreshViews because the all-day state changes
        // their layout.
        updateStartTimeText();

        updateEndTimeText();


    }

    /**
     * Called just before saving. It drops milliseconds and, for all-day schedules, moves the time
     * of day to the AlarmPrefs default, read as seconds after midnight: 30600 gives 08:30:00.
     * Timed schedules keep their own time.
     */
    public void applyStartTime() {

        Calendar calendar = Calendar.getInstance();


        calendar.setTime(schedule.getFirstDate());

        calendar.set(Calendar.MILLISECOND, 0);

        if (schedule.isAllDayEvent()) { // AllDay

            AlarmPrefs helper = new AlarmPrefs(getContext());

            int startTime = helper.getDefaultTime();

            int hours = startTime / 3600;

            int minutes = (startTime % 3600) / 60;

            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, minutes);
            calendar.set(Calendar.SECOND, 0);

        }

        schedule.setFirstDate(calendar.getTime());
        schedule.setTimeZone(TimeZone.getDefault().getID());

    }


    /**
     * Lists each reminder with its text and its fire time from AlarmScheduler for this schedule,
     * formatted as yyyy-MM-dd HH:mm. The sort works in place, so the alarms field itself is
     * reordered.
     */
    public void showAlarmList() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout alarmListLayout = (LinearLayout) scheduleLayout.findViewById(R.id.alarm_desc_layout);
        alarmListLayout.setVisibility(View.VISIBLE);
        // Cleared first so that repeated refreshes do not stack rows.
        alarmListLayout.removeAllViews();
        ReminderUtil reminderUtil = new ReminderUtil();
        reminderUtil.sortReminders(alarms);
        for (int i = 0; i < alarms.size(); i++) {
            int minutes = alarms.get(i);
            String tx = reminderUtil.formatReminderText(minutes);
            View view = inflater.inflate(R.layout.schedule_alarm_desc_item_layout, null);
            ((TextView) view.findViewById(R.id.left_text)).setText(tx + ":");
            ((TextView) view.findViewById(R.id.right_text)).setText(dateFormat.format(AlarmScheduler.getAlarmDate(getActivity(), schedule, minutes)));
            alarmListLayout.addView(view);
        }
    }

    /**
     * Returns the text after the last slash: a/b/c.jpg gives c.jpg, a path ending in a slash gives
     * an empty string, and a path without any slash gives null.
     */
    public String extractFileName(String path) {

        int slashIndex = path.lastIndexOf("/");

        if (slashIndex != -1) {
            return path.substring(slashIndex + 1);
        }
        return null;
    }


    /**
     * 初始化界面
     */
    public void initViews() {

        if (schedule != null) {
            uuid = schedule.getUuid();
        }

        // A zero priority means no end; any other value is a duration in seconds, used below to
        // place endCalendar.
        if (schedule.getPriority() == 0) {
            isEndTimeUnset = true;
        } else {
            isEndTimeUnset = false;
        }

        // Default ends when none is set are the next day for all-day and one hour later for timed;
        // otherwise the end is the start plus priority, so 15:00 with 5400 gives 16:30.
        endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(schedule.getFirstDate().getTime());

        if (schedule.isAllDayEvent()) {
            if (schedule.getPriority() == 0) {
                endCalendar.add(Calendar.DATE, 1);
            } else {
                endCalendar.add(Calendar.SECOND, schedule.getPriority());
            }
        } else {
            if (schedule.getPriority() == 0) {
                endCalendar.add(Calendar.HOUR_OF_DAY, 1);
            } else {
                endCalendar.add(Calendar.SECOND, schedule.getPriority());
            }
        }

        inflater = LayoutInflater.from(getActivity());

        scheduleLayout = (LinearLayout) rootView.findViewById(R.id.schedule_linear_layout);

        // The title field; its text becomes the schedule title only when onRefresh saves.
        noteEditText = (EditText) rootView.findViewById(R.id.note_edit_text);
        String noteEditTextStr = schedule.getTitle();
        noteEditText.setText(noteEditTextStr);
        noteEditText.setSelection(noteEditText.getText().length());

        // Caps the title at MAX_NOTE_LENGTH by deleting the overflow just before the cursor: with
        // a recorded length of 1005 and the cursor at 500, characters 495 to 499 are removed and
        // the limit dialog appears.
        noteEditText.addTextChangedListener(new TextWatcher() {
            private CharSequence s;
            int selectionStart;
            int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.s = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                selectionStart = noteEditText.getSelectionStart();
                selectionEnd = noteEditText.getSelectionEnd();


                if (this.s.length() > MAX_NOTE_LENGTH) {
                    s.delete(selectionStart - (this.s.length() - MAX_NOTE_LENGTH), selectionEnd);
                    noteEditText.setText(s);
                    noteEditText.setSelection(selectionStart);
                    new CustomAlertDialog
                            .AlertDialogBuilder(getActivity())
                            .setTitle("字数上限1000字")
                            .setMessage("点击“更多-备注”在备注信息内添加更多内容")
                            .setPositiveButton("我知道了", null)
                            .create()
                            .show();
                }

                // Every edit, trimmed or not, goes through onNoteChanged, which updates the edited
                // flag and tells the host.
                onNoteChanged(s.toString());

            }
        });

        descEditText = (EditText) scheduleLayout.findViewById(R.id.desc_edit_text);

        descEditText.setText(schedule.getDescription());
        descEditText.setSelection(descEditText.getText().length());

        // The same trimming scheme for the description, with a 3000-character cap and a toast
        // instead of a dialog.
        descEditText.addTextChangedListener(new TextWatcher() {
            private CharSequence s;
            int selectionStart;
            int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.s = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                selectionStart = descEditText.getSelectionStart();
                selectionEnd = descEditText.getSelectionEnd();


                if (this.s.length() > 3000) {
                    s.delete(selectionStart - (this.s.length() - 3000), selectionEnd);
                    descEditText.setText(s);
                    descEditText.setSelection(selectionStart);
                    Toast.makeText(getContext(),"备注字数上限3000字",Toast.LENGTH_LONG).show();

                }

                onNoteChanged(s.toString());

            }

        });

        startTimeLayout = (RelativeLayout) rootView.findViewById(R.id.start_time_layout);
        startTimeText = (TextView) rootView.findViewById(R.id.time_text);
        startDateText = (TextView) rootView.findViewById(R.id.date_text);
        startAllDayText = (TextView) rootView.findViewById(R.id.start_time_allday_text);
        // Opens a picker anchored at the bottom on the current first date; its mode follows
        // calendar type S and the all-day flag.
        startTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideEditTextKeyboard(noteEditText);
                hideEditTextKeyboard(descEditText);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(schedule.getFirstDate().getTime());


                startPicker = new DateTimePicker(getActivity(), schedule.getCalendarType().equals("S"), schedule.isAllDayEvent(), calendar, true);

                Window window = startPicker.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.dialogstyle);
                startPicker.show();

                startPicker.setOnDateTimeSetListener(new DateTimePicker.OnDateTimeSetListener() {
                    @Override
                    public void onDateTimeSet(DateTimePicker view) {
                        // Both flags are set on any confirmed pick, even when the same time is
                        // chosen again.
                        isStartTimeChanged = true;

                        isDateChanged = true;
                        schedule.setFirstDate(view.getCalendar().getTime());

                        schedule.setTimeZone(TimeZone.getDefault().getID());


                        // 结束时间已设置
                        if (!isEndTimeUnset) {

                            // 开始时间大于结束时间，设置成结束时间未设置
                            if (schedule.getFirstDate().after(endCalendar.getTime())) {

                                // A new start later than the end discards the end: priority goes
                                // to zero and endCalendar takes the default offset from the new
                                // start.
                                schedule.setPriority(0);
                                isEndTimeUnset = true;
                                endCalendar.setTimeInMillis(schedule.getFirstDate()
                                        .getTime());

                                if (schedule.isAllDayEvent()) {

                                    endCalendar.add(Calendar.DATE, 1);

                                } else {

                                    endCalendar.add(Calendar.HOUR_OF_DAY, 1);
                                }

                            } else {

                                // Otherwise the end stays fixed and the duration changes to fit:
                                // moving 15:00 to 15:30 with the end at 16:30 stores 3600.
                                int duration = (int) ((endCalendar.getTimeInMillis() - schedule.getFirstDate()
                                        .getTime()) / (1000));
                                schedule.setPriority(duration);
                            }
                        }
                        // 结束时间未设置
                        else {
                            // Without an end, endCalendar follows the start with its default
                            // offset, so the end picker opens near it.
                            endCalendar.setTimeInMillis(schedule.getFirstDate().getTime());

                            if (schedule.isAllDayEvent()) {

                                endCalendar.add(Calendar.DATE, 1);

                            } else {

                                endCalendar.add(Calendar.HOUR_OF_DAY, 1);
                            }

                        }

                        // A repeat end that now falls before the start is dropped.
                        if (schedule.getRepeatEndDate() != null && schedule.getFirstDate().after(schedule.getRepeatEndDate())) {
                            schedule.setRepeatEndDate(null);
                        }

                        // Repeat fields tied to the start date are brought in line with it before
                        // the redraw.
                        adjustDateByRepeat();
                        notifyScheduleChanged();

                    }
                }).show();
            }
        });

        endTimeLayout = (RelativeLayout) rootView.findViewById(R.id.end_time_layout);
        endTimeText = (TextView) rootView.findViewById(R.id.end_time_time_text);
        endDateText = (TextView) rootView.findViewById(R.id.end_time_date_text);
        endAllDayText = (TextView) rootView.findViewById(R.id.end_time_allday_text);
        endTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideEditTextKeyboard(noteEditText);
                hideEditTextKeyboard(descEditText);

                // The end picker opens on endCalendar, with the same calendar type and all-day
                // mode as the start picker.
                endPicker = new DateTimePicker(getActivity(), schedule.getCalendarType().equals("S"), schedule.isAllDayEvent(), endCalendar, false);

                Window window = endPicker.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.dialogstyle);

                endPicker.show();

                endPicker.setOnDateTimeSetListener(new DateTimePicker.OnDateTimeSetListener() {
                    @Override
                    public void onDateTimeSet(DateTimePicker view) {
                        isDateChanged = true;
                        // The picker can report that the end was cleared; then priority goes back
                        // to zero and the text shows the unset state.
                        isEndTimeUnset = view.isEndUnset();

                        if (view.isEndUnset()) {

                            endCalendar.setTimeInMillis(view.getCalendar().getTimeInMillis());
                            schedule.setPriority(0);
                            notifyScheduleChanged();
                            updateEndTimeText();

                        } else {

                            long endTimeMillis = view.getCalendar().getTimeInMillis();

                            // The comparison is in whole seconds, so an end inside the same second
                            // as the start is rejected just like an earlier one; on rejection
                            // endCalendar and priority are left as they were and only the text is
                            // redrawn.
                            if (schedule.getFirstDate().getTime() / 1000 < endTimeMillis / 1000) {

                                int duration = (int) ((endTimeMillis - schedule.getFirstDate().getTime()) / (1000));

                                schedule.setPriority(duration);
                                endCalendar.setTimeInMillis(view.getCalendar().getTimeInMillis());
                                notifyScheduleChanged();

                            } else {
                                new CustomAlertDialog
                                        .AlertDialogBuilder(getActivity())
                                        .setTitle("结束时间有问题哦")
                                        .setMessage("结束时间不能早于或等于开始时间")
                                        .setPositiveButton("我知道了", null)
                                        .create()
                                        .show();
                                updateEndTimeText();
                            }
                        }
                    }
                }).show();
            }
        });

        // Shows or hides the extra section and flips its arrow icon to match.
        scheduleLayout.findViewById(R.id.more_button)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View moreLayout = scheduleLayout.findViewById(R.id.more_layout);
                ImageView moreImage = (ImageView) scheduleLayout.findViewById(R.id.more_image);
                if (moreLayout.getVisibility() == View.VISIBLE) {
                    moreLayout.setVisibility(View.GONE);
                    moreImage.setImageResource(R.drawable.schedule_edit_item_arrow_down);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                    moreImage.setImageResource(R.drawable.schedule_edit_item_arrow_up);
                }
            }
        });

        scheduleLayout.findViewById(R.id.desc_open_editor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description editor's result returns under REQUEST_DESCRIPTION.
                openDescriptionEditor();
            }
        });
    }

    /**
     * 日程提醒(闹钟)
     */
    public void initAlarmView() {
        // Opens the reminder editor with the schedule, the current offsets and the all-day flag;
        // its result comes back under REQUEST_ALARMS.
        View alarmLayout = scheduleLayout.findViewById(R.id.alarm_layout);
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScheduleAlarmActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable(EXTRA_SCHEDULE, schedule);
                bundle.putIntegerArrayList(EXTRA_ALARMS, alarms);
                bundle.putBoolean("allday", schedule.isAllDayEvent());
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_ALARMS);
            }
        });

        // The list under the row is hidden by default and shown only when there is more than one
        // reminder.
        LinearLayout alarmListLayout = (LinearLayout) scheduleLayout.findViewById(R.id.alarm_desc_layout);
        alarmListLayout.setVisibility(View.GONE);
        TextView scheduleAlarmText = (TextView) scheduleLayout.findViewById(R.id.alarm_text);
        TextView alarmDescText = (TextView) alarmLayout.findViewById(R.id.alarm_desc_text);
        if (alarms.size() == 0) {
            scheduleAlarmText.setText("提醒");
            alarmDescText.setText("不提醒");
        } else if (alarms.size() > 1) {
            scheduleAlarmText.setText("提醒次数");
            alarmDescText.setText(alarms.size() + "次");
            showAlarmList();
        } else {
            // With exactly one reminder, the row itself shows its text and fire time, and the loop
            // runs once.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (int i = 0; i < alarms.size(); i++) {
                int minutes = alarms.get(i);
                scheduleAlarmText.setText(alarmHelper.formatReminderText(minutes));
                alarmDescText.setText(dateFormat.format(AlarmScheduler.getAlarmDate(getActivity(), schedule, minutes)));
            }
        }
    }

    /**
     * Takes the category from the schedule's remark and labels the row; the picker gets the
     * current value only when there is one.
     */
    private void initCategoryView() {
        RelativeLayout categoryLayout = (RelativeLayout) rootView.findViewById(R.id.category_layout);
        TextView categoryTagText = (TextView) categoryLayout.findViewById(R.id.category);
        TextView categoryText = (TextView) categoryLayout.findViewById(R.id.category_text);
        category = schedule.getRemark();
        if (StringUtils.isEmpty(category)) {
            categoryText.setText("未分类");
            categoryTagText.setText("类别");
        } else {
            categoryTagText.setText("类别");
            categoryText.setText(category);
        }
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScheduleCategoryActivity.class);
                if (!StringUtils.isEmpty(category)) {
                    intent.putExtra(EXTRA_TAG_CATEGORY, category);
                }
                startActivityForResult(intent, REQUEST_CATEGORY);
            }
        });
    }

    /**
     * Hands the inline description text, not the stored value, to the full editor, so text typed
     * but not yet saved carries over.
     */
    private void openDescriptionEditor() {
        Intent intent = new Intent(getActivity(), ScheduleDescriptionActivity.class);
        intent.putExtra(ScheduleDescriptionActivity.EXTRA_DES, descEditText.getText().toString());
        startActivityForResult(intent, REQUEST_DESCRIPTION);
    }

    /**
     * Sends the repeat settings as JSON with the all-day flag; a schedule state of 0 keeps the
     * plain label, and any other state shows the text from ScheduleFilter.getRepeatText.
     */
    private void initRepeatView() {
        View repeatLayout = (View) scheduleLayout.findViewById(R.id.repeat_layout);
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScheduleRepeatActivity.class);
                intent.putExtra("repeat", RepeatUtils.toJson(schedule));
                intent.putExtra("allday", schedule.isAllDayEvent());
                startActivityForResult(intent, REQUEST_REPEAT);
            }
        });
        TextView scheduleRepeatText = (TextView) scheduleLayout.findViewById(R.id.repeat_text);
        TextView repeatDescText = (TextView) repeatLayout.findViewById(R.id.repeat_desc_text);
        if (schedule.getState() == 0) {
            scheduleRepeatText.setText("重复");
        } else {
            repeatDescText.setText("");
            scheduleRepeatText.setText(ScheduleFilter.getRepeatText(getActivity(),schedule,schedule.isAllDayEvent()));
        }
    }


    /**
     * Closes the host activity without a transition animation.
     */
    private void finishEditing() {
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
        onDismissPicker();
    }

    /**
     * Realigns the stored repeat anchors with the current first date by schedule state: 7 stores
     * the weekday name in keyword, 31 the day of month in extra, 365 the day and the zero-based
     * Calendar month, 354 the lunar day and month, and 29 the lunar day. Any other state is left
     * as it is.
     */
    private void adjustDateByRepeat() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(schedule.getFirstDate().getTime());
        switch (schedule.getState()) {
            case 7:
                schedule.setKeyword(ScheduleFilter.getWeekdayName(calendar
                        .get(Calendar.DAY_OF_WEEK)));
                break;
            case 31:
                schedule.setExtra(String.valueOf(calendar
                        .get(Calendar.DAY_OF_MONTH)));
                break;
            case 365:
                schedule.setExtra("" + calendar.get(Calendar.DAY_OF_MONTH));
                schedule.setRepeatTypeName("" + calendar.get(Calendar.MONTH));
                break;
            case 354:
                LunarDate d = new LunarDate(calendar);
                schedule.setExtra("" + d.getLunarDay());
                schedule.setRepeatTypeName("" + d.getLunarMonth());
                break;
            case 29:
                d = new LunarDate(calendar);
                schedule.setExtra("" + d.getLunarDay());
                break;
        }
    }


    /**
     * Both text watchers pass their text here, and it is compared with the saved title; the first
     * text that differs sets keyboardShown and redraws once, while onRelease runs on every change.
     */
    private void onNoteChanged(String note) {
        if (!note.equals(schedule.getTitle())) {
            if (!keyboardShown) {
                keyboardShown = true;
                refreshViews();
            }
        }
        onRelease();
    }

    /**
     * 重新设置结束时间
     */
    public void updateEndTimeText() {

        // The label reads end date for all-day schedules and end time for the rest.
        String allDayTextHint = schedule.isAllDayEvent() ? "结束日期" : "结束时间";
        endAllDayText.setText(allDayTextHint);

        // A zero priority and the unset flag are treated alike, and the flag is set back in line
        // with priority.
        if (schedule.getPriority() == 0 || isEndTimeUnset) {

            isEndTimeUnset = true;
            endDateText.setVisibility(View.VISIBLE);
            endDateText.setText("尚未设置");
            endTimeText.setVisibility(View.GONE);

        } else {

            // The long multiplier keeps priority * 1000 from overflowing int for durations over
            // about 24 days; a priority of 86400 gives 86,400,000 ms.
            endCalendar.setTimeInMillis(schedule.getFirstDate().getTime()
                    + schedule.getPriority() * 1000L);
            Date end = new Date(schedule.getFirstDate().getTime() + schedule
                    .getPriority() * 1000L);

            dateFormat.applyPattern("yyyy-MM-dd");
            String date = dateFormat.format(end);

            // An all-day end shows only the date, in the time slot; a timed end shows HH:mm and
            // the date.
            if (schedule.isAllDayEvent()) {
                endDateText.setVisibility(View.GONE);
                endTimeText.setVisibility(View.VISIBLE);
                endTimeText.setText(date);
            } else {
                dateFormat.applyPattern("HH:mm");
                endTimeText.setVisibility(View.VISIBLE);
                endDateText.setVisibility(View.VISIBLE);
                endTimeText.setText(dateFormat.format(end));
                endDateText.setText(date);
            }
        }
    }

    /**
     * Marks the screen as edited, redraws every row and tells the host the new state; most setters
     * in this class finish here.
     */
    public void notifyScheduleChanged() {
        keyboardShown = true;
        refreshViews();
        onRelease();
    }

    public void updateStartTimeText() {

        String startTimeHint = "";

        // The pattern is reset on each call because dateFormat is shared with updateEndTimeText.
        dateFormat.applyPattern("yyyy-MM-dd");
        String start = dateFormat.format(schedule.getFirstDate());

        if (schedule.isAllDayEvent()) {
            startTimeText.setText(start);
            startDateText.setVisibility(View.GONE);
            startTimeText.setVisibility(View.VISIBLE);
            startTimeHint = "开始日期";
        } else {
            dateFormat.applyPattern("HH:mm");
            startTimeText.setText(dateFormat.format(schedule.getFirstDate()));
            startDateText.setText(start);
            startDateText.setVisibility(View.VISIBLE);
            startTimeText.setVisibility(View.VISIBLE);
            startTimeHint = "开始时间";
        }

        startAllDayText.setText(startTimeHint);

    }


    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        // With keyboardShown set, leaving asks before discarding the edits, and confirming
        // finishes the activity; this path returns without calling super.onHide. With no edits, it
        // finishes at once.
        hideEditTextKeyboard(noteEditText);
        hideEditTextKeyboard(descEditText);
        if (keyboardShown) {
            new CustomAlertDialog
                    .AlertDialogBuilder(getActivity())
                    .setTitle("确认退出此次编辑？")
                    .setMessage("本次编辑的内容将不保存")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                            if (!isNewSchedule()) {
                                getActivity().overridePendingTransition(0, 0);
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
            return;
        }
        getActivity().finish();
        if (!isNewSchedule()) {
            getActivity().overridePendingTransition(0, 0);
        }
        super.onHide();
    }

    @Override
    public void onDataChanged() {

        hideEditTextKeyboard(noteEditText);
        hideEditTextKeyboard(descEditText);

        // After confirmation, deletes the schedule by id, has AlarmScheduler set its next alarm
        // and closes; any exception shows the delete-failed toast instead.
        new CustomAlertDialog
                .AlertDialogBuilder(getActivity())
                .setMessage(getActivity().getString(R.string.are_you_sure_to_delete_note))
                .setPositiveButton(getActivity().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            ScheduleDao scheduleDao = new ScheduleDao(getActivity());
                            scheduleDao.delete(schedule.getId());
                            AlarmScheduler.setNextAlarm(getActivity());
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getActivity().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();

        super.onDataChanged();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
    }

    @Override
    public String getPageTitle() {
        // The page title follows the live title field, or is null before the views exist.
        if (noteEditText != null) {
            return noteEditText.getText().toString();
        }
        return null;
    }

    @Override
    public String getPageSubtitle() {
        // The category, if set, is used as the page subtitle.
        if (!StringUtils.isEmpty(category)) {
            return category;
        }
        return null;
    }

    @Override
    public void onRefresh() {

        hideEditTextKeyboard(noteEditText);
        hideEditTextKeyboard(descEditText);

        // Saving needs a title that is not blank and is no longer than 1000 characters; either
        // failure shows a message and returns without writing anything.
        if (noteEditText.getText().toString().trim().equals("")) {
            Toast.makeText(
                    getActivity(),
                    getString(R.string.content_not_none),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (noteEditText.getText().toString().length() > 1000) {
            new CustomAlertDialog
                    .AlertDialogBuilder(getActivity())
                    .setTitle(R.string.wenzi_alert)
                    .setMessage(getActivity().getString(R.string.richengneirongbunengchaoguo))
                    .setPositiveButton(R.string.i_know, null)
                    .create()
                    .show();
            return;
        }

        // Text from the views is copied into the schedule only here, just before it is stored.
        schedule.setDescription(descEditText.getText().toString());

        schedule.setTitle(noteEditText.getText().toString());

        // applyStartTime runs after the text copy and before any database write, so an all-day
        // schedule is stored at the default time of day.
        applyStartTime();

        if (!isNewSchedule()) {
            // Changing the dates of an existing schedule that has marked dates, flagged dates or a
            // completed check asks first, because saving then clears all three.
            if (isDateChanged &&
                    (schedule.hasMarkedDates() || schedule.hasFlaggedDates() || schedule.isCheckCompleted())) {

                new CustomAlertDialog
                        .AlertDialogBuilder(getActivity())
                        .setTitle("确定保存对日程的修改吗？")
                        .setMessage("保存后，之前已标记完成的日程将变更为未标记。")
                        .setPositiveButton(getActivity().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                schedule.clearMarkedDates();
                                schedule.clearFlaggedDates();
                                schedule.setCheckCompleted(false);

                                // Alarms are replaced, not merged: the old set for this id is
                                // removed before the current list is saved, and then the row is
                                // updated.
                                scheduleManager.removeAlarms(getActivity(), schedule.getId());
                                scheduleManager.saveAlarms(getActivity(), alarms, schedule);
                                scheduleDao.update(schedule);

                                // RESULT_OK tells the caller that the start time changed;
                                // otherwise the result is RESULT_CANCELED.
                                getActivity().setResult(isStartTimeChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);

                                finishEditing();

                            }
                        })
                        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();

            } else {
                scheduleManager.removeAlarms(getActivity(), schedule.getId());
                scheduleManager.saveAlarms(getActivity(), alarms, schedule);
                scheduleDao.update(schedule);

                getActivity().setResult(isStartTimeChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);

                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("uuid", schedule.getUuid());
                eventMap.put("title", schedule.getTitle());

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                eventMap.put("startTime", dateFormat.format(schedule.getFirstDate()));

                finishEditing();

            }
        } else {
            // A new schedule is inserted first, so its id exists before alarms are saved against
            // it; the success toast shows only for a non-zero id.
            long id = scheduleDao.insert(schedule);
            if (id != 0) {
                Toast.makeText(getActivity(), R.string.schedule_create_success, Toast.LENGTH_SHORT).show();
            }
            schedule.setId(id);
            scheduleManager.saveAlarms(getActivity(), alarms, schedule);

            Intent intent = new Intent(getActivity(), SchedulePreviewActivity.class);

            // FORWARD_RESULT passes this activity's result target on to the preview, which then
            // answers the original caller, since this activity finishes right after.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

            intent.putExtra(EXTRA_ID, schedule.getId());
            intent.putExtra(EXTRA_START_TIME_CHANGED, isStartTimeChanged);
            intent.putExtra("widget4x3_add_schedule", fromWidget);

            intent.putExtra("rate", true);
            intent.putExtra("save", true);

            getActivity().startActivity(intent);

            finishEditing();

        }
        super.onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each OK result writes into the schedule or the alarm list and then goes through
        // notifyScheduleChanged; canceled results change nothing, except that the reminder row is
        // redrawn.
        switch (requestCode) {
            case REQUEST_ALARMS:

                if (resultCode == Activity.RESULT_OK) {

                    // The returned list replaces the offsets entirely.
                    alarms.clear();
                    alarms.addAll(data.getIntegerArrayListExtra(EXTRA_ALARMS));
                    notifyScheduleChanged();

                } else {

                    initAlarmView();
                }
                break;
            case REQUEST_REPEAT:
                if (resultCode == Activity.RESULT_OK) {
                    isDateChanged = true;
                    // The repeat rule is applied from JSON; states 354 and 29 switch the calendar
                    // type to L and all other states to S, and the pickers read this type.
                    RepeatRule rule = RepeatUtils.fromJson(data.getStringExtra("repeat"));
                    RepeatUtils.applyRule(schedule, rule);
                    if (schedule.getState() == 354 || schedule.getState() == 29) {
                        schedule.setCalendarType("L");
                    } else {
                        schedule.setCalendarType("S");
                    }
                    notifyScheduleChanged();
                }
                break;
            case REQUEST_DESCRIPTION:
                if (resultCode == Activity.RESULT_OK) {
                    schedule.setDescription(data.getStringExtra("des"));
                    // Saving reads the description field, so it takes the edited text too.
                    descEditText.setText(schedule.getDescription());
                    notifyScheduleChanged();
                }
                break;
            case REQUEST_LOCATION:
                if (resultCode == Activity.RESULT_OK) {
                    schedule.setLocation(data.getStringExtra("location"));
                    notifyScheduleChanged();
                }
                break;
            case REQUEST_URL:
                if (resultCode == Activity.RESULT_OK) {
                    schedule.setUrl(data.getStringExtra("url"));
                    notifyScheduleChanged();
                }
                break;
            case REQUEST_CATEGORY:
                if (resultCode == Activity.RESULT_OK) {
                    String category = data.getStringExtra(ScheduleEditFragment.EXTRA_CATEGORY);
                    // A null category leaves the remark untouched.
                    if (category != null) {
                        schedule.setRemark(category);
                        notifyScheduleChanged();
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onDismissPicker() {
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public void onUserVisible(boolean visible) {

    }

    @Override
    public void onTextChanged2(String text) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On recreation, the schedule, state and keyboardShown are restored from the bundle before
        // the views are bound, and both paths run initViews before refreshViews.
        rootView = inflater.inflate(R.layout.schedule_fragment_layout, null);

        if (savedInstanceState != null) {
            schedule = savedInstanceState.getParcelable(EXTRA_SCHEDULE);
            state = savedInstanceState.getInt(EXTRA_STATE);
            keyboardShown = savedInstanceState.getBoolean("edit");
            initViews();
            onRelease();

            refreshViews();

        } else {
            initViews();
            refreshViews();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // These keys match the ones read back in onCreateView.
        outState.putParcelable(EXTRA_SCHEDULE, schedule);
        outState.putInt(EXTRA_STATE, state);
        outState.putBoolean("edit", keyboardShown);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onTextSubmit(String text) {
        // Submitted text becomes the category; only the category row is redrawn, unlike in
        // notifyScheduleChanged.
        schedule.setRemark(text);
        keyboardShown = true;
        initCategoryView();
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

    @Override
    public void onRelease() {
        // Reports 3 to a ResultCallback host when the schedule has edits and 2 when it has none; a
        // host that is not a ResultCallback is not told.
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
     * 加载默认日程
     *
     * @param context
     */
    public void loadDefaultSchedule(Context context) {

        // A holiday schedule from HolidaySchedules comes with offsets of 0 and 4320 minutes;
        // without one, the default schedule has no reminders, since the list was cleared. The
        // views are then rebuilt and the change reported.
        Schedule s = HolidaySchedules.loadHolidaySchedule(context);

        alarms.clear();

        if (s != null) {

            alarms.add(0);
            alarms.add(1440 * 3);
            schedule = s;

        } else {

            schedule = HolidaySchedules.createDefaultSchedule(context);
        }
        initViews();
        notifyScheduleChanged();

    }


}
