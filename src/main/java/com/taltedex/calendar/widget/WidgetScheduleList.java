/*
 * Builds the rows shown by the calendar widget. loadItems covers today, tomorrow in day mode, or
 * seven days from today in week mode. For each comma-separated code in scheduleType it pulls
 * birthdays, memorials, group schedules, day schedules or tasks from BirthdayAlarmScheduler and
 * ScheduleDao into ScheduleItem records. The whole list is re-sorted after each code, by day and
 * then by pinning, all-day status and start time. filterItems runs loadItems, keeps either done or
 * not-done items and refreshes the instance counters behind getUnfinishedCount and
 * getFinishedCount. countTodaySchedules separately totals today's app, group and system-calendar
 * schedules.
 */
package com.taltedex.calendar.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.task.StringUtils;
import calendar.provider2.CalendarDataSource;
import app.systemcalendar.SystemCalendarStore;
import app.birthday.Birthday;
import app.birthday.alarm.AlarmDayCalculator;
import app.birthday.alarm.BirthdayAlarmScheduler;
import util.AgeCalculator;

public class WidgetScheduleList {

    /**
     * MODE_DEFAULT covers today, MODE_DAY covers tomorrow and MODE_WEEK covers today plus the next
     * six days; buildEventText also words birthday text differently for each mode.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_DAY = 1;
    public static final int MODE_WEEK = 2;

    /**
     * Values stored in ScheduleItem.itemType, which differ from the string codes read from
     * scheduleType: for example code "2" yields TYPE_BIRTHDAY and code "1" yields TYPE_SCHEDULE or
     * TYPE_LUNAR_SCHEDULE.
     */
    public static final int TYPE_BIRTHDAY = 1; //生日
    public static final int TYPE_HOLIDAY = 2;//节日
    public static final int TYPE_SCHEDULE = 3;//日程
    public static final int TYPE_TASK = 4;//任务
    public static final int TYPE_GROUP_SCHEDULE = 5;//分组
    public static final int TYPE_MEMORIAL = 6;//纪念日
    public static final int TYPE_LUNAR_SCHEDULE = 7;//农历

    /**
     * Tallies written by filterItems and read through the getters; both are reset to 0 at the
     * start of each filterItems call.
     */
    private int unfinishedCount = 0;
    private int finishedCount = 0;


    /**
     * Plain record filled by loadItems; it has no constructor logic, so any field a branch does
     * not set keeps the Java default of false, 0 or null.
     */
    public static class ScheduleItem {
        int itemType;//条目类型
        // 时间
        Date time;
        /**
         * Filled from Schedule.getEventId() for schedule, task and group items; birthday and
         * memorial items leave it 0.
         */
        long remindTime;
        // 内容
        String content;
        // 是否全天事件
        boolean allDay;
        // ID
        long scheduleId;
        // 是否分组日程
        boolean fromGroup;
        // 日期序号
        int group;
        /**
         * Set to -1 for birthday and memorial items; group items copy the schedule's calendar id,
         * while day schedules and tasks leave it 0.
         */
        long calendarId;
        /**
         * Copied from Schedule.getFromType(); birthday and memorial items leave it 0.
         */
        public int color;
        // 位置
        String location;
        // 完成情况
        boolean done;
        // 是否置顶
        boolean pinned;
        // 是否隐藏
        boolean hidden;
        // 结束时间
        Date endTime;

    }


    /**
     * Returns an empty list when StringUtils.isEmpty reports scheduleType empty, and codes not
     * matched below are skipped. calendar is a single cursor moved in place, so every item built
     * in one outer pass refers to the same day, and dayIndex becomes each item's group.
     */
    public static List<ScheduleItem> loadItems(Context context, String scheduleType, int mode) {

        List<ScheduleItem> items = new ArrayList<>();
        items.clear();

        if (StringUtils.isEmpty(scheduleType)) {
            return items;
        }

        // 获取总循环数
        int totalLoop = 1;
        // Week mode makes seven passes; the other modes make one.
        if (mode == MODE_WEEK) {// 周
            totalLoop = 7;
        }
        // 获取条目类型数组
        String[] types = scheduleType.split(",");

        // 获取当前日期
        Calendar calendar = Calendar.getInstance();
        // calendarNow stays at the moment of the call and is read only by the comparator when
        // ordering pinned items.
        Calendar calendarNow = Calendar.getInstance();
        int dayIndex = 0;
        // 日模式下日期后移一天
        if (mode == MODE_DAY) {
            // A dayIndex of 1 makes the loop advance calendar once before its only pass, so day
            // mode lists tomorrow.
            dayIndex = 1;
        }

        // 数据库数据访问接口
        ScheduleDao scheduleDao = new ScheduleDao(context);


        // 循环天数0-6 跳过第一次
        for (int week = 0; week < totalLoop; week++) {
            // In week mode the pass number is the day offset: pass 0 leaves calendar on today and
            // passes 1 to 6 each add one day, covering today through today plus six.
            if (mode == MODE_WEEK) {
                dayIndex = week;
            }

            // 日期递增一天
            if (dayIndex != 0) {
                // The step is cumulative because calendar is never reset between passes.
                calendar.add(Calendar.DATE, 1);
            }

            // 根据选择的条目类型数组开始遍历
            for (int i = 0; i < types.length; i++) {

                // Fetched for the pass day on every type iteration; codes "2" and "3" split this
                // one list by Birthday.getType().
                List<Birthday> birthdayList = BirthdayAlarmScheduler.getInstance(context).getBirthdays(calendar);

                // Code "2": every entry whose type is not 1 becomes an all-day TYPE_BIRTHDAY item
                // dated to the pass day.
                if (types[i].equals("2")) { //生日

                    if (birthdayList != null && birthdayList.size() > 0) {
                        int size = birthdayList.size();
                        for (int j = 0; j < size; j++) {
                            Birthday birthday = birthdayList.get(j);
                            if (birthday.getType() != 1) {
                                ScheduleItem item = new ScheduleItem();
                                item.time = calendar.getTime();
                                item.itemType = TYPE_BIRTHDAY;// 生日
                                item.content = buildEventText(birthday, context, mode);
                                item.calendarId = -1;
                                item.allDay = true;
                                item.group = dayIndex;
                                item.scheduleId = birthday.getId();
                                // 是否完成
                                item.done = false;
                                // 是否分组日程
                                item.fromGroup = false;
                                // 是否隐藏
                                item.hidden = false;
                                item.endTime = null;
                                items.add(item);
                            }
                        }
                    }

                } else if (types[i].equals("3")) { //纪念日

                    if (birthdayList != null && birthdayList.size() > 0) {
                        int size = birthdayList.size();
                        for (int j = 0; j < size; j++) {
                            Birthday birthday = birthdayList.get(j);
                            // Type 1 entries are the memorials, the complement of the birthday
                            // branch, so each entry appears under at most one of the two codes.
                            if (birthday.getType() == 1) {
                                ScheduleItem item = new ScheduleItem();
                                item.time = calendar.getTime();
                                item.itemType = TYPE_MEMORIAL;// 纪念日
                                item.content = buildEventText(birthday, context, mode);
                                item.calendarId = -1;
                                item.allDay = true;
                                item.group = dayIndex;
                                item.scheduleId = birthday.getId();
                                // 是否完成
                                item.done = false;
                                // 是否分组日程
                                item.fromGroup = false;
                                // 是否隐藏
                                item.hidden = false;
                                item.endTime = null;
                                items.add(item);
                            }
                        }
                    }


                } else if (types[i].equals(String.valueOf(44))) { //分组
                    // Code "44": for every group id, that group's schedules on the pass day become
                    // TYPE_GROUP_SCHEDULE items with fromGroup true; time and the all-day flag
                    // come from the schedule rather than from the pass day.
                    List<Long> groupIds = scheduleDao.getGroupIds();
                    if (groupIds != null && groupIds.size() > 0) {
                        for (long groupId : groupIds) {
                            List<Schedule> schedules = scheduleDao.getGroupSchedules(calendar.getTime(), groupId);
                            if (schedules != null && schedules.size() > 0) {

                                for (Schedule schedule : schedules) {
                                    ScheduleItem item = new ScheduleItem();
                                    item.itemType = TYPE_GROUP_SCHEDULE;// 分组日程
                                    item.time = schedule.getStartTime();
                                    item.location = schedule.getTimeZone();
                                    item.content = schedule.getTitle();
                                    item.calendarId = schedule.getCalendarId();
                                    item.allDay = schedule.isAllDayEvent();
                                    item.scheduleId = schedule.getId();
                                    item.color = schedule.getFromType();
                                    item.group = dayIndex;
                                    item.remindTime = schedule.getEventId();
                                    // 是否完成
                                    item.done = schedule.isOccurrenceDone();
                                    // 是否分组日程
                                    item.fromGroup = true;
                                    // 是否隐藏
                                    item.hidden = false;

                                    item.endTime = null;
                                    items.add(item);
                                }

                            }

                        }
                    }


                } else if (types[i].equals("1")) { // 日程
                    // 查询日程
                    List<Schedule> schedules = scheduleDao.getDaySchedules(calendar.getTime(), false);
                    // Code "1": day schedules from getDaySchedules with false; a schedule with
                    // isCountBackwards set is tagged TYPE_LUNAR_SCHEDULE and any other
                    // TYPE_SCHEDULE.
                    if (schedules != null && schedules.size() > 0) {
                        for (int j = 0; j < schedules.size(); j++) {
                            Schedule schedule = schedules.get(j);
                            ScheduleItem item = new ScheduleItem();
                            if (schedule.isCountBackwards()) {
                                item.itemType = TYPE_LUNAR_SCHEDULE;// 日程
                            } else {
                                item.itemType = TYPE_SCHEDULE;// 日程
                            }

                            item.time = schedule.getStartTime();
                            item.location = schedule.getTimeZone();
                            item.content = schedule.getTitle();
                            item.allDay = schedule.isAllDayEvent();
                            item.scheduleId = schedule.getId();
                            item.color = schedule.getFromType();
                            item.group = dayIndex;
                            item.remindTime = schedule.getEventId();
                            // 是否完成
                            item.done = schedule.isOccurrenceDone();
                            // 是否分组日程
                            item.fromGroup = false;
                            // 是否隐藏
                            item.hidden = false;
                            item.endTime = null;
                            items.add(item);
                        }
                    }
                } else if (types[i].equals("4")) {//Task

                    // Code "4": tasks get the same type choice as code "1", but their content
                    // carries a countdown suffix from buildScheduleDayText.
                    List<Schedule> schedules = scheduleDao.getTaskSchedules(calendar.getTime());
                    if (schedules != null && schedules.size() > 0) {
                        for (int j = 0; j < schedules.size(); j++) {
                            Schedule schedule = schedules.get(j);
                            ScheduleItem item = new ScheduleItem();
                            if (schedule.isCountBackwards()) {
                                item.itemType = TYPE_LUNAR_SCHEDULE;// 日程
                            } else {
                                item.itemType = TYPE_SCHEDULE;// 日程
                            }
                            item.time = schedule.getStartTime();
                            item.location = schedule.getTimeZone();
                            item.content = buildScheduleDayText(schedule);
                            item.allDay = schedule.isAllDayEvent();
                            item.scheduleId = schedule.getId();
                            item.color = schedule.getFromType();
                            item.group = dayIndex;
                            item.remindTime = schedule.getEventId();
                            // 是否完成
                            item.done = schedule.isOccurrenceDone();
                            // 是否分组日程
                            item.fromGroup = false;
                            // 是否隐藏
                            item.hidden = false;
                            item.endTime = null;
                            items.add(item);
                        }
                    }

                }

                // Runs after every type code, so the list is already ordered when each pass ends;
                // Collections.sort is stable, so pairs the comparator calls equal keep the order
                // they were added in.
                if (items.size() > 0) {
                    Collections.sort(items, new Comparator<ScheduleItem>() {

                        public int compare(ScheduleItem arg0,
                                           ScheduleItem arg1) {
                            // Primary key is the day offset, with earlier days first.
                            if (arg0.group != arg1.group) {
                                return arg0.group < arg1.group ? -1 : 1;
                            }

                            // 节日排序
                            if (arg0.itemType == TYPE_HOLIDAY && arg1.itemType == TYPE_HOLIDAY) {
                                // TYPE_HOLIDAY items go after every other item of the same day and
                                // tie with each other.
                                return 0;
                            } else if (arg0.itemType == TYPE_HOLIDAY) {
                                return 1;
                            } else if (arg1.itemType == TYPE_HOLIDAY) {
                                return -1;
                            } else if (arg0.pinned && arg1.pinned) {
                                //置顶数据排序
                                if (DateUtils.daysBetween(calendarNow.getTime(), arg0.endTime) > DateUtils.daysBetween(calendarNow.getTime(), arg1.endTime)) {
                                    // Two pinned items order by the days from now to their
                                    // endTime, fewest first, and this branch never returns 0; a
                                    // single pinned item goes after unpinned ones.
                                    return 1;
                                } else {
                                    return -1;
                                }
                            } else if (arg0.pinned && arg0.itemType != TYPE_HOLIDAY) {
                                //arg0置顶，arg1不置顶
                                return 1;
                            } else if (arg1.pinned && arg1.itemType != TYPE_HOLIDAY) {
                                //arg1置顶，arg0不置顶
                                return -1;
                            } else if (arg0.allDay && arg1.allDay) {
                                // Below pinning, all-day items come before timed ones and tie with
                                // each other, so an all-day item and a 09:00 item order as all-day
                                // first.
                                return 0;
                            } else if (arg0.allDay) {
                                return -1;
                            } else if (arg1.allDay) {
                                return 1;
                            } else if (arg0.time.getTime() > arg1.time.getTime()) {
                                // Last key: timed items by start time ascending, so 14:00 follows
                                // 09:00.
                                return 1;
                            } else if (arg0.time.getTime() < arg1.time.getTime()) {
                                return -1;
                            }
                            return 0;
                        }

                    });
                }


            }

        }
        return items;
    }


    /**
     * isdone true keeps done items and false keeps not-done ones, while the counts cover every
     * loaded item whatever isdone is. Birthdays are listed only when isdone is false and always
     * count as unfinished. Example: a birthday, a done schedule and an open schedule with isdone
     * false give a list of the birthday and the open schedule, unfinishedCount 2 and finishedCount
     * 1.
     */
    public List<ScheduleItem> filterItems(Context context, String scheduleType, int mode, boolean isdone) {
        List<ScheduleItem> list = new ArrayList<>();
        List<ScheduleItem> items = loadItems(context, scheduleType, mode);
        //记录已完成和未完成的个数
        unfinishedCount = 0;
        finishedCount = 0;

        for (int i = 0; i < items.size(); i++) {
            ScheduleItem item = items.get(i);
            if (item != null) {
                if (item.itemType == TYPE_HOLIDAY) { // 节日
                    if (item.done && isdone) {
                        list.add(item);
                    } else if (!item.done && !isdone) {
                        list.add(item);
                    }

                    if (item.done) {
                        finishedCount++;
                    } else {
                        unfinishedCount++;
                    }


                } else if (item.itemType == TYPE_BIRTHDAY) {
                    if (!isdone) {//生日 只有未完成情况下才显示
                        list.add(item);
                    }
                    unfinishedCount++;
                } else {
                    // Memorials, schedules, tasks and group items land here; memorials are built
                    // with done false, so they behave as open items.
                    if (item.done && isdone) {
                        list.add(item);
                    } else if (!item.done && !isdone) {
                        list.add(item);
                    }
                    if (!item.done) {
                        unfinishedCount++;
                    } else {
                        finishedCount++;
                    }


                }

            }

        }

        return list;
    }

    /**
     * Reflects the last filterItems call and is 0 before any call.
     */
    public int getUnfinishedCount() {
        return unfinishedCount;
    }

    public int getFinishedCount() {
        return finishedCount;
    }



    /**
     * Text for a birthday or memorial row. In MODE_DEFAULT text is added only when
     * AlarmDayCalculator reports 0 days until the date, so on other days the result is an empty
     * string; MODE_DAY always uses the same today-style wording. The age picks the string:
     * positive gives name and age, 0 gives the born-today text and negative gives the name-only
     * text. MODE_WEEK gives the name, four spaces, the date and a birthday or memorial label.
     */
    private static String buildEventText(Birthday bir, Context context, int mode) {
        // A date type of "L", in either case, marks a lunar date and is passed to AgeCalculator.
        boolean lunar = bir.getDateType().equalsIgnoreCase("L");
        int year = bir.getYear();
        int month = bir.getMonth();
        int day = bir.getDay();
        Calendar today = Calendar.getInstance();
        AlarmDayCalculator alarmDayCalculator = new AlarmDayCalculator(context, today, bir);
        int daysUntil = alarmDayCalculator.getDaysUntil();

        SpannableStringBuilder builder = new SpannableStringBuilder();

        final String name = bir.getName();
        // Set title
        if (mode == MODE_DEFAULT && daysUntil == 0) {
            int age = AgeCalculator.getAge(context, year, month, day, lunar);
            if (age > 0) {
                builder.append(String.format(
                        context.getString(R.string.birthday_today_birthday_with_name_and_age),
                        name, age));
            } else if (age == 0) {
                builder.append(String.format(
                        context.getString(R.string.birthday_today_born_with_name),
                        name));
            } else {
                builder.append(String.format(
                        context.getString(R.string.birthday_today_birthday_with_name),
                        name));
            }
        }
        if (mode == MODE_DAY) {
            int age = AgeCalculator.getAge(context, year, month, day, lunar);
            if (age > 0) {
                builder.append(String.format(
                        context.getString(R.string.birthday_today_birthday_with_name_and_age),
                        name, age));
            } else if (age == 0) {
                builder.append(String.format(
                        context.getString(R.string.birthday_today_born_with_name),
                        name));
            } else {
                builder.append(String.format(
                        context.getString(R.string.birthday_today_birthday_with_name),
                        name));
            }
        }
        if (mode == MODE_WEEK) {
            builder.append(name);

            // The stored month is treated as 0-based: month 4 and day 9 render as 5月9日.
            builder.append("    " + (month + 1) + "月" + day + "日");
            if (bir.getType() == 1) {
                builder.append(context.getString(R.string.memorial_text));
            } else {
                builder.append(context.getString(R.string.birthday_birthday));
            }
        }


        return builder.toString();
    }

    /**
     * Appends a label to the task title from the day count between now and its start: 0 gives 今天,
     * 1 gives 明天 and 3 gives 还有3天, each after a run of spaces.
     */
    private static String buildScheduleDayText(Schedule schedule) {
        Date nowTime = new Date();
        int nowDays = DateUtils.daysBetween(nowTime, schedule.getStartTime());

        String text = schedule.getTitle();
        if (nowDays == 0) {
            text += "    今天";
        } else if (nowDays == 1) {
            text += "   明天";
        } else {
            text += "    还有" + nowDays + "天";
        }


        return text;
    }


    /**
     * 查询当天日程条目数
     */
    public int countTodaySchedules(Context context) {
        // 获取当前日期
        Calendar today = Calendar.getInstance();
        // Sums three sources for the current day: getSchedulesByDate with false, each group's
        // schedules from getGroupSchedules, and CalendarDataSource events for the calendar ids
        // SystemCalendarStore lists as displayed. Entries are counted as returned with no
        // de-duplication, system calendars are skipped when getDisplayedIds returns null, and the
        // method uses no instance state.
        ScheduleDao scheduleDao = new ScheduleDao(context);
        List<Schedule> scheduleList = new ArrayList<>();
        List<Schedule> schedules = new ArrayList<>();

        schedules = scheduleDao.getSchedulesByDate(today.getTime(), false);

        List<Long> groupIds = scheduleDao.getGroupIds();
        //分组日程
        if (groupIds.size() > 0) {
            for (Long groupId : groupIds) {
                scheduleList.addAll(scheduleDao.getGroupSchedules(today.getTime(), groupId));
            }
        }

        // 手机日程
        CalendarDataSource calendarDataSource = new CalendarDataSource(context);
        SystemCalendarStore calendarStore = new SystemCalendarStore(context);
        Long[] calendarIds = calendarStore.getDisplayedIds();

        if (calendarIds != null) {
            scheduleList.addAll(calendarDataSource.getSchedulesForDay(today, calendarIds));
        }

        return schedules.size() + scheduleList.size();
    }


}
