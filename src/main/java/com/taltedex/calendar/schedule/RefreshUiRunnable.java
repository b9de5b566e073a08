/*
 * Loads one more page of days into ScheduleList after a swipe, on the UI thread. It puts the
 * result of loadMoreDays in front of dayItems for a top swipe or after them otherwise, refreshes
 * the adapter and empty-state view, scrolls to one of the new days, and recomputes the
 * back-to-today button.
 */
package com.taltedex.calendar.schedule;

import android.view.View;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.swipe2refresh.RefreshDirection;

import java.util.List;

import data.ScheduleGroup;

class RefreshUiRunnable implements Runnable {

    final RefreshRunnable refreshRunnable;

    RefreshUiRunnable(RefreshRunnable refreshRunnable) {
        this.refreshRunnable = refreshRunnable;
    }

    @Override
    public void run() {

        refreshRunnable.scheduleList.refreshLayout.setRefreshing(true);
        List<ScheduleGroup> days = null;
        // A top swipe loads the page before backCursor, so older days; a null or empty result
        // leaves dayItems unchanged.
        if (refreshRunnable.direction == RefreshDirection.TOP) {
            days = refreshRunnable.scheduleList.loadMoreDays(false);
            if (days != null && days.size() > 0) {
                refreshRunnable.scheduleList.dayItems.addAll(0, days);
            }
        } else {
            days = refreshRunnable.scheduleList.loadMoreDays(true);
            if (days != null && days.size() > 0) {
                refreshRunnable.scheduleList.dayItems.addAll(days);
            }
        }

        refreshRunnable.scheduleList.refreshLayout.setRefreshing(false);
        refreshRunnable.scheduleList.adapter.notifyDataSetChanged();

        if (refreshRunnable.scheduleList.adapter.getItemCount() == 0) {
            refreshRunnable.scheduleList.findViewById(R.id.no_schedule_layout).setVisibility(View.VISIBLE);
            if (refreshRunnable.scheduleList.filterName.equals("全部")) {
                refreshRunnable.scheduleList.noScheduleText.setText("暂无日程\n快创建日程，养成良好记录习惯\n让时间听你的话~");
            } else {
                refreshRunnable.scheduleList.noScheduleText.setText("近期无此类别的日程");
            }

        } else {
            refreshRunnable.scheduleList.findViewById(R.id.no_schedule_layout).setVisibility(View.GONE);
        }

        if (days != null && days.size() > 0) {
            // A single new day is the scroll target as is; otherwise a top swipe takes index
            // size-2 (index 3 of 5 days) and any other swipe index 0.
            int position = 1;
            if (days.size() != position) {
                position = 2;
            }
            ScheduleGroup targetDay = null;
            if (refreshRunnable.direction == RefreshDirection.TOP) {
                targetDay = days.get(days.size() - position);
            } else {
                targetDay = days.get(0);
            }
            if (targetDay != null) {
                refreshRunnable.scheduleList.scrollToDate(targetDay.date);
            }
        }
        refreshRunnable.scheduleList.updateBackToTodayButton();
    }
}
