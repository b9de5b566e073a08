/*
 * Holds the drawing and touch behaviour shared by paged calendar grids. Subclasses supply the
 * visible days, how a point maps to a day, and how to fill the neighbouring page. onRangeChanged
 * rebuilds the cells map from holiday, festival, solar term and schedule data, and drawCell reads
 * it to paint one day. A tap selects a day and notifies the listener with true. A horizontal fling
 * calls page, which fills the flipper's other view, animates to it and notifies that view's
 * listener with false.
 */
package com.taltedex.calendar.nd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.taltedex.calendar.huangli.LunarCalendar;
import com.taltedex.calendar.weather.entities.LunarDate;
import com.taltedex.calendar.widget.ScheduleFlagLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.reminder.HolidayManager;

/**
 * 月视图与周视图的共同基类：格子里的公历日、农历日（或节日、节气）、今天、选中、周末颜色、
 * 日程圆点和休/班标记；点击选中日期，横向滑动由 CalendarViewFlipper 翻到前后一页。
 */
public abstract class BaseCalendarView extends View {

    /** 选中日期变化：isSelected 为 true 表示用户点了格子，false 表示滑动翻页带来的变化 */
    public interface OnDateChangedListener {
        void onDateSelected(Calendar date, boolean isSelected);
    }

    /**
     * Colours are ARGB ints; the selection colour also draws today's ring.
     */
    protected static final int COLOR_TEXT = 0xff354055;
    protected static final int COLOR_WEEKEND = 0xffdc3c3c;
    protected static final int COLOR_FESTIVAL = 0xfff4672f;
    protected static final int COLOR_SELECTED = 0xffdc3c3c;
    protected static final int COLOR_OTHER_MONTH = 0xffc3c9ce;
    protected static final int COLOR_WORKDAY = 0xff354055;

    /**
     * May be null, in which case page does nothing.
     */
    protected final CalendarViewFlipper flipper;
    /**
     * Starts at now and is compared by day only, through sameDay.
     */
    protected Calendar selected = Calendar.getInstance();
    /**
     * Holds a Calendar.DAY_OF_WEEK value. weekStartOf walks back until it is met, so it must be
     * SUNDAY through SATURDAY.
     */
    protected int firstDayType = Calendar.MONDAY;
    protected OnDateChangedListener listener;
    protected float density;

    /** 各格子的显示内容，键为 yyyyMMdd */
    private final Map<Integer, Cell> cells = new HashMap<Integer, Cell>();

    private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lunarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    /**
     * lunarText is the small second line, and special picks the festival colour for festival or
     * solar term text. status holds the HolidayManager rest or work state, and hasSchedule draws
     * the dot.
     */
    static class Cell {
        String lunarText;
        boolean special;
        int status;
        boolean hasSchedule;
    }

    public BaseCalendarView(Context context, CalendarViewFlipper flipper) {
        super(context);
        this.flipper = flipper;
        density = context.getResources().getDisplayMetrics().density;
        dayPaint.setTextAlign(Paint.Align.CENTER);
        lunarPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is needed for the detector to receive the rest of the
                // gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Calendar date = dateAt(e.getX(), e.getY());
                if (date != null) {
                    selectByTap(date);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A drag whose vertical distance exceeds its horizontal one goes to
                // onVerticalGesture; returning false leaves it unconsumed.
                if (e1 != null && Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX())) {
                    onVerticalGesture();
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Only a mainly horizontal fling longer than 30 dp pages, and a leftward swipe (dx
                // < 0) goes forward.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > 30 * density) {
                    page(dx < 0);
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    public void setFirstDayType(int firstDayType) {
        this.firstDayType = firstDayType;
        // The visible days depend on the first weekday, so the cells are rebuilt.
        onRangeChanged();
    }

    /** 当前显示的所有日期（按格子顺序） */
    protected abstract List<Calendar> visibleDays();

    /** 坐标处的日期，没有格子则为 null */
    protected abstract Calendar dateAt(float x, float y);

    /** 把另一页填成前（false）或后（true）一页并翻过去，返回新页的选中日期 */
    protected abstract Calendar fillNextPage(BaseCalendarView nextPage, boolean forward);

    /** 点了一个格子 */
    protected void selectByTap(Calendar date) {
        selected = (Calendar) date.clone();
        invalidate();
        if (listener != null) {
            // The listener gets a copy so it cannot change selected.
            listener.onDateSelected((Calendar) date.clone(), true);
        }
    }

    /** 手势已是竖向，交还给外层滚动 */
    protected void onVerticalGesture() {
    }

    /** 横向滑动：另一页填好前后一页，带动画翻过去，再通知监听者 */
    protected void page(boolean forward) {
        // Needs a flipper whose other child is also a calendar view; otherwise the fling is
        // ignored.
        if (flipper == null || !(flipper.getNextView() instanceof BaseCalendarView)) {
            return;
        }
        BaseCalendarView next = (BaseCalendarView) flipper.getNextView();
        Calendar target = fillNextPage(next, forward);
        // Going forward, the new page slides in from one width to the right and the old one leaves
        // one width to the left. Going backward mirrors both, and each takes 300 ms.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, forward ? 1f : -1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, forward ? -1f : 1f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        in.setDuration(300);
        out.setDuration(300);
        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);
        flipper.flipToNext();
        // The new page's own listener is told, with false, since the change came from paging
        // rather than a tap.
        if (next.listener != null) {
            next.listener.onDateSelected((Calendar) target.clone(), false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector does not consume fall to View's default handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    protected static int keyOf(Calendar c) {
        // MONTH is 0-based, hence + 1: month index 2 (March), day 5 gives year * 10000 + 305.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    protected static boolean sameDay(Calendar a, Calendar b) {
        // Returns false if either side is null.
        return a != null && b != null && keyOf(a) == keyOf(b);
    }

    /** 显示的日期变了：重算所有格子 */
    protected void onRangeChanged() {
        // Old cells are dropped first, so only the current visibleDays have entries.
        cells.clear();
        HolidayManager manager = new HolidayManager();
        for (Calendar day : visibleDays()) {
            Cell cell = new Cell();
            fillLunarText(manager, day, cell);
            cell.status = manager.getHolidayStatusOf(day);
            cells.put(keyOf(day), cell);
        }
        // Schedule flags are read after the cells exist, since they are written into them.
        loadScheduleFlags();
        invalidate();
    }

    /** 公历节日 > 农历节日 > 节气 > 农历日（初一显示月名） */
    private void fillLunarText(HolidayManager manager, Calendar day, Cell cell) {
        LunarDate lunarDate = new LunarDate(day);
        String solar = manager.getSolarFestival(day);
        String lunar = manager.getLunarFestival(lunarDate);
        String term = LunarCalendar.getSolarTerm(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH));
        // Sources are checked in priority order. A term string counts only when longer than one
        // character, so empty or single-character values fall through to the lunar day.
        if (solar != null && solar.length() > 0) {
            cell.lunarText = solar;
            cell.special = true;
        } else if (lunar != null && lunar.length() > 0) {
            cell.lunarText = lunar;
            cell.special = true;
        } else if (term != null && term.length() > 1) {
            cell.lunarText = term;
            cell.special = true;
        } else if (lunarDate.getDay() == 1) {
            cell.lunarText = lunarDate.toString();
        } else {
            cell.lunarText = LunarDate.getDayName(lunarDate.getDay());
        }
        // Any text longer than four characters is cut to its first four so it fits under the day
        // number.
        if (cell.lunarText != null && cell.lunarText.length() > 4) {
            cell.lunarText = cell.lunarText.substring(0, 4);
        }
    }

    /** 重新读取休/班标记 */
    public void getSpecialDays() {
        HolidayManager manager = new HolidayManager();
        for (Calendar day : visibleDays()) {
            Cell cell = cells.get(keyOf(day));
            // Days with no cell yet, before the first onRangeChanged, are skipped.
            if (cell != null) {
                cell.status = manager.getHolidayStatusOf(day);
            }
        }
        invalidate();
    }

    /** 重新读取日程圆点 */
    public void refreshData() {
        loadScheduleFlags();
        invalidate();
    }

    private void loadScheduleFlags() {
        List<Calendar> days = visibleDays();
        Map<Integer, boolean[]> monthFlags = new HashMap<Integer, boolean[]>();
        ScheduleFlagLoader loader = new ScheduleFlagLoader(getContext());
        for (Calendar day : days) {
            // The month key uses the 0-based month. Days from neighbouring months shown in the
            // grid get their own key and query.
            int monthKey = day.get(Calendar.YEAR) * 100 + day.get(Calendar.MONTH);
            boolean[] flags = monthFlags.get(monthKey);
            // containsKey separates "not yet loaded" from "loaded but null", so a month whose load
            // failed is not retried for every day.
            if (flags == null && !monthFlags.containsKey(monthKey)) {
                Calendar first = (Calendar) day.clone();
                first.set(Calendar.DAY_OF_MONTH, 1);
                try {
                    flags = loader.getScheduleFlags(first, getContext());
                } catch (RuntimeException e) {
                    flags = null;
                }
                monthFlags.put(monthKey, flags);
            }
            Cell cell = cells.get(keyOf(day));
            int d = day.get(Calendar.DAY_OF_MONTH);
            if (cell != null) {
                // Flags are indexed by day of month. An array too short for d, or a failed load,
                // means no dot.
                cell.hasSchedule = flags != null && d < flags.length && flags[d];
            }
        }
    }

    /** 一个格子：选中为实心圆，今天为圆圈，周末红字，休/班在右上角，日程圆点在底部 */
    protected void drawCell(Canvas canvas, Calendar day, RectF rect, boolean inRange) {
        Cell cell = cells.get(keyOf(day));
        boolean isSelected = sameDay(day, selected);
        boolean isToday = sameDay(day, Calendar.getInstance());
        float cx = rect.centerX();
        // The circle is inset 2 dp from half the smaller cell side.
        float radius = Math.min(rect.width(), rect.height()) / 2f - 2 * density;
        if (isSelected) {
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(COLOR_SELECTED);
            canvas.drawCircle(cx, rect.centerY(), radius, bgPaint);
        } else if (isToday) {
            bgPaint.setStyle(Paint.Style.STROKE);
            bgPaint.setStrokeWidth(density);
            bgPaint.setColor(COLOR_SELECTED);
            canvas.drawCircle(cx, rect.centerY(), radius, bgPaint);
        }
        int dow = day.get(Calendar.DAY_OF_WEEK);
        int dayColor = dow == Calendar.SATURDAY || dow == Calendar.SUNDAY ? COLOR_WEEKEND : COLOR_TEXT;
        // Days outside the current range are greyed, even on weekends.
        if (!inRange) {
            dayColor = COLOR_OTHER_MONTH;
        }
        dayPaint.setColor(isSelected ? Color.WHITE : dayColor);
        // Text sizes are fixed dp values capped by a fraction of the cell height, so small cells
        // shrink the text.
        dayPaint.setTextSize(Math.min(17 * density, rect.height() * 0.34f));
        canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, rect.centerY(), dayPaint);
        if (cell == null) {
            return;
        }
        if (cell.lunarText != null) {
            int lunarColor = cell.special ? COLOR_FESTIVAL : (inRange ? COLOR_TEXT : COLOR_OTHER_MONTH);
            lunarPaint.setColor(isSelected ? Color.WHITE : lunarColor);
            lunarPaint.setTextSize(Math.min(10 * density, rect.height() * 0.2f));
            // The lunar baseline sits 1.4 lunar text sizes below the centre line, where the day
            // number's baseline is.
            canvas.drawText(cell.lunarText, cx, rect.centerY() + lunarPaint.getTextSize() * 1.4f, lunarPaint);
        }
        if (cell.status == HolidayManager.STATUS_REST || cell.status == HolidayManager.STATUS_WORK) {
            markPaint.setTextSize(Math.min(9 * density, rect.height() * 0.18f));
            markPaint.setColor(isSelected ? Color.WHITE
                    : (cell.status == HolidayManager.STATUS_REST ? COLOR_FESTIVAL : COLOR_WORKDAY));
            // The mark is drawn one text size in from the right edge, near the top.
            canvas.drawText(cell.status == HolidayManager.STATUS_REST ? "休" : "班",
                    rect.right - markPaint.getTextSize(), rect.top + markPaint.getTextSize() * 1.2f, markPaint);
        }
        if (cell.hasSchedule) {
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(isSelected ? Color.WHITE : COLOR_FESTIVAL);
            // The dot has a 2 dp radius and is centred 4 dp above the cell bottom.
            canvas.drawCircle(cx, rect.bottom - 4 * density, 2 * density, bgPaint);
        }
    }

    /** 从 start 起连续 count 天 */
    protected static List<Calendar> daysFrom(Calendar start, int count) {
        List<Calendar> days = new ArrayList<Calendar>();
        // Each entry is a separate clone, so callers may change one day without affecting the
        // others or start.
        Calendar day = (Calendar) start.clone();
        for (int i = 0; i < count; i++) {
            days.add((Calendar) day.clone());
            day.add(Calendar.DATE, 1);
        }
        return days;
    }

    /** date 所在周的第一天（按 firstDayType） */
    protected Calendar weekStartOf(Calendar date) {
        Calendar start = (Calendar) date.clone();
        // Walks back at most six days: a Wednesday with MONDAY as the first day moves back two.
        while (start.get(Calendar.DAY_OF_WEEK) != firstDayType) {
            start.add(Calendar.DATE, -1);
        }
        return start;
    }
}
