/*
 * Plain mutable row: a new item has type 0 and a null name and date, so a caller that never calls
 * setType gets a year header row. Serializable with default field serialization, so all four
 * fields are written out.
 */
package app.network;

import java.io.Serializable;

/**
 * 节日列表的一行。type 0 为年份标题（name 即年份），1 为节日/节气条目（读取方也以 getStatus 取它）。
 * 写入方用 setTitle，读取方用 getName，两者是同一个名称。date 为 "yyyy-MM-dd"（节日）或 "MM月dd日"（节气）。
 */
public class HolidayItem implements Serializable {

    private String name;
    private String date;
    private boolean lunar;
    private int type;

    public String getName() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isLunar() {
        return lunar;
    }

    public void setLunar(boolean lunar) {
        this.lunar = lunar;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
