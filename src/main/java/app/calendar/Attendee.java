/*
 * Plain holder for one event attendee, with getters and setters and no checks. eventId links it to
 * its event, while status, relationship and type are kept as raw ints.
 */
package app.calendar;

/**
 * 系统日历事件的参与者（CalendarContract.Attendees 的一行）。
 */
public class Attendee {

    private long id;
    /**
     * Id of the owning event; nothing here checks that such an event exists.
     */
    private long eventId;
    private String name;
    private String email;
    /**
     * Status, relationship and type are stored as given, with no range checks, so any code passed
     * in is kept.
     */
    private int status;
    private int relationship;
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
