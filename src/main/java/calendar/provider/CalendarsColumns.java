/*
 * Column-name constants for a calendars table. The class holds both calendar_-prefixed and
 * unprefixed names for color, display name, access level and timezone, plus account and _sync_
 * account columns. BaseColumns supplies _ID.
 */
package calendar.provider;

import android.provider.BaseColumns;

public class CalendarsColumns implements BaseColumns {

	public static final String TABLE_NAME= "calendars";

	public static final String NAME = "name";

	public static final String OWNER_ACCOUNT = "ownerAccount";


	public static final String CALENDAR_COLOR = "calendar_color";

	public static final String CALENDAR_DISPLAY_NAME = "calendar_displayName";

	public static final String CALENDAR_ACCESS_LEVEL = "calendar_access_level";

	public static final String CALENDAR_TIMEZONE = "calendar_timezone";
	
	public static final String ACCOUNT_NAME = "account_name";
	
	public static final String ACCOUNT_TYPE = "account_type";
	
	public static final String COLOR = "color";
	
	public static final String DISPLAY_NAME = "displayName";
	

	public static final String ACCESS_LEVEL = "access_level";
	
	public static final String TIMEZONE = "timezone";

	public static final String SYNC_ACCOUNT = "_sync_account";
	
	public static final String SYNC_ACCOUNT_TYPE = "_sync_account_type";
}
