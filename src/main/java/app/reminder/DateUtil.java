/*
 * Formats and parses the calendar's date strings: weekday labels, "yyyy-MM-dd 00:00:00" day
 * strings, HH:mm extraction and fixed-column parsing of "yyyy-MM-dd HH:mm". The day-index methods
 * place a begin date within a displayed span from startDate to endDate. They return 0 before the
 * span, 32 after it, a 1-based position inside it, or -1 when no position applies. LunarDate
 * months are taken as 0-based, since 1 is added before printing or comparing.
 */
package app.reminder;

import com.taltedex.calendar.weather.entities.LunarDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {
	
	/**
	 * Index 1 is 日 (Sunday) and 7 is 六, matching Calendar.DAY_OF_WEEK. An index of 0 yields the
	 * bare prefix, and other values throw ArrayIndexOutOfBoundsException.
	 */
	public static final String getWeekdayName(int weekday) {
		String mWeekdayNames[] = { "",  "日", "一", "二", "三", "四", "五", "六" };
		return "周" + mWeekdayNames[weekday];
	}
	
	public static final String getWeekString(int c) {
		String mWeekdayNames[] = {"", "日", "一", "二", "三", "四", "五", "六" };
		return "星期" + mWeekdayNames[c];
	}

	/**
	 * Month 0 and day 5 print as "-01-05"; the time part is always midnight.
	 */
	public static final String formatLunarDate(LunarDate date) {
		return date.getYear() + "-" + padTwo(date.getMonth() + 1) + "-" + padTwo(date.getDay()) + " 00:00:00";
	}
	
	public static final String formatCalendarDate(Calendar date) {
		return date.get(Calendar. YEAR) + "-" + padTwo(date.get(Calendar. MONTH) + 1 ) + "-" + padTwo(date.get(Calendar. DATE)) + " 00:00:00";
	}

	// 截取时分部分，并将小时和分钟补齐为两位
	public static final String formatHourMinute(String time) {
		// A full timestamp keeps the text between the first space and the last colon, so
		// "yyyy-MM-dd 9:05:00" becomes "9:05".
		if (time.length() > 5) {
			time = time.substring(time.indexOf(" ", 0) + 1, time.lastIndexOf(":"));
		}
		if (time.indexOf(":", 0) == 1) {
			time = "0" + time;
		}
		// A one-digit minute leaves length minus colon index at 2: "09:5" has 4 - 2 = 2 and
		// becomes "09:05".
		if (time.length() - time.indexOf(":", 0) == 2) {
			return time.substring(0, time.indexOf(":", 0) + 1) + "0" + time.substring(time.indexOf(":", 0) + 1);
		}
		return time;
	}

	public static final String padTwo(int n) {
		return n < 10 ? "0" + n : "" + n;
	}

	/**
	 * The parsers read fixed columns: year 0-4, month 5-7, day 8-10, hour 11-13 and minute 14-16.
	 * Shorter strings throw StringIndexOutOfBoundsException, and non-digits throw
	 * NumberFormatException.
	 */
	public static final int parseYear(String time) {
		return Integer.parseInt(time.substring(0, 4));
	}

	public static final int parseMonth(String time) {
		return Integer.parseInt(time.substring(5, 7));
	}

	public static final int parseDay(String time) {
		return  Integer.parseInt(time.substring(8, 10));
	}

	public static final int parseHour(String time) {
		return Integer.parseInt(time.substring(11, 13));
	}

	public static final int parseMinute(String time) {
		return Integer.parseInt(time.substring(14, 16));
	}

	/**
	 * Compares year*100+month, with month 1-based here. An earlier month gives 0, a later month
	 * gives 32, and the same month gives the day of month.
	 */
	public static final int getDayInRange(String time, int month, int year) {
		int curYearMonth = parseYear(time)* 100 + parseMonth(time);
		int queryYearMonth = year * 100 + month;
		if (curYearMonth < queryYearMonth) {
			return 0;
		} else if (parseYear(time)* 100 + parseMonth(time) > queryYearMonth) {
			return 32;
		}
		return  Integer.parseInt(time.substring(8, 10));
	}
	
	/**
	 * Dates are packed as year*10000 + month*100 + day so that integer order is date order.
	 * Example: a 30-day start month, startDate on day 28, endDate on day 10 of the next month and
	 * monthDays 13. A begin on day 30 gives 30 - 28 + 1 = 3, and a begin on day 5 of the next
	 * month gives 13 - (10 - 5) = 8.
	 */
	public static final int getSpanDayIndex(String beginTime, LunarDate startDate, LunarDate endDate, int monthDays) {

		int beginDate = parseYear(beginTime) * 10000 + parseMonth(beginTime) * 100 + parseDay(beginTime);
		int nextMonthDate = endDate.getYear() * 10000 + (endDate.getMonth() + 1) * 100 + endDate.getDay();
		
		if(beginDate > nextMonthDate) {
			return 32;
		}
		
		int curMonthDate = startDate.getYear() * 10000 + (startDate.getMonth() + 1) * 100 + startDate.getDay();
		if(beginDate < curMonthDate) {
			return 0;
		}
		
		if(beginTime.contains(startDate.getYear() + "-" +padTwo(startDate.getMonth()+1) +"-")) {
			return parseDay(beginTime) - startDate.getDay() + 1; 
		}else if(beginTime.contains(endDate.getYear() + "-" +padTwo(endDate.getMonth()+1) +"-")) {
			return monthDays - (endDate.getDay() - parseDay(beginTime));
		}
		
		return -1;
	}
	
	/**
	 * Handles a span crossing a year end without years. When startDate is December (month 11),
	 * endDate and any begin month other than 12 get +10000, so January sorts after December. Only
	 * begin dates in endDate's month get a position, counted back from monthDays; those in
	 * startDate's month return -1.
	 */
	public static final int getTailDayIndex(String beginTime, LunarDate startDate, LunarDate endDate, int monthDays) {
		
		int newYearTag = startDate.getMonth() == 11 && parseMonth(beginTime) != 12 ? 10000 : 0;
		int beginDate = newYearTag + parseMonth(beginTime) * 100 + parseDay(beginTime);
		
		int nextYearTag = startDate.getMonth() == 11 ? 10000 : 0;
		int nextMonthDate = nextYearTag + (endDate.getMonth() + 1) * 100 + endDate.getDay();
		
		if(beginDate > nextMonthDate) {
			return 32;
		}
		
		int curMonthDate = (startDate.getMonth() + 1) * 100 + startDate.getDay();
		if(beginDate < curMonthDate) {
			return 0;
		}

		if(beginTime.contains("-" +padTwo(endDate.getMonth()+1) +"-")) {
			return monthDays - (endDate.getDay() - parseDay(beginTime));
		}

		return -1;
	}

	/**
	 * Uses the same packing and offsets as getSpanDayIndex, but runs the before-start test first,
	 * which only matters when startDate is after endDate.
	 */
	public static final int getRangeDayIndex(String beginTime, LunarDate startDate, LunarDate endDate, int monthDays) {
		
		int beginDate = parseYear(beginTime) * 10000 + parseMonth(beginTime) * 100 + parseDay(beginTime);
		
		int curMonthDate = startDate.getYear() * 10000 + (startDate.getMonth() + 1) * 100 + startDate.getDay();
		
		if(beginDate < curMonthDate) {
			return 0;
		}
		
		int nextMonthDate = endDate.getYear() * 10000 + (endDate.getMonth() + 1) * 100 + endDate.getDay();
		if(beginDate > nextMonthDate) {
			return 32;
		}
	
		if(beginTime.contains(startDate.getYear() + "-" +padTwo(startDate.getMonth()+1) +"-")) {
			return  parseDay(beginTime) - startDate.getDay() + 1;
		} else if(beginTime.contains(endDate.getYear() + "-" + padTwo(endDate.getMonth()+1) +"-")) {
			return  monthDays - (endDate.getDay() - parseDay(beginTime));
		}
		
		return -1;
	}

	/**
	 * Uses the December +10000 tag of getTailDayIndex, but positions only begin dates in
	 * startDate's month, 1-based from startDate. In-range dates in later months return -1.
	 */
	public static final int getYearRangeDayIndex(String beginTime, LunarDate startDate, LunarDate endDate) {
		
		int curMonthTag = startDate.getMonth() == 11 && parseMonth(beginTime) != 12 ? 10000 : 0;
		int beginDate = curMonthTag + parseMonth(beginTime) * 100 + parseDay(beginTime);
		
		int curMonthDate = (startDate.getMonth() + 1) * 100 + startDate.getDay();
		if(beginDate < curMonthDate) {
			return 0;
		}
		
		int nextMonthTag = startDate.getMonth() == 11 ? 10000 : 0;
		int nextMonthDate = nextMonthTag +  (endDate.getMonth() + 1) * 100 + endDate.getDay();
		if(beginDate > nextMonthDate) {
			return 32;
		}

		if(beginTime.contains("-" +padTwo(startDate.getMonth()+1) +"-")) {
			return  parseDay(beginTime) - startDate.getDay() + 1;
		}
		
		return -1;
	}
	
	/**
	 * Reads every second character as a digit index into weekNames, so "1,3,5" gives "日,二,四".
	 * Characters at odd positions are ignored, and a digit above 7 throws.
	 */
	public static String toWeekNames(String recurWeek){
		String recurWeekNames = "";
		if(recurWeek == null){
			return "";
		}
		
		String[] weekNames = { "", "日","一","二","三","四","五","六" };
		for(int i = 0; i < recurWeek.length(); i += 2){
			
			if(i > 0) {
				recurWeekNames = recurWeekNames + ",";
			}
			recurWeekNames = recurWeekNames + weekNames[recurWeek.charAt(i) - '0'];
			
		}
		
		return recurWeekNames;
	}
	
	/**
	 * Both null and -1 give ""; other values are formatted in the default time zone.
	 */
	public static String formatDateYmd(Long dateTime) {
		
		if(dateTime == null || dateTime == -1l) {
			return "";
		}
		
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateTime);
		return format.format(calendar.getTime());
		
	}
	
	/**
	 * Each call returns a new formatter; SimpleDateFormat is not thread-safe, so one instance
	 * should not be shared across threads.
	 */
	public static SimpleDateFormat createDateTimeFormat() {
		
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Calendar getTimeZone时候和系统一致会随着用户的更改而变动
		dateTimeFormat.setTimeZone(Calendar.getInstance().getTimeZone());
		return dateTimeFormat;
	}
	
	/**
	 * '1' becomes "7", every other digit drops by one and commas are copied, so "1,2,7" becomes
	 * "7,1,6".
	 */
	public static final String mapWeekdayCodes(String weekCodes){
		
		String recurWeekNames = "";
		if(weekCodes == null){
			return "";
		}
		
		for(int i = 0; i < weekCodes.length(); i++){
			
			if(weekCodes.charAt(i) == ','){
				recurWeekNames = recurWeekNames + ",";
			}else if(weekCodes.charAt(i) == '1'){
				recurWeekNames = recurWeekNames + "7";
			}else{
				recurWeekNames = recurWeekNames + (weekCodes.charAt(i)-'1');
			}
			
		}
		
		return recurWeekNames;
		
	}
}
