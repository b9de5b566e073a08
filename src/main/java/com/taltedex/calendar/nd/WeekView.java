/*
 * Shows one week as a single row of seven cells starting at weekStart, maps taps to a column, and
 * fills the hidden flipper page with the week before or after. setStartAndSelected sets the week
 * start and the selection together. setFirstDayType recomputes the week start from the selection.
 * setSelected only moves the highlight and leaves the week where it is.
 */
package com.taltedex.calendar.nd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.Calendar;
import java.util.List;

/**
 * 周视图：一行七天，首页上滑后固定在顶部。横向滑动前后移一周。
 */
public class WeekView extends BaseCalendarView {

    /** 与月视图同一个监听类型 */
    public interface DateSelectedListener extends BaseCalendarView.OnDateChangedListener {
    }

    /**
     * First day of the shown row. It starts as the week of today until a caller sets it.
     */
    private Calendar weekStart;
    private final int cellSize;

    public WeekView(Context context, CalendarViewFlipper flipper, int cellSize) {
        super(context, flipper);
        this.cellSize = cellSize;
        this.weekStart = weekStartOf(Calendar.getInstance());
    }

    public void setOnDateChange(DateSelectedListener listener) {
        setOnDateChangedListener(listener);
    }

    public void setStartAndSelected(Calendar weekStart, Calendar selected) {
        // Both values are cloned, so the caller's Calendars can be changed afterwards without
        // affecting this view.
        this.weekStart = (Calendar) weekStart.clone();
        this.selected = (Calendar) selected.clone();
        onRangeChanged();
    }

    public boolean containsDate(Calendar date) {
        for (Calendar day : visibleDays()) {
            // Each of the seven visible days is checked with sameDay.
            if (sameDay(day, date)) {
                return true;
            }
        }
        return false;
    }

    public void setSelected(Calendar date) {
        // Unlike setFirstDayType, this keeps weekStart, so a date outside the shown week becomes
        // selected without the row moving to it.
        selected = (Calendar) date.clone();
        invalidate();
    }

    public Calendar getSelectedDate() {
        return (Calendar) selected.clone();
    }

    @Override
    public void setFirstDayType(int firstDayType) {
        this.firstDayType = firstDayType;
        // The row is rebuilt around the selected day using the new first-day setting.
        weekStart = weekStartOf(selected);
        onRangeChanged();
    }

    /** 重新读取日程圆点并重画 */
    public void refreshDisplay() {
        refreshData();
    }

    @Override
    protected List<Calendar> visibleDays() {
        return daysFrom(weekStart, 7);
    }

    @Override
    protected Calendar dateAt(float x, float y) {
        if (getWidth() == 0) {
            return null;
        }
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        // Only the column is used and y is ignored. For example, a width of 700 with no padding
        // gives cellWidth 100, so x 350 is column 3.
        int col = (int) ((x - getPaddingLeft()) / cellWidth);
        if (col < 0 || col > 6) {
            return null;
        }
        return visibleDays().get(col);
    }

    @Override
    protected Calendar fillNextPage(BaseCalendarView nextPage, boolean forward) {
        // The selection and the week start both move by exactly seven days, so the selected
        // weekday stays the same.
        Calendar target = (Calendar) selected.clone();
        target.add(Calendar.DATE, forward ? 7 : -7);
        Calendar start = (Calendar) weekStart.clone();
        start.add(Calendar.DATE, forward ? 7 : -7);
        ((WeekView) nextPage).setStartAndSelected(start, target);
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // When the parent sets no height limit, the height is cellSize. Otherwise the spec size is
        // used as it is.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? cellSize : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Calendar> days = visibleDays();
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        // A cell is at most cellSize tall and never taller than the view. A cellSize of 0 or less
        // uses the full view height.
        float cellHeight = Math.min(getHeight(), cellSize > 0 ? cellSize : getHeight());
        RectF rect = new RectF();
        for (int i = 0; i < days.size(); i++) {
            rect.set(getPaddingLeft() + i * cellWidth, 0, getPaddingLeft() + (i + 1) * cellWidth, cellHeight);
            drawCell(canvas, days.get(i), rect, true);
        }
    }
}
