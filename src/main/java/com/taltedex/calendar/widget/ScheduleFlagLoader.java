/*
 * Reads which days of a month carry schedules, as a boolean array indexed by day. One path queries
 * a content provider keyed by a time in milliseconds; the other hands the work to ScheduleFilter.
 */
package com.taltedex.calendar.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.taltedex.calendar.scheduledata.ScheduleFilter;

import java.util.Calendar;

/**
 * 负责读取日程标志
 */
public class ScheduleFlagLoader {

	ContentResolver resolver;
	Calendar calendar;
	
	protected boolean[] dayFlags = null;
	
	public ScheduleFlagLoader(Context context){
		resolver = context.getContentResolver();
	}
	
	
	/**
	 * Appends the target time in milliseconds to the provider URI, and each returned row sets the
	 * slot named by its day column to true only when its flag column is 1. A query that throws
	 * IllegalArgumentException or returns null yields an all-false array of 43 slots.
	 */
	public boolean[] queryScheduleFlags(Calendar targetCalendar){
		boolean[] dayFlags = new boolean[43];
		Uri uri = Uri.parse("content://com.taltedex.calendar.provider.schedule/" +targetCalendar.getTimeInMillis());
        Cursor cursor = null;
        try{
        	cursor = resolver.query(uri, null, null, null, null);
        }
        catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
        if(cursor != null){
        	int dayIndex = cursor.getColumnIndex("day");
        	int flagIndex = cursor.getColumnIndex("flag");
        	try{
        		while(cursor.moveToNext()){
        			int day = cursor.getInt(dayIndex);
        			int flag = cursor.getInt(flagIndex);
        			dayFlags[day] = flag == 1 ? true:false;
        		}
        	}
        	finally{
        		cursor.close();
        	}
        }
        
        return dayFlags;
	}
	
	public boolean[] getScheduleFlags(Calendar targetCalendar, Context context){

		return ScheduleFilter.getMonthScheduleFlags(context, targetCalendar, 0L);
	}
	

}
