package calendar.provider;

import android.provider.BaseColumns;

/**
 * Column-name constants for an events table, covering the owning calendar, title and description,
 * start, end and duration, timezone, all-day and alarm flags, and recurrence fields. BaseColumns
 * supplies _ID.
 */
public class EventsColumns implements BaseColumns {

	public static final String TABLE_NAME = "events";

	public static final String CALENDAR_ID = "calendar_id";

	public static final String TITLE = "title";

	public static final String DESCRIPTION = "description";

	public static final String EVENT_LOCATION = "eventLocation";

	public static final String EVENT_COLOR = "eventColor";

	public static final String DTSTART = "dtstart";

	public static final String DTEND = "dtend";

	public static final String DURATION = "duration";

	public static final String EVENT_TIMEZONE = "eventTimezone";

	public static final String ALL_DAY = "allDay";

	public static final String HAS_ALARM = "hasAlarm";

	public static final String RRULE = "rrule";

	public static final String RDATE = "rdate";


	public static final String SELF_ATTENDEE_STATUS = "selfAttendeeStatus";
}
