/*
 * Both name and date are public fields with matching accessors, so writes through either path land
 * in the same place. date holds the passed Calendar by reference, so changing that Calendar later
 * changes this item.
 */
package app.network;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 一个节气：名称、日期、序号（0 = 小寒，与 R.array.solar_term 一致）、说明、是否为当前节气
 * （setCurrent 与 setHighlight 写同一个值）以及三候。
 */
public class SolarTermItem {

    public String name;
    public Calendar date;
    private int index;
    private String description;
    private boolean current;
    /**
     * hous stays null until setHous is called, and the list passed in is kept as is, so later
     * changes to that list show up here.
     */
    private List<SolarTermHou> hous;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setHighlight(boolean highlight) {
        this.current = highlight;
    }

    public List<SolarTermHou> getHous() {
        return hous;
    }

    public void setHous(List<SolarTermHou> hous) {
        this.hous = hous;
    }

    /** 一候：物候文字和起始时间（每候五天） */
    public static class SolarTermHou {

        private String text;
        /**
         * The start time is stored by reference, like the term's own date.
         */
        private Date time;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Date getTime() {
            return time;
        }

        public void setTime(Date time) {
            this.time = time;
        }
    }
}
