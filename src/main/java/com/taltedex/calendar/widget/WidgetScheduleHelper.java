/*
 * Static helpers that fill home-screen widget RemoteViews. They provide a day label for a schedule
 * item, a paged list of up to five schedule rows, click PendingIntents for activities and
 * broadcasts, a subtitle built from festivals, solar terms or the lunar date, a weekday name and
 * the platform API level. fillScheduleList keeps two static fields between calls, the page count
 * and the list of shown ids, and every caller in the process shares them. Each row's date label
 * comes from getDayLabel.
 */
package com.taltedex.calendar.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import app.reminder.HolidayManager;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.huangli.LunarCalendar;
import com.taltedex.calendar.weather.entities.LunarDate;

import app.reminder.DateUtil;

import app.task.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WidgetScheduleHelper {
	
	public static final int MAX_LINES = 12;
	public static final int STYLE_1 = 1;
	public static final int STYLE_2 = 2;
	public static final int STYLE_3 = 3;
	public static final int STYLE_4 = 4;
	public static final int STYLE_22 = 22;
	public static final int STYLE_33 = 33;
	public static final int STYLE_44 = 44;
	
	/**
	 * Page count from the last fillScheduleList call that had items. An empty list does not
	 * recompute it, so the previous count stays.
	 */
	private static int page = 1;                            //总页数
	private static final int PAGE_SIZE = 5;                 //固定为每页5条
	private static final long MILLIS_PER_DAY = 86400000L;   //一天毫秒值
	/**
	 * Ids of the schedules on the current page, each followed by a comma and rebuilt on every
	 * fill. For example, ids 7 and 9 give "7,9,".
	 */
	private static String scheduleIds = "";

	/**
	 * 格式化日期
	 */
	public static String formatDateByMode(String dateStr, int modType) {
		// Expects year-month-day text. A string that does not split into three parts leaves the
		// calendar at the current date. Only mode 2 produces output: month 3 and day 1 give
		// "03/01". Every other mode returns an empty string.
		String[] strs = dateStr.split("-");
		Calendar calendar = Calendar.getInstance();
		if (strs.length == 3) {
			calendar.set(Integer.parseInt(strs[0]), Integer.parseInt(strs[1]) - 1, Integer.parseInt(strs[2]), 0, 0, 0);
		}

		if (modType == 2) { // 03/01
			return (DateUtil.padTwo(calendar.get(Calendar.MONTH) + 1) + "/" + DateUtil.padTwo(calendar.get(Calendar.DAY_OF_MONTH)));
		}
		return "";
	}

    /**
     * 获取对应的标签
     *
     * @return 生日、纪念日、倒数日、今天、明天、后天、03/01
     */
    public static final String getDayLabel(String dateStr, WidgetScheduleList.ScheduleItem scheduleItem) {

        String[] strs = dateStr.split("-");

        Calendar calendar = Calendar.getInstance();
        if (strs.length == 3) {
            calendar.set(Integer.parseInt(strs[0]), Integer.parseInt(strs[1]) - 1, Integer.parseInt(strs[2]), 0, 0, 0);
        }

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);

        // Item types 1, 6 and 7 get their fixed label whatever the date. All other types are
        // labelled by their distance from today.
        if (scheduleItem.itemType == 1) {
            return "生日";
        }

        if (scheduleItem.itemType == 6) {
            return "纪念日";
        }

        if (scheduleItem.itemType == 7) {
            return "倒数日";
        }

        // Divides both epoch millisecond values by a day's length and subtracts, which counts
        // whole days since the epoch. For example, tomorrow minus today gives 1, which maps to 明天.
        long time = (calendar.getTime().getTime() / MILLIS_PER_DAY
                - today.getTime().getTime() / MILLIS_PER_DAY);
        if (time == 0) {
            return "今天";
        }
        if (time == 1) {
            return "明天";
        }
        if (time == 2) {
            return "后天";
        }

        // Dates other than today, tomorrow and the day after, past dates included, fall back to a
        // two-digit month/day such as 03/01.
        return DateUtil.padTwo(calendar.get(Calendar.MONTH) + 1) + "/" + DateUtil.padTwo(calendar.get(Calendar.DAY_OF_MONTH));
    }

    @SuppressLint("SimpleDateFormat")
	public static void fillScheduleList(RemoteViews remoteViews, Context context, Calendar calendar, List<WidgetScheduleList.ScheduleItem> data, String scheduleBg, int pageIndex) {
    	int pageSize = PAGE_SIZE; // 每页的数量
    	// The five arrays hold the row slots' view ids in display order, so index k of every array
    	// belongs to row k.
    	int[] scheduleIds = new int[]{R.id.schedule_1, R.id.schedule_2, R.id.schedule_3, R.id.schedule_4, R.id.schedule_5};
    	int[] dateIds = new int[]{R.id.date1, R.id.date2, R.id.date3, R.id.date4, R.id.date5};
    	int[] timeIds = new int[]{R.id.time1, R.id.time2, R.id.time3, R.id.time4, R.id.time5};
    	int[] textIds = new int[]{R.id.schedule_text1, R.id.schedule_text2, R.id.schedule_text3, R.id.schedule_text4, R.id.schedule_text5};
    	int[] lineIds = new int[]{R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5};

    	// An empty background string or null data hides the list and both paging arrows, and
    	// leaves the stored page count as it was.
    	if(StringUtils.isEmpty(scheduleBg) || data == null) {
    		remoteViews.setTextViewText(R.id.bottom_text, "");
			remoteViews.setViewVisibility(R.id.left_bt, View.GONE);
			remoteViews.setViewVisibility(R.id.right_bt, View.GONE);
			remoteViews.setViewVisibility(R.id.schedule_layout,View.GONE);
    	} else {
			remoteViews.setViewVisibility(R.id.schedule_layout,View.VISIBLE);
			remoteViews.setViewVisibility(R.id.left_bt, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.right_bt, View.VISIBLE);
			// Page count is the ceiling of size / 5; for example, 12 items give 3 pages.
			if (data.size() > 0) WidgetScheduleHelper.page = data.size() % PAGE_SIZE == 0 ? data.size() / PAGE_SIZE : data.size() / PAGE_SIZE + 1;
			// Clamps pageIndex to the last page: a request for index 5 with 3 pages shows index 2.
			// A single page always shows index 0.
			if (WidgetScheduleHelper.page == 1) {
				pageIndex = 0;
			}
			else {
				if (pageIndex >= WidgetScheduleHelper.page - 1) {
					pageIndex = WidgetScheduleHelper.page - 1;
				}
			}
			// A page holds 5 rows, except the last page, which holds the remainder. With 12 items,
			// page index 2 shows 2 rows. An empty list shows none.
			if (data.size() > 0) pageSize = pageIndex == WidgetScheduleHelper.page - 1 && data.size() % PAGE_SIZE != 0 ? data.size() % PAGE_SIZE : PAGE_SIZE;
			else pageSize = 0;
			WidgetScheduleHelper.scheduleIds = "";
			// The loop walks absolute positions in data, and subtracting pageIndex * 5 maps each
			// one back to slot 0 to 4. For example, item 11 on page index 2 fills slot 1.
			for (int i = 0 + pageIndex * PAGE_SIZE; i < pageSize + pageIndex * PAGE_SIZE; i ++){
				WidgetScheduleList.ScheduleItem scheduleItem = data.get(i);
				remoteViews.setViewVisibility(scheduleIds[i - pageIndex * PAGE_SIZE], View.VISIBLE);
				remoteViews.setViewVisibility(R.id.bottom_text, View.VISIBLE);
				Date date = data.get(i).time;
				// The item time is formatted as year-month-day text, which getDayLabel parses back
				// into a date.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
				String time = "";
				// Items that are not all-day get an HH:mm prefix from the Date's hour and minute,
				// as in "09:05 content". All-day items show only a leading space before the
				// content.
				if (!data.get(i).allDay) time = DateUtil.padTwo(date.getHours()) + ":" + DateUtil.padTwo(date.getMinutes());
				remoteViews.setTextViewText(dateIds[i - pageIndex * PAGE_SIZE], getDayLabel(sdf.format(date), scheduleItem));
				// The separate time view is hidden because the time is merged into the row text.
				remoteViews.setViewVisibility(timeIds[i - pageIndex * PAGE_SIZE], View.GONE);
				remoteViews.setTextViewText(textIds[i -pageIndex * PAGE_SIZE], time + " " + data.get(i).content);
				remoteViews.setInt(lineIds[i - pageIndex * PAGE_SIZE], "setBackgroundResource", R.drawable.widget_line);
				WidgetScheduleHelper.scheduleIds += (data.get(i).scheduleId + ",");
				// Completed items are drawn in translucent white, and the rest in opaque white.
				if (data.get(i).done) {
					remoteViews.setTextColor(textIds[i - pageIndex * PAGE_SIZE], Color.parseColor("#75ffffff"));
				} else {
					remoteViews.setTextColor(textIds[i - pageIndex * PAGE_SIZE], Color.parseColor("#ffffff"));
				}


				// Inside this loop data is never empty, so this sets the page counter, for example
				// "2/3", and shows both arrows.
				if (data.size() != 0) {
					remoteViews.setTextViewText(R.id.bottom_text, (pageIndex + 1) + "/" + page);
					remoteViews.setViewVisibility(R.id.left_bt, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.right_bt, View.VISIBLE);
				} else {
					remoteViews.setTextViewText(R.id.bottom_text, "");
					remoteViews.setViewVisibility(R.id.left_bt, View.GONE);
					remoteViews.setViewVisibility(R.id.right_bt, View.GONE);
				}
				remoteViews.setImageViewResource(R.id.left_bt, R.drawable.widget_left_bt);
				remoteViews.setImageViewResource(R.id.right_bt, R.drawable.widget_right_bt);
			}
			// The slots left over on a short or empty page become INVISIBLE, which keeps their
			// space, and lose their divider. With an empty list this loop also clears the counter
			// and hides the arrows.
			for (int i = pageSize + pageIndex * PAGE_SIZE; i < PAGE_SIZE + pageIndex * PAGE_SIZE; i ++) {
				remoteViews.setViewVisibility(scheduleIds[i - pageIndex * PAGE_SIZE], View.INVISIBLE);
				remoteViews.setInt(lineIds[i - pageIndex * PAGE_SIZE], "setBackgroundResource", 0);
				if (data.size() != 0) {
					remoteViews.setTextViewText(R.id.bottom_text, (pageIndex + 1) + "/" + page);
					remoteViews.setViewVisibility(R.id.left_bt, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.right_bt, View.VISIBLE);
				} else {
					remoteViews.setTextViewText(R.id.bottom_text, "");
					remoteViews.setViewVisibility(R.id.left_bt, View.GONE);
					remoteViews.setViewVisibility(R.id.right_bt, View.GONE);
				}
			}
    	}
    }
    
    
    /**
     * 设置小插件点击跳转并更新小插件
     */
    public static void setActivityClickIntent(Context context, Class<?> cls, Intent intent, RemoteViews remoteViews, int resId) {
    	ComponentName thisWidget = new ComponentName(context, cls);
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	// FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 0 take this
    	// intent's extras. FLAG_IMMUTABLE stops the receiving side from changing the intent.
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	remoteViews.setOnClickPendingIntent(resId, pendingIntent);
    	// This pushes the views to every instance of the given widget class at once.
    	appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }
    
    
    /**
     * 设置小插件点击广播
     */
    public static void setBroadcastClickIntent(Context context, Class<?> cls, String action, RemoteViews remoteViews, int resId) {
    	// Addresses the broadcast explicitly to the widget class, carrying the given action. This
    	// method does not push the views, so the caller must still update the widget for the click
    	// to take effect.
    	Intent broadcast = new Intent();
    	ComponentName thisWidget = new ComponentName(context, cls);
		broadcast.setComponent(thisWidget);
		broadcast.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, broadcast, PendingIntent.FLAG_IMMUTABLE);
		remoteViews.setOnClickPendingIntent(resId, pendingIntent);
    }
    
	/**
	 * 获取日期副标题：节日、节气，没有时为农历日期
	 */
	public static String buildDateSubtitle(Context context, Calendar calendar, LunarDate lunarDate){
		
		HolidayManager festivalManager = new HolidayManager();
		/** 获取农历的节日 **/
		String festival = festivalManager.getLunarFestival(lunarDate);
		/** 获取公历的节日 **/
		String date = festivalManager.getSolarFestival(calendar);
		/** 获取最终的节日显示字符串 **/
		String festivalStr = "";
		String jieQiStr = "";
		// A solar festival takes priority over a lunar one, and only one of the two is kept.
		if(!date.equals("")){
			festivalStr = " "+date;
		}else if(!festival.equals("")){
			festivalStr = " "+festival;
		}

		LunarCalendar lunarCalendar = new LunarCalendar(context);
		jieQiStr = lunarCalendar.getSolarTerm(calendar.getTime());

		// The solar term is appended after any festival. Each part carries a leading space.
		if(!jieQiStr.equals("")){
			festivalStr = festivalStr + " "+jieQiStr;
		}
		
		String dateSubtitle = festivalStr;
		
		// Dropping the first character removes the leading space, so a festival plus a term reads
		// "festival term". When neither exists, the lunar date text is used instead.
		if(dateSubtitle.length() > 0){
			dateSubtitle = dateSubtitle.substring(1);
		}else{
			dateSubtitle = lunarDate.getLunarDateText();
		}
		
		return dateSubtitle;
	}

	/**
	 * 获取更新用的星期名字
	 */
	public static String getWeekDayName(Calendar calendar){
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and DateUtil maps that number to a
		// name.
		return DateUtil.getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * 获取系统版本号
	 */
	public static int getSdkVersion(){
		int sdk = 0;
		try{
			// Build.VERSION.SDK holds the API level as a string. A value that fails to parse gives
			// 0.
			sdk = Integer.parseInt(Build.VERSION.SDK);
		}catch (NumberFormatException e){
			sdk = 0;
		}

		return sdk;
	}
}
