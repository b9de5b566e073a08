/*
 * Base row shared by every card type. It holds a numeric type, an id, several text fields and an
 * all-day flag, all stored as given. Subclasses add their own data and expose it under their own
 * getter names. Serializable lets whole rows be passed around, while subclasses mark their Intents
 * transient so those are left out.
 */
package app.calendar.card;

import java.io.Serializable;

/**
 * 首页卡片和日程列表的一行。type 决定卡片样式：0 默认，1 日程，2 黄历，3 广告，4 天气，5 星座，
 * 6 节日，8 生日，14 工具，15 倒数日。category 是写入的分类文字（"日程"、"生日"…），
 * 读取方用 getTypeText() 取它；getCategory() 给出数字类别，即 type。
 */
public class CalendarItem implements Serializable {

    /**
     * The same int backs both getType and getCategory, so setType is the only way to change the
     * numeric category.
     */
    private int type;
    private long id;
    /**
     * Text category, set by setCategory and read by getTypeText. It is not derived from type, so
     * the two can disagree.
     */
    private String category;
    private String title;
    private String timeText;
    private String description;
    private String location;
    private boolean allDay;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** 数字类别（15 为倒数日），与 type 相同 */
    public int getCategory() {
        return type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** 分类文字，如 "日程"、"倒数日"、"生日"、"纪念日" */
    public String getTypeText() {
        return category;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }
}
