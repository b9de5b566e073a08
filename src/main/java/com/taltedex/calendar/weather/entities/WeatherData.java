/*
 * Holds one row of the city management list as plain mutable fields with getters and setters;
 * nothing is validated or derived here. Text fields start as null. The icon and the air quality
 * index start at -1 as their "absent" markers, order starts at 0 and located at false. A row that
 * is built field by field therefore shows nothing for any value it was never given.
 */
package com.taltedex.calendar.weather.entities;

/**
 * 城市管理列表的一行：城市名（city、district）、当前温度（currentTemp）、天气图标、天气文字、温度范围、空气质量指数等。
 * cityId 为城市 id；addRowLabel 为“添加城市”时表示末尾的添加行。
 */
public class WeatherData {

    private String city;
    private String cityId;
    private String district;
    private String currentTemp;
    private String conditionText;
    private String tempRange;
    private String addRowLabel;
    /**
     * Starts at -1, so a row whose icon is never set draws no icon.
     */
    private int weatherIconRes = -1;
    /**
     * Starts at -1, so an unset row reads as having no index. 0 is a real value here, not the
     * absent marker.
     */
    private int aqi = -1;
    /**
     * Only stored and returned; nothing in this class sorts by it.
     */
    private int order;
    /**
     * Read back through getLocated, a get- rather than is-prefixed getter. Defaults to false.
     */
    private boolean located;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * 当前温度文字
     */
    public String getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(String currentTemp) {
        this.currentTemp = currentTemp;
    }

    public String getConditionText() {
        return conditionText;
    }

    public void setConditionText(String conditionText) {
        this.conditionText = conditionText;
    }

    public String getTempRange() {
        return tempRange;
    }

    public void setTempRange(String tempRange) {
        this.tempRange = tempRange;
    }

    public String getAddRowLabel() {
        return addRowLabel;
    }

    public void setAddRowLabel(String addRowLabel) {
        this.addRowLabel = addRowLabel;
    }

    /**
     * 天气图标资源，-1 表示不显示
     */
    public int getWeatherIconRes() {
        return weatherIconRes;
    }

    public void setWeatherIconRes(int weatherIconRes) {
        this.weatherIconRes = weatherIconRes;
    }

    /**
     * 空气质量指数，-1 表示没有
     */
    public int getAqi() {
        return aqi;
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean getLocated() {
        return located;
    }

    public void setLocated(boolean located) {
        this.located = located;
    }
}
