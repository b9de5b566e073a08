/*
 * Carries one loaded schedule and its reminder items from the model to the presenter, which reads
 * both after loadData succeeds; either field may be null.
 */
package com.taltedex.calendar.mvp.schedulepreview;

import com.taltedex.calendar.scheduledata.ScheduleItem;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.List;

public class SchedulePreviewData {

	Schedule schedule;
	List<ScheduleItem> entries;

	public List<ScheduleItem> getEntries() {
		return entries;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public void setEntries(List<ScheduleItem> entries) {
		this.entries = entries;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

}
