/*
 * Reuses the shared wheel dialog to pick only an hour and a minute. The constructor hides the
 * calendar tabs and the date wheels and seeds the time wheels. Pressing OK passes the dialog
 * itself to the listener, which then reads getHour and getMinute.
 */
package com.taltedex.calendar.view.picker;

import android.content.Context;

import java.util.Calendar;

/**
 * 时、分选择框（全天日程的默认提醒时间）。
 */
public class TimePickerDialog extends WheelPickerDialog {

    public interface TimeSetListener {
        void onTimeSet(TimePickerDialog dialog);
    }

    private TimeSetListener listener;

    public TimePickerDialog(Context context, int hour, int minute) {
        super(context, true, Calendar.getInstance());
        setTabsVisible(false);
        wheels.setDateVisible(false);
        wheels.setTimeVisible(true);
        wheels.setTime(hour, minute);
    }

    public void setOnTimeSetListener(TimeSetListener listener) {
        this.listener = listener;
    }

    public int getHour() {
        return wheels.getHour();
    }

    public int getMinute() {
        return wheels.getMinute();
    }

    @Override
    protected void onConfirm() {
        if (listener != null) {
            listener.onTimeSet(this);
        }
    }
}
