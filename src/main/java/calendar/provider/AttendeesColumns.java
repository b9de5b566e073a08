/*
 * Column-name constants for an attendees table, keyed to events through EVENT_ID. BaseColumns adds
 * the standard _ID and _COUNT names.
 */
package calendar.provider;

import android.provider.BaseColumns;

public class AttendeesColumns implements BaseColumns {

	public static final String TABLE_NAME = "attendees";

	public static final String EVENT_ID = "event_id";

	public static final String ATTENDEE_NAME = "attendeeName";

	public static final String ATTENDEE_EMAIL = "attendeeEmail";

	public static final String ATTENDEE_STATUS = "attendeeStatus";

	public static final String ATTENDEE_RELATIONSHIP = "attendeeRelationship";

	public static final String ATTENDEE_TYPE = "attendeeType";
}
