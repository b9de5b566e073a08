/*
 * Mutable holder filled either as an event summary (title, location, description, start time,
 * status) or as a calendar row (name, color, display name, account type, access level). Several
 * calendar-row accessors are aliases onto the event fields. setId and getId use eventId,
 * setAccountName writes account, setOwnerAccount writes owner and setTimeZone writes timezone. If
 * one instance is filled as both kinds of row, the later setter overwrites the earlier value in
 * each shared field.
 */
package app.calendar;

public class EventInfo {

    private long startMillis;

    private long eventId;

    private String title;

    private String location;

    private String description;

    private String account;

    private String timezone;

    private String owner;

    private int status;

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getAccount() {
        return account;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public String getLocation() {
        return location;
    }

    public long getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getOwner() {
        return owner;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    // ---- 系统日历（CalendarContract.Calendars）的一行 ----

    private String name;
    private int color;
    private String displayName;
    private String accountType;
    private int accessLevel;

    /**
     * Reads eventId, because there is no separate id field; a calendar row's id and an event's id
     * share one slot.
     */
    public long getId() {
        return eventId;
    }

    public void setId(long id) {
        this.eventId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Writes the same field that getAccount reads; no separate account-name field exists.
     */
    public void setAccountName(String accountName) {
        setAccount(accountName);
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setOwnerAccount(String ownerAccount) {
        setOwner(ownerAccount);
    }

    /**
     * Differs from setTimezone only in casing, and both store into the timezone field.
     */
    public void setTimeZone(String timeZone) {
        setTimezone(timeZone);
    }
}
