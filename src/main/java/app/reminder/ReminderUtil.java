/*
 * Turns reminder items into sorted advance-minute values and formats such values as labels.
 */
package app.reminder;

import com.taltedex.calendar.scheduledata.ScheduleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReminderUtil {
	
	/**
	 * Null items are skipped, and the result is sorted ascending.
	 */
	public List<Integer> getReminderMinutes(List<ScheduleItem> items) {
		List<Integer> minutes = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			ScheduleItem item = items.get(i);
			
			if (item != null) {
				minutes.add(item.getAdvanceMinutes());
			}
		}
		Collections.sort(minutes);
		return minutes;
	}

	/**
	 * Integer division picks the unit: 90 gives 1 hour and 2880 gives 2 days. Only exactly 0 gets
	 * the on-time label.
	 */
	public String formatReminderText(int minutes) {
		String text;
		if (minutes == 0) {
			text = "正点提醒";
		} else if (minutes < 60) {
			text = minutes  + "分钟前提醒";
		} else if (minutes < 24 * 60) {
			text = minutes / 60 + "小时前提醒";
		} else {
			text =  minutes / 60 / 24 + "天前提醒";
		}
		return text;
	}

	/**
	 * Sorts in natural ascending order; a null element throws NullPointerException.
	 */
	public void sortReminders(List<Integer> minutes) {
		Collections.sort(minutes, new Comparator<Integer>() {
			@Override
			public int compare(Integer left, Integer right) {
				return left.compareTo(right);
			}
		});
	}

	/** 与 getReminderMinutes 相同 */
	public List<Integer> getReminderValues(List<ScheduleItem> items) {
		return getReminderMinutes(items);
	}

	public List<Integer> toAlarmOffsets(List<ScheduleItem> items) {
		return getReminderMinutes(items);
	}

	/** 与 formatReminderText 相同 */
	public String getAlarmDesc(int minutes) {
		return formatReminderText(minutes);
	}

	/** 与 sortReminders 相同 */
	public void sortAlarms(List<Integer> minutes) {
		sortReminders(minutes);
	}
}
