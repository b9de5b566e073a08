package app.calendar;

import java.util.Date;

/**
 * Plain holder. Nothing here keeps the Date, millis, hour and minute fields consistent with each
 * other, so callers set each one. Unset fields read as null or 0.
 */
public class DateSpan {

    private Date startDate;

    private Date endDate;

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
}
