/*
 * Plain mutable holder with no logic: a fresh instance has zero ids and times, a null
 * nextRemindDate, enabled false and showCount 0, so callers set each field they rely on.
 */
package app.network;

import java.util.Date;

/**
 * 一条提醒的提醒状态: 上次检查时间、提醒条目 id、日程 id、下次提醒日期、是否启用、已提示次数
 */
public class ReminderState {

    private long lastCheckTime;
    private long itemId;
    private long scheduleId;
    private Date nextRemindDate;
    private boolean enabled;
    private int showCount;

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public Date getNextRemindDate() {
        return nextRemindDate;
    }

    /**
     * Keeps the Date reference passed in, so changing that Date afterwards changes this state too.
     */
    public void setNextRemindDate(Date nextRemindDate) {
        this.nextRemindDate = nextRemindDate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }
}
