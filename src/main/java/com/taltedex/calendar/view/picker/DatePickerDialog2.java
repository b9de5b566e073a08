/*
 * Jump-to-date dialog on WheelPickerDialog that passes its initial date up and, on confirm, hands
 * itself to a single listener; getSelectedDate returns getCalendar.
 */
package com.taltedex.calendar.view.picker;

import android.content.Context;

import java.util.Calendar;

/**
 * 首页与黄历页"跳转到日期"的选择框：公历/农历可切换，带"今天"按钮。
 */
public class DatePickerDialog2 extends WheelPickerDialog {

    public interface DateSetListener {
        void onDateSet(DatePickerDialog2 dialog);
    }

    private DateSetListener listener;

    /** @param month 从 0 起 */
    public DatePickerDialog2(Context context, boolean isSolar, int year, int month, int day) {
        super(context, isSolar, dateOf(year, month, day));
    }

    public void setOnDateSetListener(DateSetListener listener) {
        this.listener = listener;
    }

    public Calendar getSelectedDate() {
        return getCalendar();
    }

    @Override
    protected void onConfirm() {
        // With no listener set, confirm does nothing here.
        if (listener != null) {
            listener.onDateSet(this);
        }
    }
}
