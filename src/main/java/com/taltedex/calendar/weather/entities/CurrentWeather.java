/*
 * Holds one city's current conditions as a bean that both Gson and Java serialization can store.
 * Each field has one getter and setter plus alias getters for the names different callers use.
 * Every alias reads the same field, so a setter changes all its aliases at once. It implements
 * WeatherInfo through getDescription, getTemperature and getWeatherCode. All values are kept as
 * text, and nothing is parsed or checked here.
 */
package com.taltedex.calendar.weather.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 实况天气（current_conditions）。字段名即天气缓存（Gson）在磁盘上的格式，不要改名。
 * 各处调用方用的取值方法名不同，这里同一个字段给出多个取值方法。
 */
public class CurrentWeather implements Serializable, WeatherInfo {

    /**
     * Fixed so that objects serialized earlier stay readable; changing it makes Java
     * deserialization of stored objects fail.
     */
    private static final long serialVersionUID = 1L;

    private String weather;
    private String temp;
    private String icon;
    private String humidity;
    private String pressure;
    private String windSpeed;
    private String windDirect;
    private String windPower;
    private String conditionId;
    private String realFeel;
    private String tips;
    private String uvi;
    private String updateTime;
    /**
     * Primitive, so it reads false when the stored data lacks it.
     */
    private boolean hasAir;
    private String airCityName;
    private String airPubTime;
    private String pm10;
    private String pm25;
    private String so2;
    private String no2;
    private String co;
    private String o3;
    private String airValue;
    private String airRank;
    /**
     * Starts empty for newly built objects, but data that stores an explicit null can leave it
     * null; getLifeIndexes repairs that.
     */
    private List<LifeIndex> lifeIndexes = new ArrayList<LifeIndex>();

    /**
     * 生活指数（穿衣、洗车……）；status 即显示值，desc 即详细说明
     */
    public static class LifeIndex implements Serializable {

        private static final long serialVersionUID = 1L;

        private String day;
        private String name;
        private String status;
        private String desc;

        /**
         * The public no-argument constructor lets Gson create the object and fill its fields by
         * name.
         */
        public LifeIndex() {
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * getValue/setValue and getDetail/setDetail are aliases for status and desc, so both names
         * share one stored value.
         */
        public String getValue() {
            return status;
        }

        public void setValue(String value) {
            this.status = value;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDetail() {
            return desc;
        }

        public void setDetail(String detail) {
            this.desc = detail;
        }
    }

    // 天气现象文字
    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getCondition() {
        return weather;
    }

    public String getWeatherText() {
        return weather;
    }

    /**
     * WeatherInfo's description is the weather text, the same field as getWeather, getCondition
     * and getWeatherText.
     */
    @Override
    public String getDescription() {
        return weather;
    }

    // 温度（摄氏度）
    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    @Override
    public String getTemperature() {
        return temp;
    }

    /**
     * Returns just the degree sign and never a unit letter, whatever the stored temperature.
     */
    public String getTemperatureUnit() {
        return "°";
    }

    // 天气图标编号 0..46
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconCode() {
        return icon;
    }

    /**
     * The WeatherInfo weather code is the icon number, so getIcon, getIconCode, getWeatherType and
     * getIconName all return the same text.
     */
    @Override
    public String getWeatherCode() {
        return icon;
    }

    public String getWeatherType() {
        return icon;
    }

    public String getIconName() {
        return icon;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getWindDirect() {
        return windDirect;
    }

    public void setWindDirect(String windDirect) {
        this.windDirect = windDirect;
    }

    /**
     * Alias of getWindDirect; getWindLevel below likewise aliases windPower.
     */
    public String getWindDirection() {
        return windDirect;
    }

    public String getWindPower() {
        return windPower;
    }

    public void setWindPower(String windPower) {
        this.windPower = windPower;
    }

    public String getWindLevel() {
        return windPower;
    }

    public String getConditionId() {
        return conditionId;
    }

    public void setConditionId(String conditionId) {
        this.conditionId = conditionId;
    }

    public String getRealFeel() {
        return realFeel;
    }

    public void setRealFeel(String realFeel) {
        this.realFeel = realFeel;
    }

    public String getFeelsLikeTemp() {
        return realFeel;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getUvi() {
        return uvi;
    }

    public void setUvi(String uvi) {
        this.uvi = uvi;
    }

    // 本地取数时刻（毫秒，文本）
    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Alias of getUpdateTime, the same millisecond text.
     */
    public String getTimestamp() {
        return updateTime;
    }

    public boolean isHasAir() {
        return hasAir;
    }

    public void setHasAir(boolean hasAir) {
        this.hasAir = hasAir;
    }

    public String getAirCityName() {
        return airCityName;
    }

    public void setAirCityName(String airCityName) {
        this.airCityName = airCityName;
    }

    public String getAirPubTime() {
        return airPubTime;
    }

    public void setAirPubTime(String airPubTime) {
        this.airPubTime = airPubTime;
    }

    /**
     * This is the publish time of the air data, an alias of getAirPubTime, not of updateTime.
     */
    public String getPublishTime() {
        return airPubTime;
    }

    public String getPm10() {
        return pm10;
    }

    public void setPm10(String pm10) {
        this.pm10 = pm10;
    }

    public String getPm25() {
        return pm25;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public String getSo2() {
        return so2;
    }

    public void setSo2(String so2) {
        this.so2 = so2;
    }

    public String getNo2() {
        return no2;
    }

    public void setNo2(String no2) {
        this.no2 = no2;
    }

    public String getCo() {
        return co;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public String getO3() {
        return o3;
    }

    public void setO3(String o3) {
        this.o3 = o3;
    }

    // 空气质量指数 AQI（整数文本）
    public String getAirValue() {
        return airValue;
    }

    public void setAirValue(String airValue) {
        this.airValue = airValue;
    }

    /**
     * getAqi, getAirQuality and getDayIndex all return this same AQI text.
     */
    public String getAqi() {
        return airValue;
    }

    public String getAirQuality() {
        return airValue;
    }

    public String getDayIndex() {
        return airValue;
    }

    public String getAirRank() {
        return airRank;
    }

    public void setAirRank(String airRank) {
        this.airRank = airRank;
    }

    public List<LifeIndex> getLifeIndexes() {
        // A null list, for instance from stored data, is replaced with an empty one and kept, so
        // callers never see null and may add to the returned live list.
        if (lifeIndexes == null) {
            lifeIndexes = new ArrayList<LifeIndex>();
        }
        return lifeIndexes;
    }

    /**
     * Alias of getLifeIndexes, with the same null repair.
     */
    public List<LifeIndex> getLifeIndices() {
        return getLifeIndexes();
    }
}
