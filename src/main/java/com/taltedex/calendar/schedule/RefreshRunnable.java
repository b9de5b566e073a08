/*
 * Carries a ScheduleList and swipe direction from onRefresh's delayed post, and when run moves the
 * page load onto the UI thread as a RefreshUiRunnable.
 */
package com.taltedex.calendar.schedule;

import com.taltedex.calendar.view.swipe2refresh.RefreshDirection;

class RefreshRunnable implements Runnable {

    final ScheduleList scheduleList;

    final RefreshDirection direction;

    RefreshRunnable(ScheduleList scheduleList, RefreshDirection direction) {
        this.scheduleList = scheduleList;
        this.direction = direction;
    }

    @Override
    public void run() {
        scheduleList.runOnUiThread(new RefreshUiRunnable(this));
    }
}
