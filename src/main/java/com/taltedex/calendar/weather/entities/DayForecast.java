package com.taltedex.calendar.weather.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DayForecast implements Serializable{
	@SerializedName("date")
	private String date;
	/**
	 * The key is all lower case, unlike the field name.
	 */
	@SerializedName("updatetime")
	private String updateTime = null; 
	@SerializedName("conditionDay")
	private String conditionDay = null; 
	@SerializedName("imgDay")
	private String imgDay = null;
	@SerializedName("tempDay")
	private String tempDay = null;
	/**
	 * The key spells "winddirect" while the field says windDir. The night pair follows the same
	 * pattern.
	 */
	@SerializedName("winddirectDay")
	private String windDirDay = null ;
	@SerializedName("windpowerDay")
	private String windPowerDay = null;
	@SerializedName("conditionNight")
	private String conditionNight = null;
	@SerializedName("imgNight")
	private String imgNight = null;
	@SerializedName("sunrise")
	private String sunrise = null;
	@SerializedName("sunset")
	private String sunset = null;
	@SerializedName("moonphase")
	private String moonPhase = null;
	@SerializedName("moonrise")
	private String moonRise = null;
	@SerializedName("moonset")
	private String moonSet = null;
	@SerializedName("tempNight")
	private String tempNight = null;
	@SerializedName("windspeedNight")
	private String windSpeedNight = null;
	@SerializedName("windpowerNight")
	private String windPowerNight = null;
	@SerializedName("windspeedDay")
	private String windSpeedDay = null;
	/**
	 * Maps to the bare key "value".
	 */
	@SerializedName("value")
	private String value = null;

	/**
	 * Has no initializer, but like the others it stays null when the key is absent.
	 */
	@SerializedName("winddirectNight")
	private String windDirNight;
	

	
	
	/**
	 * Fixed so that instances serialized earlier still read back. Changing it makes those
	 * unreadable.
	 */
	private static final long serialVersionUID = 728279195801433743L;
	/**
	 * @param moonPhase the moonPhase to set
	 */
	public void setMoonPhase(String moonPhase) {
		this.moonPhase = moonPhase;
	}
	/**
	 * @param moonRise the moonRise to set
	 */
	public void setMoonRise(String moonRise) {
		this.moonRise = moonRise;
	}
	/**
	 * @param moonSet the moonSet to set
	 */
	public void setMoonSet(String moonSet) {
		this.moonSet = moonSet;
	}
	/**
	 * @param sunrise the sunrise to set
	 */
	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}
	/**
	 * @param sunset the sunset to set
	 */
	public void setSunset(String sunset) {
		this.sunset = sunset;
	}
	/**
	 * @param tempDay the tempDay to set
	 */
	public void setTempDay(String tempDay) {
		this.tempDay = tempDay;
	}
	/**
	 * @param tempNight the tempNight to set
	 */
	public void setTempNight(String tempNight) {
		this.tempNight = tempNight;
	}
	/**
	 * @param updateTime the updateTime to set
	 */
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * @param windDirDay the windDirDay to set
	 */
	public void setWindDirDay(String windDirDay) {
		this.windDirDay = windDirDay;
	}
	/**
	 * @param windDirNight the windDirNight to set
	 */
	public void setWindDirNight(String windDirNight) {
		this.windDirNight = windDirNight;
	}
	/**
	 * @param windPowerDay the windPowerDay to set
	 */
	public void setWindPowerDay(String windPowerDay) {
		this.windPowerDay = windPowerDay;
	}
	/**
	 * @param windPowerNight the windPowerNight to set
	 */
	public void setWindPowerNight(String windPowerNight) {
		this.windPowerNight = windPowerNight;
	}
	/**
	 * @param windSpeedDay the windSpeedDay to set
	 */
	public void setWindSpeedDay(String windSpeedDay) {
		this.windSpeedDay = windSpeedDay;
	}
	/**
	 * @param windSpeedNight the windSpeedNight to set
	 */
	public void setWindSpeedNight(String windSpeedNight) {
		this.windSpeedNight = windSpeedNight;
	}
	/**
	 * @return the conditionDay
	 */
	public String getConditionDay() {
		return conditionDay;
	}
	/**
	 * @return the conditionNight
	 */
	public String getConditionNight() {
		return conditionNight;
	}
	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}
	/**
	 * @return the imgDay
	 */
	public String getImgDay() {
		return imgDay;
	}
	/**
	 * @return the imgNight
	 */
	public String getImgNight() {
		return imgNight;
	}
	/**
	 * @return the moonPhase
	 */
	public String getMoonPhase() {
		return moonPhase;
	}
	/**
	 * @return the moonRise
	 */
	public String getMoonRise() {
		return moonRise;
	}
	/**
	 * @return the moonSet
	 */
	public String getMoonSet() {
		return moonSet;
	}
	/**
	 * @return the sunrise
	 */
	public String getSunrise() {
		return sunrise;
	}
	/**
	 * @return the sunset
	 */
	public String getSunset() {
		return sunset;
	}
	/**
	 * @return the tempDay
	 */
	public String getTempDay() {
		return tempDay;
	}
	/**
	 * @return the tempNight
	 */
	public String getTempNight() {
		return tempNight;
	}
	/**
	 * @return the updateTime
	 */
	public String getUpdateTime() {
		return updateTime;
	}
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @return the windDirDay
	 */
	public String getWindDirDay() {
		return windDirDay;
	}
	/**
	 * @return the windDirNight
	 */
	public String getWindDirNight() {
		return windDirNight;
	}
	/**
	 * @return the windPowerDay
	 */
	public String getWindPowerDay() {
		return windPowerDay;
	}
	/**
	 * @return the windPowerNight
	 */
	public String getWindPowerNight() {
		return windPowerNight;
	}
	/**
	 * @return the windSpeedDay
	 */
	public String getWindSpeedDay() {
		return windSpeedDay;
	}
	/**
	 * @return the windSpeedNight
	 */
	public String getWindSpeedNight() {
		return windSpeedNight;
	}
	/**
	 * @param conditionDay the conditionDay to set
	 */
	public void setConditionDay(String conditionDay) {
		this.conditionDay = conditionDay;
	}
	/**
	 * @param conditionNight the conditionNight to set
	 */
	public void setConditionNight(String conditionNight) {
		this.conditionNight = conditionNight;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * @param imgDay the imgDay to set
	 */
	public void setImgDay(String imgDay) {
		this.imgDay = imgDay;
	}
	/**
	 * @param imgNight the imgNight to set
	 */
	public void setImgNight(String imgNight) {
		this.imgNight = imgNight;
	}
	/**
	 * @return the serialversionuid
	 */
	public static long getSerialVersionUID() {
		// Static accessor for the constant above. It holds no per-instance data.
		return serialVersionUID;
	}
}
