/*
 * Reads calendars, events, instances and attendees from the Android calendar provider through one
 * ContentResolver, and turns instance rows into Schedule objects for day and range views. Every
 * query goes through query(), which yields null when a SecurityException is thrown; each read
 * method then returns an empty list for a null cursor, or copies only the columns that exist from
 * every row and closes the cursor. toSchedule joins one instance with its event row through
 * findEvent, so building schedules costs one extra provider query per instance. The day and range
 * methods widen their bounds, call the schedule queries, then keep all-day entries by their UTC
 * date. deleteEvent removes an event row and then sends two update broadcasts.
 */
package calendar.provider2;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import app.calendar.Attendee;
import app.calendar.DateSpan;
import app.calendar.EventInfo;
import app.calendar.RecurrenceRule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class CalendarDataSource {

    public static final String BEGIN_TIME = "beginTime";
    public static final String END_TIME = "endTime";
    public static final String ALL_DAY = "allDay";
    public static final String EDIT_MODE = "editMode";
    /**
     * These strings are parsed with Uri.parse on every call rather than held as Uri objects.
     */
    private static String calendarsUri = "content://com.android.calendar/calendars";
    private static String eventsUri = "content://com.android.calendar/events";
    private static String remindersUri = "content://com.android.calendar/reminders";

    /**
     * The context supplies the resolver, the no_title string and the broadcasts; the resolver is
     * fetched once in the constructor and shared by every query and by the delete.
     */
    Context context;
    ContentResolver resolver;

    public CalendarDataSource(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Reads every calendar row with no selection; the result is empty when permission is missing
     * or the provider gives no cursor.
     */
    public List<EventInfo> queryCalendars() {
        return readCalendars(query(Uri.parse(calendarsUri), null, null));
    }

    /**
     * Reads every event row; readEvents replaces a blank title with the no_title string.
     */
    public List<RecurrenceRule> queryEvents() {
        return readEvents(query(Uri.parse(eventsUri), null, null));
    }

    /*
     * 前后一年内的全部实例
     */
    public List<DateSpan> queryInstances() {
        // The window runs from one year before now to one year after, taken from two separate
        // getInstance calls; the provider expands a recurring event into one row per occurrence
        // inside it.
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.YEAR, -1);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);
        return readInstances(query(instancesUri(begin.getTime(), end.getTime()), null, null));
    }

    /**
     * The selection binds eventId as a string argument, so only rows for that event are read.
     */
    public List<Attendee> queryAttendees(long eventId) {
        return readAttendees(query(CalendarContract.Attendees.CONTENT_URI, "event_id=?",
                new String[]{String.valueOf(eventId)}));
    }

    /*
     * 没有读日历的权限或没有日历提供者时返回 null
     */
    private Cursor query(Uri uri, String selection, String[] selectionArgs) {
        // Only SecurityException is caught, so a missing calendar permission gives null; the
        // resolver itself may also return null, and every read method treats both cases the same
        // way.
        try {
            return resolver.query(uri, null, selection, selectionArgs, null);
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The instances URI carries the window as two path segments in epoch milliseconds, begin then
     * end; for example, begin 1000 and end 5000 append /1000/5000 to Instances.CONTENT_URI.
     */
    private static Uri instancesUri(Date begin, Date end) {
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, begin.getTime());
        ContentUris.appendId(builder, end.getTime());
        return builder.build();
    }

    private List<Attendee> readAttendees(Cursor cursor) {

        List<Attendee> attendees = new ArrayList<Attendee>();

        // A null cursor gives an empty list; otherwise the cursor is closed once all rows are
        // read.
        if (cursor != null) {

            // getColumnIndex returns -1 for a missing column, so each index is looked up once,
            // before the loop, and the -1 checks below leave that field unset instead of failing.
            int id = cursor.getColumnIndex("_id");
            int eventId = cursor.getColumnIndex("event_id");
            int name = cursor.getColumnIndex("attendeeName");
            int email = cursor.getColumnIndex("attendeeEmail");
            int status = cursor.getColumnIndex("attendeeStatus");
            int relationship = cursor.getColumnIndex("attendeeRelationship");
            int type = cursor.getColumnIndex("attendeeType");

            // On an empty cursor moveToFirst leaves it after the last row, so the body never runs
            // and the list stays empty.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                Attendee attendee = new Attendee();

                if (id > -1) {
                    attendee.setId(cursor.getLong(id));
                }

                if (eventId > -1) {
                    attendee.setEventId(cursor.getLong(eventId));
                }

                if (name > -1) {
                    attendee.setName(cursor.getString(name));
                }

                if (email > -1) {
                    attendee.setEmail(cursor.getString(email));
                }

                if (status > -1) {
                    attendee.setStatus(cursor.getInt(status));
                }

                if (relationship > -1) {
                    attendee.setRelationship(cursor.getInt(relationship));
                }

                if (type > -1) {
                    attendee.setType(cursor.getInt(type));
                }

                attendees.add(attendee);

            }

            cursor.close();
        }

        return attendees;
    }

    /**
     * Only the first matching row is returned; null means no calendar has this id or the query
     * failed.
     */
    public EventInfo findCalendar(long id) {
        List<EventInfo> list = readCalendars(query(Uri.parse(calendarsUri), "_id=?",
                new String[]{String.valueOf(id)}));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Returns the first event row with this id, or null when none matches or the query failed.
     */
    public RecurrenceRule findEvent(long id) {
        List<RecurrenceRule> list = readEvents(query(Uri.parse(eventsUri), "_id=?",
                new String[]{String.valueOf(id)}));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Only instances of this event inside beginTime to endTime are read, and for a recurring event
     * the first row the provider returns is the one picked.
     */
    public DateSpan findInstance(Date beginTime, Date endTime, long eventId) {
        List<DateSpan> list = readInstances(query(instancesUri(beginTime, endTime), "event_id=?",
                new String[]{String.valueOf(eventId)}));
        return list.isEmpty() ? null : list.get(0);
    }

    private List<EventInfo> readCalendars(Cursor cursor) {

        List<EventInfo> calendars = new ArrayList<EventInfo>();

        if (cursor != null) {

            int id = cursor.getColumnIndex("_id");
            int name = cursor.getColumnIndex("name");
            int ownerAccount = cursor.getColumnIndex("ownerAccount");

            // Each of these columns falls back to a second name when the first is missing, for
            // example calendar_color and then color; when both are absent the index stays -1 and
            // the field is skipped.
            int color = cursor.getColumnIndex("calendar_color");
            if (color == -1) {
                color = cursor.getColumnIndex("color");
            }

            int displayName = cursor.getColumnIndex("calendar_displayName");
            if (displayName == -1) {
                displayName = cursor.getColumnIndex("displayName");
            }

            int accountName = cursor.getColumnIndex("account_name");
            if (accountName == -1) {
                accountName = cursor.getColumnIndex("_sync_account");
            }

            int accountType = cursor.getColumnIndex("account_type");
            if (accountType == -1) {
                accountType = cursor.getColumnIndex("_sync_account_type");
            }

            int accessLevel = cursor.getColumnIndex("calendar_access_level");
            if (accessLevel == -1) {
                accessLevel = cursor.getColumnIndex("access_level");
            }

            int timeZone = cursor.getColumnIndex("calendar_timezone");
            if (timeZone == -1) {
                timeZone = cursor.getColumnIndex("timezone");
            }

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                EventInfo calendar = new EventInfo();

                if (id > -1) {
                    calendar.setId(cursor.getLong(id));
                }

                if (name > -1) {
                    calendar.setName(cursor.getString(name));
                }

                if (color > -1) {
                    calendar.setColor(cursor.getInt(color));
                }

                if (displayName > -1) {
                    calendar.setDisplayName(cursor.getString(displayName));
                }

                if (accountName > -1) {
                    calendar.setAccountName(cursor.getString(accountName));
                }

                if (accountType > -1) {
                    calendar.setAccountType(cursor.getString(accountType));
                }

                if (accessLevel > -1) {
                    calendar.setAccessLevel(cursor.getInt(accessLevel));
                }

                if (ownerAccount > -1) {
                    calendar.setOwnerAccount(cursor.getString(ownerAccount));
                }

                if (timeZone > -1) {
                    calendar.setTimeZone(cursor.getString(timeZone));
                }

                calendars.add(calendar);

            }

            cursor.close();
        }

        return calendars;
    }

    private List<RecurrenceRule> readEvents(Cursor cursor) {

        List<RecurrenceRule> events = new ArrayList<RecurrenceRule>();

        if (cursor != null) {

            int id = cursor.getColumnIndex("_id");
            int calendarId = cursor.getColumnIndex("calendar_id");
            int title = cursor.getColumnIndex("title");
            int description = cursor.getColumnIndex("description");
            int eventLocation = cursor.getColumnIndex("eventLocation");
            int eventColor = cursor.getColumnIndex("eventColor");
            // dtstart and dtend are read as epoch milliseconds and wrapped in Date; duration is
            // kept as the provider's string.
            int dtstart = cursor.getColumnIndex("dtstart");
            int dtend = cursor.getColumnIndex("dtend");
            int duration = cursor.getColumnIndex("duration");

            int timeZone = cursor.getColumnIndex("eventTimezone");

            int allDay = cursor.getColumnIndex("allDay");
            int hasAlarm = cursor.getColumnIndex("hasAlarm");
            int rrule = cursor.getColumnIndex("rrule");
            int rdate = cursor.getColumnIndex("rdate");

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                RecurrenceRule event = new RecurrenceRule();

                if (id > -1) {
                    event.setId(cursor.getLong(id));
                }

                if (calendarId > -1) {
                    event.setCalendarId(cursor.getLong(calendarId));
                }

                if (title > -1) {
                    event.setTitle(cursor.getString(title));
                }

                if (description > -1) {
                    event.setDescription(cursor.getString(description));
                }

                if (eventLocation > -1) {
                    event.setLocation(cursor.getString(eventLocation));
                }

                if (eventColor > -1) {
                    event.setColor(cursor.getLong(eventColor));
                }

                if (dtstart > -1) {
                    event.setStartDate(new Date(cursor.getLong(dtstart)));
                }

                if (dtend > -1) {
                    event.setEndDate(new Date(cursor.getLong(dtend)));
                }

                if (duration > -1) {
                    event.setDuration(cursor.getString(duration));
                }

                if (timeZone > -1) {
                    event.setTimeZone(cursor.getString(timeZone));
                }

                if (allDay > -1) {
                    // allDay and hasAlarm are integer flags, and only the value 1 maps to true.
                    event.setAllDay(cursor.getInt(allDay) == 1);
                }

                if (hasAlarm > -1) {
                    event.setHasAlarm(cursor.getInt(hasAlarm) == 1);
                }

                if (rrule > -1) {
                    event.setRrule(cursor.getString(rrule));
                }

                if (rdate > -1) {
                    event.setRdate(cursor.getString(rdate));
                }

                // Runs after every column is copied, so that a null title and an empty title both
                // get the localized no_title text.
                if (event.getTitle() == null || event.getTitle().equals("")) {
                    event.setTitle(context.getString(R.string.no_title));
                }

                events.add(event);

            }

            cursor.close();
        }

        return events;
    }

    private List<DateSpan> readInstances(Cursor cursor) {

        List<DateSpan> instances = new ArrayList<DateSpan>();

        if (cursor != null) {

            int id = cursor.getColumnIndex("_id");
            int eventId = cursor.getColumnIndex("event_id");
            // begin and end are this occurrence's epoch milliseconds; startDay and endDay are the
            // provider's Julian day numbers and startMinute and endMinute its minutes of the day,
            // all copied unchanged.
            int startDate = cursor.getColumnIndex("begin");
            int endDate = cursor.getColumnIndex("end");

            int startDay = cursor.getColumnIndex("startDay");
            int endDay = cursor.getColumnIndex("endDay");
            int startMinute = cursor.getColumnIndex("startMinute");
            int endMinute = cursor.getColumnIndex("endMinute");

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                DateSpan instance = new DateSpan();

                if (id > -1) {
                    instance.setId(cursor.getLong(id));
                }

                if (eventId > -1) {
                    instance.setEventId(cursor.getLong(eventId));
                }

                if (startDate > -1) {
                    instance.setBegin(new Date(cursor.getLong(startDate)));
                }

                if (endDate > -1) {
                    instance.setEnd(new Date(cursor.getLong(endDate)));
                }

                if (startDay > -1) {
                    instance.setStartDay(cursor.getInt(startDay));
                }

                if (endDay > -1) {
                    instance.setEndDay(cursor.getInt(endDay));
                }

                if (startMinute > -1) {
                    instance.setStartMinute(cursor.getInt(startMinute));
                }

                if (endMinute > -1) {
                    instance.setEndMinute(cursor.getInt(endMinute));
                }

                instances.add(instance);

            }

            cursor.close();
        }

        return instances;
    }

    /**
     * Produces one clone of the schedule for each day from its start until the midnight after its
     * end, kept only while the day's start is strictly after startDate and before endDate; the
     * passed schedule's start and original start times are changed along the way.
     */
    private List<Schedule> expandDailySchedules(Date startDate, Date endDate, Schedule schedule) {

        List<Schedule> events = new ArrayList<Schedule>();

        // originalStartTime is pinned to the first start before startTime is overwritten for each
        // copy.
        schedule.setOriginalStartTime(schedule.getStartTime());
        Date eventDate = (Date) schedule.getOriginalStartTime().clone();

        Calendar eventEnd = Calendar.getInstance();
        // The duration is in seconds, and the end is moved to the following midnight. For example,
        // a start at 10:00 with duration 7200 ends at 12:00, which is cut to 00:00 that day and
        // moved to the next midnight, so only the start day is produced.
        eventEnd.setTimeInMillis(eventDate.getTime() + schedule.getDuration() * 1000L);
        eventEnd.set(Calendar.HOUR_OF_DAY, 0);
        eventEnd.set(Calendar.MINUTE, 0);
        eventEnd.set(Calendar.SECOND, 0);
        eventEnd.add(Calendar.DATE, 1);

        // One copy per day until the day after the event ends or the range ends
        while (eventEnd.getTime().after(eventDate) && eventDate.before(endDate)) {

            // The test is strict, so a day whose start equals startDate exactly gets no copy.
            if (eventDate.after(startDate)) {

                schedule.setStartTime((Date) eventDate.clone());
                // Each entry in the list comes from clone() taken right after that day's start is
                // set, because the same schedule object is changed again on the next pass.
                events.add((Schedule) schedule.clone());

            }

            // Steps by a fixed 86,400,000 ms, so across a daylight-saving change the local clock
            // time of later copies shifts by an hour.
            eventDate.setTime(eventDate.getTime() + (1000L * 60 * 60 * 24));

        }

        return events;
    }

    /*
     * 根据事件 id 将其序列化为 Schedule 对象
     */
    public Schedule loadSchedule(Date startDate, Date endDate, long _id) {
        // Returns null when no instance of this event lies in the window or when its event row is
        // missing.
        DateSpan dateSpan = this.findInstance(startDate, endDate, _id);
        return this.toSchedule(dateSpan);
    }

    /**
     * Joins an instance row with its event row by a second query; a null instance or a missing
     * event gives null.
     */
    public Schedule toSchedule(DateSpan instance) {

        if (instance != null) {

            RecurrenceRule event = this.findEvent(instance.getEventId());
            if (event != null) {

                Schedule schedule = new Schedule();

                schedule.setInstanceId(instance.getId());
                schedule.setEventId(event.getId());
                schedule.setTitle(event.getTitle());
                schedule.setDescription(event.getDescription());
                schedule.setLocation(event.getLocation());
                schedule.setAllDay(event.isAllDay());
                schedule.setSource("S");

                // TimeZone.getTimeZone turns an unrecognized zone ID into GMT, so the ID stored
                // here is always a known one.
                schedule.setTimeZone(TimeZone.getTimeZone(event.getTimeZone()).getID());

                // startTime and originalStartTime hold the event's first start, not this
                // occurrence; the occurrence itself goes into beginDate and endDate below.
                schedule.setStartTime(event.getStartDate());
                schedule.setOriginalStartTime((Date) event.getStartDate().clone());
                // A new random UUID is made on each call, so converting the same instance twice
                // gives two different uuids.
                schedule.setUuid(UUID.randomUUID().toString());
                int period = event.getRepeatPeriod();
                // Only the periods 7, 31 and 365 copy extra repeat fields; any other value, 0
                // included, falls through and only repeatType is set below.
                switch (period) {
                    case 7:
                        String day = event.getRepeatWeekDays();
                        schedule.setRepeatWeekDays(day);
                        break;
                    case 31:
                        String day1 = event.getRepeatWeekDays();
                        // Null and empty strings are skipped, so these fields stay as the new
                        // Schedule had them.
                        if (day1 != null && !day1.equals("")) {
                            schedule.setRepeatWeekDays(day1);
                        }

                        String day2 = event.getRepeatMonthDay();
                        if (day2 != null && !day2.equals("")) {
                            schedule.setRepeatMonthDay(day2);
                        }

                        break;
                    case 365:
                        Calendar cal = Calendar.getInstance();
                        // Calendar.MONTH is zero-based, so a date in March is stored as "2", while
                        // DAY_OF_MONTH starts at 1.
                        cal.setTime(schedule.getDate());

                        schedule.setRepeatMonth(cal.get(Calendar.MONTH) + "");
                        schedule.setRepeatMonthDay(cal.get(Calendar.DAY_OF_MONTH) + "");

                        break;
                }

                schedule.setRepeatType(period);
                schedule.setFromType(1);
                schedule.setStatus(1);

                schedule.setBeginDate(instance.getBegin());
                schedule.setEndDate(instance.getEnd());

                // Duration in whole seconds of the occurrence span: begin 09:00 and end 10:30 give
                // 5,400,000 ms and then 5400; the int cast cannot hold spans longer than about 68
                // years.
                long rs = instance.getEnd().getTime() - instance.getBegin().getTime();
                rs = rs / 1000L;
                schedule.setDuration((int) rs);

                return schedule;
            }

        }

        return null;
    }


    /*
     * 时间段内（开始严格晚于 startDate）属于所选日历的实例；categoryIds 为 null 时不限日历
     */
    public List<Schedule> querySchedules(Date startDate, Date endDate, Long[] categoryIds) {
        // Passing a null category means no display-name filter is applied.
        return querySchedulesFiltered(startDate, endDate, categoryIds, null);
    }

    /*
     * 同 querySchedules，另外只取显示名为 category 的日历（category 为空时不限）
     */
    public List<Schedule> querySchedulesFiltered(Date startDate, Date endDate, Long[] categoryIds, String category) {
        List<Schedule> schedules = new ArrayList<Schedule>();
        Cursor cursor = query(instancesUri(startDate, endDate), null, null);
        // A failed query gives an empty list rather than null.
        if (cursor == null) {
            return schedules;
        }
        // Calendar ids are collected in a first pass in the cursor's row order, which is the order
        // readInstances uses, so calendars.get(i) belongs to instances.get(i); when the
        // calendar_id column is missing every row records 0.
        List<Long> calendars = new ArrayList<Long>();
        int calendarColumn = cursor.getColumnIndex("calendar_id");
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            calendars.add(calendarColumn > -1 ? cursor.getLong(calendarColumn) : 0L);
        }
        // readInstances rewinds the cursor with moveToFirst and closes it, so it has to run after
        // the calendar pass.
        List<DateSpan> instances = readInstances(cursor);
        for (int i = 0; i < instances.size(); i++) {
            DateSpan instance = instances.get(i);
            // The begin must be strictly after startDate; the day and range methods pass a bound
            // one millisecond before midnight so that an instance starting at 00:00 still passes.
            if (instance.getBegin() == null || !instance.getBegin().after(startDate)) {
                continue;
            }
            // When a category is given, inCategory runs one more calendar query for each instance
            // that reaches this check.
            if (!inCalendars(calendars.get(i), categoryIds) || !inCategory(calendars.get(i), category)) {
                continue;
            }
            // toSchedule gives null when the event row cannot be read, and such instances are left
            // out.
            Schedule schedule = toSchedule(instance);
            if (schedule != null) {
                schedules.add(schedule);
            }
        }
        return schedules;
    }

    /**
     * A null array accepts every calendar, an empty array accepts none, and otherwise calendarId
     * must equal one non-null element, compared after unboxing.
     */
    private static boolean inCalendars(long calendarId, Long[] calendarIds) {
        if (calendarIds == null) {
            return true;
        }
        for (Long id : calendarIds) {
            if (id != null && id == calendarId) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty category accepts every calendar; otherwise the calendar's display name must
     * equal it exactly, case included, and a calendar that cannot be read is rejected.
     */
    private boolean inCategory(long calendarId, String category) {
        if (category == null || category.length() == 0) {
            return true;
        }
        EventInfo calendar = findCalendar(calendarId);
        return calendar != null && category.equals(calendar.getDisplayName());
    }

    /*
     * 根据日期和类别查询出那一天的日程
     */
    public List<Schedule> getSchedulesForDay(Calendar day, Long[] categoryIds) {
        List<Schedule> dayEvents = new ArrayList<Schedule>();

        Calendar dayStart = (Calendar) day.clone();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        // Starting one millisecond before midnight lets the strict after test keep instances that
        // begin at 00:00:00.000. Example: a day of 5 March queries from 4 March 23:59:59.999 to 5
        // March 23:59:59.999.
        dayStart.add(Calendar.MILLISECOND, -1);

        Calendar dayEnd = (Calendar) dayStart.clone();
        dayEnd.add(Calendar.DATE, 1);

        List<Schedule> events = querySchedules(dayStart.getTime(), dayEnd.getTime(), categoryIds);

        if (events != null) {

            Calendar cal = Calendar.getInstance();

            for (Schedule e : events) {

                // The provider stores all-day events at UTC midnight, so their date is read in UTC
                // and compared with day's fields in day's own zone; a timed event is kept whenever
                // the query returned it.
                if (e.isAllDay()) {
                    // The zone is set on the one shared cal, so it stays UTC for every later pass
                    // of the loop.
                    cal.setTimeZone(TimeZone.getTimeZone("UTC"));

                    Date date = e.getStartTime();
                    // When the start time is null, cal keeps its earlier time, and the comparison
                    // uses that value.
                    if (date != null) {
                        cal.setTime(date);
                    }

                    if (day.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                            && day.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                            && day.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)) {

                        dayEvents.add(e);

                    }

                } else {
                    dayEvents.add(e);
                }
            }
        }
        return dayEvents;
    }

    /*
     * 根据日期、类别和类别名称查询那一天的日程
     */
    public List<Schedule> getSchedulesForDayFiltered(Calendar day, Long[] categoryIds, String category) {
        // Uses the same window and all-day test as getSchedulesForDay, and passes the display-name
        // filter on to querySchedulesFiltered.
        List<Schedule> dayEvents = new ArrayList<Schedule>();

        Calendar dayStart = (Calendar) day.clone();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        dayStart.add(Calendar.MILLISECOND, -1);

        Calendar dayEnd = (Calendar) dayStart.clone();
        dayEnd.add(Calendar.DATE, 1);

        List<Schedule> events = querySchedulesFiltered(dayStart.getTime(), dayEnd.getTime(), categoryIds, category);

        if (events != null) {

            Calendar cal = Calendar.getInstance();

            for (Schedule e : events) {

                if (e.isAllDay()) {
                    cal.setTimeZone(TimeZone.getTimeZone("UTC"));

                    cal.setTime(e.getStartTime());

                    // All-day events are kept only when their UTC date matches the requested day.
                    if (day.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                            && day.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                            && day.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)) {

                        dayEvents.add(e);

                    }

                } else {
                    dayEvents.add(e);
                }
            }
        }
        return dayEvents;
    }

    /*
     * 根据开始到结束时间，获取事件的列表
     */
    public List<Schedule> getSchedulesInRange(Date startDate, Date endDate, Long[] categoryName) {

        List<Schedule> rangeEvents = new ArrayList<Schedule>();

        Calendar startDay = Calendar.getInstance();
        startDay.setTimeInMillis(startDate.getTime());
        startDay.set(Calendar.HOUR_OF_DAY, 0);
        startDay.set(Calendar.MINUTE, 0);
        startDay.set(Calendar.SECOND, 0);
        startDay.set(Calendar.MILLISECOND, 0);
        // The start moves to one millisecond before startDate's midnight and the end to the
        // midnight after endDate's day, so the whole last day is included. Example: 3 March 15:00
        // to 5 March 08:00 queries 2 March 23:59:59.999 to 6 March 00:00.
        startDay.add(Calendar.MILLISECOND, -1);

        Calendar endDay = Calendar.getInstance();
        endDay.setTimeInMillis(endDate.getTime());
        endDay.set(Calendar.HOUR_OF_DAY, 0);
        endDay.set(Calendar.MINUTE, 0);
        endDay.set(Calendar.SECOND, 0);
        endDay.set(Calendar.MILLISECOND, 0);
        endDay.add(Calendar.DATE, 1);

        List<Schedule> events = querySchedules(startDay.getTime(), endDay.getTime(), categoryName);

        if (events != null) {

            Calendar cal = Calendar.getInstance();

            for (Schedule e : events) {

                if (e.isAllDay()) {
                    cal.setTimeZone(TimeZone.getTimeZone("UTC"));

                    cal.setTime(e.getStartTime());

                    // An all-day instance is kept only when its start lies strictly between the
                    // two bounds; after and before compare instants, so cal's UTC zone does not
                    // change the result.
                    if (cal.after(startDay) && cal.before(endDay)) {
                        rangeEvents.add(e);
                    }

                } else {
                    rangeEvents.add(e);
                }
            }
        }

        return rangeEvents;
    }

    public void deleteEvent(long id) {

        // The count that delete returns is not checked, so the broadcasts go out whether or not a
        // row was removed.
        Uri deleteEventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
        resolver.delete(deleteEventUri, null, null);

        // The same Intent is sent twice: first to any receiver registered for the action, then
        // with an explicit component in this package, so the widget receiver gets it directly.
        Intent myIntent = new Intent("com.taltedex.calendar.action.schedule.update");
        context.sendBroadcast(myIntent);

        myIntent.setComponent(new ComponentName(context, "com.taltedex.calendar.receiver.WidgetReceiver"));
        context.sendBroadcast(myIntent);

    }

}
