/*
 * Runs after the 2-second delay set by ScheduleListFragment.onRefresh and passes the fragment and
 * pull direction to RefreshUiRunnable on the activity's UI thread.
 */
package com.taltedex.calendar.fragment;

import com.taltedex.calendar.view.swipe2refresh.RefreshDirection;

// 刷新时触发的操作
class RefreshRunnable implements Runnable {
    final ScheduleListFragment fragment;
    final RefreshDirection direction;

    RefreshRunnable(ScheduleListFragment fragment, RefreshDirection direction) {
        this.fragment = fragment;
        this.direction = direction;
    }

    @Override
    public void run() {
        fragment.getActivity().runOnUiThread(new RefreshUiRunnable(this));
    }
}
