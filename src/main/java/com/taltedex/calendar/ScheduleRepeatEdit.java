/*
 * Lets the user edit a schedule's repeat rule and hands it back to the caller as a rule string, a
 * summary text, an all-day flag and the alarm flags. On creation it parses the incoming rule,
 * keeps that parse as originalRepeat, edits a clone in repeat, and at once opens
 * ScheduleRepeatSelection. onActivityResult turns the chosen index into a rule type, and
 * loadRepeatViews then shows the matching controls and sets repeatType. Each edit writes into
 * repeat, weekSelected, check-box tags or text fields and then calls updateSummary, which rebuilds
 * the summary from those views. saveRepeat rebuilds repeat from the views before the confirm
 * button or onBackPressed returns the result.
 */
package com.taltedex.calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.RepeatRule;
import com.taltedex.calendar.scheduledata.RepeatUtils;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.view.picker.DateTimePicker;
import com.taltedex.calendar.weather.entities.LunarDate;

import app.reminder.DateUtil;
import repeat.WeekDayParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Rule types handled here are 1, 5, 7, 29, 31, 354 and 365. loadRepeatViews maps a rule type to
 * the repeatType index 0 to 9, which picks the label in repeat_types_solar and drives
 * updateSummary. onActivityResult maps a selected index back to a rule type.
 */
public class ScheduleRepeatEdit extends AppCompatActivity {

    // 闹钟设置
    private static final int REQUEST_ALARMS = 0;
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult. A result
     * other than RESULT_OK for either code finishes this activity.
     */
    private static final int REQUEST_REPEAT_TYPE = 1;

    /**
     * 保存重复时使用此键来获取重复规则字符串
     */
    public final static String KEY_REPEAT = "repeat";


    /**
     * 重复日程的摘要
     */
    public final static String KEY_SUMMARY = "summary";

    /**
     * 是否为全天日程
     */
    public final static String KEY_ALLDAY = "allday";

    /**
     * Row containers that loadRepeatViews shows or hides for each rule type. It hides
     * periodEndTimeLayout for every type, and onCreate hides repeatBeginLayout.
     */
    View repeatTypeLayout,
            repeatFrequencyLayout, repeatDateLayout, repeatTimeLayout,
            repeatBeginLayout, repeatEndLayout, repeatSummaryLayout,
            periodEndTimeLayout;
    /**
     * Hidden in onCreate but still wired to alarmClickListener.
     */
    View repeatAlarmLayout;

    /**
     * Several of these texts are read back by updateSummary and saveRepeat, so they hold editing
     * state and are not only display: frequency, week list, begin date and time, end count and end
     * date.
     */
    TextView repeatTypeText,
            repeatFrequencyText, repeatWeekText,
            repeatBeginText, repeatBeginLunarText, repeatBeginTimeText,
            repeatEndCountText, repeatEndTimeText,
            repeatSummaryText,
            periodEndText, periodEndLunarText, periodEndTimeText;
    /**
     * Shows the labels of the enabled alarms, built by updateAlarmText.
     */
    TextView repeatAlarmText;

    /**
     * Month-mode radio pair. The checked box carries Boolean.TRUE as its view tag, and
     * updateSummary and saveRepeat read that tag to choose between day of month and nth weekday of
     * month.
     */
    ImageView monthDayBox, weekDayBox;

    /**
     * End-option radio trio (never, after a count, by a date). The checked box has tag
     * Boolean.TRUE, and saveRepeat and updateSummary test the count and date tags.
     */
    ImageView repeatEndNeverBox, repeatEndCountBox, repeatEndTimeBox;

    /**
     * updateBeginView replaces beginPicker on each call, so it exists once loadRepeatViews has
     * run. saveRepeat and updateSummary read its date. endDatePicker exists only after end-by-date
     * is chosen or loaded, and periodEndPicker only after updatePeriodEndView has run.
     */
    DateTimePicker beginPicker, endDatePicker, periodEndPicker;

    /**
     * 当前编辑的重复规则
     */
    RepeatRule repeat = new RepeatRule();

    /**
     * 初始进入编辑之前的重复规则
     */
    RepeatRule originalRepeat;

    /**
     * 周重复的周几设置
     */
    boolean[] weekSelected;

    /**
     * 闹钟设置
     */
    boolean[] alarms;

    /**
     * 初始进入编辑之前的全天事件设置
     */
    boolean originalAllDay, allDay;

    /**
     * 周几的字符串
     */
    String[] weekNames = {"一", "二", "三", "四", "五", "六", "日"};

    /**
     * 重复日程的类型, 0,1,2,3...分别代表每天、每周、每月、每年...等规则
     */
    int repeatType = 0;

    /**
     * Replaces the title button texts with fixed strings. onCreate calls this last, so these texts
     * win over the resource texts set earlier in onCreate.
     */
    private void setTitleButtonText() {

        TextView leftText = (TextView) this.findViewById(R.id.title_left_button);
        leftText.setText("取消");

        TextView rightText = (TextView) this.findViewById(R.id.title_right_button);
        rightText.setText("确定");

    }

    /**
     * Passes the current repeatType so the selection screen can open on it. The answer comes back
     * in onActivityResult under REQUEST_REPEAT_TYPE.
     */
    View.OnClickListener repeatTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(ScheduleRepeatEdit.this, ScheduleRepeatSelection.class);
            mIntent.putExtra("type", repeatType);
            startActivityForResult(mIntent, REQUEST_REPEAT_TYPE);
        }
    };


    /**
     * Rebuilds beginPicker from repeat's begin date and redraws the begin date, lunar date and
     * time texts. The picker listeners write the picked value into repeat and call this method
     * again, so each pick starts from a fresh picker.
     */
    private void updateBeginView() {

        Calendar c = Calendar.getInstance();
        c.setTime(repeat.getBeginDate());
        LunarDate lunarDate = new LunarDate(c);

        // Lunar rule types 29 and 354 make the lunar text the field the user taps and show the
        // solar date as plain text. Every other type does the reverse.
        if (repeat.getType() == 29
                || repeat.getType() == 354) {

            // For an all-day rule, hour and minute are passed as -1 and the time text is hidden.
            if (allDay) {
                beginPicker = new DateTimePicker(this, false, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), -1, -1);
                repeatBeginTimeText.setVisibility(View.GONE);
            } else {
                beginPicker = new DateTimePicker(this, false, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                repeatBeginTimeText.setVisibility(View.VISIBLE);
                // The time text is the begin hour and minute joined by a colon, so 9:05 shows as
                // "09:05".
                repeatBeginTimeText.setText(DateUtil.padTwo(c.get(Calendar.HOUR_OF_DAY)) + ":" + DateUtil.padTwo(c.get(Calendar.MINUTE)));
            }

            SimpleDateFormat mFormat = DateUtil.createDateTimeFormat();
            mFormat.applyPattern("yyyy-MM-dd");
            repeatBeginText.setText(mFormat.format(repeat.getBeginDate()));
            repeatBeginText.setTextSize(16);
            repeatBeginText.setBackgroundColor(0);
            repeatBeginText.setClickable(false);

            repeatBeginLunarText.setText(lunarDate.getDisplayText());
            repeatBeginLunarText.setTextSize(14);
            repeatBeginLunarText.setBackgroundResource(R.drawable.repeat_edit_text_shape);
            repeatBeginLunarText.setClickable(false);
            repeatBeginLunarText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    beginPicker.setOnDateTimeSetListener(new DateTimePicker.OnDateTimeSetListener() {

                        @Override
                        public void onDateTimeSet(DateTimePicker beginDatePicker) {

                            // In the lunar branch only the begin date and the all-day flag change.
                            // The duration is left as it is.
                            allDay = beginDatePicker.isAllDay();
                            repeat.setBeginDate(beginDatePicker.getCalendar().getTime());

                            updateBeginView();
                            updateSummary();
                        }
                    }).show();
                }
            });
            repeatBeginText.setPadding(0, 0, 8, 0);
            repeatBeginLunarText.setPadding(8, 0, 8, 0);
        } else {

            // The solar picker is built straight from the begin calendar and the current all-day
            // flag.
            beginPicker = new DateTimePicker(this, true, allDay, c, true);

            if (allDay) {
                repeatBeginTimeText.setVisibility(View.GONE);
            } else {
                repeatBeginTimeText.setVisibility(View.VISIBLE);
                repeatBeginTimeText.setText(DateUtil.padTwo(c.get(Calendar.HOUR_OF_DAY)) + ":" + DateUtil.padTwo(c.get(Calendar.MINUTE)));
            }

            SimpleDateFormat mFormat = DateUtil.createDateTimeFormat();
            mFormat.applyPattern("yyyy-MM-dd");
            repeatBeginText.setText(mFormat.format(repeat.getBeginDate()));
            repeatBeginText.setTextSize(14);
            repeatBeginText.setBackgroundResource(R.drawable.repeat_edit_text_shape);
            repeatBeginText.setClickable(true);
            repeatBeginText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    beginPicker.setOnDateTimeSetListener(new DateTimePicker.OnDateTimeSetListener() {

                        @Override
                        public void onDateTimeSet(DateTimePicker beginDatePicker) {

                            Calendar begin = beginDatePicker.getCalendar();

                            allDay = beginDatePicker.isAllDay();
                            // 保持时长不变
                            if (repeat.getDuration() > 0) {
                                Calendar originalEnd = Calendar.getInstance();
                                originalEnd.setTime(repeat.getBeginDate());
                                originalEnd.add(Calendar.SECOND, repeat.getDuration());

                                // If the new begin falls after the old end, the duration becomes
                                // one day, 86400 seconds.
                                if (originalEnd.before(begin)) {
                                    // 如果oriEnd < begin, 则duration = 1天
                                    repeat.setDuration(24 * 60 * 60);
                                } else {
                                    // Example: old begin 10:00 with duration 7200 gives old end
                                    // 12:00; a new begin of 11:00 gives 43200 - 39600 in day
                                    // seconds, a duration of 3600.
                                    int duration = (int) (originalEnd.getTimeInMillis() / 1000 - begin.getTimeInMillis() / 1000);
                                    repeat.setDuration(duration);
                                }
                            }

                            repeat.setBeginDate(begin.getTime());

                            // Redraw first so beginPicker and the begin texts match the new date,
                            // because updateSummary reads both.
                            updateBeginView();
                            updateSummary();
                        }
                    }).show();
                }
            });

            repeatBeginLunarText.setText(lunarDate.getDisplayText());
            repeatBeginLunarText.setTextSize(16);
            repeatBeginLunarText.setBackgroundColor(0);
            repeatBeginLunarText.setClickable(false);

            repeatBeginText.setPadding(8, 0, 8, 0);
            repeatBeginLunarText.setPadding(8, 0, 0, 0);
        }

        // The alarm text depends on allDay, which the pickers above can change.
        updateAlarmText();
    }

    /**
     * Shows the end of one occurrence, repeat's begin date plus duration seconds. For example,
     * begin 09:00 with duration 5400 shows 10:30. The picker listener turns a picked end back into
     * a duration.
     */
    private void updatePeriodEndView() {

        Calendar c = Calendar.getInstance();
        c.setTime(repeat.getBeginDate());
        // 添加duration
        c.add(Calendar.SECOND, repeat.getDuration());
        LunarDate lunarDate = new LunarDate(c);

        periodEndPicker = new DateTimePicker(this, true, allDay, c, true);

        if (allDay) {
            periodEndTimeText.setVisibility(View.GONE);
        } else {
            periodEndTimeText.setVisibility(View.VISIBLE);
            periodEndTimeText.setText(DateUtil.padTwo(c.get(Calendar.HOUR_OF_DAY)) + ":" + DateUtil.padTwo(c.get(Calendar.MINUTE)));
        }

        SimpleDateFormat mFormat = DateUtil.createDateTimeFormat();
        mFormat.applyPattern("yyyy-MM-dd");
        periodEndText.setText(mFormat.format(c.getTime()));
        periodEndText.setTextSize(14);
        periodEndText.setBackgroundResource(R.drawable.repeat_edit_text_shape);
        periodEndText.setClickable(true);
        periodEndText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                periodEndPicker.setOnDateTimeSetListener(new DateTimePicker.OnDateTimeSetListener() {

                    @Override
                    public void onDateTimeSet(DateTimePicker beginDatePicker) {

                        Calendar end = beginDatePicker.getCalendar();
                        allDay = beginDatePicker.isAllDay();

                        // An end before the begin only shows a dialog and leaves the duration
                        // unchanged. The all-day flag from the picker has already been applied.
                        if (end.getTime().before(repeat.getBeginDate())) {

                            new CustomAlertDialog.AlertDialogBuilder(ScheduleRepeatEdit.this)
                                    .setMessage(R.string.jieshushijianbunengzaoyukaishishijian)
                                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .create()
                                    .show();
                        } else {
                            // The duration is the whole-second difference: begin 09:00 and end
                            // 10:30 give 5400.
                            int duration = (int) (end.getTimeInMillis() / 1000 - repeat.getBeginDate().getTime() / 1000);
                            repeat.setDuration(duration);
                        }

                        // All three redraws are needed: the begin view for the time text, this
                        // view for a fresh periodEndPicker, and the summary.
                        updateBeginView();
                        updatePeriodEndView();
                        updateSummary();
                    }
                }).show();
            }
        });

        periodEndLunarText.setText(lunarDate.getDisplayText());
        periodEndLunarText.setTextSize(16);
        periodEndLunarText.setBackgroundColor(0);
        periodEndLunarText.setClickable(false);

        periodEndText.setPadding(8, 0, 8, 0);
        periodEndLunarText.setPadding(8, 0, 0, 0);
    }

    /**
     * Radio behaviour for the month-mode pair: both boxes are unchecked and untagged, then the
     * tapped one is checked.
     */
    View.OnClickListener optionBoxClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            monthDayBox.setImageResource(R.drawable.box_uncheck);
            monthDayBox.setTag(Boolean.FALSE);
            weekDayBox.setImageResource(R.drawable.box_uncheck);
            weekDayBox.setTag(Boolean.FALSE);

            ImageView clickedBox = (ImageView) v;
            clickedBox.setImageResource(R.drawable.box_check);
            clickedBox.setTag(Boolean.TRUE);

            // The monthly summary part depends on which box carries the TRUE tag.
            updateSummary();
        }
    };

    View.OnClickListener endTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Clears all three end options before checking the tapped one. The tags are set before
            // any text change below, because changing repeatEndCountText fires repeatEndWatcher,
            // which runs updateSummary and reads these tags.
            repeatEndNeverBox.setImageResource(R.drawable.box_uncheck);
            repeatEndNeverBox.setTag(Boolean.FALSE);
            repeatEndCountBox.setImageResource(R.drawable.box_uncheck);
            repeatEndCountBox.setTag(Boolean.FALSE);


            repeatEndCountText.setCursorVisible(false);
            repeatEndCountText.setFocusable(false);
            repeatEndTimeBox.setImageResource(R.drawable.box_uncheck);
            repeatEndTimeBox.setTag(Boolean.FALSE);
            repeatEndTimeText.setFocusable(false);

            ImageView clickedBox = (ImageView) v;
            clickedBox.setImageResource(R.drawable.box_check);
            clickedBox.setTag(Boolean.TRUE);

            // 当选择结束次数和结束时间时编辑框才显现光标，否则没有光标
            if (v.equals(repeatEndCountBox)) {
                repeatEndCountText.setClickable(true);
                repeatEndCountText.setFocusable(true);
                repeatEndCountText.setFocusableInTouchMode(true);
                repeatEndCountText.setCursorVisible(true);
                // Choosing end-after-count with an empty field fills in a default of 5.
                if (repeatEndCountText.getText().toString().equals("")) {
                    repeatEndCountText.setText("5");
                }

            } else {
                // Clearing the count also fires the watcher. saveRepeat reads the count only while
                // the count box is checked.
                repeatEndCountText.setText(null);
            }
            if (v.equals(repeatEndTimeBox)) {
                // 为默认的结束时间编辑框赋值
                repeatEndTimeText.setFocusable(true);
                repeatEndTimeText.setClickable(true);
                repeatEndTimeText.setFocusableInTouchMode(true);
                repeatEndTimeText.requestFocus();
                Calendar c = Calendar.getInstance();
                c.setTime(repeat.getBeginDate());
                // Falls back to a frequency of "1" so the parseInt below has a number.
                if (repeatFrequencyText.getText().toString().equals("")) {
                    repeatFrequencyText.setText("1");
                }
                // The default end date is begin plus rule type × frequency × 5 days. Rule type 7
                // with frequency 2 gives 70 days, and rule type 1 with frequency 1 gives 5 days.
                c.add(Calendar.DATE, repeat.getType() * Integer.parseInt(repeatFrequencyText.getText().toString()) * 5);
                SimpleDateFormat mFormat = DateUtil.createDateTimeFormat();
                mFormat.applyPattern("yyyy-MM-dd");
                repeatEndTimeText.setText(mFormat.format(c.getTime()));
                // The end-date picker is built without a time (hour and minute -1) and is opened
                // by endDateClickListener.
                endDatePicker = new DateTimePicker(ScheduleRepeatEdit.this, true, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), -1, -1);
                repeatEndTimeText.setOnClickListener(endDateClickListener);
            } else {
                // Leaving end-by-date clears the shown date, so saveRepeat never parses a stale
                // one.
                repeatEndTimeText.setText(null);
            }

            updateSummary();
        }
    };


    /**
     * Opens endDatePicker. A picked date is shown at once, and the summary is refreshed only if it
     * is not before repeat's begin date.
     */
    View.OnClickListener endDateClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            endDatePicker.setOnDateTimeSetListener(new DateTimePicker.OnDateTimeSetListener() {

                @Override
                public void onDateTimeSet(DateTimePicker beginDatePicker) {

                    SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c = endDatePicker.getCalendar();
                    repeatEndTimeText.setText(mFormat.format(c.getTime()));

                    if (c.getTime().before(repeat.getBeginDate())) {
                        new CustomAlertDialog.AlertDialogBuilder(ScheduleRepeatEdit.this)
                                .setMessage(R.string.chongfujieshushijianbunengzaoyukaishishijian)
                                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // After the warning, the picker is rebuilt on the stored
                                        // end date, or on the same begin + type × frequency × 5
                                        // days default used by endTypeClickListener.
                                        Calendar c = Calendar.getInstance();
                                        if (repeat.getEndDate() != null) {
                                            c.setTime(repeat.getEndDate());
                                        } else {
                                            c.setTime(repeat.getBeginDate());
                                            if (repeatFrequencyText.getText().toString().equals("")) {
                                                repeatFrequencyText.setText("1");
                                            }
                                            c.add(Calendar.DATE, repeat.getType() * Integer.parseInt(repeatFrequencyText.getText().toString()) * 5);
                                        }
                                        endDatePicker = new DateTimePicker(ScheduleRepeatEdit.this, true, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), -1, -1);
                                        // Reopens the picker through this same listener, so the
                                        // user is asked again until a date on or after the begin
                                        // date is chosen or the picker is left.
                                        repeatEndTimeText.performClick();
                                    }
                                })
                                .create()
                                .show();

                    } else {
                        updateSummary();
                    }

                }
            }).show();
        }
    };
    /**
     * Shows a small dialog with the weekday grid next to the tapped week text. Taps toggle
     * weekSelected in place, and the choice is applied only when the dialog is cancelled.
     */
    View.OnClickListener weekPickClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final Dialog dialog = new Dialog(ScheduleRepeatEdit.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.note_folder_view);
            dialog.setCanceledOnTouchOutside(true);
            GridView folderGird = (GridView) dialog.findViewById(R.id.foldergrid);
            folderGird.setSelector(android.R.color.transparent);
            folderGird.setNumColumns(4);
            float density = getResources().getDisplayMetrics().density;
            folderGird.setPadding((int) (20 * density), (int) (15 * density), (int) (10 * density), (int) (10 * density));
            folderGird.setAdapter(new WeekAdapter(ScheduleRepeatEdit.this));

            folderGird.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // The colour is set for the state after the toggle below: a day that was
                    // selected turns white, and an unselected one takes the selected colour.
                    if (weekSelected[position]) {
                        ((TextView) view).setTextColor(getResources().getColorStateList(
                                R.color.white));
                    } else {
                        ((TextView) view).setTextColor(getResources().getColorStateList(
                                R.color.edit_view_dialog_selected));
                    }
                    weekSelected[position] = !weekSelected[position];
                }
            });

            DisplayMetrics dm = new DisplayMetrics();
            dm = getApplicationContext().getResources().getDisplayMetrics();
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(R.drawable.repeat_week_time_pop_bg);

            Drawable d = getResources().getDrawable(R.drawable.repeat_week_time_pop_bg);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.height = d.getIntrinsicHeight();
            lp.width = d.getIntrinsicWidth();
            lp.dimAmount = 0.3f; // 透明度
            Rect frame = new Rect();
            v.getGlobalVisibleRect(frame);
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            // The dialog's left edge is 144dp left of the centre of the tapped view, and its top
            // is 20dp above that view's bottom. With density 2 and a view from x 300 to 500, lp.x
            // is 400 - 288 = 112.
            float clickX = (frame.right + frame.left) / 2.0f;
            lp.x = (int) (clickX - 144 * dm.density);
            lp.y = (int) (frame.bottom - 20 * dm.density);
            dialogWindow.setAttributes(lp);
            dialogWindow.setAttributes(lp);
            dialog.getWindow().setGravity(Gravity.TOP);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            dialog.show();
            // Cancelling, by touching outside or pressing back, is the only way this dialog
            // applies the selection.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    // The flag turns true as soon as any weekday is selected.
                    boolean innocent = false;
                    for (boolean selected : weekSelected) {
                        if (selected) {
                            innocent = true;
                            break;
                        }
                    }

                    if (innocent) {
                        updateWeekText();
                        updateSummary();
                    } else {
                        // With no weekday selected, the picker is reopened and a toast asks the
                        // user to choose one. This keeps updateWeekText from running on an empty
                        // selection.
                        repeatWeekText.performClick();
                        Toast.makeText(ScheduleRepeatEdit.this, "请选择周几重复", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    };


    /**
     * Sends the current alarm flags and all-day flag to AlarmSelection. The edited flags return
     * under REQUEST_ALARMS.
     */
    View.OnClickListener alarmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(ScheduleRepeatEdit.this, AlarmSelection.class);
            intent.putExtra("alarms", alarms);
            intent.putExtra("allday", allDay);
            startActivityForResult(intent, REQUEST_ALARMS);
        }
    };

    /**
     * Grid adapter for the weekday picker. Position i is read from weekSelected[i], so the
     * week_times labels must follow weekSelected's Monday-first order, with index 6 for Sunday.
     */
    public class WeekAdapter extends BaseAdapter {

        private String[] weekNames;

        public WeekAdapter(Context context) {

            super();
            weekNames = context.getApplicationContext().getResources().getStringArray(R.array.week_times);

        }

        @Override
        public String getItem(int position) {

            return weekNames[position];
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public int getCount() {

            return weekNames.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView view;
            // A new 30dp-high centred TextView is built only when there is no recycled view to
            // reuse.
            if (convertView == null) {
                view = new TextView(ScheduleRepeatEdit.this);
                view.setTextSize(14);
                float density = getResources().getDisplayMetrics().density;
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, (int) (30 * density));
                view.setLayoutParams(lp);
                view.setGravity(Gravity.CENTER);
            } else {
                view = (TextView) convertView;
            }
            // The colour is set again on every bind, so a recycled view shows the current state of
            // its own position.
            if (weekSelected[position]) {
                view.setTextColor(getResources().getColorStateList(R.color.edit_view_dialog_selected));
            } else {
                view.setTextColor(getResources().getColorStateList(R.color.white));
            }
            view.setText(getItem(position));

            return view;
        }

    }


    /**
     * Wires the title buttons and every row view, loads the incoming rule, then opens the type
     * selection at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.schedule_edit_repeat_view);
        DeviceUtil.setStatusBarColor(ScheduleRepeatEdit.this, getResources().getColor(R.color.main_color));
        TextView textText = (TextView) findViewById(R.id.title_text_button);
        textText.setText(R.string.chongfushezhi);

        TextView leftText = (TextView) this.findViewById(R.id.title_left_button);
        leftText.setText(R.string.cancel);
        leftText.setVisibility(View.VISIBLE);
        leftText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel returns no data, so the caller keeps its old rule.
                ScheduleRepeatEdit.this.setResult(RESULT_CANCELED);
                ScheduleRepeatEdit.this.finish();
            }

        });

        TextView rightText = (TextView) this.findViewById(R.id.title_right_button);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // saveRepeat must run first so that repeat matches the views before it is turned
                // into a string.
                saveRepeat();


                Intent intent = new Intent();
                intent.putExtra(KEY_REPEAT, RepeatUtils.toRepeatString(repeat));
                // The summary is taken from the text view as updateSummary last built it.
                intent.putExtra(KEY_SUMMARY, repeatSummaryText.getText());
                intent.putExtra(KEY_ALLDAY, allDay);
                intent.putExtra("alarms", alarms);
                ScheduleRepeatEdit.this.setResult(RESULT_OK, intent);
                ScheduleRepeatEdit.this.finish();
            }
        });

        // 重复规则
        repeatTypeLayout = this.findViewById(R.id.repeat_type_layout);

        // 每几天/周/月
        repeatFrequencyLayout = this.findViewById(R.id.repeat_frequency_layout);

        // 第几天/周/月
        repeatDateLayout = this.findViewById(R.id.repeat_date_layout);

        // 每天/周几几时几分
        repeatTimeLayout = this.findViewById(R.id.repeat_time_layout);

        // 开始时间，目前暂时不显示
        repeatBeginLayout = this.findViewById(R.id.repeat_begin_layout);
        repeatBeginLayout.setVisibility(View.GONE);

        // 结束方式：永不结束、结束次数、结束时间
        repeatEndLayout = this.findViewById(R.id.repeat_end_layout);

        // 重复摘要
        repeatSummaryLayout = this.findViewById(R.id.repeat_summary_layout);

        // 结束时间
        periodEndTimeLayout = this.findViewById(R.id.period_end_time_layout);

        repeatAlarmLayout = this.findViewById(R.id.repeat_alarm_layout);
        repeatAlarmLayout.setVisibility(View.GONE);
        repeatAlarmLayout.setOnClickListener(alarmClickListener);

        repeatTypeText = (TextView) findViewById(R.id.repeat_type_text);
        repeatTypeText.setOnClickListener(repeatTypeClickListener);

        repeatFrequencyText = (TextView) findViewById(R.id.repeat_frequency_text);
        repeatWeekText = (TextView) findViewById(R.id.repeat_time_text);

        repeatBeginText = (TextView) findViewById(R.id.repeat_begin_text);
        repeatBeginLunarText = (TextView) findViewById(R.id.repeat_begin_lunar_text);
        repeatBeginTimeText = (TextView) findViewById(R.id.repeat_begin_time_text);
        repeatEndCountText = (TextView) findViewById(R.id.repeat_end_count_text);
        repeatEndTimeText = (TextView) findViewById(R.id.repeat_end_time_text);
        repeatAlarmText = (TextView) findViewById(R.id.repeat_alarm_text);

        repeatSummaryText = (TextView) findViewById(R.id.repeat_summary_text);

        periodEndText = (TextView) findViewById(R.id.period_end_text);
        periodEndLunarText = (TextView) findViewById(R.id.period_end_lunar_text);
        periodEndTimeText = (TextView) findViewById(R.id.period_end_time_text);

        monthDayBox = (ImageView) findViewById(R.id.month_day_box);
        // Starting tags give updateSummary a value to read; loadRepeatViews sets both tags again
        // from the rule.
        monthDayBox.setTag(Boolean.TRUE);
        monthDayBox.setOnClickListener(optionBoxClickListener);
        weekDayBox = (ImageView) findViewById(R.id.week_day_box);
        weekDayBox.setTag(Boolean.FALSE);
        weekDayBox.setOnClickListener(optionBoxClickListener);

        repeatEndNeverBox = (ImageView) findViewById(R.id.repeat_end_never_box);
        // All three end boxes share one listener that applies radio behaviour.
        repeatEndNeverBox.setOnClickListener(endTypeClickListener);
        repeatEndCountBox = (ImageView) findViewById(R.id.repeat_end_count_box);
        repeatEndCountBox.setOnClickListener(endTypeClickListener);
        repeatEndTimeBox = (ImageView) findViewById(R.id.repeat_end_time_box);
        repeatEndTimeBox.setOnClickListener(endTypeClickListener);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String repeatStr = bundle.getString(KEY_REPEAT);
            // originalRepeat keeps the rule as it came in; edits go to the clone, and
            // onBackPressed compares the two.
            originalRepeat = RepeatUtils.parseRepeat(repeatStr);
            repeat = (RepeatRule) originalRepeat.clone();
            originalAllDay = bundle.getBoolean(KEY_ALLDAY);
            allDay = originalAllDay;
            alarms = bundle.getBooleanArray("alarms");
            // The alarm flags must be loaded before updateAlarmText walks them.
            updateAlarmText();
        }

        // Fills every row from the rule and computes repeatType before the selection screen below
        // is opened with it.
        loadRepeatViews();

        // If this selection is left without a result, onActivityResult finishes the whole editor.
        Intent intent = new Intent(ScheduleRepeatEdit.this, ScheduleRepeatSelection.class);
        intent.putExtra("type", repeatType);
        startActivityForResult(intent, REQUEST_REPEAT_TYPE);

        setTitleButtonText();

        super.onCreate(savedInstanceState);
    }

    /**
     * Joins the labels of the enabled alarms with ", ". When the rule is all-day, slot 0 uses the
     * dangtian string instead of its alarm_times label.
     */
    private void updateAlarmText() {

        String ret;
        String[] alarmTimes = getResources().getStringArray(R.array.alarm_times);
        ret = "";
        for (int i = 0; i < alarms.length; i++) {
            if (alarms[i]) {
                if (i == 0 && allDay) {
                    ret += getString(R.string.dangtian) + ", ";
                } else {
                    ret += alarmTimes[i] + ", ";
                }
            }
        }
        // Removes the trailing ", ". With no alarm enabled the string is empty and stays empty.
        // For example, flags {true, false, true} give "label0, label2".
        if (ret.length() > 1) {
            ret = ret.substring(0, ret.length() - 2);
        }
        repeatAlarmText.setText(ret);
    }

    /**
     * 更新周几重复选项的文本
     */
    private void updateWeekText() {
        // Sunday, index 6, takes its label from R.string.ri; the other days take it from
        // weekNames.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (weekSelected[i]) {
                if (i == 6) {
                    sb.append(getString(R.string.ri)).append(",");
                } else {
                    sb.append(weekNames[i]).append(",");
                }

            }
        }
        // Removes the last comma, which expects at least one selected day. Both callers only reach
        // here with one set.
        sb.deleteCharAt(sb.lastIndexOf(","));

        repeatWeekText.setText(sb.toString());
    }

    /**
     * 更新摘要
     */
    private void updateSummary() {

        // Builds the summary from repeatType, frequency, begin texts, month mode and end option.
        // The invalid-frequency checks below return early and leave the previous summary in place.
        String summary = "";

        if (!allDay) {
            switch (repeatType) {
                case 0:
                    summary = getString(R.string.meitian);
                    break;
                case 1:
                    summary = getString(R.string.meizhou);
                    break;
                case 2:
                    summary = getString(R.string.meiyue);
                    break;
                case 3:
                    summary = getString(R.string.meinian);
                    break;
                default:
                    summary = repeatTypeText.getText().toString();
                    break;
            }

        } else {
            switch (repeatType) {
                case 0:
                    summary = getString(R.string.meitian);
                    break;
                case 1:
                    summary = getString(R.string.meizhou);
                    break;
                case 2:
                    summary = getString(R.string.meiyue);
                    break;
                case 3:
                    summary = getString(R.string.meinian);
                    break;
                default:
                    summary = repeatTypeText.getText().toString();
                    break;
            }
        }

        // An empty or zero frequency gets a toast and a click on the frequency field, and the
        // summary is not changed.
        if (repeatFrequencyText.getText().toString().equals("")) {
            Toast.makeText(this, R.string.chongfupinlvbunengweikong, Toast.LENGTH_SHORT).show();
            repeatFrequencyText.performClick();
            return;
        }

        if (Integer.parseInt(repeatFrequencyText.getText().toString()) < 1) {
            Toast.makeText(this, R.string.chongfupinlvdayu0, Toast.LENGTH_SHORT).show();
            repeatFrequencyText.performClick();
            return;
        }

        // For a frequency above 1, the number is inserted just after the first occurrence of the
        // mei string. With frequency 3, types 31 and 29 get "3" then ge; other types get ge_name
        // then "3".
        if (Integer.parseInt(repeatFrequencyText.getText().toString()) > 1) {
            int index = summary.indexOf(getString(R.string.mei)) + 1;
            if (repeat.getType() != 31
                    && repeat.getType() != 29) {
                summary = summary.substring(0, index) + getString(R.string.ge_name)
                        + repeatFrequencyText.getText().toString()
                        + summary.substring(index);
            } else {
                summary = summary.substring(0, index)
                        + repeatFrequencyText.getText().toString()
                        + getString(R.string.ge)
                        + summary.substring(index);
            }
        }

        // Lunar yearly adds the lunar date text, and solar yearly adds the picker's month plus 1
        // and its day.
        if (repeat.getType() == 354) {
            summary += " " + repeatBeginLunarText.getText().toString();
        }

        if (repeat.getType() == 365) {
            summary += " " + (beginPicker.getMonth() + 1) + getString(R.string.yue) + beginPicker.getDay() + getString(R.string.ri);
        }

        // Lunar monthly adds the lunar day name of the begin date.
        if (repeatType == 4) {
            LunarDate lunar = new LunarDate(beginPicker.getCalendar());
            summary += " " + LunarDate.getDayName(lunar.getDay());
        }

        // Only the custom weekly type lists days. Three days A, B, C give " zhouA, zhouB" + he +
        // "zhouC": a comma after each item while more than two remain, and he before the last.
        if (repeatType == 1) {
            String[] weeks = repeatWeekText.getText().toString().split(",");
            String display = " ";
            for (int i = 0; i < weeks.length; i++) {
                display += getString(R.string.zhou) + weeks[i];
                if (weeks.length - i > 2) {
                    display += ", ";
                }
                if (weeks.length - i == 2) {
                    display += getString(R.string.he);
                }
            }
            summary += display;
        }

        // Day-of-month mode names the begin day; otherwise the summary shows which occurrence of
        // the weekday in the month the begin date is.
        if (repeatType == 2) {
            if (monthDayBox.getTag().equals(Boolean.TRUE)) {
                summary += " " + getString(R.string.zaidi) + beginPicker.getDay() + getString(R.string.tian);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.set(beginPicker.getYear(), beginPicker.getMonth(), beginPicker.getDay());
                // Occurrence of the weekday within the month and weekday of the begin date, the
                // same values saveRepeat stores for type 31.
                int weekInmonth = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
                int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
                String dayInWeekStr = DateUtil.getWeekdayName(dayInWeek);
                summary += " " + getString(R.string.zaidi)
                        + LunarDate.getOrdinal(weekInmonth) + getString(R.string.ge)
                        + dayInWeekStr.replaceAll("周", getString(R.string.zhou));
            }
        }

        // The begin time is shown only for timed rules.
        if (!allDay) {
            summary += " " + repeatBeginTimeText.getText().toString();
        }

        // 从某天开始
        summary += ", " + getString(R.string.cong) + repeatBeginText.getText().toString() + getString(R.string.kaishi);


        // An empty count shows a toast, yet the text is still appended with an empty count.
        if (repeatEndCountBox.getTag().equals(Boolean.TRUE)) {
            if (repeatEndCountText.getText().toString().equals("")) {
                Toast.makeText(this, R.string.chongfucishubunengweikong, Toast.LENGTH_SHORT).show();
                repeatEndCountText.performClick();
            }
            summary += " " + getString(R.string.fasheng) + repeatEndCountText.getText().toString() + getString(R.string.cihoujieshu);
        }

        if (repeatEndTimeBox.getTag().equals(Boolean.TRUE)) {
            summary += " " + getString(R.string.dao) + repeatEndTimeText.getText().toString() + getString(R.string.jieshu);
        }

        repeatSummaryText.setText(summary);
    }

    /**
     * Attached to the frequency and count fields so every edit there rebuilds the summary.
     */
    TextWatcher repeatEndWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSummary();
        }
    };

    /**
     * Sets up every row for the current rule type and sets repeatType, the weekday selection and
     * the end-option and month-mode tags from the rule. It runs on creation and again after each
     * type selection.
     */
    private void loadRepeatViews() {

        // A fresh array on every load, so weekday choices from a previous type do not carry over.
        weekSelected = new boolean[8];

        // 频率
        repeatFrequencyLayout.setVisibility(View.VISIBLE);
        // A frequency of 0 or less is shown as 1.
        if (repeat.getFrequency() > 0) {
            repeatFrequencyText.setText(repeat.getFrequency() + "");
        } else {
            repeatFrequencyText.setText("1");
        }

        // Default visibility; each case below hides the rows its type does not use.
        repeatDateLayout.setVisibility(View.VISIBLE);
        repeatTimeLayout.setVisibility(View.VISIBLE);
        repeatEndLayout.setVisibility(View.VISIBLE);

        periodEndTimeLayout.setVisibility(View.GONE);

        // Rule types outside these cases leave repeatType at its previous value.
        switch (repeat.getType()) {
            case 1:
                repeatDateLayout.setVisibility(View.GONE);
                repeatTimeLayout.setVisibility(View.GONE);
                ((TextView) repeatFrequencyLayout.findViewById(R.id.repeat_frequency_unit_text)).setText(R.string.tian);
                repeatType = 0;
                break;
            case 5:
                repeatDateLayout.setVisibility(View.GONE);
                repeatFrequencyLayout.setVisibility(View.GONE);
                repeatTimeLayout.setVisibility(View.GONE);
                repeatType = 6;
                break;
            case 7: {
                repeatDateLayout.setVisibility(View.GONE);

                List<Integer> weekDays = WeekDayParser.parseWeekDays(repeat.getWeekDays());
                if (weekDays.size() > 0) {
                    // WeekDayParser numbers days with Calendar values (1 is Sunday, 7 is
                    // Saturday). At frequency 1, five days without 1 and 7 are Monday to Friday
                    // (preset 7), days 2, 4, 6 are preset 8 and days 3, 5 are preset 9. These
                    // presets hide the frequency and week rows.
                    if (weekDays.size() == 5
                            && !weekDays.contains(1)
                            && !weekDays.contains(7)
                            && repeatFrequencyText.getText().toString().equals("1")) {
                        repeatFrequencyLayout.setVisibility(View.GONE);
                        repeatTimeLayout.setVisibility(View.GONE);
                        weekSelected[0] = true;
                        weekSelected[1] = true;
                        weekSelected[2] = true;
                        weekSelected[3] = true;
                        weekSelected[4] = true;
                        repeatType = 7;
                    } else if (weekDays.size() == 3
                            && weekDays.contains(2)
                            && weekDays.contains(4)
                            && weekDays.contains(6)
                            && repeatFrequencyText.getText().toString().equals("1")) {
                        repeatFrequencyLayout.setVisibility(View.GONE);
                        repeatTimeLayout.setVisibility(View.GONE);
                        weekSelected[0] = true;
                        weekSelected[2] = true;
                        weekSelected[4] = true;
                        repeatType = 8;
                    } else if (weekDays.size() == 2
                            && weekDays.contains(3)
                            && weekDays.contains(5)
                            && repeatFrequencyText.getText().toString().equals("1")) {
                        repeatFrequencyLayout.setVisibility(View.GONE);
                        repeatTimeLayout.setVisibility(View.GONE);
                        weekSelected[1] = true;
                        weekSelected[3] = true;
                        repeatType = 9;
                    } else {

                        repeatWeekText.setOnClickListener(weekPickClickListener);
                        ((TextView) repeatFrequencyLayout.findViewById(R.id.repeat_frequency_unit_text)).setText(R.string.zhou);
                        // Converts from Sunday-first numbering to the Monday-first index: day 1
                        // (Sunday) becomes 7 and index 6; day 2 (Monday) becomes 1 and index 0.
                        for (int day : weekDays) {
                            if (day == 1) {
                                day = 7;
                            } else {
                                day -= 1;
                            }
                            weekSelected[day - 1] = true;
                        }
                        repeatType = 1;
                    }
                } else {
                    repeatWeekText.setOnClickListener(weekPickClickListener);
                    ((TextView) repeatFrequencyLayout.findViewById(R.id.repeat_frequency_unit_text)).setText(R.string.zhou);
                    Calendar beginCal = Calendar.getInstance();
                    beginCal.setTime(repeat.getBeginDate());
                    int dayInWeek;
                    // With no stored days, the begin date's weekday is selected: Sunday goes to
                    // index 6, and Monday (value 2) to index 0.
                    if (beginCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        dayInWeek = 6;
                    } else {
                        dayInWeek = beginCal.get(Calendar.DAY_OF_WEEK) - 2;
                    }
                    weekSelected[dayInWeek] = true;
                    repeatType = 1;
                }
                // Each branch above marks at least one day, which updateWeekText needs.
                updateWeekText();

                break;
            }
            case 31:
                repeatTimeLayout.setVisibility(View.GONE);
                ((TextView) repeatFrequencyLayout.findViewById(R.id.repeat_frequency_unit_text)).setText(R.string.geyue);

                // Monthly rules relabel the two month-mode rows.
                TextView day_in_month = (TextView) findViewById(R.id.day_in_month);
                TextView day_in_week = (TextView) findViewById(R.id.day_in_week);
                repeatType = 2;
                day_in_month.setText(R.string.yigeyuedemoutian);
                day_in_week.setText(R.string.yizhoudemoutian);
                break;
            case 365:
                repeatDateLayout.setVisibility(View.GONE);
                repeatTimeLayout.setVisibility(View.GONE);
                ((TextView) repeatFrequencyLayout.findViewById(R.id.repeat_frequency_unit_text)).setText(R.string.nian);
                repeatType = 3;
                break;
            case 29: // 农历每月
                repeatDateLayout.setVisibility(View.GONE);
                repeatTimeLayout.setVisibility(View.GONE);
                ((TextView) repeatFrequencyLayout.findViewById(R.id.repeat_frequency_unit_text)).setText(R.string.geyue);
                repeatType = 4;
                break;
            case 354:// 农历每年
                repeatDateLayout.setVisibility(View.GONE);
                repeatTimeLayout.setVisibility(View.GONE);
                ((TextView) repeatFrequencyLayout.findViewById(R.id.repeat_frequency_unit_text)).setText(R.string.nian);
                repeatType = 5;
                break;
            default:
                break;
        }

        // repeatType indexes this array, so it must hold an entry for each index 0 to 9.
        String[] repeatTypes = getResources().getStringArray(R.array.repeat_types_solar);

        repeatTypeText.setText(repeatTypes[repeatType]);

        // All end options are reset, then exactly one is checked. A positive end count wins over
        // an end date, and with neither the rule never ends.
        repeatEndNeverBox.setImageResource(R.drawable.box_uncheck);
        repeatEndNeverBox.setTag(Boolean.FALSE);
        repeatEndCountBox.setImageResource(R.drawable.box_uncheck);
        repeatEndCountBox.setTag(Boolean.FALSE);

        repeatEndCountText.setCursorVisible(false);
        repeatEndCountText.setFocusable(false);
        repeatEndCountText.setText(null);

        repeatEndTimeBox.setImageResource(R.drawable.box_uncheck);
        repeatEndTimeBox.setTag(Boolean.FALSE);
        repeatEndTimeText.setFocusable(false);

        if (repeat.getEndCount() > 0) {
            repeatEndCountBox.setImageResource(R.drawable.box_check);
            repeatEndCountBox.setTag(Boolean.TRUE);

            repeatEndCountText.setClickable(true);
            repeatEndCountText.setFocusable(true);
            repeatEndCountText.setFocusableInTouchMode(true);
            repeatEndCountText.setCursorVisible(true);
            repeatEndCountText.setText(repeat.getEndCount() + "");
        } else if (repeat.getEndDate() != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(repeat.getEndDate());
            endDatePicker = new DateTimePicker(this, true, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), -1, -1);
            repeatEndTimeText.setOnClickListener(endDateClickListener);

            repeatEndTimeBox.setImageResource(R.drawable.box_check);
            repeatEndTimeBox.setTag(Boolean.TRUE);
            repeatEndTimeText.setFocusable(true);
            repeatEndTimeText.setFocusableInTouchMode(true);
            SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
            repeatEndTimeText.setText(mFormat.format(repeat.getEndDate()));
        } else {
            repeatEndNeverBox.setImageResource(R.drawable.box_check);
            repeatEndNeverBox.setTag(Boolean.TRUE);
        }

        monthDayBox.setImageResource(R.drawable.box_uncheck);
        monthDayBox.setTag(Boolean.FALSE);
        weekDayBox.setImageResource(R.drawable.box_uncheck);
        weekDayBox.setTag(Boolean.FALSE);

        // An empty or blank weekday string means day-of-month mode; any other value checks the
        // nth-weekday box.
        if (repeat.getWeekDays() == null || repeat.getWeekDays().trim().equals("")) {
            monthDayBox.setImageResource(R.drawable.box_check);
            monthDayBox.setTag(Boolean.TRUE);
        } else {
            weekDayBox.setImageResource(R.drawable.box_check);
            weekDayBox.setTag(Boolean.TRUE);
        }

        // The watchers are attached after the texts above are set.
        repeatFrequencyText.addTextChangedListener(repeatEndWatcher);
        repeatFrequencyText.setSelectAllOnFocus(true);

        repeatEndCountText.addTextChangedListener(repeatEndWatcher);
        repeatEndCountText.setSelectAllOnFocus(true);

        // The begin view must come first because updateSummary reads beginPicker and the begin
        // texts it sets.
        updateBeginView();
        updateSummary();
    }

    /**
     * Builds a fresh RepeatRule from the views. Only type, begin date and note come over from the
     * edited rule, and the duration comes from originalRepeat; all other fields are rebuilt below
     * for the current type.
     */
    public void saveRepeat() {

        int repeatType = repeat.getType();
        Date beginDate = repeat.getBeginDate();
        String note = repeat.getNote();
        repeat = new RepeatRule();

        repeat.setType(repeatType);
        repeat.setBeginDate(beginDate);
        repeat.setDuration(originalRepeat.getDuration()); // 持续时间
        repeat.setNote(note);

        // An empty or below-1 frequency is saved as 1 and written back to the field.
        if (repeatFrequencyText.getText().toString().equals("")
                || Integer.parseInt(repeatFrequencyText.getText().toString()) < 1) {
            repeatFrequencyText.setText("1");
        }

        repeat.setFrequency(Integer.parseInt(repeatFrequencyText.getText().toString()));

        // An empty count is saved as 5. A count of "0" is skipped, so the rule keeps RepeatRule's
        // default end count.
        if (repeatEndCountBox.getTag().equals(Boolean.TRUE)) {
            if (repeatEndCountText.getText().toString().equals("")) {
                repeatEndCountText.setText("5");
            }
            if (!repeatEndCountText.getText().toString().equals("0")) {
                repeat.setEndCount(Integer.parseInt(repeatEndCountText.getText().toString()));
            }
        } else if (repeatEndTimeBox.getTag().equals(Boolean.TRUE)) {
            SimpleDateFormat mFormat = DateUtil.createDateTimeFormat();
            mFormat.applyPattern("yyyy-MM-dd");
            try {
                repeat.setEndDate(mFormat.parse(repeatEndTimeText.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Type-specific fields come from beginPicker, so updateBeginView must have run before this
        // method.
        Calendar c = beginPicker.getCalendar();
        LunarDate lunar = new LunarDate(c);

        switch (repeat.getType()) {
            // Case 0 takes the duration as whole seconds between the begin and period-end pickers.
            case 0:
                Calendar beginc = beginPicker.getCalendar();
                Calendar endc = periodEndPicker.getCalendar();
                int duration = (int) ((endc.getTimeInMillis() - beginc.getTimeInMillis()) / 1000);
                repeat.setDuration(duration);
                break;
            // Each selected weekday adds its code and a colon: indices 0, 2, 4 give
            // "MON:WED:FRI:", and the last colon is cut.
            case 7:
                String weekDays = "";
                for (int i = 0; i < 7; i++) {
                    if (weekSelected[i]) {
                        switch (i + 1) {
                            case 1:
                                weekDays += "MON:";
                                break;
                            case 2:
                                weekDays += "TUE:";
                                break;
                            case 3:
                                weekDays += "WED:";
                                break;
                            case 4:
                                weekDays += "THU:";
                                break;
                            case 5:
                                weekDays += "FRI:";
                                break;
                            case 6:
                                weekDays += "SAT:";
                                break;
                            case 7:
                                weekDays += "SUN:";
                                break;
                            default:
                                break;
                        }
                    }
                }

                weekDays = weekDays.substring(0, weekDays.length() - 1);
                repeat.setWeekDays(weekDays);
                break;
            case 31:
                // Day-of-month mode stores only the begin day; nth-weekday mode stores a weekday
                // string instead.
                if (monthDayBox.getTag().equals(Boolean.TRUE)) {
                    repeat.setDay(beginPicker.getDay() + "");
                } else {
                    String monthWeekDay = "";
                    Calendar calendar = beginPicker.getCalendar();
                    // DAY_OF_WEEK_IN_MONTH is the nth occurrence of the weekday in the month. The
                    // stored value is that number followed directly by the day code, e.g. "3FRI"
                    // once the trailing colon is cut below.
                    int weekInmonth = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
                    monthWeekDay += weekInmonth + "";
                    int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayInWeek == Calendar.SUNDAY) {
                        dayInWeek = 7;
                    } else {
                        dayInWeek = dayInWeek - 1;
                    }
                    switch (dayInWeek) {
                        case 1:
                            monthWeekDay += "MON:";
                            break;
                        case 2:
                            monthWeekDay += "TUE:";
                            break;
                        case 3:
                            monthWeekDay += "WED:";
                            break;
                        case 4:
                            monthWeekDay += "THU:";
                            break;
                        case 5:
                            monthWeekDay += "FRI:";
                            break;
                        case 6:
                            monthWeekDay += "SAT:";
                            break;
                        case 7:
                            monthWeekDay += "SUN:";
                            break;
                        default:
                            break;
                    }

                    monthWeekDay = monthWeekDay.substring(0, monthWeekDay.length() - 1);
                    repeat.setWeekDays(monthWeekDay);
                }
                break;
            // Lunar monthly stores the lunar day of the begin date.
            case 29:
                repeat.setDay(lunar.getDay() + "");
                break;
            case 354:
                // 农历每年重复，保存农历的月份和日期
                repeat.setMonth(lunar.getMonth() + "");
                repeat.setDay(lunar.getDay() + "");
                break;
            case 365:
                // 如果是全年重复，保存重复的月份和日期
                repeat.setMonth(beginPicker.getMonth() + "");
                repeat.setDay(beginPicker.getDay() + "");
                break;
            default:
                break;
        }

    }

    /**
     * A non-OK result from either request closes this editor. On OK, alarm flags are stored, or
     * the chosen type is applied and every view is reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ALARMS:
                    alarms = data.getBooleanArrayExtra("alarms");
                    updateAlarmText();
                    break;
                case REQUEST_REPEAT_TYPE:
                    // Index 0 is the default when "selected" is missing. Index 1 is weekly on the
                    // begin date's weekday, indexes 7 to 9 are fixed weekday sets under type 7,
                    // and index 6 maps to rule type 5.
                    switch (data.getIntExtra("selected", 0)) {
                        case 0:
                            repeat.setType(1);
                            break;
                        case 1:
                            repeat.setType(7);
                            Calendar c = Calendar.getInstance();
                            c.setTime(repeat.getBeginDate());
                            // ScheduleFilter gives the week code for the begin date's Calendar
                            // weekday.
                            String weekCode = ScheduleFilter.getWeekCode(c.get(Calendar.DAY_OF_WEEK));
                            // 周几重复
                            repeat.setWeekDays(weekCode);
                            break;
                        case 2:
                            repeat.setType(31);
                            break;
                        case 3:
                            repeat.setType(365);
                            break;
                        case 4:
                            // 农历每月
                            repeat.setType(29);
                            break;
                        case 5:
                            // 农历每年
                            repeat.setType(354);
                            break;
                        case 6:
                            repeat.setType(5);
                            break;
                        case 7:
                            // 工作日
                            repeat.setType(7);
                            repeat.setWeekDays("MON:TUE:WED:THU:FRI");
                            break;
                        case 8:
                            // 每周一、三、五
                            repeat.setType(7);
                            repeat.setWeekDays("MON:WED:FRI");
                            break;
                        case 9:
                            // 每周二、四
                            repeat.setType(7);
                            repeat.setWeekDays("TUE:THU");
                            break;
                    }
                    // loadRepeatViews maps the weekday strings set above back to presets 7 to 9,
                    // but only while the frequency text is "1".
                    loadRepeatViews();
                    break;
                default:
                    break;
            }
        } else {
            ScheduleRepeatEdit.this.finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back works as confirm when the rebuilt rule differs from originalRepeat. Only the rule is
     * compared, so a change to the all-day flag or alarms alone returns RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {

        saveRepeat();

        if (repeat.equals(originalRepeat)) {
            this.setResult(RESULT_CANCELED);
            this.finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra(KEY_REPEAT, RepeatUtils.toRepeatString(repeat));
            intent.putExtra(KEY_SUMMARY, repeatSummaryText.getText());
            intent.putExtra(KEY_ALLDAY, allDay);
            intent.putExtra("alarms", alarms);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * List adapter over fixed strings that highlights one chosen row and hides the row icon.
     */
    class SingleChoiceAdapter extends BaseAdapter {

        Context context;
        String[] items;
        LayoutInflater inflater;
        int selectedIndex;

        public SingleChoiceAdapter(Context context, String[] items, int selectedIndex) {

            super();
            this.context = context;
            this.items = items;
            this.selectedIndex = selectedIndex;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return items.length;
        }

        @Override
        public Object getItem(int position) {

            return items[position];
        }

        @Override
        public long getItemId(int position) {

            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row;
            TextView textView;
            if (convertView == null) {
                row = inflater.inflate(R.layout.dialog_list_item, null);
                textView = (TextView) row.findViewById(butterknife.R.id.text);
                row.findViewById(butterknife.R.id.icon).setVisibility(View.GONE);
            } else {
                row = convertView;
                textView = (TextView) row.findViewById(butterknife.R.id.text);
            }

            // Position 0 is never highlighted, and a selectedIndex of 0 leaves every row white.
            if (position != selectedIndex || selectedIndex == 0) {
                textView.setTextColor(getResources().getColorStateList(R.color.white));
            } else {
                textView.setTextColor(getResources().getColorStateList(R.color.edit_view_dialog_selected));
            }

            textView.setText(items[position]);

            return row;
        }
    }
}
