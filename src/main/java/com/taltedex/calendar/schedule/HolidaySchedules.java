/*
 * Builds ready-made all-day Schedule objects, which are returned without being stored.
 * loadHolidaySchedule parses the embedded holiday JSON into HolidayItem entries and walks them in
 * array order. It turns the first entry that isNotPast accepts into a Schedule.
 * createDefaultSchedule instead builds one dated one day ahead with fixed text. Both set status 0,
 * sync state "S", the default time zone ID and a fresh random UUID.
 */
package com.taltedex.calendar.schedule;

import android.content.Context;

import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidaySchedules {

	/**
	 * JSON array of objects, each holding a "starttime" string in yyyy-MM-dd form, which both
	 * parsers below depend on, and a "content" string copied unchanged into the schedule. Entries
	 * are listed in ascending date order, so picking the first non-past one yields the nearest
	 * upcoming holiday.
	 */
	public static final String HOLIDAYS_JSON = "[" +
			"{\"starttime\":\"2016-02-07\"," +
			"\"content\":\"春节放假,回家啦!\n\n" +
			"1、点击右上角保存，即可订阅春节放假提醒，节前3天将收到日程提醒。\n\n" +
			"2、放假时间:2月7日－2月13日，共7天。\n\n" +
			"3、调休上班:2月6日(周六)、2月14日(周六日)上班。\"}," +
			"{\"starttime\":\"2016-04-02\"," +
			"\"content\":\"清明节放假安排\n\n" +
			" 1、点击右上角“保存”，即可订阅清明节放假提醒，节前3天将收到日程提醒。\n\n" +
			" 2、放假时间:4月2日－4月4日，共3天\n\n" +
			" 3、调休上班：与周末连休，无需调班\"}," +
			"{\"starttime\":\"2016-04-30\"," +
			"\"content\":\"劳动节放假安排，劳动人民最光荣！\n\n" +
			" 1、点击右上角“保存”，即可订阅劳动节放假提醒，节前3天将收到日程提醒。\n\n" +
			" 2、放假时间:4月30日－5月2日，共3天。\n\n" +
			" 3、调休上班：5月2日补(周一)，无需调班\"}," +
			"{\"starttime\":\"2016-06-09\"," +
			"\"content\":\"端午节放假安排\n\n" +
			" 1、点击右上角“保存”，即可订阅端午节放假提醒，节前3天将收到日程提醒。\n\n" +
			" 2、放假时间:6月9日－6月11日，共3天\n\n" +
			" 3、调休上班：6月12日(周日)上班\"}," +
			"{\"starttime\":\"2016-09-15\"," +
			"\"content\":\"内容：中秋节放假安排\n\n" +
			" 1、点击右上角“保存”，即可订阅中秋节放假提醒，节前3天将收到日程提醒。\n\n" +
			"2、放假时间:9月15日－9月17日，共3天\n\n" +
			"3、调休上班:9月18日（周日）上班\"}," +
			"{\"starttime\":\"2016-10-01\"," +
			"\"content\":\"国庆放假安排\n\n" +
			" 1、点击右上角“保存”，即可订阅国庆节放假提醒，节前3天将收到日程提醒。\n\n" +
			" 2、放假时间:10月1日－10月7日，共7天\n\n" +
			"3、调休上班：10月8日(周六)上班、10月9日(周日)上班\"}]";

	/**
	 * Returns null when the JSON yields no items or every item lies in the past. Items parsed
	 * before a JSONException are still used, because the exception only ends the parsing loop.
	 */
	public static Schedule loadHolidaySchedule(Context context) {

		Schedule schedule = null;

		List<HolidayItem> holidayItems = new ArrayList<>();

		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(HOLIDAYS_JSON);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HolidayItem item = new HolidayItem();
				item.startTime = jsonObject.getString("starttime");
				item.content = jsonObject.getString("content");
				holidayItems.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (holidayItems.size() > 0) {

			for (int i = 0; i < holidayItems.size(); i++) {

				HolidayItem item = holidayItems.get(i);
				if (item != null && isNotPast(item)) {
					schedule = new Schedule();
					new ScheduleDao(context);
					schedule.setAllDay(true);
					schedule.setStatus(0);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date startDate = null;
					try {
						startDate = sdf.parse(item.startTime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// If the date text fails to parse, the schedule falls back to the current
					// moment instead of having no start time.
					schedule.setStartTime(startDate == null ? new Date() : startDate);
					schedule.setTimeZone(TimeZone.getDefault().getID());
					schedule.setSyncState("S");
					schedule.setUuid(UUID.randomUUID().toString());
					schedule.setContent(item.content);
					// Stops at the first match, so only the earliest upcoming entry becomes the
					// schedule.
					break;
				}
			}
		}

		return schedule;
	}

	/**
	 * Parses startTime with the same yyyy-MM-dd pattern and hands the comparison to
	 * DateUtils.daysBetween, with the current Calendar first and the holiday start second. A
	 * result of zero or more counts as not past.
	 */
	public static boolean isNotPast(HolidayItem item) {

		Calendar now = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = null;
		try {
			startDate = sdf.parse(item.startTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTime(startDate);
		// the holiday starts today or later
		if (DateUtils.daysBetween(now, startCalendar) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Holder for one JSON entry. startTime keeps the raw yyyy-MM-dd text, which each caller parses
	 * on its own.
	 */
	public static class HolidayItem {
		public String startTime;
		public String content;
	}

	/**
	 * Tomorrow is found by adding one calendar day to the current time, so the start keeps today's
	 * time of day. For example, a call at 21:30 gives 21:30 on the next day, not midnight. The
	 * content is a fixed prompt text.
	 */
	public static Schedule createDefaultSchedule(Context context) {

		Schedule schedule = new Schedule();
		ScheduleDao scheduleDao = new ScheduleDao(context);
		Date date = null;

		schedule.setAllDay(true);
		schedule.setStatus(0);
		date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		date.setTime(calendar.getTimeInMillis());
		schedule.setStartTime(date);
		schedule.setTimeZone(TimeZone.getDefault().getID());
		schedule.setSyncState("S");
		schedule.setUuid(UUID.randomUUID().toString());
		schedule.setContent("记录下明天重要的安排吧！轻敲玛雅日历让时间都听你的话~");

		return schedule;
	}
}
