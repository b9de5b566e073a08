/*
 * Holds one reminder of a birthday record: the record it belongs to, an alarm type id, how many
 * minutes before the day it fires, and its next computed trigger time. Several alias accessors
 * read or write the same offset and type fields. clone copies the Date so a cloned Birthday's
 * reminders can be rescheduled apart from the original.
 */
package app.birthday;

import java.util.Date;

/**
 * 生日/纪念日的一条提醒，对应 birthday_alarm 表的一行。
 * beforeMinutes 为提前的分钟数：0 当天，1440 提前1天，4320 提前3天，10080 提前1周。
 */
public class BirthdayAlarm implements Cloneable {

    private long id;
    /**
     * Links to Birthday.getId; BirthdayAlarmScheduler.saveAlarms fills it in after the record is
     * inserted.
     */
    private long birthdayId;
    private long alarmId;
    private long beforeMinutes;
    /**
     * Computed by BirthdayAlarmScheduler.nextAlarmTime. That method returns Long.MAX_VALUE when it
     * finds no future time, and the scheduler then skips this reminder.
     */
    private Date nextAlarm;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBirthdayId() {
        return birthdayId;
    }

    public void setBirthdayId(long birthdayId) {
        this.birthdayId = birthdayId;
    }

    public long getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    /** 同 setAlarmId（编辑页写入提醒类型） */
    public void setType(long type) {
        setAlarmId(type);
    }

    /** 同 setAlarmId */
    public void setAlarmType(long type) {
        setAlarmId(type);
    }

    public long getBeforeMinutes() {
        return beforeMinutes;
    }

    public void setBeforeMinutes(long beforeMinutes) {
        this.beforeMinutes = beforeMinutes;
    }

    /**
     * getOffsetMinutes, getMinutesBefore and getRemindMinutes, and the setters below, all alias
     * beforeMinutes.
     */
    public long getOffsetMinutes() {
        return beforeMinutes;
    }

    public void setOffsetMinutes(long minutes) {
        this.beforeMinutes = minutes;
    }

    public long getMinutesBefore() {
        return beforeMinutes;
    }

    public void setMinutesBefore(long minutes) {
        this.beforeMinutes = minutes;
    }

    public long getRemindMinutes() {
        return beforeMinutes;
    }

    public Date getNextAlarm() {
        return nextAlarm;
    }

    public void setNextAlarm(Date nextAlarm) {
        this.nextAlarm = nextAlarm;
    }

    @Override
    public BirthdayAlarm clone() {
        try {
            // The Date is copied because Date is mutable and a field copy would share it; a null
            // nextAlarm stays null in the copy.
            BirthdayAlarm copy = (BirthdayAlarm) super.clone();
            if (nextAlarm != null) {
                copy.nextAlarm = new Date(nextAlarm.getTime());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
