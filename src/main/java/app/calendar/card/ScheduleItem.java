/*
 * Represents one schedule or countdown row, or, as the daily card, a holder for that day's rows in
 * schedules. Besides display fields it keeps a start time, a uuid read back under three names, a
 * completed flag and a status text. getEndTime and getSummary derive their results from these
 * fields. Rows from the system calendar also carry a Schedule, which getEventKey turns into an
 * event id string. The Schedule and the nested list are both transient, so they are dropped on
 * serialization.
 */
package app.calendar.card;

import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.List;

/**
 * 日程行（type 1 日程、15 倒数日），也作首页“当日事项”卡片（setSchedules 放当天的各行）。
 * 写入名与读取名：checkCompleted → isCompleted/isFinished，category 文字 → getScheduleType，
 * statusText（结束时间等）→ getEndText，startMillis → getStartTime，uuid → getUuid/getScheduleId/getKey，
 * priority（持续秒数）→ getEndTime = 开始 + 持续；摘要为时间文字加状态文字。
 */
public class ScheduleItem extends CalendarItem {

    private boolean today;
    private boolean conflict;
    private long firstDateMillis;
    private long startMillis;
    private String uuid;
    private boolean checkCompleted;
    /**
     * Despite its name, this holds a duration in seconds, and getEndTime adds it to startMillis.
     */
    private int priority;
    private String remark;
    private String statusText;
    private int iconRes;
    private int locationIcon;
    private int alarmCount;
    private int relatedCount;
    private transient Schedule schedule;
    private transient List<CalendarItem> schedules;

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public boolean isConflict() {
        return conflict;
    }

    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }

    public long getFirstDateMillis() {
        return firstDateMillis;
    }

    public void setFirstDateMillis(long firstDateMillis) {
        this.firstDateMillis = firstDateMillis;
    }

    public long getStartTime() {
        return startMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    /** 结束时间：开始时间加持续秒数 */
    public long getEndTime() {
        // The 1000L literal makes the product long, so a long duration cannot overflow int. For
        // example, start 1,000,000 ms and priority 3600 give 4,600,000 ms.
        return startMillis + priority * 1000L;
    }

    public String getUuid() {
        return uuid;
    }

    public String getScheduleId() {
        return uuid;
    }

    public String getKey() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isCompleted() {
        return checkCompleted;
    }

    public boolean isFinished() {
        return checkCompleted;
    }

    public void setCheckCompleted(boolean checkCompleted) {
        this.checkCompleted = checkCompleted;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEndText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /** 时间文字，有状态文字（如 "10:00 结束"、"已完成"）时接在后面 */
    public String getSummary() {
        // A null time text counts as empty. Time "09:00" with status "done" gives "09:00 done";
        // with no time the result is just "done", and with no status just "09:00".
        String time = getTimeText() == null ? "" : getTimeText();
        if (statusText == null || statusText.length() == 0) {
            return time;
        }
        return time.length() == 0 ? statusText : time + " " + statusText;
    }

    public String getScheduleType() {
        return getTypeText();
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getLocationIcon() {
        return locationIcon;
    }

    public void setLocationIcon(int locationIcon) {
        this.locationIcon = locationIcon;
    }

    public int getAlarmCount() {
        return alarmCount;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public int getRelatedCount() {
        return relatedCount;
    }

    public void setRelatedCount(int relatedCount) {
        this.relatedCount = relatedCount;
    }

    /** 系统日历的日程（其余为 null） */
    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    /** 系统日历事件的标识（打开该事件用），应用自己的日程为 null */
    public String getEventKey() {
        // Returns the event id as decimal text, or null when no Schedule is attached.
        return schedule == null ? null : String.valueOf(schedule.getEventId());
    }

    public List<CalendarItem> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<CalendarItem> schedules) {
        this.schedules = schedules;
    }
}
