/*
 * Computes when each schedule reminder should fire and keeps an alarm armed for the next pending
 * reminder item. A reminder time comes from expanding a schedule's occurrences through
 * ScheduleGenerator, shifting each back by the item's advance minutes, and keeping the earliest
 * one still in the future. updateAlarmTimes writes that time into the item's start and end times
 * and saves the items through ScheduleFilter, after which setNextAlarm arms the alarm for the
 * first pending item whose schedule still exists. handleMixedAlarm splits stored items into ones
 * shown now and ones recorded as missed.
 */
package app.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.notify.ScheduleAlertNotifier;
import app.notify.ScheduleReminderNotifier;
import app.prefs.AlarmPrefs;
import app.prefs.MissedAlarmPrefs;
import app.schedule.ScheduleGenerator;
import com.taltedex.calendar.alarm.AlarmCallback;
import com.taltedex.calendar.alarm.AlarmHelper;
import com.taltedex.calendar.mvp.calendaralarm.CalendarAlert;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.scheduledata.ScheduleItem;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmScheduler implements AlarmCallback  {
	
  public static final String ALARM_ID = "alarm_id";
  
  /**
   * time is in epoch milliseconds. The item id goes in as a string tag and AlarmScheduler.class as
   * the target, which is the same class setNextAlarm passes to cancelAlarm.
   */
  static void scheduleAlarm(Context context, long itemId, long time) {
	    
	AlarmHelper alarmHelper = new AlarmHelper(context);
    alarmHelper.setAlarm(time, String.valueOf(itemId), AlarmScheduler.class);
	    
  }
  
  /**
   * Works like computeAlarmMillis but does not return 0. When no future reminder exists, it falls
   * back to the first occurrence minus the advance, even if that time is already past. Example: an
   * all-day event with a default time of 28800 s and an advance of 15 gives 08:00 minus 15 min,
   * which is 07:45 on that day.
   */
  public static Date getAlarmDate(Context context, Schedule schedule, int advanceMinutes) {
    
    // For an all-day schedule, this call already rewrites the first date to midnight plus the
    // default-time seconds, so the fallback below starts from that value.
    Date date = new Date(computeAlarmMillis(context, schedule, advanceMinutes));
    
    // 如果为0则给一个默认时间
    if (date.getTime() == 0) {
      
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(schedule.getFirstDate().getTime());
      
      AlarmPrefs alarmPrefs = new AlarmPrefs(context);
      
      if(schedule.isAllDayEvent()) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.SECOND, alarmPrefs.getDefaultTime());
      }
      
      calendar.setTimeInMillis(calendar.getTimeInMillis() - advanceMinutes * 60 * 1000L);
      date.setTime(calendar.getTimeInMillis());
    }
    
    return date;
  }
  
  /**
   * Returns the earliest reminder time after now, in epoch ms, or 0 when none exists; each
   * reminder time is an occurrence from ScheduleGenerator minus advanceMinutes. Example: with now
   * at 10:00, an advance of 30 and occurrences at 10:20 and 11:00, the reminder times are 09:50
   * (past, ignored) and 10:30, so 10:30 is returned.
   */
  private static long computeAlarmMillis(Context context, Schedule schedule, int advanceMinutes) {
    
    AlarmPrefs alarmPrefs = new AlarmPrefs(context);
    
    // The passed schedule's first date is moved to its day's midnight plus the default-time
    // seconds before expansion, and this change stays on the caller's object.
    if(schedule.isAllDayEvent()) {
      
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(schedule.getFirstDate().getTime());
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      calendar.add(Calendar.SECOND, alarmPrefs.getDefaultTime());
      schedule.setFirstDate(calendar.getTime());
    }
     
    // 生成Alarm
    List<Schedule> scheduleList =  new ArrayList<Schedule>();
    scheduleList.add(schedule);
      
    // 开始时间
    Date startDate = (Date)Calendar.getInstance().getTime().clone();
    Date endDate = new Date();
    endDate.setTime(endDate.getTime() + advanceMinutes * 60 * 1000L);
    
    ScheduleGenerator generator = new ScheduleGenerator();
    List<Schedule> newList = generator.filterSchedules(scheduleList, endDate, true);
    
    Calendar calendar = Calendar.getInstance();
    if(newList.size() > 0) {
      long silentAlarmTime = 0; 
      for(Schedule newSchedule : newList) {
        calendar.setTimeInMillis(newSchedule.getFirstDate().getTime());
        
        if(newSchedule.isAllDayEvent()) {
          calendar.set(Calendar.HOUR_OF_DAY, 0);
          calendar.set(Calendar.MINUTE, 0);
          calendar.set(Calendar.SECOND, 0);
          calendar.set(Calendar.MILLISECOND, 0);
          calendar.add(Calendar.SECOND, alarmPrefs.getDefaultTime());
        }
        
        calendar.setTimeInMillis(calendar.getTimeInMillis() - advanceMinutes * 60 * 1000L);
        if(calendar.getTime().after(startDate)) {
          
          // The held value is kept when it is already in the future and no later than this time;
          // otherwise this time replaces it. The loop therefore ends with the smallest future
          // time, and reminders at or before startDate never change it.
          if(silentAlarmTime >= startDate.getTime() && silentAlarmTime <= calendar.getTimeInMillis()) {
            continue;
          }
          
          silentAlarmTime = calendar.getTimeInMillis();
        } else {
          if(silentAlarmTime < startDate.getTime()) {
            continue;
          }
        }
      }
      
      return silentAlarmTime;
    }
    return 0;
  }
  
  /**
   * Cancels the alarm when nothing is pending. Otherwise it arms the alarm for the first item, in
   * getPendingItems order, whose schedule exists and is not in sync state "d", using that item's
   * create time. If every pending item is skipped, the alarm is neither replaced nor cancelled.
   */
  public static void setNextAlarm(Context context) {
      List<ScheduleItem> items = new ScheduleFilter().getPendingItems(context);
      if(items.size() == 0) {
        new AlarmHelper(context).cancelAlarm(AlarmScheduler.class);
        return;
      }
      ScheduleDao scheduleDao = new ScheduleDao(context);
      for (ScheduleItem item : items) {
        
        Schedule schedule = scheduleDao.getSchedule(item.getScheduleId());
        if(schedule == null || schedule.getSyncState().equals("d")) {
          continue;
        }
        
        AlarmScheduler.scheduleAlarm(context, item.getItemId(), item.getCreateTime().getTime());

        // 只添加一条
        break;
      }
  }

  
  /**
   * For each item, start becomes the reminder time for that item's own advance, and end becomes
   * start plus the advance, which is the occurrence time; an occurrence at 10:00 with an advance
   * of 15 gives 09:45 to 10:00. With no future reminder, both become epoch 0. All items are saved
   * in one call after the loop.
   */
  private void updateAlarmTimes(Context context, Schedule schedule, List<ScheduleItem> items) {

    ScheduleFilter scheduleFilter = new ScheduleFilter();
    
    for (ScheduleItem item : items) {
      
      long newAlarmTimeMillis = computeAlarmMillis(context, schedule, item.getAdvanceMinutes());
      
      if (newAlarmTimeMillis != 0) {
        
        item.setStartTime(new Date(newAlarmTimeMillis));
        item.setEndTime(new Date(newAlarmTimeMillis + item.getAdvanceMinutes() * 60 * 1000L));

      } else {
    	  
        item.setStartTime(new Date(0));
        item.setEndTime(new Date(0));
      }
    }
    
    scheduleFilter.saveItems(context, items);
    
  }
  
  public synchronized void refresh(Context context) {

  }
  
  /**
   * For each schedule from getAlarmSchedules, the items are zeroed and saved first, because
   * resetScheduleAlarm reloads them from storage before recomputing. setNextAlarm then runs once
   * after all schedules are done.
   */
  public void resetAlarms(Context context) {
    
    ScheduleDao scheduleDao = new ScheduleDao(context);
    ScheduleFilter scheduleFilter = new ScheduleFilter();
    
    // 读取所有的提醒
    List<Schedule> schedules = scheduleDao.getAlarmSchedules();
    for (Schedule schedule : schedules) {
          
          List<ScheduleItem> items = scheduleFilter.getItemsBySchedule(context, schedule.getId());
          for (ScheduleItem item : items) {
        	  
            item.setStartTime(new Date(0));
            item.setEndTime(new Date(0));
            
          }
          
          scheduleFilter.saveItems(context, items);
          
          resetScheduleAlarm(context, schedule);
    }
    
    setNextAlarm(context);
  }
  
  /**
   * Recomputes every stored item through refreshAlarm. Returns how many items have a create time
   * more than 120000 ms (two minutes) before now; an item at exactly two minutes is not counted.
   */
  public int checkExpiredAlarms(Context context, String checkFlag) {
    
    int alarmCount = 0;
      
    ScheduleFilter scheduleFilter = new ScheduleFilter();
    List<ScheduleItem> items = scheduleFilter.getAllItems(context);
    
    for (ScheduleItem item : items) {
      
      if ((System.currentTimeMillis() - item.getCreateTime().getTime()) > 120 * 1000) {
        alarmCount++;
      }
        
      refreshAlarm(context, item);
    }
      
    return alarmCount;
  }
  
  /**
   * If the item's schedule no longer exists, the method returns without recomputing or saving.
   */
  public void refreshAlarm(Context context, ScheduleItem item) {
    
    ScheduleDao dao = new ScheduleDao(context);
    Schedule schedule = dao.getSchedule(item.getScheduleId());
    if(schedule == null) {
      return;
    }
    
    List<ScheduleItem> items = new ArrayList<ScheduleItem>();
    items.add(item);
    updateAlarmTimes(context, schedule, items);

  }
  
  /**
   * Loads every item of the schedule from storage, then recomputes and saves their windows through
   * updateAlarmTimes.
   */
  public void resetScheduleAlarm(Context context, Schedule schedule) {
    ScheduleFilter scheduleFilter = new ScheduleFilter();
    List<Schedule> newList = new ArrayList<Schedule>();
    List<ScheduleItem> items = scheduleFilter.getItemsBySchedule(context, schedule.getId());
    
    newList.add((Schedule)schedule.clone());
    
    updateAlarmTimes(context, schedule, items);
  }
  
  /**
   * Synchronized on this instance. From Android 10 (API 29) up, a non-empty list is shown as one
   * alert notification and the next alarm is re-armed. Below that version, items must be non-null,
   * because toArray is called on them for the CalendarAlert activity.
   */
  protected synchronized void showAlarms(Context context, List<ScheduleItem> items) {
	  
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ){
	    	if (items != null && items.size() > 0) {
	    		
	    		try {
	    	           Thread.sleep(1500);
	    	       } catch (InterruptedException e) {
	    	           e.printStackTrace();
	    	       }
				ScheduleAlertNotifier alertNotifier = new ScheduleAlertNotifier(context);
				alertNotifier.showNotification(context, items);
				
				setNextAlarm(context);

				// Item 0 appears only in the alert notification; items from index 1 on also get a
				// notification of their own.
				if (items.size() > 1) {
					for (int i = 1; i < items.size(); i++) {
						ScheduleReminderNotifier.showScheduleNotification(context, items.get(i));
					}
				}
	    	}
	    }else{
	    	 try {
    	           Thread.sleep(1000);
    	       } catch (InterruptedException e) {
    	           e.printStackTrace();
    	       }
	    	Intent alarmIntent = new Intent(context, CalendarAlert.class);
  	        alarmIntent.putExtra("alarm_list", items.toArray());
  	        // NEW_TASK is needed to start an activity from a non-Activity context. SINGLE_TOP
  	        // reuses a CalendarAlert already on top instead of stacking another one.
  	        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
  	        alarmIntent.putExtra("is_schedule", true);
  	        context.startActivity(alarmIntent);
	    }

  }

  /**
   * The work runs on a new thread: AlarmHelper is initialised, every item is recomputed, the alarm
   * is re-armed, and then AlarmHelper is released.
   */
  @Override
  public void onAlarmTick(final Context context) {
    new Thread(new Runnable() {
      @Override
      public void run() {

        AlarmHelper.init(context);  

        AlarmScheduler scheduler = new AlarmScheduler();

        scheduler.checkExpiredAlarms(context, "Alarm tick");
        
        AlarmScheduler.setNextAlarm(context);

        AlarmHelper.release();
      }
    }).start();
  }

  /**
   * Runs the same zero, save and recompute pass as resetAlarms, but over getAllSchedules instead
   * of getAlarmSchedules, on a new thread between AlarmHelper.init and release.
   */
  @Override
  public void rescheduleAll(final Context context) {
	  
    new Thread(new Runnable() {
      @Override
      public void run() {

        AlarmHelper.init(context);
        
        ScheduleDao scheduleDao = new ScheduleDao(context);
        ScheduleFilter scheduleFilter = new ScheduleFilter();
         
        List<Schedule> schedules = scheduleDao.getAllSchedules();
        for(Schedule schedule: schedules) {

              List<ScheduleItem> items = scheduleFilter.getItemsBySchedule(context, schedule.getId());
              for (ScheduleItem item : items) {
            	  
                item.setStartTime(new Date(0));
                item.setEndTime(new Date(0));
                
              }
              
              scheduleFilter.saveItems(context, items);

              resetScheduleAlarm(context, schedule);
              
        }
        	
        AlarmScheduler.setNextAlarm(context);

        AlarmHelper.release();
      }
    }).start();
  }

  // 处理混合提醒
  @Override
  public void handleMixedAlarm(Context context, String alarmDealFlag) {
    System.out.println("The mixed alarm deal alarm is: " + alarmDealFlag);
    
    ScheduleFilter scheduleFilter = new ScheduleFilter();
    List<ScheduleItem> items = scheduleFilter.getAllItems(context);
    
    // 超时2小时需要做相应的处理
    List<ScheduleItem> legalItems = new ArrayList<ScheduleItem>();
    
    // 这里需要考虑日程有可能已经被转移到了垃圾箱
    
    MissedAlarmPrefs missedAlarmPrefs = new MissedAlarmPrefs(context);
    // Starts from the ids stored by earlier calls, so the missed list accumulates and is written
    // back whole below.
    List<Long> scheduleIdArray = missedAlarmPrefs.getScheduleIds();
    
    ScheduleDao scheduleDao = new ScheduleDao(context);
    // Missing schedules and those in sync state "d" are dropped without being recorded. Items
    // younger than 2 h (7200000 ms) are shown. Older ones have their schedule id appended to the
    // missed list, once per schedule.
    for(ScheduleItem item : items) {
      
      Schedule schedule = scheduleDao.getSchedule(item.getScheduleId());
      if(schedule == null || schedule.getSyncState().equals("d")) {
        continue;
      }
      
      if ((System.currentTimeMillis() - item.getCreateTime().getTime()) < 120 * 60 * 1000) {
        
        legalItems.add(item);
        
      } else if (!scheduleIdArray.contains(item.getScheduleId())) {
        scheduleIdArray.add(item.getScheduleId());
      }
      
    }

    missedAlarmPrefs.setScheduleIds(scheduleIdArray);
    
    // The missed notification shows whenever the stored list is non-empty, which includes ids kept
    // from earlier calls.
    if(!scheduleIdArray.isEmpty()) {
      app.notify.MissedAlarmNotifier.showMissedAlarmNotification(context);
    }
    if (legalItems.size() == 0) {
      return;
    } 
    
    showAlarms(context , legalItems);

  }

  /** 与 setNextAlarm 相同（其他页面用这个名字） */
  public static void refreshAlarms(Context context) {
    setNextAlarm(context);
  }

  /** 与 getAlarmDate 相同 */
  public static Date getAlarmTime(Context context, Schedule schedule, int advanceMinutes) {
    return getAlarmDate(context, schedule, advanceMinutes);
  }
}
