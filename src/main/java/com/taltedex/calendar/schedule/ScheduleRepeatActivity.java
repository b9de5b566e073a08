/*
 * Lets the user pick how a schedule repeats from a grid of preset types, or open a separate editor
 * for a custom rule, and returns the chosen rule as a repeat string. onCreate decodes the incoming
 * rule into originalRule, clones it into currentRule and customRule, maps it to a grid position
 * with initRepeatType, and then builds the views. Preset taps store the position in repeatType and
 * rebuild currentRule through updateRepeatInfo, with an extra prompt for a monthly repeat whose
 * start date is the month's last day. The save button returns currentRule with RESULT_OK; the
 * cancel button and back key return RESULT_CANCELED, asking first once anything has been tapped.
 */
package com.taltedex.calendar.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendar.ScheduleRepeatEdit;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.RepeatRule;
import com.taltedex.calendar.scheduledata.RepeatUtils;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.utils.ScreenUtils;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.view.CustomAlertDialog2;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.util.Calendar;
import java.util.Date;

import repeat.WeekDayParser;
import app.task.StringUtils;

public class ScheduleRepeatActivity extends AppCompatActivity {

    /**
     * Request code for the custom rule editor, matched again in onActivityResult.
     */
    public final static int REQUEST_CODE_REPEAT_EDIT = 1;
    /**
     * Extra key for the serialized rule in the incoming extras, in the result intent, and in both
     * directions with the custom editor.
     */
    public final static String EXTRA_REPEAT = "repeat";
    public final static String EXTRA_ALLDAY = "allday";
    public final static String EXTRA_START_TIME = "starttime";

    // longest duration (in seconds) each repeat type can hold, indexed by repeat type
    public static long[] repeatIntervals = {Long.MAX_VALUE, 86400L, 604800L, 2592000L, 31536000L, 86400L, 2505600L,
            30585600L, Long.MAX_VALUE};

    GridView gridView;
    TextView summaryText;

    TextView leftText;
    TextView rightText;

    /**
     * Read from the incoming extras and passed to every summary formatting call.
     */
    boolean isAllDay;

    /**
     * Decoded input rule; it stays unchanged and supplies the start date and duration for every
     * rebuilt rule.
     */
    RepeatRule originalRule = new RepeatRule();
    /**
     * The rule that gets serialized and returned when the user saves.
     */
    RepeatRule currentRule = new RepeatRule();
    /**
     * Rule the custom editor opens with; it is replaced each time the editor returns RESULT_OK, so
     * reopening the editor shows the last custom result.
     */
    RepeatRule customRule = new RepeatRule();
    // position in R.array.repeat_types; 8 is the custom rule, -1 means not set
    private int repeatType = -1;
    /**
     * Selection held before the last grid tap, restored when the custom editor is cancelled.
     */
    private int previousType = -1;

    /**
     * Day written into a monthly rule: the start date's day of month, or -1 when the user picks
     * the month's last day; updateRepeatInfo resets it to 0 for every other type.
     */
    private int monthDay;

    /**
     * Index of the radio entry picked in the last-day dialog.
     */
    int lastDayChoice;

    /**
     * Set on the first grid tap; it enables the save button and makes cancel ask for confirmation.
     */
    boolean edited = false;

    /**
     * Compares the start date's day with the real length of its month, e.g. April 30 gives 30 ==
     * 30 and true, while February 28 in a leap year gives 28 against 29 and false.
     */
    private boolean isLastDayOfMonth() {
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        date.setTime(originalRule.getStartDate().getTime());
        cal.setTime(date);
        if (cal.get(Calendar.DAY_OF_MONTH) == cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lets the user choose between repeating on this day number or on the month's last day; by the
     * time it is shown, repeatType is already 3.
     */
    private void showLastDayOfMonthDialog() {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(originalRule.getStartDate());
        String lastDayOfMonth = "每月最后一天重复";
        String currentDayOfMonth = "每月" + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + "重复";
        final String[] entries = new String[2];
        entries[0] = currentDayOfMonth;
        entries[1] = lastDayOfMonth;
        // Reset on each show so the pre-checked first entry and the stored choice agree.
        lastDayChoice = 0;
        Dialog d = new CustomAlertDialog2.Builder(this).setTitle("您的开始时间是当月最后一天，请选择")
                .setSingleChoiceItems(entries, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lastDayChoice = which;
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choice 0 keeps the day number and choice 1 stores -1; updateRepeatInfo
                        // then writes that value into the monthly rule's month days, e.g. "31" or
                        // "-1".
                        switch (lastDayChoice) {
                            case -1:
                                repeatType = 0;
                                summaryText.setText("不重复");
                                ((RepeatAdapter) gridView.getAdapter()).notifyDataSetChanged();
                                break;
                            case 0:
                                monthDay = cal.get(Calendar.DAY_OF_MONTH);
                                break;
                            case 1:
                                monthDay = -1;
                                break;

                            default:
                                break;
                        }
                        updateRepeatInfo();
                        summaryText.setText(ScheduleFilter.getRepeatSummary(ScheduleRepeatActivity.this, currentRule, isAllDay));
                    }
                }).setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Backing out drops the monthly choice and falls back to the no-repeat
                        // type and label.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            repeatType = 0;
                            summaryText.setText("不重复");
                            ((RepeatAdapter) gridView.getAdapter()).notifyDataSetChanged();
                        }
                        // Returning false leaves the dialog's own back handling in place, so it
                        // still closes.
                        return false;
                    }
                }).create();
        // With outside touches ignored, the dialog only closes through OK or back, and each of
        // them sets the type and summary.
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    /**
     * Supplies one square grid cell per entry of the repeat type string array; a cell's position
     * is the value stored in repeatType.
     */
    public class RepeatAdapter extends BaseAdapter {
        private String[] types;
        private LayoutInflater inflater;
        private final Float density;

        public RepeatAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            density = context.getResources().getDisplayMetrics().density;
            types = context.getResources().getStringArray(R.array.repeat_types);
        }

        @Override
        public String getItem(int position) {
            return types[position];
        }

        @Override
        public int getCount() {
            return types.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder vHolder = null;
            // New cells are inflated, styled and sized once and keep their views in a holder tag;
            // recycled cells only get their text and selection state reset.
            if (convertView == null) {
                vHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.schedule_select_grid_item, null);
                vHolder.nameText = (TextView) convertView.findViewById(R.id.name_text);
                vHolder.nameText.setTextColor(Color.parseColor("#1b1d1f"));
                vHolder.nameText.setTextSize(15);
                vHolder.selectionImage = (ImageView) convertView.findViewById(R.id.selection_image);
                ScreenUtils.init(ScheduleRepeatActivity.this);
                float mcol = ScreenUtils.getScreenWidth();
                ScreenUtils.init(ScheduleRepeatActivity.this);
                // Four columns across the screen width minus 46 dp, e.g. a 1080 px screen at
                // density 3 gives (1080 - 138) / 4 = 235 px per side.
                int moreWidth = (int) (mcol - ScreenUtils.getDensity() * 46) / 4;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(moreWidth, moreWidth);
                convertView.setLayoutParams(params);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }

            vHolder.nameText.setText(getItem(position));
            // The cell matching repeatType is highlighted; while repeatType is still -1, every
            // cell draws as highlighted.
            if (repeatType == position || repeatType == -1) {
                vHolder.selectionImage.setImageResource(R.drawable.ic_arrow);
                vHolder.nameText.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(getResources().getColor(R.color.main_color));
            } else {
                vHolder.selectionImage.setImageDrawable(null);
                vHolder.nameText.setTextColor(Color.parseColor("#1b1d1f"));
                convertView.setBackgroundColor(Color.WHITE);
            }

            return convertView;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView nameText;
            ImageView selectionImage;
        }
    }

    /**
     * Maps originalRule to a grid position. Any rule with an interval above 1, a count, an end
     * date or several month days goes to the custom entry 8 before its type is looked at.
     */
    private void initRepeatType() {
        if (originalRule.getInterval() > 1) {
            repeatType = 8;
            return;
        }
        if (originalRule.getCount() != 0) {
            repeatType = 8;
            return;
        }

        if (originalRule.getEndDate() != null) {
            repeatType = 8;
            return;
        }

        if (originalRule.getRepeatType() == 31 && StringUtils.isMultiple(originalRule.getMonthDays())) {
            repeatType = 8;
            return;
        }

        // Rule types not listed here leave repeatType at -1.
        switch (originalRule.getRepeatType()) {
            case 0:// 不重复
                repeatType = 0;
                break;
            case 1: // 每天
                repeatType = 1;
                break;
            case 31: // 每月
                repeatType = 3;
                break;
            case 365:// 每年
                repeatType = 4;
                break;
            case 7:
                // A weekly rule with more than one weekday, including the Monday-to-Friday set,
                // can only be shown as custom; a single weekday maps to the plain weekly cell 2.
                if (WeekDayParser.parseWeekDays(originalRule.getWeekDays()).size() == 5
                        && originalRule.getWeekDays().contains("MON")
                        && originalRule.getWeekDays().contains("TUE")
                        && originalRule.getWeekDays().contains("WED")
                        && originalRule.getWeekDays().contains("THU")
                        && originalRule.getWeekDays().contains("FRI")) {
                    repeatType = 8;
                } else if (WeekDayParser.parseWeekDays(originalRule.getWeekDays()).size() > 1){
                    repeatType = 8;
                } else {
                    repeatType = 2; // 每周
                }
                break;
            case 29:
                repeatType = 6;
                break;
            case 354:
                repeatType = 7;
                break;
            case 5:
                repeatType = 5;
                break;
        }
    }

    /**
     * Rebuilds currentRule from the selected preset, taking the start date and duration from
     * originalRule and using an interval of 1.
     */
    private void updateRepeatInfo() {

        // A custom rule comes from the editor, so it is left as it is.
        if (repeatType == 8) {
            return;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(originalRule.getStartDate());

        // A fresh rule is built so that fields from a previous selection, such as count or end
        // date, are not carried into the preset.
        currentRule = new RepeatRule();
        currentRule.setStartDate(originalRule.getStartDate());
        currentRule.setDuration(originalRule.getDuration());
        currentRule.setInterval(1);

        // Only the monthly preset uses monthDay, so it is cleared for all other types.
        if (repeatType != 3) {
            monthDay = 0;
        }
        switch (repeatType) {
            case 0: // 不重复
                currentRule.setRepeatType(0);
                break;
            case 1: // 每天
                currentRule.setRepeatType(1);
                break;
            case 2: // 每周
                // Weekly repeats fall on the weekday of the start date.
                currentRule.setWeekDays(ScheduleFilter.getWeekDayCode(cal.get(Calendar.DAY_OF_WEEK)));
                currentRule.setRepeatType(7);
                break;
            case 3: // 每月
                currentRule.setMonthDays("" + monthDay);
                currentRule.setRepeatType(31);
                break;
            case 4: // 每年
                currentRule.setMonthDays("" + cal.get(Calendar.DAY_OF_MONTH));
                // Calendar.MONTH is zero-based, so a start date in March stores "2".
                currentRule.setMonths("" + cal.get(Calendar.MONTH));
                currentRule.setRepeatType(365);
                break;
            case 6: {
                // Lunar types take the lunar day, and for type 354 also the lunar month, of the
                // start date.
                LunarDate lunar = new LunarDate(cal);
                currentRule.setMonthDays(lunar.getLunarDay() + "");
                currentRule.setRepeatType(29);
                break;
            }
            case 7: {
                LunarDate lunar = new LunarDate(cal);
                currentRule.setMonthDays(lunar.getLunarDay() + "");
                currentRule.setMonths(lunar.getLunarMonth() + "");
                currentRule.setRepeatType(354);
                break;
            }
            case 5: {
                currentRule.setRepeatType(5);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Binds the summary label, grid, title and the two header buttons; rightText is only assigned
     * at the end, but the grid listener reads it only when a cell is tapped.
     */
    private void initViews() {

        summaryText = (TextView) findViewById(R.id.summary_text);
        // Without a mapped type there is no rule to describe, so the no-repeat label is shown.
        if (repeatType == -1) {
            summaryText.setText("不重复");
        } else {
            summaryText.setText(ScheduleFilter.getRepeatSummary(this, currentRule, isAllDay));
        }
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a different cell selects it; the custom cell reacts even when it is
                // already selected so the editor can be reopened.
                if (repeatType != position || repeatType == 8) {
                    previousType = repeatType;
                    repeatType = position;
                    if (repeatType == 8) {
                        // The editor receives the last custom rule, an all-day flag of true and an
                        // all-false array of seven alarm flags.
                        Intent intent = new Intent(ScheduleRepeatActivity.this, ScheduleRepeatEdit.class);
                        intent.putExtra(EXTRA_REPEAT, RepeatUtils.toRepeatString(customRule));
                        intent.putExtra(EXTRA_ALLDAY, true);
                        boolean[] alarms = new boolean[7];
                        intent.putExtra("alarms", alarms);
                        startActivityForResult(intent, REQUEST_CODE_REPEAT_EDIT);
                    }
                    // Only a monthly pick whose start date is the month's last day goes through
                    // the dialog; every other pick sets monthDay from the start date and rebuilds
                    // the rule at once.
                    if (isLastDayOfMonth() && position == 3) {
                        showLastDayOfMonthDialog();
                    } else {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(originalRule.getStartDate());
                        monthDay = cal.get(Calendar.DAY_OF_MONTH);
                        updateRepeatInfo();
                        summaryText.setText(ScheduleFilter.getRepeatSummary(ScheduleRepeatActivity.this, currentRule, isAllDay));
                    }

                } else {
                    // Tapping the selected preset again turns repeating off; the save button
                    // rebuilds the rule for type 0 later.
                    repeatType = 0;
                    summaryText.setText("不重复");
                }
                ((RepeatAdapter) gridView.getAdapter()).notifyDataSetChanged();
                // The save button stays disabled until the first tap, so an untouched screen can
                // only be cancelled.
                if (!edited) {
                    edited = true;
                    rightText.setEnabled(true);
                    rightText.setTextColor(getResources().getColorStateList(R.color.title_text_color_selector));
                }

            }
        });
        gridView.setAdapter(new RepeatAdapter(this));

        TextView centerText = (TextView) findViewById(R.id.center_text);
        centerText.setText(R.string.schedule_activity_repeat);

        leftText = (TextView) findViewById(R.id.left_text);
        leftText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Once something has been tapped, leaving asks for confirmation; without changes
                // it closes at once with RESULT_CANCELED.
                if (edited) {

                    new CustomAlertDialog.AlertDialogBuilder(ScheduleRepeatActivity.this)
                            .setTitle(R.string.edit_des_cancellation).setMessage("本次编辑的内容将不保存").setPositiveButton("退出",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setResult(Activity.RESULT_CANCELED);
                                            finish();
                                        }
                                    }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).create().show();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        });

        rightText = (TextView) findViewById(R.id.right_text);
        // Disabled and greyed until the first grid tap turns it on.
        rightText.setEnabled(false);
        rightText.setTextColor(getResources().getColor(R.color.white_4));
        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The monthly rule is not rebuilt here, so the last-day choice made in the dialog
                // is kept; other presets are rebuilt from repeatType, and custom is returned as
                // the editor set it.
                if (repeatType != 3) {
                    updateRepeatInfo();
                }
                Intent intent = new Intent();
                intent.putExtra(EXTRA_REPEAT, RepeatUtils.toRepeatString(currentRule));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_REPEAT_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                // The editor's rule becomes both the rule that will be returned and the starting
                // point for the next editor launch.
                currentRule = RepeatUtils.fromRepeatString(data.getStringExtra(EXTRA_REPEAT));
                customRule = (RepeatRule)currentRule.clone();
                summaryText.setText(ScheduleFilter.getRepeatSummary(this, currentRule, isAllDay));
            } else {
                // Cancelling the editor restores the selection held before the custom entry was
                // tapped. The monthly rule is kept as it was built, with its last-day choice.
                repeatType = previousType;
                if (repeatType != 3) {
                    updateRepeatInfo();
                }
                summaryText.setText(ScheduleFilter.getRepeatSummary(this, currentRule, isAllDay));
                ((RepeatAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }
        // Requests with other codes are handled only by the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Extras are optional; without them, the default rules and repeatType -1 are used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.schedule_select_grid_layout);
        DeviceUtil.setStatusBarColor(ScheduleRepeatActivity.this, getResources().getColor(R.color.main_color));
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            originalRule = RepeatUtils.fromRepeatString(bundle.getString(EXTRA_REPEAT));
            currentRule = (RepeatRule) originalRule.clone();
            customRule = (RepeatRule) originalRule.clone();
            isAllDay = bundle.getBoolean(EXTRA_ALLDAY);
            initRepeatType();
        }
        initViews();
        // If the original duration is longer than the cap for its mapped type, the rule cannot be
        // edited here; e.g. the daily type caps at 86400, so a duration of 90000 shows the notice,
        // and confirming it closes the screen.
        if (repeatType >= 0 && repeatIntervals[repeatType] < originalRule.getDuration()) {
            new CustomAlertDialog.AlertDialogBuilder(this).setTitleText("此重复设置不可修改").setMessage("此重复设置在新版中不可用，您可以尝试重新创建一个新的重复日程。").setPositiveButton(
                    "我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key takes the same path as the cancel button, including the
                // confirmation after changes.
                leftText.performClick();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
