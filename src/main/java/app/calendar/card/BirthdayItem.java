/*
 * Adds a memorial flag and one date value to the shared row fields, and takes its summary from the
 * inherited time text.
 */
package app.calendar.card;

/**
 * 生日/纪念日行。写入方用 setAnniversary，读取方用 isMemorial；
 * 行摘要即写入的时间文字（"生日"、"纪念日"、"全天"）。
 */
public class BirthdayItem extends CalendarItem {

    private boolean anniversary;
    private long dateMillis;

    public boolean isMemorial() {
        return anniversary;
    }

    public void setAnniversary(boolean anniversary) {
        this.anniversary = anniversary;
    }

    public long getDateMillis() {
        return dateMillis;
    }

    /**
     * Returns the same value as getDateMillis; no separate time of day is kept.
     */
    public long getTimeMillis() {
        return dateMillis;
    }

    public void setDateMillis(long dateMillis) {
        this.dateMillis = dateMillis;
    }

    public String getSummary() {
        return getTimeText();
    }
}
