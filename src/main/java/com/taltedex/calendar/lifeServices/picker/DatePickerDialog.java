/*
 * Adapts the app's shared date picker dialog to a local OnDateSetListener, so callers receive this
 * subclass instance rather than the base type. Everything else is inherited.
 */
package com.taltedex.calendar.lifeServices.picker;

import android.content.Context;

/**
 * 黄历页的日期选择框：即应用的日期选择框（公历/农历滚轮），确定时以 OnDateSetListener 回调，
 * getCalendar() 给出所选的公历日期。
 */
public class DatePickerDialog extends com.taltedex.calendar.view.picker.DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog);
    }

    /**
     * @param month 从 0 起
     */
    public DatePickerDialog(Context context, boolean showYear, boolean isSolar, int year, int month, int day,
                            boolean showToday) {
        super(context, showYear, isSolar, year, month, day, showToday);
    }

    public void setOnDateSetListener(final OnDateSetListener listener) {
        // Wraps the listener. The base dialog passed in is ignored and this instance is handed on,
        // so callers can read getCalendar() from it.
        setOnDatePickedListener(new DatePickedListener() {
            @Override
            public void onDatePicked(com.taltedex.calendar.view.picker.DatePickerDialog dialog) {
                listener.onDateSet(DatePickerDialog.this);
            }
        });
    }
}
