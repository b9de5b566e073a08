/*
 * Drives the date, date-time, time and alarm picker dialogs under Robolectric by showing each one,
 * setting wheel values or clicking its buttons directly, and checking the getters and listener
 * callbacks. One activity hosts every dialog. Wheels are reached by child position inside
 * DateWheelView: 0 is year, 1 is month and 2 is day, as the values asserted here show. Setting a
 * NumberPicker value in code does not fire its listener, so tests that need the dialog to react
 * call onValueChange on the wheel view themselves.
 */
package com.taltedex.calendar.views;

import android.app.Activity;
import android.widget.NumberPicker;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.view.AlarmPickerDialog;
import com.taltedex.calendar.view.picker.DatePickerDialog;
import com.taltedex.calendar.view.picker.DateTimePicker;
import com.taltedex.calendar.view.picker.DateWheelView;
import com.taltedex.calendar.view.picker.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /**
     * Built and set up once per test instance, because JUnit creates a fresh PickerTest for each
     * test method; it is the context for every dialog below.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The cast relies on each child of the DateWheelView being a NumberPicker, as every call in
     * these tests assumes.
     */
    private static NumberPicker wheel(DateWheelView wheels, int index) {
        return (NumberPicker) wheels.getChildAt(index);
    }

    @Test
    public void datePickerInLunarModeGivesLeapMonthAndSolarDate() {
        // 2023-03-22 是农历闰二月初一；生日编辑页以农历打开
        final DatePickerDialog[] picked = new DatePickerDialog[1];
        // Months are zero-based, so 2 with 22 is 22 March 2023; the flags open the dialog in lunar
        // mode, which the leap-month checks and isSolar false below confirm.
        DatePickerDialog dialog = new DatePickerDialog(activity, true, false, 2023, 2, 22, false)
                .setDatePickedListener(new DatePickerDialog.DatePickedListener() {
                    @Override
                    public void onDatePicked(DatePickerDialog d) {
                        picked[0] = d;
                    }
                });
        dialog.show();
        DateWheelView wheels = (DateWheelView) dialog.findViewById(R.id.picker_wheels);
        assertTrue(dialog.isLeapMonth());
        // The month wheel gives the leap month its own label, so the selected value points at 闰二月
        // rather than the ordinary second month.
        assertEquals("闰二月", wheel(wheels, 1).getDisplayedValues()[wheel(wheels, 1).getValue()]);
        assertEquals("初一", wheel(wheels, 2).getDisplayedValues()[wheel(wheels, 2).getValue()]);

        // 滚到闰二月初十 → 公历 2023-03-31
        wheel(wheels, 2).setValue(9);
        // The day wheel counts from 0 for 初一, so value 9 is the tenth day: 22 March plus 9 days
        // gives 31 March. Clicking OK calls the listener and dismisses the dialog.
        dialog.findViewById(R.id.picker_ok).performClick();
        assertEquals(dialog, picked[0]);
        assertFalse(dialog.isShowing());
        assertFalse(picked[0].isSolar());
        assertEquals(2023, picked[0].getYear());
        // Zero-based month: 2 is March, matching the 31 March traced above.
        assertEquals(2, picked[0].getMonth());
        assertEquals(31, picked[0].getDay());

        // 切到公历仍是同一天；2 月的日滚轮只有 28 天（2023 非闰年）
        dialog.findViewById(R.id.picker_solar).performClick();
        // Switching to solar keeps the same calendar day, and a solar date has no leap month.
        assertTrue(dialog.isSolar());
        assertFalse(dialog.isLeapMonth());
        assertEquals(31, dialog.getDay());
        // 手指把月份滚到 2 月
        wheel(wheels, 1).setValue(1);
        // setValue alone notifies nobody, so the change from old value 2 (March) to 1 (February)
        // is reported by hand; the day wheel then shrinks to February 2023's 28 days, which is
        // maximum index 27.
        wheels.onValueChange(wheel(wheels, 1), 2, 1);
        assertEquals(27, wheel(wheels, 2).getMaxValue());
    }

    @Test
    public void lunarYearWithoutTheLeapMonthFallsToTheSameNamedMonth() {
        // 农历闰二月初一（2023-03-22）滚到 2024 年：那年没有闰二月，落到二月初一（2024-03-10）
        DatePickerDialog dialog = new DatePickerDialog(activity, true, false, 2023, 2, 22, false);
        dialog.show();
        DateWheelView wheels = (DateWheelView) dialog.findViewById(R.id.picker_wheels);
        NumberPicker year = wheel(wheels, 0);
        year.setValue(year.getValue() + 1);
        // Reports the year change from 2023 to 2024; 2024 has no leap second month, so the dialog
        // keeps the month name and day, giving 二月初一, which is 10 March 2024.
        wheels.onValueChange(year, year.getValue() - 1, year.getValue());
        assertFalse(dialog.isLeapMonth());
        assertEquals("二月", wheel(wheels, 1).getDisplayedValues()[wheel(wheels, 1).getValue()]);
        assertEquals(2024, dialog.getYear());
        assertEquals(2, dialog.getMonth());
        assertEquals(10, dialog.getDay());
    }

    @Test
    public void dateTimePickerAllDayAndUnsetEnd() {
        // getInstance carries the current seconds and milliseconds; set only overwrites year,
        // month 5 (June), day, hour and minute.
        Calendar start = Calendar.getInstance();
        start.set(2024, 5, 1, 9, 30);
        final int[] calls = new int[1];
        DateTimePicker end = new DateTimePicker(activity, true, false, start, false)
                .setOnDateTimeSetListener(new DateTimePicker.OnDateTimeSetListener() {
                    @Override
                    public void onDateTimeSet(DateTimePicker picker) {
                        calls[0]++;
                    }
                });
        end.show();
        assertFalse(end.isAllDay());
        assertEquals(9, end.getCalendar().get(Calendar.HOUR_OF_DAY));
        assertEquals(30, end.getCalendar().get(Calendar.MINUTE));
        // The unset button marks the end as unset and still fires the listener, which is why the
        // call count becomes 1.
        end.findViewById(R.id.picker_unset).performClick();
        assertTrue(end.isEndUnset());
        assertEquals(1, calls[0]);

        // 7 参数形式：小时为 -1 即全天，时分为 0
        DateTimePicker allDay = new DateTimePicker(activity, true, 2024, 0, 15, -1, -1);
        assertTrue(allDay.isAllDay());
        assertEquals(0, allDay.getCalendar().get(Calendar.HOUR_OF_DAY));
        // Month 0 with day 15 is 15 January 2024, read back unchanged from the all-day
        // constructor.
        assertEquals(15, allDay.getDay());

        // Hour and minute given to the constructor come straight back from the getters.
        TimePickerDialog time = new TimePickerDialog(activity, 8, 5);
        assertEquals(8, time.getHour());
        assertEquals(5, time.getMinute());
    }

    @Test
    public void alarmPickerGivesMinutesBeforeForTimedAndAllDaySchedules() {
        Schedule timed = new Schedule();
        final int[] picked = {-1};
        // A new Schedule is not all-day, so 90 minutes keeps its hour and minute parts: 90 = 60 +
        // 30, shown as 1 hour 30 minutes in the title.
        AlarmPickerDialog dialog = new AlarmPickerDialog(activity, 90, timed)
                .setOnAlarmPickedListener(new AlarmPickerDialog.AlarmPickerListener() {
                    @Override
                    public void onAlarmPicked(int minutes) {
                        picked[0] = minutes;
                    }
                });
        dialog.show();
        assertEquals("提前1小时30分钟提醒",
                ((android.widget.TextView) dialog.findViewById(R.id.alarm_picker_title)).getText().toString());
        // OK hands the minute count to the listener unchanged.
        dialog.findViewById(R.id.alarm_picker_ok).performClick();
        assertEquals(90, picked[0]);

        // 全天日程只选天数：3 天前 = 4320 分钟，零头不计
        Schedule allDay = new Schedule();
        allDay.setAllDayEvent(true);
        // 4330 minutes is 3 days (3 × 1440 = 4320) plus 10; the all-day dialog keeps only whole
        // days, so getMinutes gives 4320.
        AlarmPickerDialog days = new AlarmPickerDialog(activity, 4330, allDay);
        assertEquals(4320, days.getMinutes());
    }
}
