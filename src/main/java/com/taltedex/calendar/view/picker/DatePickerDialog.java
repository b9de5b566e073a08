/*
 * Date picker dialog built on WheelPickerDialog. The constructor passes the initial date up, then
 * shows or hides the year wheel, the time wheels and the today button. On confirm it hands itself
 * to a single listener, which reads the chosen date and mode back from the dialog.
 */
package com.taltedex.calendar.view.picker;

import android.content.Context;

import com.taltedex.calendar.classic.R;

/**
 * 日期选择框（倒数日、纪念日、生日编辑）：公历/农历可切换，农历含闰月。
 * getYear/getMonth/getDay/getCalendar 给出所选的公历日期，isSolar/isLeapMonth 给出所选方式。
 */
public class DatePickerDialog extends WheelPickerDialog {

    public interface DatePickedListener {
        void onDatePicked(DatePickerDialog dialog);
    }

    private DatePickedListener listener;

    /**
     * @param showYear  是否显示年份滚轮（不知道年份时不显示）
     * @param isSolar   初始为公历还是农历
     * @param month     从 0 起
     * @param showToday 是否显示"今天"按钮
     */
    public DatePickerDialog(Context context, boolean showYear, boolean isSolar, int year, int month, int day,
                            boolean showToday) {
        // Delegates with showTime false, so only the date is picked.
        this(context, showYear, isSolar, year, month, day, showToday, false);
    }

    /**
     * @param showTime 是否同时选择时、分
     */
    public DatePickerDialog(Context context, boolean showYear, boolean isSolar, int year, int month, int day,
                            boolean showToday, boolean showTime) {
        // Visibility is set after the superclass constructor has built the wheels and buttons.
        super(context, isSolar, dateOf(year, month, day));
        wheels.setYearVisible(showYear);
        wheels.setTimeVisible(showTime);
        setButtonVisible(R.id.picker_today, showToday);
    }

    public DatePickerDialog setOnDatePickedListener(DatePickedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Alias of setOnDatePickedListener that also returns this for chaining.
     */
    public DatePickerDialog setDatePickedListener(DatePickedListener listener) {
        return setOnDatePickedListener(listener);
    }

    public boolean isLeapMonth() {
        return wheels.isLeapMonth();
    }

    @Override
    protected void onConfirm() {
        // Nothing happens on confirm while no listener is set.
        if (listener != null) {
            listener.onDatePicked(this);
        }
    }
}
