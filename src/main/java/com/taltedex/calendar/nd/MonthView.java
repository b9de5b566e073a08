/*
 * Draws one month as a fixed grid of 6 rows by 7 columns, maps touches to a cell, and fills the
 * hidden flipper page with the month before or after. initialize sets the pixel size and row
 * geometry and has to run before measuring, because onMeasure uses size as the height. After that,
 * updateDate and setSelected change the shown month and the selection. Drawing and hit-testing
 * share one row pitch of lineHeight + marginTop, and getCurrentLine reports the selected day's row
 * to the container.
 */
package com.taltedex.calendar.nd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.Calendar;
import java.util.List;

/**
 * 6 行 × 7 列的月历。每行高 lineHeight，行间距 marginTop，行距合为 size / 6，
 * 所以 MonthViewContainer.getWeekThresHold 得到的正是选中行的上沿。
 */
public class MonthView extends BaseCalendarView {

    private static final int ROWS = 6;

    private MonthViewContainer parent;
    /** 显示的月份（该月 1 日） */
    private Calendar month = Calendar.getInstance();
    private int size;
    private int marginTop;
    private int lineHeight;

    public MonthView(Context context, CalendarViewFlipper flipper) {
        super(context, flipper);
    }

    public void setParent(MonthViewContainer parent) {
        this.parent = parent;
    }

    public void initialize(Calendar date, int firstDayType, int sizePx) {
        this.size = sizePx;
        // Rows share sizePx evenly, and a tenth of each pitch is the gap above the row: sizePx 600
        // gives pitch 100, marginTop 10 and lineHeight 90.
        int pitch = sizePx / ROWS;
        this.marginTop = pitch / 10;
        this.lineHeight = pitch - marginTop;
        this.firstDayType = firstDayType;
        setMonth(date);
        // The selection is a clone, so later changes to the caller's Calendar do not move it.
        this.selected = (Calendar) date.clone();
        onRangeChanged();
    }

    private void setMonth(Calendar date) {
        month = (Calendar) date.clone();
        // The month is kept as its first day, and visibleDays builds the grid from that day.
        month.set(Calendar.DAY_OF_MONTH, 1);
    }

    public void updateDate(Context context, Calendar monthDate, Calendar selected) {
        setMonth(monthDate);
        this.selected = (Calendar) selected.clone();
        onRangeChanged();
    }

    public Calendar getSelected() {
        return (Calendar) selected.clone();
    }

    /** 选中日期；日期不在显示的月份时同时换到那个月 */
    public void setSelected(Calendar date) {
        // Comparing year and month decides between a full range change for a new month and a plain
        // redraw when the day is already shown.
        boolean otherMonth = date.get(Calendar.YEAR) != month.get(Calendar.YEAR)
                || date.get(Calendar.MONTH) != month.get(Calendar.MONTH);
        selected = (Calendar) date.clone();
        if (otherMonth) {
            setMonth(date);
            onRangeChanged();
        } else {
            invalidate();
        }
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    /** 选中日期所在的行（从 0 起） */
    public int getCurrentLine() {
        List<Calendar> days = visibleDays();
        for (int i = 0; i < days.size(); i++) {
            if (sameDay(days.get(i), selected)) {
                // There are seven cells per row, so index 16 is row 2. If the selected day is not
                // in the grid, the loop ends and row 0 is returned.
                return i / 7;
            }
        }
        return 0;
    }

    @Override
    protected List<Calendar> visibleDays() {
        return daysFrom(weekStartOf(month), ROWS * 7);
    }

    @Override
    protected Calendar dateAt(float x, float y) {
        if (getWidth() == 0) {
            return null;
        }
        int pitch = lineHeight + marginTop;
        // marginTop is taken off first so that each gap sits above its row, as in onDraw. With
        // pitch 100 and marginTop 10, y 215 gives (215 - 10) / 100 = row 2. A y inside the gap
        // above a row falls into the row before it, and a y in the top gap truncates to row 0.
        int row = (int) ((y - marginTop) / pitch);
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        int col = (int) ((x - getPaddingLeft()) / cellWidth);
        // Touches outside the 6 × 7 grid return null instead of indexing outside the day list.
        if (row < 0 || row >= ROWS || col < 0 || col > 6) {
            return null;
        }
        return visibleDays().get(row * 7 + col);
    }

    @Override
    protected Calendar fillNextPage(BaseCalendarView nextPage, boolean forward) {
        // The day is moved to the 1st before the month is added, and the selected day is then put
        // back, clamped to the target month's length. For example, 31 March going back gives 28 or
        // 29 February.
        Calendar target = (Calendar) selected.clone();
        target.set(Calendar.DAY_OF_MONTH, 1);
        target.add(Calendar.MONTH, forward ? 1 : -1);
        int maxDay = target.getActualMaximum(Calendar.DAY_OF_MONTH);
        target.set(Calendar.DAY_OF_MONTH, Math.min(selected.get(Calendar.DAY_OF_MONTH), maxDay));
        ((MonthView) nextPage).updateDate(getContext(), target, target);
        return target;
    }

    @Override
    protected void onVerticalGesture() {
        // A vertical gesture is passed to the container through allowParentTouch, but only once
        // setParent has been called.
        if (parent != null) {
            parent.allowParentTouch();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always the size given to initialize, whatever the parent offers. Width is the
        // spec size.
        setMeasuredDimension(width, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Calendar> days = visibleDays();
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        RectF rect = new RectF();
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            int row = i / 7;
            int col = i % 7;
            // Each row's top is one marginTop below the bottom of the row above. This is the same
            // pitch that dateAt divides by.
            float top = marginTop + row * (lineHeight + marginTop);
            rect.set(getPaddingLeft() + col * cellWidth, top, getPaddingLeft() + (col + 1) * cellWidth, top + lineHeight);
            // Cells whose month differs from the shown month are drawn as out-of-month filler.
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            drawCell(canvas, day, rect, inMonth);
        }
    }
}
