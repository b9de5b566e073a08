/*
 * Shows the user's countdown schedules as a list, loading them from ScheduleDao on a background
 * task and keeping each row's day count current. A LoadSchedulesTask runs loadSchedules off the UI
 * thread and sorts the result with scheduleComparator. Its postLoad then swaps the list into
 * schedules, which ScheduleAdapter reads for every row. postLoad also toggles the empty-state
 * layout and calls restartRefreshTimer, whose Timer posts a message each second to refreshHandler
 * so the list redraws. Loads start from refreshData and from a broadcast receiver registered in
 * onCreateView; onDestroy unregisters it and sets destroyed, so no new timer can start afterwards.
 */
package com.taltedex.calendar.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendar.CountBackwardsEditActivity;
import com.taltedex.calendar.CountDownDetailActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.fragment.BaseFragment;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.weather.entities.LunarDate;
import app.prefs.CalendarPrefs;
import app.task.ProgressAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CountDownFragment extends BaseFragment {
	
	/**
	 * Request code shared by the create screen and the detail screen.
	 */
	public static final int REQUEST_EDIT = 0;
	
	/**
	 * Replaced by a new ScheduleDao on every load, on the task's background thread.
	 */
	ScheduleDao scheduleManager;
	
	private ScheduleAdapter adapter;
	
	private ListView listView;
	
	private TextView createButton;
	
	private RelativeLayout noCountdownLayout;
	
	CalendarPrefs preferences;
	
	private ScheduleUpdateReceiver updateReceiver = new ScheduleUpdateReceiver();
	
	/**
	 * restartRefreshTimer cancels and replaces this timer and its task together, so at most one
	 * timer is live at a time.
	 */
	private Timer refreshTimer;
	
	TimerTask refreshTask;
	
	/**
	 * Rows the adapter reads. Only postLoad reassigns it, on the UI thread; it is never changed in
	 * place.
	 */
	List<Schedule> schedules = new ArrayList<Schedule>();
	
	boolean firstLoad = true;
	
	/**
	 * Set in postLoad; restartRefreshTimer starts no timer while this is false.
	 */
	boolean hasSchedules = false;
	
	/**
	 * Written by loadSchedules on the background thread and read in postLoad on the UI thread;
	 * volatile makes the write visible across the two threads.
	 */
	volatile List<Schedule> loadedSchedules;
	
	boolean destroyed = false;
	
	/**
	 * Created in a field initializer, so it is bound to the Looper of the thread that constructs
	 * the fragment. The Timer thread only sends it messages, and notifyDataSetChanged runs here.
	 * The null check covers a message that arrives while adapter is unset.
	 */
	private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
	
	View rootView;
	
	/**
	 * Opens the edit screen with no extras, for creating a new entry.
	 */
	View.OnClickListener createClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			Intent intent = new Intent();
			intent.setClass(getContext(), CountBackwardsEditActivity.class);
			startActivityForResult(intent, REQUEST_EDIT);
			
		}
		
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
			
			// The clicked Schedule goes to the detail screen as a Parcelable extra under the key
			// schedule, so the cast needs Schedule to implement Parcelable.
			Schedule schedule = (Schedule) adapterView.getItemAtPosition(position);
			
			Intent intent = new Intent(getActivity(), CountDownDetailActivity.class);
			
			intent.putExtra("schedule", (Parcelable) schedule);

			startActivityForResult(intent, REQUEST_EDIT);
			
		}
		
	};
	
	class LoadSchedulesTask extends ProgressAsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer loadInBackground(Integer... parameters) {
           loadSchedules();
            return null;
        }
        public LoadSchedulesTask(Context context) {
            super(context);
            setCancelable(false);
            if (firstLoad) {
            }
        }
        @Override
        protected void postLoad(Integer result) {
            super.postLoad(result);
            
            schedules = loadedSchedules;
            adapter.notifyDataSetChanged();
            
            if (schedules.size() == 0) {
            	hasSchedules = false;
            	noCountdownLayout.setVisibility(View.VISIBLE);
			} else {
				hasSchedules = true;
				noCountdownLayout.setVisibility(View.GONE);
			}
            restartRefreshTimer();
            
        }

    }
	
	@Override
	public void refreshData() {
		// Starts an independent load on each call. Overlapping loads share loadedSchedules, so
		// each postLoad takes whichever list was written most recently.
		new LoadSchedulesTask(getContext()).execute();
	}
	
	/**
	 * Runs on the task's background thread. It sorts a fresh list that postLoad then puts in
	 * place of the schedules reference on the UI thread. Sorting is skipped for zero or one entry.
	 */
	private void loadSchedules() {
		
		scheduleManager = new ScheduleDao(getActivity());
		
		List<Schedule> loaded = scheduleManager.getSchedules();
		
		// Read before sorting, because scheduleComparator checks each schedule against pinnedId.
		pinnedId = preferences.getCountdownToTopId();
		
		if (loaded != null && loaded.size() > 1) {			
			Collections.sort(loaded, scheduleComparator);
		}
		
		loadedSchedules = loaded;
		
	}
	
	/**
	 * Id of the schedule that sorts first; it is -1 until a load reads it from preferences.
	 */
	long pinnedId = -1;
	
	/**
	 * Puts the pinned schedule first. Next come schedules whose start has passed, newest first,
	 * then upcoming ones, soonest first. Example with no pin: entries that started 5 and 10 days
	 * ago and entries due in 2 and 7 days sort as 5 ago, 10 ago, in 2, in 7.
	 */
	Comparator<Schedule> scheduleComparator = new Comparator<Schedule>() {

		@Override
		public int compare(Schedule lhs, Schedule rhs) {
			
			boolean lhsIsCountDown = lhs.getStartDate().after(new Date());
			boolean rhsIsCountDown = rhs.getStartDate().after(new Date());
			
			
			if (pinnedId == lhs.getId()) {
				return -1;
			} else if (pinnedId == rhs.getId()) {
				return 1;
			}
			
			if (lhsIsCountDown && rhsIsCountDown) {
				if (lhs.getStartDate().after(rhs.getStartDate())) {
					return 1;
				} else if (lhs.getStartDate().before(rhs.getStartDate())) {
					return -1;
				} else {
					return 0;
				}
			} else if (!lhsIsCountDown && !rhsIsCountDown) {
				if (lhs.getStartDate().after(rhs.getStartDate())) {
					return -1;
				} else if (lhs.getStartDate().before(rhs.getStartDate())) {
					return 1;
				} else {
					return 0;
				}
			} else {
				// One side is upcoming and the other is past, and the upcoming one sorts after.
				if (lhsIsCountDown && !rhsIsCountDown) {
					return 1;
				} else {
					return -1;
				}
			}
			
		}
		
	};
	
	/**
	 * Reads the outer schedules field on every call, so a list swapped in postLoad shows on the
	 * next notifyDataSetChanged.
	 */
	private class ScheduleAdapter extends BaseAdapter {
		
		private Context context;
		
		private LayoutInflater inflater;
		
		public ScheduleAdapter(Context context) {
			
			this.context = context;
			
			inflater = LayoutInflater.from(context);
			
			calendar = Calendar.getInstance();
			
		}
		
		class ViewHolder {
			
			RelativeLayout itemLayout;
			
			TextView titleText;
			
			TextView type;
			
			TextView downType;
			
			TextView leftDays;
			
			TextView countDownText;
			
			TextView dateText;
			
		}
		
		Calendar calendar;
		
		@Override
		public Schedule getItem(int position) {
			return schedules.get(position);
		}
		
		/**
		 * The row position serves as the id; the click listener looks items up by position, not by
		 * id.
		 */
		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public int getCount() {
			return schedules.size();
		}
		
		CountDownTimer countDownTimer;
		
		/**
		 * A recycled view carries its ViewHolder in its tag, and a fresh view is inflated and
		 * tagged. Every branch below sets the visibility of both label views and both count views,
		 * because a recycled view may come from the other kind of row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder = new ViewHolder();
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.countdown_list_item, null);
				
				viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
				
				viewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
				
				viewHolder.type = (TextView) convertView.findViewById(R.id.type);
				
				viewHolder.downType = (TextView) convertView.findViewById(R.id.down_type);
				
				viewHolder.leftDays = (TextView) convertView.findViewById(R.id.left_days);
				
				viewHolder.dateText = (TextView) convertView.findViewById(R.id.date_text);
				
				viewHolder.countDownText = (TextView) convertView.findViewById(R.id.count_down_text);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			Schedule schedule = getItem(position);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(schedule.getStartDate());
			
			String date = "";
			// Calendar type S is formatted with dateFormat (yyyy.MM.dd); any other value is
			// rendered through LunarDate from the same Calendar.
			if (schedule.getCalendarType().equals("S")) {
				date = dateFormat.format(schedule.getStartDate());
			} else {
				LunarDate lunarDay = new LunarDate(calendar);
				date = lunarDay.format();
			}
			
			// A start at or after the current millisecond gets the upcoming label and the
			// target-date prefix; an earlier start gets the past label and the start-date prefix.
			if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
				
				// Row 0 shows its label in downType and hides type; later rows do the reverse.
				if (position == 0) {
					viewHolder.downType.setText("倒数日");
					viewHolder.downType.setBackgroundResource(R.drawable.countdown_shape_corner);
					viewHolder.downType.setVisibility(View.VISIBLE);
					viewHolder.type.setVisibility(View.GONE);
				} else {
					viewHolder.type.setText("倒数日");
					viewHolder.type.setBackgroundResource(R.drawable.countdown_shape_corner);
					viewHolder.type.setVisibility(View.VISIBLE);
					viewHolder.downType.setVisibility(View.GONE);
				}
				
				viewHolder.dateText.setText("目标日: " + date);
			} else {
				
				if (position == 0) {
					viewHolder.downType.setText("累计日");
					viewHolder.downType.setBackgroundResource(R.drawable.countdown_total_shape_corner);
					viewHolder.downType.setVisibility(View.VISIBLE);
					viewHolder.type.setVisibility(View.GONE);
				} else {
					viewHolder.type.setText("累计日");
					viewHolder.type.setBackgroundResource(R.drawable.countdown_total_shape_corner);
					viewHolder.type.setVisibility(View.VISIBLE);
					viewHolder.downType.setVisibility(View.GONE);
				}
				
				viewHolder.dateText.setText("起始日: " + date);
			}
			
			viewHolder.titleText.setText(schedule.getTitle());
			
			// The sign of the difference depends on direction, so the absolute value is used for
			// upcoming and past entries alike. For example, -3 becomes 3 and is shown as 3 plus
			// the day suffix, while 0 shows the same-day text.
			int difDays = DateUtils.daysBetween(schedule.getStartDate(), new Date());
			if (difDays < 0) {
				difDays = -difDays;
			}
			
			viewHolder.countDownText.setVisibility(View.VISIBLE);
			
			// Row 0 gets the large leftDays count and the highlighted background. Other rows use
			// countDownText and background colour 0, which also clears a highlight left on a
			// recycled view.
			if (position == 0) {
				viewHolder.leftDays.setVisibility(View.VISIBLE);
				viewHolder.countDownText.setVisibility(View.GONE);
				if (difDays == 0) {
					viewHolder.leftDays.setText("今天");
				} else {					
					viewHolder.leftDays.setText((difDays) + "天");
				}
				
				viewHolder.itemLayout.setBackgroundResource(R.drawable.countdown_list_item_bg);
			} else {
				
				if (difDays == 0) {
					viewHolder.countDownText.setText("今天");
				} else {
					viewHolder.countDownText.setText((difDays) + "天");
				}
				viewHolder.leftDays.setVisibility(View.GONE);
				
				viewHolder.itemLayout.setBackgroundColor(0);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Shared by all rows and used only from getView on the UI thread.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

	/**
	 * Needs rootView inflated first. Both createButton and the empty-state layout open the create
	 * screen. The empty layout starts hidden until a postLoad decides whether it shows.
	 */
	private void initViews() {

		adapter = new ScheduleAdapter(getContext());
		
		listView = (ListView) rootView.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setDivider(null);

		listView.setOnItemClickListener(itemClickListener);
		
		createButton = (TextView) rootView.findViewById(R.id.create_countdown);
		createButton.setOnClickListener(createClickListener);
		
		noCountdownLayout = (RelativeLayout) rootView.findViewById(R.id.no_countdown_layout);
		noCountdownLayout.setVisibility(View.GONE);
		
		noCountdownLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(getContext(), CountBackwardsEditActivity.class);
				startActivityForResult(intent, REQUEST_EDIT);
				
			}
			
		});

	}
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
	
	class ScheduleUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other action is ignored; the reload uses the broadcast's context.
            if (action.equals("com.taltedex.calendar.action.schedule.update")) {
                new LoadSchedulesTask(context).execute();
            }
        }
    }
	
	/**
	 * Always cancels any running timer first, so repeated calls never leave two timers ticking.
	 * With no schedules, or once destroyed, it stops there. Otherwise it ticks once immediately and then every 1000
	 * ms.
	 */
	private void restartRefreshTimer() {
        // 取消定时器
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask = null;
        }
        
        if (!hasSchedules || destroyed) {
        	return;
        }

        // Only posts a message; the redraw happens on refreshHandler's thread.
        refreshTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                refreshHandler.sendMessage(msg);
            }
        };
        
        refreshTimer = new Timer();
        refreshTimer.schedule(refreshTask, 0, 1000);
        
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The view hierarchy is kept for the life of the fragment. A cached rootView is detached
		// from its old parent and returned, which skips the setup below, so the receiver is
		// registered only once per instance.
		if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
		
		rootView = inflater.inflate(R.layout.countdown_fragment, container, false);
		
		// Must exist before any load runs, since loadSchedules reads the pinned id from it.
		preferences = new CalendarPrefs(getContext());

		initViews();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.taltedex.calendar.action.schedule.update");
		getContext().registerReceiver(updateReceiver, filter);
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		
		getActivity().unregisterReceiver(updateReceiver);
		// Setting destroyed stops restartRefreshTimer from starting a timer if a load finishes
		// after this point.
		destroyed = true;
		if (refreshTimer != null) refreshTimer.cancel();
		
		super.onDestroy();
	}

}
