package com.taltedex.calendar.weather.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class WeatherResponse implements Serializable {

	/**
	 * Fixed serialization ID. Changing it stops previously serialized responses from reading back.
	 */
	private static final long serialVersionUID = -2806664543770279559L;


	/**
	 * Stays null if the reply has no current_conditions, so callers must check for null.
	 */
	@SerializedName("current_conditions")
	private CurrentWeather currentConditions = null;

	/**
	 * 4 is only the initial capacity, and the list starts empty. There is no setter, so only
	 * parsing or changes through the getter fill it.
	 */
	@SerializedName("forecast_conditions")
	private ArrayList<DayForecast> forecastConditions = new ArrayList<DayForecast>(4);
	

	// 城市名称
	@SerializedName("city_name")
	private String cityName = "";

	// 城市ID
	@SerializedName("cityid")
	private String cityId;
	
	/**
	 * Separate from cityName. Both default to "" rather than null when their key is absent.
	 */
	@SerializedName("city")
	private String city = "";

	//当前日期时间
	@SerializedName("current_date_time")
	private long currentDateTime;

	private long version;

	//小时预报
	@SerializedName("hourly")
	private ArrayList<HourlyForecast> hourly = new ArrayList<com.taltedex.calendar.weather.entities.WeatherResponse.HourlyForecast>();

	@SerializedName("limit")
	private ArrayList<Limit> limits = new ArrayList<com.taltedex.calendar.weather.entities.WeatherResponse.Limit>();

	//天气预警
	@SerializedName("alert")
	private ArrayList<Alert> alerts = new ArrayList<com.taltedex.calendar.weather.entities.WeatherResponse.Alert>();

	/** 当前地点是否开启定位 */

	private Boolean locationFlag = false;


	public long getVersion() {
		return version;
	}

	/**
	 * Returns the live list, not a copy. Changes made by callers show up in this object, and the
	 * same holds for the other list getters.
	 */
	public ArrayList<Alert> getAlerts() {
		return alerts;
	}




	/**
	 * @return the cityName
	 */
	public String getCityName() {
		return cityName;
	}
	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}



	/**
	 * @return the cityId
	 */
	public String getCityId() {
		return cityId;
	}

	/**
	 * @return the currentDateTime
	 */
	public long getCurrentDateTime() {
		// Plain long, so 0 when the reply had no current_date_time.
		return currentDateTime;
	}

	/**
	 * @return the hourly
	 */
	public ArrayList<HourlyForecast> getHourly() {
		return hourly;
	}

	/**
	 * @return the limits
	 */
	public ArrayList<Limit> getLimits() {
		return limits;
	}


	/**
	 * @return the currentConditions
	 */
	public CurrentWeather getCurrentConditions() {
		return currentConditions;
	}

	/**
	 * @return the forecastConditions
	 */
	public ArrayList<DayForecast> getForecastConditions() {
		return forecastConditions;
	}
	/**
	 * @return the locationFlag
	 */
	public Boolean getLocationFlag() {
		// Not annotated, so it is read under "locationFlag" if present, and defaults to false
		// otherwise.
		return locationFlag;
	}
	/**
	 * @param locationFlag the locationFlag to set
	 */
	public void setLocationFlag(Boolean locationFlag) {
		// The value is boxed, so passing null makes getLocationFlag return null.
		this.locationFlag = locationFlag;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(long version) {
		this.version = version;
	}
	/**
	 * @param cityName the cityName to set
	 */
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @param cityId the cityId to set
	 */
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	/**
	 * @param currentDateTime the currentDateTime to set
	 */
	public void setCurrentDateTime(long currentDateTime) {
		this.currentDateTime = currentDateTime;
	}

	/**
	 * @param currentConditions the currentConditions to set
	 */
	public void setCurrentConditions(CurrentWeather currentConditions) {
		this.currentConditions = currentConditions;
	}


	/**
	 * 小时预报类
	 * 
	 */
	public static class HourlyForecast implements Serializable {
		/**
		 * 天气状况
		 */
		@SerializedName("condition")
		private String condition = null; 

		/**
		 * Kept as the server's string. No parsing happens here.
		 */
		@SerializedName("hour")
		private String hour = null; 
		
		@SerializedName("humidity")
		private String humidity = null;
		
		@SerializedName("iconDay")
		private String iconDay = null;
		
		@SerializedName("iconNight")
		private String iconNight = null;
		
		@SerializedName("pressure")
		private String pressure = null;
		
		@SerializedName("realFeel")
		private String realFeel = null;
		
		/**
		 * Like every hourly value, this is a String and is null when the key is absent.
		 */
		@SerializedName("temp")
		private String temp = null;
		
		@SerializedName("uvi")
		private String uvi = null;
		
		@SerializedName("windDir")
		private String windDir = null;
		
		@SerializedName("windSpeed")
		private String windSpeed = null;
		/**
		 * @return the condition
		 */
		public String getCondition() {
			return condition;
		}
		/**
		 * @return the hour
		 */
		public String getHour() {
			return hour;
		}
		/**
		 * @return the humidity
		 */
		public String getHumidity() {
			return humidity;
		}
		/**
		 * @return the iconDay
		 */
		public String getIconDay() {
			return iconDay;
		}
		/**
		 * @return the iconNight
		 */
		public String getIconNight() {
			return iconNight;
		}
		/**
		 * @return the pressure
		 */
		public String getPressure() {
			return pressure;
		}
		/**
		 * @return the realFeel
		 */
		public String getRealFeel() {
			return realFeel;
		}
		/**
		 * @return the temp
		 */
		public String getTemp() {
			return temp;
		}
		/**
		 * @return the uvi
		 */
		public String getUvi() {
			return uvi;
		}
		/**
		 * @return the windDir
		 */
		public String getWindDir() {
			return windDir;
		}
		/**
		 * @return the windSpeed
		 */
		public String getWindSpeed() {
			return windSpeed;
		}
		/**
		 * @param condition the condition to set
		 */
		public void setCondition(String condition) {
			this.condition = condition;
		}
		/**
		 * @param hour the hour to set
		 */
		public void setHour(String hour) {
			this.hour = hour;
		}
		/**
		 * @param humidity the humidity to set
		 */
		public void setHumidity(String humidity) {
			this.humidity = humidity;
		}
		/**
		 * @param iconDay the iconDay to set
		 */
		public void setIconDay(String iconDay) {
			this.iconDay = iconDay;
		}
		/**
		 * @param iconNight the iconNight to set
		 */
		public void setIconNight(String iconNight) {
			this.iconNight = iconNight;
		}
		/**
		 * @param pressure the pressure to set
		 */
		public void setPressure(String pressure) {
			this.pressure = pressure;
		}
		/**
		 * @param realFeel the realFeel to set
		 */
		public void setRealFeel(String realFeel) {
			this.realFeel = realFeel;
		}
		/**
		 * @param temp the temp to set
		 */
		public void setTemp(String temp) {
			this.temp = temp;
		}
		/**
		 * @param uvi the uvi to set
		 */
		public void setUvi(String uvi) {
			this.uvi = uvi;
		}
		/**
		 * @param windDir the windDir to set
		 */
		public void setWindDir(String windDir) {
			this.windDir = windDir;
		}
		/**
		 * @param windSpeed the windSpeed to set
		 */
		public void setWindSpeed(String windSpeed) {
			this.windSpeed = windSpeed;
		}

	}


	/**
	 * One dated prompt entry from the "limit" array.
	 */
	public static class Limit implements Serializable {
		@SerializedName("date")
		private String date = null; 

		@SerializedName("prompt")
		private String prompt = null; 

		/**
		 * @return the date
		 */
		public String getDate() {
			return date;
		}
		/**
		 * @return the prompt
		 */
		public String getPrompt() {
			return prompt;
		}
		/**
		 * @param date the date to set
		 */
		public void setDate(String date) {
			this.date = date;
		}
		/**
		 * @param prompt the prompt to set
		 */
		public void setPrompt(String prompt) {
			this.prompt = prompt;
		}
	}

	/**
	 * One warning from the "alert" array. All fields are raw strings, including level and
	 * pub_time.
	 */
	public static class Alert implements Serializable {

		@SerializedName("content")
		private String  content;

		@SerializedName("infoid")
		private String infoId;

		@SerializedName("level")
		private String level;

		@SerializedName("name")
		private String name;

		@SerializedName("pub_time")
		private String pubTime;

		@SerializedName("title")
		private String title;

		@SerializedName("type")
		private String type;

		public String getContent() {
			return content;
		}

		public String getInfoId() {
			return infoId;
		}

		public String getLevel() {
			return level;
		}

		public String getName() {
			return name;
		}

		public String getPubTime() {
			return pubTime;
		}

		public String getTitle() {
			return title;
		}

		public String getType() {
			return type;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setInfoId(String infoId) {
			this.infoId = infoId;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPubTime(String pubTime) {
			this.pubTime = pubTime;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
