package com.taltedex.calendar.weather.entities;

/**
 * 城市管理列表的一行：城市名（city、district）、当前温度（district2）、天气图标、天气文字、温度范围、空气质量指数等。
 * province 存放城市 id；windPower 为“添加城市”时表示末尾的添加行。
 */
public class WeatherData {

    private String city;
    private String province;
    private String district;
    private String district2;
    private String airQuality;
    private String windDirection;
    private String windPower;
    private int temperature = -1;
    private int dayIndex = -1;
    private int updateTime;
    private boolean favorite;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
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
    public String getDistrict2() {
        return district2;
    }

    public void setDistrict2(String district2) {
        this.district2 = district2;
    }

    public String getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(String airQuality) {
        this.airQuality = airQuality;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getWindPower() {
        return windPower;
    }

    public void setWindPower(String windPower) {
        this.windPower = windPower;
    }

    /**
     * 天气图标资源，-1 表示不显示
     */
    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    /**
     * 空气质量指数，-1 表示没有
     */
    public int getDayIndex() {
        return dayIndex;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
