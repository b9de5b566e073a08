/*
 * Plain holder pairing a day with its mutable, initially empty list of rows.
 */
package data;

import app.calendar.card.CalendarItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日程列表里的一天：日期和这一天的各行（日程、生日、纪念日的卡片）。
 */
public class ScheduleGroup {

    public Calendar date;
    public List<CalendarItem> children = new ArrayList<CalendarItem>();
}
