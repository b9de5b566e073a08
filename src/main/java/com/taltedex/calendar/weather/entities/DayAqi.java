/*
 * Plain holder for one day on the air-quality page; the AQI, date and weekday are kept as display
 * text and are never parsed or checked.
 */
package com.taltedex.calendar.weather.entities;

/**
 * 空气质量页的一天：日期、星期、AQI。
 */
public class DayAqi {

    private String aqi;
    private String date;
    private String week;

    public String getAqi() {
        return aqi;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
