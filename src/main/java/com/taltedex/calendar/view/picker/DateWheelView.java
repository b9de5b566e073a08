/*
 * Five NumberPicker wheels for year, month, day, hour and minute, where each wheel value is an
 * index into its displayed labels, not the number itself. setDate fills the wheels from a
 * Calendar, converting to a lunar date in lunar mode. Changing year or month refills the month
 * list and day count so the day stays valid, and getCalendar turns the selected indices back into
 * a Gregorian date. lunarMonths maps each month-wheel index to a month and leap flag and is
 * rebuilt whenever the lunar year changes. Fill order matters: year before month and month before
 * day, because each fill reads the wheel above it.
 */
package com.taltedex.calendar.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.taltedex.calendar.huangli.LunarConverter;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年、月、日（可选时、分）滚轮。公历模式下是公历年月日；农历模式下是农历年、
 * 含闰月的月份（正月…腊月）和初一…三十。无论哪种模式，getCalendar() 都给出公历日期。
 */
public class DateWheelView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    /** 农历表覆盖 1900–2100，滚轮留出首尾一年，避免越界 */
    static final int MIN_YEAR = LunarDate.MIN_YEAR + 1;
    static final int MAX_YEAR = LunarDate.MAX_YEAR - 1;

    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private final NumberPicker hourWheel;
    private final NumberPicker minuteWheel;

    /**
     * Starts in solar mode; the constructor's setDate fills the wheels in that mode.
     */
    private boolean solar = true;
    /** 农历模式下月份滚轮的各项：{月(从 1 起), 是否闰月(1/0)} */
    private final List<int[]> lunarMonths = new ArrayList<int[]>();

    public DateWheelView(Context context) {
        this(context, null);
    }

    public DateWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Weights 3:2:2:2:2 make the year wheel wider than the others.
        yearWheel = addWheel(context, 3);
        monthWheel = addWheel(context, 2);
        dayWheel = addWheel(context, 2);
        hourWheel = addWheel(context, 2);
        minuteWheel = addWheel(context, 2);
        // The year list does not wrap, so scrolling past the first or last year stops instead of
        // jumping to the other end.
        yearWheel.setWrapSelectorWheel(false);
        fill(hourWheel, labels(0, 23, "时", true), 0);
        fill(minuteWheel, labels(0, 59, "分", true), 0);
        setTimeVisible(false);
        setDate(Calendar.getInstance());
    }

    private NumberPicker addWheel(Context context, float weight) {
        NumberPicker wheel = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's text field from taking focus, so the wheel
        // can only be scrolled.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setOnValueChangedListener(this);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    /**
     * labels(0, 5, suffix, true) gives 00 to 05 with the suffix; the index of each label is its
     * value minus from.
     */
    private static String[] labels(int from, int to, String suffix, boolean twoDigits) {
        String[] result = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            result[i - from] = (twoDigits && i < 10 ? "0" + i : String.valueOf(i)) + suffix;
        }
        return result;
    }

    /** 换一组显示值：先清掉旧的显示值再改范围，否则 NumberPicker 会因长度不符而报错 */
    private static void fill(NumberPicker wheel, String[] values, int index) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        // The index is clamped into the new range: asking for index 30 in a 29-label list selects
        // 28.
        wheel.setValue(Math.max(0, Math.min(values.length - 1, index)));
    }

    public void setYearVisible(boolean visible) {
        yearWheel.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDateVisible(boolean visible) {
        int v = visible ? VISIBLE : GONE;
        yearWheel.setVisibility(v);
        monthWheel.setVisibility(v);
        dayWheel.setVisibility(v);
    }

    public void setTimeVisible(boolean visible) {
        int v = visible ? VISIBLE : GONE;
        hourWheel.setVisibility(v);
        minuteWheel.setVisibility(v);
    }

    public boolean isSolar() {
        return solar;
    }

    /** 切换公历/农历，保持所选的是同一天 */
    public void setSolar(boolean solar) {
        // Returning early avoids a pointless refill when the mode does not change.
        if (this.solar == solar) {
            return;
        }
        // The date is read in the old mode before solar flips, since getCalendar interprets the
        // wheels by the current mode.
        Calendar current = getCalendar();
        this.solar = solar;
        setDate(current);
    }

    /** 农历模式下所选的是不是闰月 */
    public boolean isLeapMonth() {
        // Always false in solar mode; in lunar mode it reads the leap flag of the selected month
        // entry.
        return !solar && lunarMonths.get(monthWheel.getValue())[1] == 1;
    }

    public void setDate(Calendar c) {
        // The Gregorian year is clamped into the wheel range, so 1850 becomes MIN_YEAR.
        int y = Math.max(MIN_YEAR, Math.min(MAX_YEAR, c.get(Calendar.YEAR)));
        // The year list is rebuilt and reset to index 0; the mode branches below then select the
        // right year.
        fill(yearWheel, labels(MIN_YEAR, MAX_YEAR, "年", false), 0);
        // Hour and minute labels start at 0, so Calendar values equal wheel indices.
        hourWheel.setValue(c.get(Calendar.HOUR_OF_DAY));
        minuteWheel.setValue(c.get(Calendar.MINUTE));
        if (solar) {
            yearWheel.setValue(y - MIN_YEAR);
            // The month wheel index equals the 0-based Calendar month in solar mode.
            fill(monthWheel, labels(1, 12, "月", false), c.get(Calendar.MONTH));
            fillDays(c.get(Calendar.DAY_OF_MONTH));
        } else {
            // Cloned so that clamping the year does not change the caller's Calendar.
            Calendar solarDay = (Calendar) c.clone();
            solarDay.set(Calendar.YEAR, y);
            LunarDate lunar = new LunarDate(solarDay);
            // The lunar year can differ from the Gregorian year around the new year, so it is
            // clamped again before it becomes an index.
            yearWheel.setValue(Math.max(MIN_YEAR, Math.min(MAX_YEAR, lunar.getYear())) - MIN_YEAR);
            // The month from LunarDate is treated as 0-based here, hence + 1 for the 1-based month
            // list.
            fillLunarMonths(lunar.getMonth() + 1, lunar.isLeapMonth());
            fillDays(lunar.getDay());
        }
    }

    /**
     * Year wheel index 0 is MIN_YEAR.
     */
    private int selectedYear() {
        return MIN_YEAR + yearWheel.getValue();
    }

    /**
     * If the selected year has leap month 4, the list is months 1 to 4, leap 4, then 5 to 12: 13
     * entries. Month 5 lands on index 5 and leap 4 on index 4. A requested leap month that the
     * year lacks falls back to the plain month.
     */
    private void fillLunarMonths(int month, boolean leap) {
        int year = selectedYear();
        int leapMonth = LunarDate.getLeapMonth(year);
        lunarMonths.clear();
        List<String> names = new ArrayList<String>();
        int index = 0;
        for (int m = 1; m <= 12; m++) {
            // Picks the plain month unless a leap month was requested and this year has that leap
            // month.
            if (m == month && (!leap || leapMonth != month)) {
                index = lunarMonths.size();
            }
            lunarMonths.add(new int[]{m, 0});
            names.add(LunarDate.getMonthName(m - 1));
            if (m == leapMonth) {
                if (m == month && leap) {
                    index = lunarMonths.size();
                }
                lunarMonths.add(new int[]{m, 1});
                names.add("闰" + LunarDate.getMonthName(m - 1));
            }
        }
        fill(monthWheel, names.toArray(new String[0]), index);
    }

    private void fillDays(int day) {
        int count;
        String[] names;
        if (solar) {
            Calendar c = Calendar.getInstance();
            c.clear();
            // In solar mode the month wheel index is already the 0-based Calendar month.
            c.set(selectedYear(), monthWheel.getValue(), 1);
            // February 2024 gives 29, so a selected day 31 is clamped to 29 below.
            count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            names = labels(1, count, "日", false);
        } else {
            int[] entry = lunarMonths.get(monthWheel.getValue());
            // The leap entry uses the year's leap month length; other entries use the length of
            // their numbered month.
            count = entry[1] == 1 ? LunarDate.leapMonthDays(selectedYear())
                    : LunarDate.monthDays(selectedYear(), entry[0]);
            names = new String[count];
            for (int d = 1; d <= count; d++) {
                names[d - 1] = LunarDate.getDayName(d);
            }
        }
        // The previous day is kept if it fits, otherwise it is clamped to the last day: day 31 in
        // a 30-day month selects index 29.
        fill(dayWheel, names, Math.min(day, count) - 1);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Read before any refill, as the 1-based day the user had selected.
        int day = dayWheel.getValue() + 1;
        if (picker == yearWheel && !solar) {
            // 换年后闰月可能不同：保留月份数，闰月不存在时落到同名的正常月
            int[] entry = lunarMonths.get(monthWheel.getValue());
            fillLunarMonths(entry[0], entry[1] == 1);
            fillDays(day);
        } else if (picker == yearWheel || picker == monthWheel) {
            fillDays(day);
        }
    }

    /** 所选日期（公历），时分取时间滚轮，秒和毫秒为 0 */
    public Calendar getCalendar() {
        Calendar c = Calendar.getInstance();
        c.clear();
        int day = dayWheel.getValue() + 1;
        if (solar) {
            c.set(selectedYear(), monthWheel.getValue(), day);
        } else {
            int[] entry = lunarMonths.get(monthWheel.getValue());
            // s[1] is used as a 1-based month, hence the − 1 for Calendar.
            int[] s = LunarConverter.lunarToSolar(selectedYear(), entry[0], day, entry[1] == 1);
            c.set(s[0], s[1] - 1, s[2]);
        }
        c.set(Calendar.HOUR_OF_DAY, hourWheel.getValue());
        c.set(Calendar.MINUTE, minuteWheel.getValue());
        return c;
    }

    /**
     * Values are wheel indices, which equal hours 0–23 and minutes 0–59 because the labels start
     * at 0.
     */
    public void setTime(int hour, int minute) {
        hourWheel.setValue(hour);
        minuteWheel.setValue(minute);
    }

    public int getHour() {
        return hourWheel.getValue();
    }

    public int getMinute() {
        return minuteWheel.getValue();
    }
}
