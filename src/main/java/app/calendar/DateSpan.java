/*
 * Mutable holder for one time span. It stores the start and end as Date values, epoch
 * milliseconds, and hour and minute, along with a calendar instance row's id, event id and start
 * and end day numbers. No setter keeps these fields in step with one another, so a caller must
 * fill every form it will later read. getBegin/setBegin and getEnd/setEnd are aliases for the
 * startDate and endDate fields.
 */
package app.calendar;

import java.util.Date;

public class DateSpan {

    private Date startDate;

    private Date endDate;

    /**
     * Stored independently of startDate; setting the Date does not update the milliseconds, hour
     * or minute fields, so each must be set on its own.
     */
    private long startMillis;

    private long endMillis;

    private int startMinute;

    private int endMinute;

    private int startHour;

    private int endHour;

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    // ---- 系统日历实例（CalendarContract.Instances）的一行 ----

    private long id;
    private long eventId;
    private int startDay;
    private int endDay;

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

    /**
     * Alias of getStartDate, so begin and startDate are one value, and setBegin overwrites
     * whatever setStartDate stored.
     */
    public Date getBegin() {
        return getStartDate();
    }

    public void setBegin(Date begin) {
        setStartDate(begin);
    }

    public Date getEnd() {
        return getEndDate();
    }

    public void setEnd(Date end) {
        setEndDate(end);
    }

    /** 儒略日 */
    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public int getEndDay() {
        return endDay;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }
}
