/*
 * Lets the user choose a set of reminder offsets, in minutes before a schedule, from a grid of
 * preset cells plus an optional custom cell, and returns that choice to the caller. onCreate
 * copies the intent extras into selectedAlarms, allDay, isGroup and schedule, then initViews
 * builds the grid adapter. The adapter must be built after those flags are set, because its
 * constructor picks its presets from them. Each tap edits selectedAlarms, sorts it, has the
 * adapter rebuild its cells from that list and redraws the per-alarm date rows. Save returns the
 * list under EXTRA_ALARMS with RESULT_OK; the left button and Back return RESULT_CANCELED, asking
 * first if anything was edited.
 */
package com.taltedex.calendar.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.ScheduleAlertSetup;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.utils.ScreenUtils;
import com.taltedex.calendar.view.AlarmPickerDialog;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.view.GroupGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.prefs.AlarmPrefs;
import app.reminder.AlarmScheduler;
import app.reminder.DateUtil;
import app.reminder.ReminderUtil;
import app.task.StringUtils;

public class ScheduleAlarmActivity  extends AppCompatActivity {
    /**
     * Keys read from the launching intent; EXTRA_ALARMS is also the key under which the chosen
     * list is sent back.
     */
    public static final String EXTRA_SCHEDULE = "schedule";
    public static final String EXTRA_ALARMS = "alarms";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ALL_DAY = "allday";
    public static final String EXTRA_ALARM_HINT = "alarm_hint";
    public static final String EXTRA_IS_GROUP = "is_group";

    /**
     * Optional title bar text; when null or empty the default alarm title string is shown instead.
     */
    String title;
    /**
     * Optional hint text; when empty the alarm_hint view keeps whatever text its layout gives it.
     */
    String alarmHint;

    /**
     * Title-bar buttons: leftText cancels, rightText saves and stays disabled until the first
     * edit.
     */
    TextView leftText;
    TextView rightText;

    /**
     * Request code for the all-day reminder time setup screen, matched in onActivityResult.
     */
    public static final int REQUEST_ALARM_SETUP = 1;

    boolean[] selectedFlags;

    /**
     * The selection itself, as offsets in minutes before the schedule. The tap and picker paths
     * add a value only when it is absent, and sortReminders runs after each change. The adapter
     * reads this list directly to decide which cells are checked.
     */
    ArrayList<Integer> selectedAlarms = new ArrayList<Integer>();

    /**
     * Switches the grid to the all-day preset table and shows the default-time hint row.
     */
    boolean allDay = false;

    Schedule schedule;

    GroupGridView gridView;

    /**
     * Grid adapter whose cells are derived from selectedAlarms rather than stored separately;
     * every notifyDataSetChanged recomputes them, so the checkmarks follow the list.
     */
    public class AlarmOptionAdapter extends BaseAdapter {
        /**
         * Cell kinds. CLEAR_ALL is checked only when nothing is selected, SELECT_ONLY stands for
         * one fixed offset, and CUSTOM opens a picker for any other offset. The negative values
         * share the presets list with non-negative minutes and cannot collide with them.
         */
        public static final int CUSTOM = -2;
        public static final int CLEAR_ALL = -1;
        public static final int SELECT_ONLY = -3;

        /**
         * One grid cell: its styled label, the offsets it stands for, whether any of them is
         * selected, and its kind.
         */
        class AlarmOption {
            SpannableString label;
            ArrayList<Integer> alarms;
            boolean checked;
            int type;
        }

        private LayoutInflater inflater;
        /**
         * labels, types and presets are parallel by position. The string array must not be longer
         * than the other two, since rebuildItems indexes all three by the label position.
         */
        private String[] labels;
        private int[] types;
        private List<Integer> presets;
        private final Float density;
        private List<AlarmOption> items = new ArrayList<AlarmOption>();

        /**
         * Picks one of four preset tables from allDay and isGroup; the group variants have no
         * CUSTOM cell. Presets are minutes, so 1440 is one day and 4320 is three days.
         */
        public AlarmOptionAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            density = context.getResources().getDisplayMetrics().density;
            if (allDay) {
                if (isGroup) {
                    labels = context.getResources().getStringArray(R.array.group_alarm_allday_times);
                    presets = Arrays.asList(new Integer[]{CLEAR_ALL, 0, 1440, 4320});
                    types = new int[]{CLEAR_ALL, SELECT_ONLY, SELECT_ONLY, SELECT_ONLY};
                } else {
                    labels = context.getResources().getStringArray(R.array.alarm_allday_times);
                    presets = Arrays.asList(new Integer[]{CLEAR_ALL, 0, 1440, 4320, CUSTOM});
                    types = new int[]{CLEAR_ALL, SELECT_ONLY, SELECT_ONLY, SELECT_ONLY, CUSTOM};
                }

            } else {
                if (isGroup) {
                    labels = context.getResources().getStringArray(R.array.group_alarm_times);
                    presets = Arrays.asList(new Integer[]{CLEAR_ALL, 0, 5, 10, 30, 60, 1440, 4320});
                    types = new int[]{CLEAR_ALL, SELECT_ONLY, SELECT_ONLY, SELECT_ONLY, SELECT_ONLY, SELECT_ONLY, SELECT_ONLY, SELECT_ONLY};
                } else {
                    labels = context.getResources().getStringArray(R.array.alarm_times);
                    presets = Arrays.asList(new Integer[]{CLEAR_ALL, 0, 5, 10, 30, 60, 1440, 4320, CUSTOM});
                    types = new int[]{CLEAR_ALL, SELECT_ONLY, SELECT_ONLY, SELECT_ONLY, SELECT_ONLY, SELECT_ONLY, SELECT_ONLY, SELECT_ONLY, CUSTOM};
                }
            }
            // Builds the first set of cells from the selection that onCreate loaded.
            rebuildItems();
        }

        /**
         * Recomputes every cell from selectedAlarms. For example, with selection [5, 120] in the
         * timed non-group grid, the 5 cell is checked, CLEAR_ALL is not, and the CUSTOM cell holds
         * [120] and is checked.
         */
        private void rebuildItems() {
            items.clear();
            for (int i = 0; i < labels.length; i++) {
                AlarmOption ao = new AlarmOption();
                ao.label = createLabel(i);
                ao.type = types[i];
                ao.alarms = collectAlarms(i);
                if (ao.type == CLEAR_ALL) {
                    ao.checked = (selectedAlarms.size() == 0);
                } else {
                    ao.checked = containsAnySelected(ao.alarms);
                }
                items.add(ao);
            }
        }

        /**
         * True when at least one of the cell's offsets is selected; an empty list, as for a CUSTOM
         * cell with no custom values, gives false.
         */
        private boolean containsAnySelected(ArrayList<Integer> alarms) {
            for (Integer min : alarms) {
                if (selectedAlarms.contains(min)) return true;
            }
            return false;
        }

        /**
         * Offsets a cell stands for: none for CLEAR_ALL, the single preset minute for SELECT_ONLY
         * cells, and for CUSTOM whatever is selected outside the preset list.
         */
        private ArrayList<Integer> collectAlarms(int i) {
            ArrayList<Integer> alarms = new ArrayList<Integer>();
            switch (presets.get(i)) {
                case CLEAR_ALL:
                    break;
                case CUSTOM: {
                    // custom items hold every selected alarm that is not a preset
                    for (Integer alarm : selectedAlarms) {
                        if (!presets.contains(alarm)) alarms.add(alarm);
                    }
                    break;
                }
                default:
                    alarms.add(presets.get(i));
            }
            return alarms;
        }

        /**
         * Styles a label by grid position. Short labels get a uniform 15dp size, and the others
         * are split by a newline into a large 32dp leading part and a 10dp remainder. The split
         * comes after two characters for positions 3 and 4 in the timed grid and after one
         * character elsewhere.
         */
        private SpannableString createLabel(int i) {
            SpannableString label = new SpannableString(labels[i]);
            switch (i) {
                case 0:// "不提醒", "正点", "5分钟前", "10分钟前", "30分钟前", "1小时前", "1天前", "3天前", "...", }
                    label.setSpan(new AbsoluteSizeSpan(15, true), 0, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case 1:
                    label.setSpan(new AbsoluteSizeSpan(15, true), 0, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    break;
                case 2:
                    // At this position the all-day and timed grids are styled the same way, with
                    // only the first character enlarged.
                    if(allDay){
                        label = new SpannableString(labels[i].substring(0, 1) + "\n" + labels[i].substring(1));
                        label.setSpan(new AbsoluteSizeSpan(32, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        label.setSpan(new AbsoluteSizeSpan(10, true), 1, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    }else{
                    label = new SpannableString(labels[i].substring(0, 1) + "\n" + labels[i].substring(1));
                    label.setSpan(new AbsoluteSizeSpan(32, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    label.setSpan(new AbsoluteSizeSpan(10, true), 1, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    break;
                case 3:
                    // In the all-day grid this position is the three-day cell, split after one
                    // character; in the timed grid it is split after two.
                    if(allDay){
                        label = new SpannableString(labels[i].substring(0, 1) + "\n" + labels[i].substring(1));
                        label.setSpan(new AbsoluteSizeSpan(32, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        label.setSpan(new AbsoluteSizeSpan(10, true), 1, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    }else {
                        label = new SpannableString(labels[i].substring(0, 2) + "\n" + labels[i].substring(2));
                        label.setSpan(new AbsoluteSizeSpan(32, true), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        label.setSpan(new AbsoluteSizeSpan(10, true), 2, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    break;
                case 4:
                    // In the all-day non-group grid position 4 is the CUSTOM cell, so it stays a
                    // single 15dp line.
                    if(allDay){
                        label = new SpannableString(labels[i]);
                        label.setSpan(new AbsoluteSizeSpan(15, true), 0, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


                    }else {
                        label = new SpannableString(labels[i].substring(0, 2) + "\n" + labels[i].substring(2));
                        label.setSpan(new AbsoluteSizeSpan(32, true), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        label.setSpan(new AbsoluteSizeSpan(10, true), 2, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    break;
                case 5:
                    label = new SpannableString(labels[i].substring(0, 1) + "\n" + labels[i].substring(1));
                    label.setSpan(new AbsoluteSizeSpan(32, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    label.setSpan(new AbsoluteSizeSpan(10, true), 1, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case 6:

                    label =  new SpannableString(labels[i].substring(0, 1) + "\n" + labels[i].substring(1));
                    label.setSpan(new AbsoluteSizeSpan(32, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    label.setSpan(new AbsoluteSizeSpan(10, true), 1, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    break;
                case 7:
                    label = new SpannableString(labels[i].substring(0, 1) + "\n" + labels[i].substring(1));
                    label.setSpan(new AbsoluteSizeSpan(32, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    label.setSpan(new AbsoluteSizeSpan(10, true), 1, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                // Position 8 exists only in the timed non-group grid, where it is CUSTOM, and it
                // keeps the plain resource text.
                case 8:
                    break;
            }
            return label;
        }

        @Override
        public AlarmOption getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Counts label entries, which equals items.size() after rebuildItems.
         */
        @Override
        public int getCount() {
            return labels.length;
        }

        /**
         * Recycles cells through an OptionViewHolder stored as the view tag; only a newly inflated
         * view is sized and has its holder filled.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            OptionViewHolder holder = null;
            View v;
            if (view == null) {
                holder = new OptionViewHolder();
                v = inflater.inflate(R.layout.schedule_select_grid_item, null);
                holder.nameText = (TextView) v.findViewById(R.id.name_text);
                holder.selectionImage = (ImageView) v.findViewById(R.id.selection_image);
                ScreenUtils.init(ScheduleAlarmActivity.this);
                float screenWidth = ScreenUtils.getScreenWidth();
                ScreenUtils.init(ScheduleAlarmActivity.this);
                // Four square columns from the screen width minus 46dp. For example, 1080px at
                // density 3 gives (1080 - 138) / 4 = 235px per side.
                int width = (int) (screenWidth - ScreenUtils.getDensity() * 46.0F) / 4;
                v.setLayoutParams(new AbsListView.LayoutParams(width, width));
                v.setTag(holder);

            } else {
                holder = (OptionViewHolder) view.getTag();
                v = view;
            }

            AlarmOption ao = getItem(i);

            holder.nameText.setText(ao.label);

            // Image, background and text colour are set in both branches because a recycled view
            // may still show the other state.
            if (ao.checked) {
                holder.selectionImage.setImageResource(R.drawable.ic_arrow);
                v.setBackgroundColor(getResources().getColor(R.color.main_color));
                holder.nameText.setTextColor(Color.WHITE);
            } else {
                holder.selectionImage.setImageDrawable(null);
                v.setBackgroundColor(0xffffffff);
                holder.nameText.setTextColor(0xff1b1d1f);
            }

            return v;
        }

        /**
         * Overridden so that every refresh recomputes the cells from selectedAlarms before the
         * grid redraws.
         */
        @Override
        public void notifyDataSetChanged() {
            rebuildItems();
            super.notifyDataSetChanged();
        }

        class OptionViewHolder {
            ImageView selectionImage;
            TextView nameText;
        }

    }

    /**
     * Acts on the first edit only. The edited flag also makes the cancel path ask for
     * confirmation.
     */
    private void enableSaveButton() {
        if (!edited) {
            edited = true;
            rightText.setEnabled(true);
            rightText.setTextColor(getResources().getColorStateList(R.color.title_text_color_selector));
        }
    }

    boolean edited = false;


    /**
     * When true the adapter uses the group presets, which have no custom cell.
     */
    boolean isGroup = false;



    /**
     * 布局初始化
     */
    private void initViews() {
        TextView alarmHintView = (TextView) this.findViewById(R.id.alarm_hint);
        alarmHintView.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(alarmHint)) {
            alarmHintView.setText(alarmHint);
        }

        // The summary row of the shared layout is not used on this screen.
        this.findViewById(R.id.summary_relative_layout).setVisibility(View.GONE);

        gridView = (GroupGridView) this.findViewById(R.id.gridview);

        final AlarmOptionAdapter adapter = new AlarmOptionAdapter(this);
        // A tap on a checked cell removes every offset it stands for: for CUSTOM that is all
        // custom values at once, and for a checked CLEAR_ALL the list is already empty. A tap on
        // an unchecked cell clears everything, opens the picker or adds its preset minute. Any tap
        // enables save, even one that only opens the picker.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int i, long id) {
              enableSaveButton();
                AlarmOptionAdapter.AlarmOption ao = (AlarmOptionAdapter.AlarmOption) parent.getItemAtPosition(i);
                if (ao.checked) {
                    selectedAlarms.removeAll(ao.alarms);
                } else {
                    switch (ao.type) {
                        case AlarmOptionAdapter.CLEAR_ALL:
                            selectedAlarms.clear();
                            break;
                        case AlarmOptionAdapter.CUSTOM: {
                            // The picker starts from the cell's first custom value if it holds
                            // one, otherwise from 0.
                            int minute = 0;
                            if (ao.alarms.size() > 0) minute = ao.alarms.get(0);
                            new AlarmPickerDialog(ScheduleAlarmActivity.this, minute,schedule).setOnAlarmPickedListener(new AlarmPickerDialog.AlarmPickerListener() {
                                @Override
                                public void onAlarmPicked(int minute) {
                                    // The picked value is added only if new, then sorted and
                                    // redrawn here, because this callback runs after the code
                                    // below the switch has already refreshed.
                                    if (!selectedAlarms.contains(minute)) {
                                        selectedAlarms.add(minute);
                                    }
                                    alarmLabelProvider.sortReminders(selectedAlarms);
                                    ((AlarmOptionAdapter) parent.getAdapter()).notifyDataSetChanged();
                                    refreshAlarmDescriptions();
                                }
                            }).show();
                            break;
                        }
                        case AlarmOptionAdapter.SELECT_ONLY:
                            for (Integer min : ao.alarms) {
                                if (!selectedAlarms.contains(min)) selectedAlarms.add(min);
                            }
                            break;
                    }
                }
                // Runs straight after the switch, before any picker result arrives, so removals
                // and preset additions show at once.
                alarmLabelProvider.sortReminders(selectedAlarms);
                ((AlarmOptionAdapter) parent.getAdapter()).notifyDataSetChanged();
                refreshAlarmDescriptions();
                String selectedLabel;
                switch (i) {
                    // "不提醒", "正点", "5分钟前", "10分钟前", "30分钟前", "1小时前", "1天前", "3天前", "...", }
                    case 0:
                        selectedLabel = "" + "不提醒";
                        break;
                    case 1:
                        selectedLabel = "" + "正点";
                        break;
                    case 2:
                        selectedLabel = "" + "5分钟前";
                        break;
                    case 3:
                        selectedLabel = "" + "10分钟前";
                        break;
                    case 4:
                        selectedLabel = "" + "30分钟前";
                        break;
                    case 5:
                        selectedLabel = "" + "1小时前";
                        break;
                    case 6:
                        selectedLabel = "" + "1天前";
                        break;
                    case 7:
                        selectedLabel = "" + "3天前";
                        break;
                    case 8:
                        selectedLabel = "" + "自定义";
                        break;
                }

            }
        });

        gridView.setAdapter(adapter);



        TextView titleText = (TextView) findViewById(R.id.center_text);
        if (StringUtils.isEmpty(title)) {
            titleText.setText(R.string.schedule_activity_alarm);
        } else {
            titleText.setText(title);
        }

        leftText = (TextView) findViewById(R.id.left_text);
        // Cancel path: with edits, a dialog lets the user leave with RESULT_CANCELED or stay;
        // without edits the screen closes at once.
        leftText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(edited){
                    new CustomAlertDialog.AlertDialogBuilder(ScheduleAlarmActivity.this)
                            .setTitle(R.string.edit_des_cancellation)
                            .setMessage("本次编辑的内容将不保存")
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create().show();
                }else {
                    setResult(RESULT_CANCELED);
                    finish();
                }

            }
        });

        rightText = (TextView) findViewById(R.id.right_text);
        // Save starts disabled and greyed until enableSaveButton runs.
        rightText.setEnabled(false);
        rightText.setTextColor(getResources().getColor(R.color.white_4));
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends back the current selection as last ordered by sortReminders; an empty list
                // means no reminders.
                Intent intent = new Intent();
                intent.putIntegerArrayListExtra(EXTRA_ALARMS, selectedAlarms);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        AlarmPrefs prefs = new AlarmPrefs(this);
        TextView hint = (TextView) this.findViewById(R.id.hint);
        if (allDay) {
            hint.setVisibility(View.VISIBLE);
            // The default time is treated as seconds of the day: 30600 gives hour 8 and minute 30,
            // each passed through DateUtil.padTwo.
            String timeOfDay = DateUtil.padTwo(prefs.getDefaultTime() / 3600) + ":" + DateUtil.padTwo((prefs.getDefaultTime() % 3600) / 60);
            SpannableString hintString = new SpannableString("全天提醒时间为：" + timeOfDay + "   更改");
            // Colours only the last two characters, the part of the hint that reads as the change
            // action.
            hintString.setSpan(new ForegroundColorSpan(0xFF33ABEE), hintString.length() - 2, hintString.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            hint.setText(hintString);

            hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The setup screen's return is handled in onActivityResult, and onResume
                    // redraws this hint with the new time.
                    Intent intent = new Intent(ScheduleAlarmActivity.this, ScheduleAlertSetup.class);
                    startActivityForResult(intent, REQUEST_ALARM_SETUP);

                    StatService.onEvent(ScheduleAlarmActivity.this, "点全天提醒设置", "点全天提醒设置");

                }
            });

        } else {
            hint.setVisibility(View.GONE);
        }
        refreshAlarmDescriptions();

    }

    /**
     * Supplies sorting and reminder text for offsets; it is created in onCreate before initViews,
     * which needs it.
     */
    ReminderUtil alarmLabelProvider;

    /**
     * Rebuilds the rows under the grid, one inflated row per selected offset. Each row shows the
     * text from alarmLabelProvider and the absolute time from AlarmScheduler.getAlarmDate for this
     * schedule, formatted as yyyy-MM-dd HH:mm. With an empty selection the container is hidden and
     * the schedule is not consulted.
     */
    private void refreshAlarmDescriptions() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout container = (LinearLayout) findViewById(R.id.alarm_desc_layout);

        alarmLabelProvider.sortReminders(selectedAlarms);

        if (selectedAlarms.size() > 0) {
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            for (int i = 0; i < selectedAlarms.size(); i++) {
                int minute = selectedAlarms.get(i);
                String label = alarmLabelProvider.formatReminderText(minute);
                View v = inflater.inflate(R.layout.schedule_alarm_desc_item_layout, null);
                // These leftText and rightText are locals from the inflated row and shadow the
                // title-bar fields.
                TextView leftText = (TextView) v.findViewById(R.id.left_text);
                leftText.setText(label + ":");
                TextView rightText = (TextView) v.findViewById(R.id.right_text);
                rightText.setText(df.format(AlarmScheduler.getAlarmDate(this, schedule, minute)));
                container.addView(v);
            }
        } else {
            container.setVisibility(View.GONE);
        }

    }

    /**
     * A successful return from the setup screen counts as an edit, so save becomes available;
     * other request codes only reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        switch (requestCode) {
            case REQUEST_ALARM_SETUP: {
                if (resultCode == RESULT_OK) {
                    enableSaveButton();
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         // The layout and views are set up first, and super.onCreate runs at the end.
         setContentView(R.layout.schedule_select_grid_layout);
        DeviceUtil.setStatusBarColor(this,getResources().getColor(R.color.main_color));
        Bundle extras = getIntent().getExtras();
        alarmLabelProvider = new ReminderUtil();

        // Without extras the screen opens with an empty selection, the timed grid and no schedule.
        // Extras that lack EXTRA_ALARMS close the screen immediately.
        if (extras != null) {
            if (!extras.containsKey(EXTRA_ALARMS)) {
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
            selectedAlarms.addAll(extras.getIntegerArrayList(EXTRA_ALARMS));
            // allDay and isGroup must be set before initViews, because the adapter constructor
            // reads them.
            allDay = extras.getBoolean(EXTRA_ALL_DAY);
            schedule = extras.getParcelable(ScheduleAlarmActivity.EXTRA_SCHEDULE);
            if(extras.containsKey(EXTRA_TITLE))
            title = extras.getString(EXTRA_TITLE);
            if(extras.containsKey(EXTRA_ALARM_HINT))
            alarmHint = extras.getString(EXTRA_ALARM_HINT);
            if(extras.containsKey(EXTRA_IS_GROUP))
            isGroup = extras.getBoolean(EXTRA_IS_GROUP);

        }
        initViews();
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through the left button, so it shows the same confirmation when there are
        // edits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leftText.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Redraws the all-day hint on every resume, so a time changed in the setup screen appears.
        // The click listener set in initViews stays on the view.
        super.onResume();
        AlarmPrefs prefs = new AlarmPrefs(this);
        TextView hint = (TextView) this.findViewById(R.id.hint);
        if (allDay) {
            hint.setVisibility(View.VISIBLE);
            String timeOfDay = DateUtil.padTwo(prefs.getDefaultTime() / 3600) + ":" + DateUtil.padTwo((prefs.getDefaultTime() % 3600) / 60);
            SpannableString hintString = new SpannableString("全天提醒时间为：" + timeOfDay + "   更改");
            hintString.setSpan(new ForegroundColorSpan(0xFF33ABEE), hintString.length() - 2, hintString.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            hint.setText(hintString);

        } else {
            hint.setVisibility(View.GONE);
        }

        refreshAlarmDescriptions();
    }
}
