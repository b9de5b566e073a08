/*
 * Turns schedules into day groups of card items for a list. group walks the schedules in the given
 * order, opens a new group whenever the local day changes, and converts each schedule with toCard.
 * groupBirthdays does the same for birthday items, but it adds to any earlier group for the same
 * day. getTypeBackground maps a category label to a drawable, and the private helpers cut dates to
 * local midnight and compare days.
 */
package com.taltedex.calendar.schedule;

import android.content.Context;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.calendar.card.BirthdayItem;
import app.calendar.card.ScheduleItem;
import data.ScheduleGroup;

/**
 * 把（已按时间排好的）日程按所在的本地日期分组，每条日程转成一行卡片。
 */
public class ScheduleDayGrouper {

    public static List<ScheduleGroup> group(Context context, List<Schedule> schedules) {
        List<ScheduleGroup> groups = new ArrayList<ScheduleGroup>();
        ScheduleFilter filter = new ScheduleFilter();
        ScheduleGroup current = null;
        for (Schedule schedule : schedules) {
            Calendar day = dayOf(occurrenceDay(schedule));
            // Only the latest group is compared, so input sorted by day gives one group per day. A
            // day that comes back after a different day starts a second group for it.
            if (current == null || !sameDay(current.date, day)) {
                current = new ScheduleGroup();
                current.date = day;
                groups.add(current);
            }
            current.children.add(toCard(context, filter, schedule));
        }
        return groups;
    }

    public static List<ScheduleGroup> groupByDay(Context context, List<Schedule> schedules) {
        return group(context, schedules);
    }

    public static List<ScheduleGroup> groupSchedules(Context context, List<Schedule> schedules) {
        return group(context, schedules);
    }

    /** 生日和纪念日按日期分组（保持给出的顺序） */
    public static List<ScheduleGroup> groupBirthdays(Context context, List<BirthdayItem> birthdays) {
        List<ScheduleGroup> groups = new ArrayList<ScheduleGroup>();
        for (BirthdayItem birthday : birthdays) {
            Calendar day = dayOf(new Date(birthday.getTimeMillis()));
            ScheduleGroup target = null;
            // Every existing group is searched, so items for the same day join one group even when
            // they are not next to each other.
            for (ScheduleGroup group : groups) {
                if (sameDay(group.date, day)) {
                    target = group;
                }
            }
            if (target == null) {
                target = new ScheduleGroup();
                target.date = day;
                groups.add(target);
            }
            target.children.add(birthday);
        }
        return groups;
    }

    /** 类别标签的底色 */
    public static int getTypeBackground(String typeText) {
        // Any other label, including null, gets the general schedule background.
        if ("倒数日".equals(typeText)) {
            return R.drawable.schedule_type_countdown_bg;
        } else if ("生日".equals(typeText)) {
            return R.drawable.schedule_type_birthday_bg;
        } else if ("纪念日".equals(typeText)) {
            return R.drawable.schedule_type_memorial_bg;
        }
        return R.drawable.schedule_type_schedule_bg;
    }

    /** 这一行显示在哪一天：列表查询给出的那一天，否则为开始时间 */
    private static Date occurrenceDay(Schedule schedule) {
        // The end date is used only when both getters return non-null. A schedule with only one of
        // them is placed by its first date.
        if (schedule.getEndDate() != null && schedule.getStartDate() != null) {
            return schedule.getEndDate();
        }
        return schedule.getFirstDate();
    }

    static ScheduleItem toCard(Context context, ScheduleFilter filter, Schedule schedule) {
        ScheduleItem item = new ScheduleItem();
        // Countdown schedules get type 15 and the countdown label, and all others get type 1. The
        // label later picks the background through getTypeBackground.
        if (schedule.isCountBackwards()) {
            item.setType(15);
            item.setCategory("倒数日");
        } else {
            item.setType(1);
            item.setCategory("日程");
        }
        item.setId(schedule.getId());
        item.setTitle(schedule.getTitle());
        item.setUuid(schedule.getUuid());
        item.setLocation(schedule.getLocation());
        item.setAllDay(schedule.isAllDayEvent());
        // getFirstDate must not be null here, because its time is read for both millis fields and
        // for the time text.
        Date start = schedule.getFirstDate();
        // 全部完成，或这次发生的那天已单独标记完成
        item.setCheckCompleted(schedule.isOccurrenceDone());
        item.setPriority(schedule.getPriority());
        item.setRemark(schedule.getRemark());
        item.setStartMillis(start.getTime());
        item.setFirstDateMillis(start.getTime());
        // Cards with fromType 1 carry the schedule itself. Other cards ask the filter for the
        // items of this schedule id and keep only their count.
        if (schedule.getFromType() == 1) {
            item.setSchedule(schedule);
        } else {
            item.setAlarmCount(filter.getItemsBySchedule(context, schedule.getId()).size());
        }
        if (schedule.getLocation() != null && schedule.getLocation().length() > 0) {
            item.setLocationIcon(R.drawable.schedule_edit_item_location);
        }
        if (schedule.isAllDayEvent()) {
            item.setTimeText("全天");
        } else {
            item.setTimeText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(start));
            // priority is used as a duration in seconds. For example, a 09:00 start with priority
            // 5400 ends at 10:30 and is shown as HH:mm, while an end on another day is shown as
            // MM-dd.
            if (schedule.getPriority() > 0) {
                Date end = new Date(start.getTime() + schedule.getPriority() * 1000L);
                String pattern = sameDay(dayOf(start), dayOf(end)) ? "HH:mm" : "MM-dd";
                item.setStatusText(new SimpleDateFormat(pattern, Locale.CHINA).format(end) + " 结束");
            }
        }
        return item;
    }

    private static Calendar dayOf(Date date) {
        // Uses the default time zone, so a group's date is the local midnight of the instant.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Year plus day of year identifies one calendar day, whatever the time of day.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
