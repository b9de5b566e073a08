/*
 * Feeds the schedule list of the 4x3 weather-schedule widget. onDataSetChanged reloads the items
 * from the stored cids setting. getCount and getViewAt then build one row per item from that list.
 * Each row carries a fill-in intent with the item's ids for the click template.
 */
package com.taltedex.calendar.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.taltedex.calendar.classic.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.reminder.DateUtil;

/**
 * 天气日程小组件（4x3）的日程列表数据源：
 * 列出 WeatherScheduleWidget4x3.queryScheduleList(ctx, 设置里的 cids) 的条目，
 * 每行显示标签（今天、明天、生日……）、时间和标题，已完成的条目变暗；
 * 点击一行时把条目 id 和类型填入小组件设置的 WidgetActivity 模板。
 */
public class MyRemoteViewsService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new ScheduleViewsFactory(getApplicationContext());
	}

	static class ScheduleViewsFactory implements RemoteViewsFactory {

		private final Context context;
		private List<WidgetScheduleList.ScheduleItem> items = new ArrayList<WidgetScheduleList.ScheduleItem>();

		ScheduleViewsFactory(Context context) {
			this.context = context;
		}

		@Override
		public void onCreate() {
		}

		@Override
		public void onDataSetChanged() {
			// The cids string defaults to empty when never saved; a null result from the query
			// becomes an empty list so getCount stays valid.
			SharedPreferences settings = context.getSharedPreferences(WeatherScheduleWidget4x3.PREFS_NAME, 0);
			List<WidgetScheduleList.ScheduleItem> list = WeatherScheduleWidget4x3.queryScheduleList(context, settings.getString("cids", ""));
			items = list == null ? new ArrayList<WidgetScheduleList.ScheduleItem>() : list;
		}

		@Override
		public void onDestroy() {
			items.clear();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_schedule_list_item);
			// An out-of-range position returns the bare layout rather than throwing.
			if (position < 0 || position >= items.size()) {
				return row;
			}
			WidgetScheduleList.ScheduleItem item = items.get(position);
			// 与 fillScheduleList 相同：标签按 "yyyy-M-dd" 计算，全天条目不显示时间
			row.setTextViewText(R.id.date, WidgetScheduleHelper.getDayLabel(new SimpleDateFormat("yyyy-M-dd").format(item.time), item));
			// All-day items leave the time blank; others show hour and minute through
			// DateUtil.padTwo, joined by a colon.
			row.setTextViewText(R.id.time, item.allDay ? "" : DateUtil.padTwo(item.time.getHours()) + ":" + DateUtil.padTwo(item.time.getMinutes()));
			row.setTextViewText(R.id.title, item.content);
			// Done items use white at alpha 0x75, about 46% opacity.
			row.setTextColor(R.id.title, Color.parseColor(item.done ? "#75ffffff" : "#ffffff"));

			Intent fillIn = new Intent();
			fillIn.putExtra("widget", true);
			fillIn.putExtra("scheduleId", item.scheduleId);
			fillIn.putExtra("itemType", item.itemType);
			// These extras are merged into the click template that the widget sets on the list.
			row.setOnClickFillInIntent(R.id.schedule_item, fillIn);
			return row;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions and hasStableIds is false, so ids change whenever the list
			// changes.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
	}
}
