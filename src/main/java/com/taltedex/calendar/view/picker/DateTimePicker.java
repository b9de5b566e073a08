/*
 * Start or end time picker on WheelPickerDialog. Both constructors pass the date up and then call
 * init, which hides the tabs, shows the all-day box and ties the time wheels' visibility to it.
 * Confirm and unset both report to one listener; endUnset tells the listener which of the two
 * happened. getCalendar zeroes hour and minute when all day is checked, whatever the hidden wheels
 * hold.
 */
package com.taltedex.calendar.view.picker;

import android.content.Context;
import android.widget.CompoundButton;

import com.taltedex.calendar.classic.R;

import java.util.Calendar;

/**
 * 日程开始/结束时间选择框：按日程的公历或农历显示日期滚轮，"全天"勾选时只选日期，
 * 否则同时选时、分。结束时间的选择框多一个"不设置"按钮。
 */
public class DateTimePicker extends WheelPickerDialog {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(DateTimePicker picker);
    }

    private OnDateTimeSetListener listener;
    /**
     * Set only by the unset button and cleared on confirm, so it reflects the last button pressed.
     */
    private boolean endUnset;

    /**
     * @param isStart 为 false 时是结束时间，可选"不设置"
     */
    public DateTimePicker(Context context, boolean isSolar, boolean allDay, Calendar calendar, boolean isStart) {
        super(context, isSolar, calendar);
        init(allDay);
        // The unset button is shown only for an end time.
        setButtonVisible(R.id.picker_unset, !isStart);
    }

    /**
     * @param month  从 0 起
     * @param hour   -1 表示全天（只选日期）
     */
    public DateTimePicker(Context context, boolean isSolar, int year, int month, int day, int hour, int minute) {
        super(context, isSolar, dateOf(year, month, day));
        // A negative hour means all day, so the time wheels keep their default; a negative minute
        // is clamped to 0.
        if (hour >= 0) {
            wheels.setTime(hour, Math.max(0, minute));
        }
        init(hour < 0);
    }

    private void init(boolean allDay) {
        setTabsVisible(false);
        allDayBox.setVisibility(android.view.View.VISIBLE);
        allDayBox.setChecked(allDay);
        wheels.setTimeVisible(!allDay);
        // The listener keeps the time wheels hidden whenever all day is checked, matching the
        // initial setting made just above.
        allDayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                wheels.setTimeVisible(!isChecked);
            }
        });
    }

    public DateTimePicker setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isAllDay() {
        return allDayBox.isChecked();
    }

    /** 结束时间选了"不设置" */
    public boolean isEndUnset() {
        return endUnset;
    }

    /** 全天时时分为 0 */
    @Override
    public Calendar getCalendar() {
        Calendar c = super.getCalendar();
        // The hour and minute of the result are zeroed when all day is checked, even if the hidden
        // wheels still hold other values.
        if (isAllDay()) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
        }
        return c;
    }

    @Override
    protected void onConfirm() {
        // Reset so that a confirm after an earlier unset reports a real time.
        endUnset = false;
        if (listener != null) {
            listener.onDateTimeSet(this);
        }
    }

    @Override
    protected void onUnset() {
        // The same listener is called, so it must check isEndUnset to tell unset from confirm.
        endUnset = true;
        if (listener != null) {
            listener.onDateTimeSet(this);
        }
    }
}
