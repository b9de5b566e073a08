package app.network;

import java.util.Date;

/**
 * 一条提醒的提醒状态: 上次检查时间、提醒条目 id、日程 id、下次提醒日期、是否启用、已提示次数
 */
public class UpdateState {

    private long lastCheckTime;
    private long lastShowTime;
    private long lastNotifyTime;
    private Date nextRemindDate;
    private boolean enabled;
    private int showCount;

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public long getLastNotifyTime() {
        return lastNotifyTime;
    }

    public void setLastNotifyTime(long lastNotifyTime) {
        this.lastNotifyTime = lastNotifyTime;
    }

    public Date getNextRemindDate() {
        return nextRemindDate;
    }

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
