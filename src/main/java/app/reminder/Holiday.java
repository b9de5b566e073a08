/*
 * Carries one holiday record mapped from JSON by Gson. @SerializedName ties each field to its JSON
 * key, and several keys differ from the field names, such as holidayNum for holidayCount, holsDes
 * for holidayDescription and breakownDes for breakdownDescription. The STATUS_ constants name
 * values for status, but the setter accepts any int.
 */
package app.reminder;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Holiday implements Serializable {

	/**
	 * Java serialization refuses a stream whose stored UID differs from this value, so changing it
	 * stops earlier serialized copies from being read.
	 */
	private static final long serialVersionUID = 5072763095609636539L;

	public static final int STATUS_WORKDAY = 1;

	public static final int STATUS_HOLIDAY = 2;
	
	@SerializedName("id")
	private long holidayId;
	
	@SerializedName("title")
	private String title;
	
	@SerializedName("date")
	private String date;
	
	/**
	 * Kept as the JSON string; nothing here parses it as a number.
	 */
	@SerializedName("holidayNum")
	private String holidayCount;

	@SerializedName("status")
	private int status;
	
	@SerializedName("description")
	private String description;
	
	@SerializedName("holsDes")
	private String holidayDescription;
	
	@SerializedName("breakownDes")
	private String breakdownDescription;
	
	@SerializedName("isLunar")
	private boolean lunar;
	
	/**
	 * Stays 0 until it is set or supplied by the JSON.
	 */
	@SerializedName("updateTime")
	private long updateTime = 0;

	public String getBreakdownDescription() {
		return breakdownDescription;
	}

	public String getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public String getHolidayCount() {
		return holidayCount;
	}
	
	public long getHolidayId() {
		return holidayId;
	}
	
	public String getHolidayDescription() {
		return holidayDescription;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public boolean isLunar() {
		return lunar;
	}

	public void setBreakdownDescription(String breakdownDescription) {
		this.breakdownDescription = breakdownDescription;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHolidayCount(String holidayCount) {
		this.holidayCount = holidayCount;
	}

	public void setHolidayDescription(String holidayDescription) {
		this.holidayDescription = holidayDescription;
	}
	
	public void setHolidayId(long holidayId) {
		this.holidayId = holidayId;
	}

	public void setLunar(boolean lunar) {
		this.lunar = lunar;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	
}
