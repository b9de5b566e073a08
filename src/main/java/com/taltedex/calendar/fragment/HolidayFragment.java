/*
 * Shows the official holiday arrangements for a year in a RecyclerView. It fills the list from a
 * cached copy first, then from the network when the stored year is missing or older than the
 * current year. The adapter, its list and the preferences are static, so loadHolidays and
 * fetchHolidays can run without an instance and still update the list built by the latest
 * onCreateView. Data arrives as a JSON array string, either from HolidayManager's saved map keyed
 * by year or from HolidayUpdater's callback, and parseHolidays turns it into Holiday entries in
 * the shared list.
 */
package com.taltedex.calendar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.CalendarPrefs;
import app.reminder.Holiday;
import app.reminder.HolidayManager;
import app.task.StringUtils;
import app.ui.adapter.HolidayAdapter;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.HolidayUpdater;
import com.taltedex.calendar.weather.view.WeatherBaseFragment;

public class HolidayFragment extends WeatherBaseFragment {
	
	 RecyclerView recyclerView;
	 
	 View rootView;
	 
	 /**
	  * Reassigned by each onCreateView; parseHolidays only fills the list once this is set.
	  */
	 static HolidayAdapter holidayAdapter;
	    
	 /**
	  * The adapter holds this same list, so parseHolidays changes it in place rather than
	  * replacing it.
	  */
	 static List<Holiday> holidays = new ArrayList<>();
	 
	 static CalendarPrefs preferences;
	 
	 /**
	  * Chooses what to fetch from the stored year. A stored 0 fetches the current year. A stored
	  * current year fetches only next year, and only in October to December. An older year fetches
	  * the current year, and a later year fetches nothing. Next year is skipped when the saved
	  * holiday_desc_key map already has it. Example: in November with the current year Y stored
	  * and only Y in the map, Y+1 is fetched.
	  */
	 public static void loadHolidays(Context context) {
    	
    	Calendar calendar = Calendar.getInstance();
    	
        int currentYear = calendar.get(Calendar.YEAR);
        
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, and 10, 11 and 12 are October
        // to December.
        int month = calendar.get(Calendar.MONTH) + 1;
        
        // Created lazily because this static method can run before any onCreateView has set
        // preferences.
        if (preferences == null) {
        	preferences = new CalendarPrefs(context);
        }
        
        int year = preferences.getHolDescYear();
        
        if (year == 0) {
        	fetchHolidays(context, currentYear, true);
        	// 获取明年的节假日放假安排
        	if (month == 10 || month == 11 || month == 12) {
        		Calendar nextCalendar = Calendar.getInstance();
            	nextCalendar.add(Calendar.YEAR, 1);
            	int nextYear = nextCalendar.get(Calendar.YEAR);
            	
            	String nextKey = String.valueOf(nextYear);

            	Map<String, String> holidayDescOfYears = HolidayManager.loadHolidayPrefs(context, "holiday_desc_key");
            	// A missing map is treated as empty, so next year is fetched.
            	if (holidayDescOfYears == null) {
            		holidayDescOfYears = new HashMap<>();
            	}
                if (!holidayDescOfYears.containsKey(nextKey)) {
                	fetchHolidays(context, nextYear, true);
                }
        	}
        } else if (year == currentYear) {
        	// 获取明年的节假日放假安排
        	if (month == 10 || month == 11 || month == 12) {
        		Calendar nextCalendar = Calendar.getInstance();
            	nextCalendar.add(Calendar.YEAR, 1);
            	int nextYear = nextCalendar.get(Calendar.YEAR);
            	
                String nextKey = String.valueOf(nextYear);
                
            	Map<String, String> holidayDescOfYears = HolidayManager.loadHolidayPrefs(context, "holiday_desc_key");
            	if (holidayDescOfYears == null) {
            		holidayDescOfYears = new HashMap<>();
            	}
                if (!holidayDescOfYears.containsKey(nextKey)) {
                	fetchHolidays(context, nextYear, true);
                }
        	}
        } else {
        	if (year < currentYear) {
        		fetchHolidays(context, currentYear, true);
        	}
        }
        
	 }
	    
	    /**
	     * Each array element maps name, range, exchange, id and days onto a Holiday; the opt
	     * accessors give an empty string or 0 for a missing key. The list is cleared and rebuilt
	     * only for a non-empty array with an adapter present; otherwise it is left untouched.
	     * Malformed JSON is only printed. Each successful parse replaces the whole list, so when
	     * two years are fetched the list shows whichever is parsed last.
	     */
	    private static void parseHolidays(final String year, final String desc) {
	    	try{
	    		JSONArray specialDays = new JSONArray(desc);
	    		
	    		if (specialDays.length() > 0 && holidays != null && holidayAdapter != null) {
	    			
	    			holidays.clear();
	    			
	    			int dayCount = specialDays.length();
	    			Holiday holiday = null;
	    			for (int i = 0; i < dayCount; i ++) {
	    				JSONObject specialDay = specialDays.getJSONObject(i);
	    				holiday = new Holiday();
	    				holiday.setTitle(specialDay.optString("name"));
	    				holiday.setHolidayDescription(specialDay.optString("range"));
	    				holiday.setBreakdownDescription(specialDay.optString("exchange"));
	    				holiday.setDate(specialDay.optString("id"));
	    				holiday.setHolidayCount(String.valueOf(specialDay.optInt("days")));
	    				holidays.add(holiday);
	    			}
	    			// The year from the cache key or the callback goes to the adapter along with
	    			// the new rows.
	    			holidayAdapter.setYear(year);
	    			holidayAdapter.notifyDataSetChanged();
	    		}
	    		
	    	} catch (JSONException e) {
	    		
	    		e.printStackTrace();
	    	}
	    }
	    
	    /**
	     * The notify flag passes through to HolidayUpdater unchanged. Empty results and errors are
	     * ignored, so the list keeps its previous contents.
	     */
	    public static void fetchHolidays(final Context context, final int year, final boolean notify) {

	        new HolidayUpdater().fetchHolidayDescription(context, year, notify, new HolidayUpdater.HolidayCallback() {
	            
				@Override
				public void onHolidayDataReceived(final String result, final String year) {

	                if (!StringUtils.isEmpty(result)) {
	                	parseHolidays(year, result);
	                }
					
				}

				@Override
				public void onHolidayError(String errorMessage) {
					
				}
	        });
	    }
	 
	 /**
	  * Shows the saved description for the stored year before any network result arrives. It needs
	  * preferences set, and it does nothing when no year is stored (0) or the map is empty or
	  * lacks that year.
	  */
	 private void loadCachedHolidays() {

	        int year = preferences.getHolDescYear();
	        Map<String, String> holidayDescOfYears = HolidayManager.loadHolidayPrefs(getContext(), "holiday_desc_key");
	        if (year != 0 && holidayDescOfYears != null && holidayDescOfYears.size() > 0) {
	        	String key;
	        	for (Iterator<String> it = holidayDescOfYears.keySet().iterator(); it.hasNext(); ) {
	                key = it.next();
	                if (key.equals(String.valueOf(year))) {
	                    final String holiday = holidayDescOfYears.get(key);
	                    if (!StringUtils.isEmpty(holiday)) {
	                    	parseHolidays(String.valueOf(year), holiday);
	                    }
	                    break;
	                }
	            }
	        }
	 }

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	
		 // A cached rootView is detached from its old parent and reused, which skips the adapter
		 // and loading setup below.
		 if (rootView != null) {
	            ViewGroup parent = (ViewGroup) rootView.getParent();
	            if (parent != null) {
	                parent.removeView(rootView);
	            }
	            return rootView;
	        }

		 rootView = inflater.inflate(R.layout.holiday_fragment_layout, container, false);
		 
		 // Must come before loadCachedHolidays, since parseHolidays does nothing without an
		 // adapter. The new adapter replaces the static one but shares the same list.
		 holidayAdapter = new HolidayAdapter(getContext(), holidays);
		 
		 recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
	     recyclerView.setHasFixedSize(true);
	        
	     LinearLayoutManager lm = new LinearLayoutManager(getContext());
	     recyclerView.setLayoutManager(lm);
	     
	     recyclerView.setAdapter(holidayAdapter);
	        
	     // Set before loadCachedHolidays, which reads the stored year from it.
	     preferences = new CalendarPrefs(getContext());
	        
	     loadCachedHolidays();  
	        
	     loadHolidays(getContext());
	        
		 return rootView;
	 }

}
