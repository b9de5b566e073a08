/*
 * Carries the almanac text for the type 2 card: the day, the lunar date, a full date line, a
 * festival or solar-term hint, the yi and ji strings, and an Intent. Every field is stored exactly
 * as given.
 */
package app.calendar.card;

import android.content.Intent;

/**
 * 黄历卡片（type 2）。写入名与读取名：lunarDate → getLunarText，fullDate（干支年、农历、星期、周数）
 * → getWeekText，summary（节日/节气提示）→ getFestival，intent → getBroadcastIntent。
 */
public class HuangliCard extends CalendarItem {

    private String lunarDate;
    private String day;
    private String summary;
    private String fullDate;
    private String yi;
    private String ji;
    /**
     * Transient, so it is null after deserialization; it is read back through getBroadcastIntent,
     * not getIntent.
     */
    private transient Intent intent;

    public String getLunarText() {
        return lunarDate;
    }

    public void setLunarDate(String lunarDate) {
        this.lunarDate = lunarDate;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getFestival() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getWeekText() {
        return fullDate;
    }

    public void setFullDate(String fullDate) {
        this.fullDate = fullDate;
    }

    public String getYi() {
        return yi;
    }

    public void setYi(String yi) {
        this.yi = yi;
    }

    public String getJi() {
        return ji;
    }

    public void setJi(String ji) {
        this.ji = ji;
    }

    public Intent getBroadcastIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
