/*
 * Holds one birthday or anniversary record together with its reminder list. Many accessors are
 * alias names for one field: the calendar type, sync state, memorial flag, ignore-year flag, leap
 * month and timestamps each have several getters or setters that read or write the same value.
 * clone gives a copy whose reminder list can be edited apart from the original. equals compares
 * only the fields an editor can change, and edit screens use it to detect unsaved edits.
 */
package app.birthday;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 生日或纪念日记录，对应 birthday 表的一行。
 * 月份从 0 开始（同 Calendar.MONTH）；年份 0 表示不知道年份；
 * 历法 "S" 公历、"L" 农历；memorial 0 生日、1 纪念日；
 * 同步状态 "n" 新建、"u" 已修改、"d" 已删除、"" 已同步。
 */
public class Birthday implements Cloneable {

    private long id;
    private String uuid;
    private String name;
    private String note;
    private String mobile;
    private int ownerId;
    /** 0 男，1 女，其它未知 */
    private int sex;
    private int year;
    private int month;
    private int day;
    private Date birthdayTime;
    /**
     * Defaults to solar ("S"), so a record never given a calendar type is treated as Gregorian.
     */
    private String lunar = "S";
    /**
     * Empty means synced, so a new object counts as already synced until the caller sets "n".
     */
    private String syncState = "";
    private Date created;
    private Date modified;
    /**
     * Set by BirthdayAlarmScheduler.markYear from the year: 1 when the year is unknown.
     */
    private int ignoreYear;
    private int memorial;
    private int leapMonth;
    /**
     * Never null: it starts empty and setAlarms replaces a null argument with an empty list, which
     * lets clone and equals iterate without checks.
     */
    private List<BirthdayAlarm> alarms = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /** 纪念日编辑页用它写入性别列 */
    public void setNotifyType(int type) {
        setSex(type);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public Date getBirthdayTime() {
        return birthdayTime;
    }

    public void setBirthdayTime(Date birthdayTime) {
        this.birthdayTime = birthdayTime;
    }

    /**
     * Alias that stores into birthdayTime.
     */
    public void setNextDate(Date date) {
        setBirthdayTime(date);
    }

    public String getLunar() {
        return lunar;
    }

    public void setLunar(String lunar) {
        this.lunar = lunar;
    }

    /**
     * getCalendarType and getDateType both return the same "S"/"L" field as getLunar.
     */
    public String getCalendarType() {
        return lunar;
    }

    public void setCalendarType(String type) {
        setLunar(type);
    }

    public String getDateType() {
        return lunar;
    }

    public String getSyncState() {
        return syncState;
    }

    public void setSyncState(String syncState) {
        this.syncState = syncState;
    }

    /**
     * getState and getStatus, with their setters, all read and write syncState.
     */
    public String getState() {
        return syncState;
    }

    public void setState(String state) {
        setSyncState(state);
    }

    public String getStatus() {
        return syncState;
    }

    public void setStatus(String status) {
        setSyncState(status);
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setCreateTime(Date created) {
        setCreated(created);
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setUpdateTime(Date modified) {
        setModified(modified);
    }

    public int getIgnoreYear() {
        return ignoreYear;
    }

    public void setIgnoreYear(int ignoreYear) {
        this.ignoreYear = ignoreYear;
    }

    /**
     * Both flag getters return ignoreYear.
     */
    public int getYearFlag() {
        return ignoreYear;
    }

    public int getCalendarFlag() {
        return ignoreYear;
    }

    public int getMemorial() {
        return memorial;
    }

    public void setMemorial(int memorial) {
        this.memorial = memorial;
    }

    /** 类别：0 生日，1 纪念日 */
    public int getCategory() {
        return memorial;
    }

    /**
     * getType, getRemindType and getBirthIndex also return the memorial flag; setFlag and
     * setRemindFlag write it.
     */
    public int getType() {
        return memorial;
    }

    public int getRemindType() {
        return memorial;
    }

    public int getBirthIndex() {
        return memorial;
    }

    public void setFlag(int flag) {
        setMemorial(flag);
    }

    public void setRemindFlag(int flag) {
        setMemorial(flag);
    }

    public int getLeapMonth() {
        return leapMonth;
    }

    public void setLeapMonth(int leapMonth) {
        this.leapMonth = leapMonth;
    }

    /**
     * Alias for setLeapMonth.
     */
    public void setLeapFlag(int leap) {
        setLeapMonth(leap);
    }

    public List<BirthdayAlarm> getAlarms() {
        return alarms;
    }

    public void setAlarms(List<BirthdayAlarm> alarms) {
        // A null argument becomes an empty list, which keeps the field non-null.
        this.alarms = alarms != null ? alarms : new ArrayList<BirthdayAlarm>();
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies fields as they are, so the Date fields are shared with the
            // original. Only the reminder list is rebuilt, with each BirthdayAlarm cloned so the
            // copy's reminders can change on their own.
            Birthday copy = (Birthday) super.clone();
            copy.alarms = new ArrayList<>();
            for (BirthdayAlarm alarm : alarms) {
                copy.alarms.add(alarm.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * 编辑页用它判断是否有未保存的修改：比较名称、性别、日期、历法、闰月和提醒。
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Birthday)) {
            return false;
        }
        Birthday other = (Birthday) o;
        // id, uuid, note, mobile, timestamps, syncState and ignoreYear are not compared, so
        // changing only those does not count as an edit.
        if (sex != other.sex || year != other.year || month != other.month || day != other.day
                || leapMonth != other.leapMonth || memorial != other.memorial) {
            return false;
        }
        // Names compare with null and "" treated as equal. Calendar type compares
        // case-insensitively, and String.valueOf keeps a null type from throwing.
        if (!same(name, other.name) || !String.valueOf(lunar).equalsIgnoreCase(String.valueOf(other.lunar))) {
            return false;
        }
        if (alarms.size() != other.alarms.size()) {
            return false;
        }
        // Reminders match by offset minutes alone, ignoring order and ids. Each offset here must
        // appear somewhere in the other list; with equal sizes and distinct offsets, e.g. [0,
        // 1440] against [1440, 0], the lists compare equal.
        for (BirthdayAlarm alarm : alarms) {
            boolean found = false;
            for (BirthdayAlarm o2 : other.alarms) {
                if (o2.getBeforeMinutes() == alarm.getBeforeMinutes()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only year, month and day, which equals also compares, so equal objects always hash
        // alike. For example 1990, month 4, day 12 gives 1990*372 + 4*31 + 12 = 740416.
        return year * 372 + month * 31 + day;
    }

    private static boolean same(String a, String b) {
        // null and "" are treated as equal.
        String x = a == null ? "" : a;
        String y = b == null ? "" : b;
        return x.equals(y);
    }
}
