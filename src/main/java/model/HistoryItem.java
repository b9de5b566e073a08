/*
 * Carries one "this day in history" event as two strings, a title and a date text, stored and
 * returned without conversion.
 */
package model;

/**
 * 历史上的今天的一条事件：标题与日期文字
 */
public class HistoryItem {

    /** 事件标题 */
    private String title;
    /** 日期文字 */
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
