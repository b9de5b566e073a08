/*
 * A dialog that picks how long before an event a reminder fires, as a total in minutes. The
 * constructor clamps the starting value and splits it across day, hour and minute wheels. For
 * all-day schedules only the day wheel shows. getMinutes recombines the wheels, and updateTitle
 * runs on every wheel change to show a readable summary. Tapping OK passes getMinutes() to the
 * listener, and both buttons dismiss the dialog.
 */
package com.taltedex.calendar.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.entities.Schedule;

/**
 * 自定义提前提醒：全天日程选"提前 N 天"（N×1440 分钟）；定时日程选提前的天、小时、分钟。
 * 确定后以总分钟数回调。
 */
public class AlarmPickerDialog extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    public interface AlarmPickerListener {
        void onAlarmPicked(int minutes);
    }

    /**
     * Upper limits: 30 days, and one day is 1440 minutes.
     */
    static final int MAX_DAYS = 30;
    static final int DAY_MINUTES = 24 * 60;

    private final boolean allDay;
    private final NumberPicker dayWheel;
    private final NumberPicker hourWheel;
    private final NumberPicker minuteWheel;
    private final TextView titleText;
    private AlarmPickerListener listener;

    public AlarmPickerDialog(Context context, int minutes, Schedule schedule) {
        super(context, R.style.customAlertDialog);
        setContentView(R.layout.alarm_picker_dialog);
        // A null schedule is treated as a timed event.
        allDay = schedule != null && schedule.isAllDayEvent();
        titleText = (TextView) findViewById(R.id.alarm_picker_title);
        LinearLayout wheels = (LinearLayout) findViewById(R.id.alarm_picker_wheels);
        // The input is clamped to 0 through 43200 (30 days). For example, 1565 splits into 1 day
        // (1565 / 1440), 2 hours (125 / 60) and 5 minutes (1565 % 60).
        minutes = Math.max(0, Math.min(minutes, MAX_DAYS * DAY_MINUTES));
        dayWheel = addWheel(wheels, MAX_DAYS, minutes / DAY_MINUTES, "天");
        hourWheel = addWheel(wheels, 23, minutes % DAY_MINUTES / 60, "小时");
        minuteWheel = addWheel(wheels, 59, minutes % 60, "分钟");
        if (allDay) {
            // For all-day events the hour and minute wheels are only hidden and keep their values.
            // getMinutes ignores them, so 1565 comes back as 1440.
            hourWheel.setVisibility(View.GONE);
            minuteWheel.setVisibility(View.GONE);
        }
        findViewById(R.id.alarm_picker_cancel).setOnClickListener(this);
        findViewById(R.id.alarm_picker_ok).setOnClickListener(this);
        updateTitle();
    }

    private NumberPicker addWheel(LinearLayout parent, int max, int value, String unit) {
        NumberPicker wheel = new NumberPicker(getContext());
        // Labels run from 0 to max, which matches the wheel's 0..max range, as setDisplayedValues
        // requires.
        String[] labels = new String[max + 1];
        for (int i = 0; i <= max; i++) {
            labels[i] = i + unit;
        }
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        wheel.setDisplayedValues(labels);
        wheel.setValue(value);
        // Blocking descendant focus stops the wheel's text field from opening the keyboard for
        // direct typing.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setOnValueChangedListener(this);
        // A zero width with weight 1 gives each visible wheel an equal share of the row.
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public AlarmPickerDialog setOnAlarmPickedListener(AlarmPickerListener listener) {
        this.listener = listener;
        return this;
    }

    /** 当前所选的提前分钟数 */
    public int getMinutes() {
        int minutes = dayWheel.getValue() * DAY_MINUTES;
        if (!allDay) {
            minutes += hourWheel.getValue() * 60 + minuteWheel.getValue();
        }
        return minutes;
    }

    private void updateTitle() {
        int minutes = getMinutes();
        String text;
        if (minutes == 0) {
            // A total of 0 shows an "on time" text, which differs for all-day and timed events.
            text = allDay ? "当天提醒" : "正点提醒";
        } else {
            StringBuilder b = new StringBuilder("提前");
            // Only non-zero parts are listed: 1 day 2 hours 5 minutes becomes "提前1天2小时5分钟提醒", and
            // 2 hours alone becomes "提前2小时提醒".
            if (dayWheel.getValue() > 0) {
                b.append(dayWheel.getValue()).append("天");
            }
            if (!allDay && hourWheel.getValue() > 0) {
                b.append(hourWheel.getValue()).append("小时");
            }
            if (!allDay && minuteWheel.getValue() > 0) {
                b.append(minuteWheel.getValue()).append("分钟");
            }
            text = b.append("提醒").toString();
        }
        titleText.setText(text);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        updateTitle();
    }

    @Override
    public void onClick(View v) {
        // Only the OK button reports a value. Cancel, or OK with no listener, just dismisses.
        if (v.getId() == R.id.alarm_picker_ok && listener != null) {
            listener.onAlarmPicked(getMinutes());
        }
        dismiss();
    }
}
