/*
 * Collects a weather forecast for the type 4 card: today's readings plus three later days, each
 * day in its own set of fields. Values are display strings or drawable ids, with no conversion
 * done here. The later days are read through getters ending in 1, 2 and 3, not through an index.
 * hasCity and located are independent flags.
 */
package app.calendar.card;

import android.content.Intent;

/**
 * 天气卡片（type 4）。今天：temperature → getTemp，todayTemp → getHighLow，weatherIconRes → getIconRes，
 * cityName → getAddress，weatherCode → getCode；之后三天依次为 tomorrow* → *1，dayAfter* → *2，
 * week* → *3（label/weekName → getDate，icon → getIconRes，temp → getHighLow）。
 */
public class WeatherCard extends CalendarItem {

    /**
     * hasCity and located are stored as given and are not derived from cityName, so they can
     * disagree with it.
     */
    private boolean hasCity;
    private boolean located;
    private String cityName;
    /**
     * The current temperature, read through getTemp. todayTemp is a separate string read through
     * getHighLow.
     */
    private String temperature;
    private String humidity;
    private String windDirection;
    private String windSpeed;
    /**
     * Drawable resource id for today's icon; it stays 0 if never set.
     */
    private int weatherIconRes;
    /**
     * The weather code is kept as a string, so any comparison on it is a text comparison.
     */
    private String weatherCode;
    /**
     * updateTime and aqi are ready-made text; no time or number parsing happens here.
     */
    private String updateTime;
    private String aqi;
    private String todayTemp;

    /**
     * Tomorrow's block is read through the getters ending in 1, with the label returned by
     * getDate1.
     */
    private int tomorrowIcon;
    private String tomorrowLabel;
    private String tomorrowCondition;
    private String tomorrowTemp;
    private String tomorrowWind;

    /**
     * The following day's block is read through the getters ending in 2, with the label returned
     * by getDate2.
     */
    private int dayAfterIcon;
    private String dayAfterLabel;
    private String dayAfterCondition;
    private String dayAfterTemp;
    private String dayAfterWind;

    /**
     * The third block uses week-prefixed names but is read through getters ending in 3, with
     * weekName returned by getDate3.
     */
    private int weekIcon;
    private String weekName;
    private String weekCondition;
    private String weekTemp;
    private String weekWind;

    /**
     * Transient, so it is dropped on serialization and is null on a restored card until it is set
     * again.
     */
    private transient Intent intent;

    public boolean hasCity() {
        return hasCity;
    }

    public void setHasCity(boolean hasCity) {
        this.hasCity = hasCity;
    }

    public boolean isLocated() {
        return located;
    }

    public void setLocated(boolean located) {
        this.located = located;
    }

    public String getAddress() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getTemp() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    /**
     * Returns today's icon; the three later days use getIconRes1 to getIconRes3.
     */
    public int getIconRes() {
        return weatherIconRes;
    }

    public void setWeatherIconRes(int weatherIconRes) {
        this.weatherIconRes = weatherIconRes;
    }

    public String getCode() {
        return weatherCode;
    }

    public void setWeatherCode(String weatherCode) {
        this.weatherCode = weatherCode;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getAqi() {
        return aqi;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    /**
     * Returns todayTemp, not temperature, which getTemp returns instead.
     */
    public String getHighLow() {
        return todayTemp;
    }

    public void setTodayTemp(String todayTemp) {
        this.todayTemp = todayTemp;
    }

    public int getIconRes1() {
        return tomorrowIcon;
    }

    public void setTomorrowIcon(int tomorrowIcon) {
        this.tomorrowIcon = tomorrowIcon;
    }

    public String getDate1() {
        return tomorrowLabel;
    }

    public void setTomorrowLabel(String tomorrowLabel) {
        this.tomorrowLabel = tomorrowLabel;
    }

    public String getCondition1() {
        return tomorrowCondition;
    }

    public void setTomorrowCondition(String tomorrowCondition) {
        this.tomorrowCondition = tomorrowCondition;
    }

    public String getHighLow1() {
        return tomorrowTemp;
    }

    public void setTomorrowTemp(String tomorrowTemp) {
        this.tomorrowTemp = tomorrowTemp;
    }

    public String getWind1() {
        return tomorrowWind;
    }

    public void setTomorrowWind(String tomorrowWind) {
        this.tomorrowWind = tomorrowWind;
    }

    public int getIconRes2() {
        return dayAfterIcon;
    }

    public void setDayAfterIcon(int dayAfterIcon) {
        this.dayAfterIcon = dayAfterIcon;
    }

    public String getDate2() {
        return dayAfterLabel;
    }

    public void setDayAfterLabel(String dayAfterLabel) {
        this.dayAfterLabel = dayAfterLabel;
    }

    public String getCondition2() {
        return dayAfterCondition;
    }

    public void setDayAfterCondition(String dayAfterCondition) {
        this.dayAfterCondition = dayAfterCondition;
    }

    public String getHighLow2() {
        return dayAfterTemp;
    }

    public void setDayAfterTemp(String dayAfterTemp) {
        this.dayAfterTemp = dayAfterTemp;
    }

    public String getWind2() {
        return dayAfterWind;
    }

    public void setDayAfterWind(String dayAfterWind) {
        this.dayAfterWind = dayAfterWind;
    }

    /**
     * Icon of the third later day, held in weekIcon.
     */
    public int getIconRes3() {
        return weekIcon;
    }

    public void setWeekIcon(int weekIcon) {
        this.weekIcon = weekIcon;
    }

    public String getDate3() {
        return weekName;
    }

    public void setWeekName(String weekName) {
        this.weekName = weekName;
    }

    public String getCondition3() {
        return weekCondition;
    }

    public void setWeekCondition(String weekCondition) {
        this.weekCondition = weekCondition;
    }

    /**
     * Temperature text of the third later day, held in weekTemp.
     */
    public String getHighLow3() {
        return weekTemp;
    }

    public void setWeekTemp(String weekTemp) {
        this.weekTemp = weekTemp;
    }

    public String getWind3() {
        return weekWind;
    }

    public void setWeekWind(String weekWind) {
        this.weekWind = weekWind;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
