package calendar.provider;

import android.provider.BaseColumns;

/**
 * Column names for event instances, plus CONTENT_PATH, which is a path string rather than a
 * column. Begin and end columns are paired with day and minute variants.
 */
public class InstancesColumns implements BaseColumns {

	public static final String CONTENT_PATH = "instances/when";
	public static final String BEGIN = "begin";
	public static final String END = "end";
	public static final String EVENT_ID = "event_id";


	public static final String START_DAY = "startDay";
	public static final String END_DAY = "endDay";

	public static final String START_MINUTE = "startMinute";
	public static final String END_MINUTE = "endMinute";
}
