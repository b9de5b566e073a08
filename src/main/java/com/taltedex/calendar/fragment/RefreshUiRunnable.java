/*
 * Loads one more page of schedules on the UI thread in the direction the user pulled and merges it
 * into the fragment's displayed dayList. A top pull loads the earlier page and prepends it; any
 * other direction loads the later page and appends it. Afterwards it clears the refresh indicator,
 * shows or hides the empty-state layout, scrolls to the new content and updates the back-to-today
 * button.
 */
package com.taltedex.calendar.fragment;

import android.view.View;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.swipe2refresh.RefreshDirection;

import java.util.List;

import data.ScheduleGroup;

// 刷新时触发的操作流程
class RefreshUiRunnable implements Runnable {
    final RefreshRunnable refreshRunnable;

    RefreshUiRunnable(RefreshRunnable runnable) {
        this.refreshRunnable = runnable;
    }

    @Override
    public void run() {
        // The indicator is set and cleared within this one call, with the page query running
        // between the two calls.
        refreshRunnable.fragment.refreshLayout.setRefreshing(true);
        List<ScheduleGroup> moreItems = null;
        if(this.refreshRunnable.direction == RefreshDirection.TOP){
            moreItems = refreshRunnable.fragment.loadMoreSchedules(false);
            // A null or empty page leaves dayList as it is; groups from loadMoreSchedules carry no
            // birthday days because it passes null to buildDayList.
            if(moreItems != null && moreItems.size() > 0) {
                refreshRunnable.fragment.dayList.addAll(0, moreItems);
            }
        }else{
            moreItems = refreshRunnable.fragment.loadMoreSchedules(true);
            if(moreItems != null && moreItems.size() > 0) {
                refreshRunnable.fragment.dayList.addAll(moreItems);
            }
        }
        refreshRunnable.fragment.refreshLayout.setRefreshing(false);
        refreshRunnable.fragment.scheduleAdapter.notifyDataSetChanged();
        if(refreshRunnable.fragment.scheduleAdapter.getItemCount() == 0){
            refreshRunnable.fragment.rootView.findViewById(R.id.no_schedule_layout).setVisibility(View.VISIBLE);
            if(refreshRunnable.fragment.categoryFilter.equals("全部")){
                refreshRunnable.fragment.emptyText.setText("暂无日程\n上拉或下拉刷新查看未来或过去日程");
            }else{
                refreshRunnable.fragment.emptyText.setText("近期无此类别的日程");
            }
        }else{
            refreshRunnable.fragment.rootView.findViewById(R.id.no_schedule_layout).setVisibility(View.GONE);
        }
        // After a bottom pull the first appended day is scrolled to the top; after a top pull the
        // second-to-last prepended day is, or the only one. Example: a top pull adding Mar 1, Mar
        // 5 and Mar 9 scrolls to Mar 5, so Mar 1 stays above it.
        if(moreItems != null && moreItems.size() > 0){
            ScheduleGroup scheduleItem = null;
            if(moreItems.size() == 1){
                if(this.refreshRunnable.direction == RefreshDirection.TOP) {
                    scheduleItem = moreItems.get(moreItems.size() - 1);
                }else{
                    scheduleItem = moreItems.get(0);
                }
            }else if(moreItems.size() > 1){
                if(this.refreshRunnable.direction == RefreshDirection.TOP) {
                    scheduleItem = moreItems.get(moreItems.size() - 2);
                }else{
                    scheduleItem = moreItems.get(0);
                }
            }
            if(scheduleItem != null) {
                refreshRunnable.fragment.scrollToDate(scheduleItem.date);
            }
        }
        refreshRunnable.fragment.updateTodayButton();
    }
}
