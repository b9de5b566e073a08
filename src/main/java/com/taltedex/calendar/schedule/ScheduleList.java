/*
 * Shows schedules, and in birthday-list mode birthday and memorial cards, as a list of days loaded
 * in 90-day pages around today. forwardCursor and backCursor bound the loaded span;
 * loadSchedulesForPage moves one of them, querySchedulesInRange reads app and system-calendar
 * schedules for that page, and mergeDays groups them with birthday days into ScheduleGroup rows.
 * The first load and every full reload go through LoadScheduleTask, which replaces dayItems, while
 * a swipe at either end adds one page through RefreshRunnable. A broadcast receiver, registered in
 * initData and removed in onDestroy, re-queries the loaded span on changes and scrolls back to the
 * date of the card that was first visible.
 */
package com.taltedex.calendar.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.AllEdit;
import com.taltedex.calendar.birthday.activity.EditBirthdayActivity;
import com.taltedex.calendar.birthday.activity.EditMemorialActivity;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.swipe2refresh.RefreshDirection;
import com.taltedex.calendar.view.swipe2refresh.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import calendar.provider2.CalendarDataSource;
import app.calendar.card.BirthdayItem;
import app.calendar.card.CardBuilder;
import app.calendar.card.ScheduleItem;
import data.ScheduleGroup;
import app.prefs.CalendarPrefs;
import app.systemcalendar.SystemCalendarStore;
import app.task.ProgressAsyncTask;

public class ScheduleList extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Every forward or backward load covers this many consecutive days, and each appended birthday
     * scan walks the same count.
     */
    private static final int PAGE_DAYS = 90;

    private RelativeLayout titleLayout;
    private TextView titleText;
    private RelativeLayout backLayout;
    private TextView backToTodayButton;
    private TextView addScheduleButton;
    private RelativeLayout noScheduleLayout;

    /**
     * True from LoadScheduleTask.onPreExecute until the end of onPostExecute; refreshData reads it
     * to defer a reload that arrives while one is running.
     */
    private boolean isLoading = false;

    com.taltedex.calendar.view.swipe2refresh.SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    TextView noScheduleText;

    private Calendar now;
    /**
     * forwardCursor is the day after the loaded span and backCursor its first day. Both start at
     * the current time in initData, so the first forward page begins today and the first backward
     * page ends yesterday, with no overlap.
     */
    private Calendar forwardCursor;
    private Calendar backCursor;

    private Calendar todayCalendar;
    private long lastUpdateTime;
    CalendarPrefs settings;

    ScheduleListAdapter adapter;
    private ScheduleDao scheduleDao;
    /**
     * initViews hands this instance to the adapter, so every update fills or clears it in place
     * and then calls notifyDataSetChanged.
     */
    List<ScheduleGroup> dayItems = new ArrayList<>();

    /**
     * Everything loaded so far, kept so a category switch can regroup it in mergeDays without a
     * new query.
     */
    List<Schedule> schedules = new ArrayList<>();
    ArrayList<ScheduleGroup> birthdayDays = new ArrayList<>();

    ScheduleChangeReceiver updateReceiver = new ScheduleChangeReceiver();
    LinearLayoutManager layoutManager;

    String filterName = "全部";
    /**
     * rangeCursor is where an appended birthday scan starts: the first day of the latest forward
     * page or the last day of the latest backward page. pastRangeStart is the earliest loaded day
     * and rangeEnd the last day of the latest forward page; together they bound
     * reloadCurrentRange.
     */
    Calendar rangeCursor = Calendar.getInstance();
    Calendar pastRangeStart = Calendar.getInstance();
    Calendar rangeEnd = Calendar.getInstance();
    /**
     * Only loadBirthdayDays with append raises this, so it stays 0 outside birthday-list mode.
     */
    int pageCount = 0;
    /**
     * Set by the change receiver; updateVisibleDate fills scrollTarget with the first visible
     * card's time, and the next LoadScheduleTask result scrolls to that date and clears the flag.
     */
    boolean scrollPending = false;
    Calendar scrollTarget = Calendar.getInstance();
    /**
     * When false, birthday days are neither loaded nor returned by mergeDays.
     */
    boolean birthdayListMode = false;

    /**
     * Built while the activity is constructed, so messages run on the main thread; message 100
     * carries the isSwitch flag of a reload refreshData had to defer.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                boolean isSwitch = msg.getData().getBoolean("isSwitch");
                loadDataAsync(isSwitch);
            }
        }
    };

    /**
     * Returns one ScheduleGroup per day with at least one birthday card, stepping a day at a time
     * forward or backward. With append it counts a new page in pageCount and scans PAGE_DAYS days
     * from rangeCursor, so loadSchedulesForPage must run first; without it, it rescans pageCount *
     * PAGE_DAYS days from pastRangeStart. Example: pageCount 2 and pastRangeStart 90 days before
     * today cover those 90 days plus the first forward page.
     */
    private List<ScheduleGroup> loadBirthdayDays(boolean forward, boolean append) {

        ArrayList<ScheduleGroup> days = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int pages = PAGE_DAYS;
        Calendar cursor;
        if (append) {
            pageCount++;
            cursor = (Calendar) rangeCursor.clone();
        } else {
            pages = pageCount * PAGE_DAYS;
            cursor = (Calendar) pastRangeStart.clone();
        }

        for (int i = 0; i < pages; i++) {
            ScheduleGroup day = new ScheduleGroup();
            // Each day gets its own Calendar copy, because cursor keeps moving after the day is
            // stored.
            day.date = Calendar.getInstance();
            day.date.setTimeInMillis(cursor.getTimeInMillis());
            day.children = CardBuilder.buildBirthdayCards(this, day.date);
            if (day.children.size() > 0) {
                days.add(day);
            }
            if (forward) {
                cursor.add(Calendar.DATE, 1);
            } else {
                cursor.add(Calendar.DATE, -1);
            }
        }
        return days;
    }

    /**
     * Collects app schedules and events from displayed system calendars for start..end. It adjusts
     * multi-day entries, orders them by getEndDate(), then applies ScheduleFilter. The Schedule
     * objects are changed in place.
     */
    private List<Schedule> querySchedulesInRange(Calendar start, Calendar end) {
        List<Schedule> result = new ArrayList<>();
        List<Schedule> schedules = new ArrayList<>();
        schedules.addAll(scheduleDao.getAllSchedules());
        // DAO results come first, then displayed system-calendar events; Collections.sort is
        // stable, so this order holds among equal end dates.
        result = scheduleDao.querySchedulesBetween(start.getTime(), end.getTime());

        List<Schedule> _schedules = queryDisplayedSchedules(start.getTime(), end.getTime());
        result.addAll(_schedules);

        // A schedule spanning several days starts at midnight on its last day, and is all-day on the days between
        for (Schedule schedule : result) {
            long startDate = schedule.getBeginDate().getTime();
            // The computed end is getPriority() seconds after the begin time; a value of 0 skips
            // the whole adjustment.
            long endDate = startDate + schedule.getPriority() * 1000L;
            Date endDateTime = new Date(endDate);

            if (schedule.getPriority() != 0) {
                boolean sameDay = DateUtils.isSameDay(schedule.getBeginDate(), endDateTime);
                if (!sameDay) {
                    boolean sdCheck = DateUtils.isSameDay(schedule.getBeginDate(), schedule.getEndDate());
                    boolean edCheck = DateUtils.isSameDay(endDateTime, schedule.getEndDate());
                    // Example: begin Mon 22:00 with 7200 gives a computed end of Tue 00:00,
                    // another day. If getEndDate() is on Mon nothing changes; on Tue, firstDate
                    // becomes Tue 00:00; on any other day the entry is marked all-day.
                    if (!sdCheck) {
                        if (edCheck) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(schedule.getEndDate());
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            schedule.setFirstDate(calendar.getTime());
                        } else {
                            schedule.setAllDayEvent(true);
                        }
                    }
                }
            }
        }
        Collections.sort(result, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule lhs, Schedule rhs) {
                if (lhs.getEndDate().getTime() > rhs.getEndDate().getTime()) {
                    return 1;
                }
                if (lhs.getEndDate().getTime() < rhs.getEndDate().getTime()) {
                    return -1;
                }
                return 0;
            }
        });
        return ScheduleFilter.filter(this, result);
    }

    /**
     * Moves one cursor by PAGE_DAYS and queries that page. With today D: forward from D queries
     * D..D+89 and leaves forwardCursor at D+90; backward from D queries D-90..D-1 and leaves
     * backCursor at D-90. Start and end keep the time of day taken in initData, not midnight.
     */
    private List<Schedule> loadSchedulesForPage(boolean forward) {

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        if (forward) {
            // Copies are stored so that later cursor moves do not shift these recorded bounds.
            rangeCursor = (Calendar) forwardCursor.clone();
            start = (Calendar) forwardCursor.clone();
            forwardCursor.add(Calendar.DATE, PAGE_DAYS);
            end = (Calendar) forwardCursor.clone();
            end.add(Calendar.DATE, -1);
            rangeEnd = (Calendar) end.clone();
        } else {
            end = (Calendar) backCursor.clone();
            end.add(Calendar.DATE, -1);
            rangeCursor = (Calendar) end.clone();
            backCursor.add(Calendar.DATE, -PAGE_DAYS);
            start = (Calendar) backCursor.clone();
            pastRangeStart = (Calendar) backCursor.clone();
        }
        return querySchedulesInRange(start, end);
    }

    /**
     * Returns only the new page's grouped days, for RefreshUiRunnable to prepend or append, while
     * also adding the page's schedules, and in birthday-list mode its birthday days, to the held
     * lists for later regrouping.
     */
    final List<ScheduleGroup> loadMoreDays(boolean forward) {
        List<Schedule> schedules = loadSchedulesForPage(forward);
        this.schedules.addAll(schedules);
        List<ScheduleGroup> birthdayDays = null;
        // Must follow the page query above, which set the rangeCursor this scan starts from.
        if (birthdayListMode) {
            birthdayDays = loadBirthdayDays(forward, true);
            this.birthdayDays.addAll(birthdayDays);
        }
        if (birthdayDays == null) {
            birthdayDays = new ArrayList<>();
        }
        return mergeDays(filterName, schedules, birthdayDays);
    }

    /**
     * The first LoadScheduleTask uses showProgress true, so it shows the loading overlay and loads
     * the first forward page through reloadDays; it relies on the adapter and loading views from
     * initViews.
     */
    private void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taltedex.calendar.action.schedule.update");
        filter.addAction("com.taltedex.calendar.action.birthday.update");
        registerReceiver(updateReceiver, filter);

        now = Calendar.getInstance();
        backCursor = (Calendar) now.clone();
        forwardCursor = (Calendar) now.clone();
        todayCalendar = (Calendar) now.clone();
        pastRangeStart = (Calendar) now.clone();

        scheduleDao = new ScheduleDao(this);
        if (!isLoading) {
            new LoadScheduleTask(this, true).execute(false);
        }
    }

    private void initViews() {
        noScheduleText = (TextView) findViewById(com.taltedex.calendar.classic.R.id.no_text);
        titleLayout = (RelativeLayout) findViewById(butterknife.R.id.title);
        titleText = (TextView) findViewById(com.taltedex.calendar.classic.R.id.title_text_button);

        if (birthdayListMode) {
            titleText.setText("全部列表");
        } else {
            titleText.setText(com.taltedex.calendar.classic.R.string.schedule_list);
        }

        backLayout = (RelativeLayout) findViewById(com.taltedex.calendar.classic.R.id.left_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(com.taltedex.calendar.classic.R.anim.out_anim, com.taltedex.calendar.classic.R.anim.enter_anim);
            }
        });

        backToTodayButton = (TextView) findViewById(com.taltedex.calendar.classic.R.id.back_today);
        backToTodayButton.setVisibility(View.GONE);
        backToTodayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToToday();
            }
        });

        addScheduleButton = (TextView) findViewById(com.taltedex.calendar.classic.R.id.add_schedule);
        addScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScheduleList.this, AllEdit.class);
                intent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
                intent.putExtra("hasBirthList", birthdayListMode);
                startActivity(intent);
                overridePendingTransition(com.taltedex.calendar.classic.R.anim.out_anim, com.taltedex.calendar.classic.R.anim.enter_anim);

            }
        });

        noScheduleLayout = (RelativeLayout) findViewById(com.taltedex.calendar.classic.R.id.no_schedule_layout);

        refreshLayout = (com.taltedex.calendar.view.swipe2refresh.SwipeRefreshLayout) findViewById(com.taltedex.calendar.classic.R.id.refresher);
        refreshLayout.setDirection(RefreshDirection.BOTH);
        refreshLayout.setColorSchemeColors(Color.parseColor("#dc3c3c"), Color.parseColor("#dc3c3c"));
        refreshLayout.setOnRefreshListener(this);

        adapter = new ScheduleListAdapter(this, dayItems);
        recyclerView = (RecyclerView) findViewById(com.taltedex.calendar.classic.R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateBackToTodayButton();

            }
        });

        adapter.setOnItemListener(new ScheduleListAdapter.ItemListener() {
            @Override
            public void onItemClick(int position) {
                // Rows with no item are ignored. A ScheduleItem opens through openScheduleItem; a
                // BirthdayItem opens the memorial or birthday editor by id according to
                // isMemorial, each sending a StatService event.
                Object item = adapter.getItemAt(position);
                if (item != null) {
                    new HashMap<>();
                    if (item instanceof ScheduleItem) {
                        ScheduleItem schedule = (ScheduleItem) item;
                        openScheduleItem(schedule);
                        StatService.onEvent(ScheduleList.this, "日程列表点击日程", "日程列表点击日程");
                    } else if (item instanceof BirthdayItem) {
                        BirthdayItem birthdayItem = (BirthdayItem) item;
                        if (birthdayItem.isMemorial()) {
                            StatService.onEvent(ScheduleList.this, "日程列表点击纪念日", "日程列表点击纪念日");
                            Intent intent = new Intent(ScheduleList.this, EditMemorialActivity.class);
                            intent.putExtra("isFromBirthdayList", true);
                            intent.putExtra("id", birthdayItem.getId());
                            startActivity(intent);
                        } else {
                            StatService.onEvent(ScheduleList.this, "日程列表点击生日", "日程列表点击生日");
                            Intent intent = new Intent(ScheduleList.this, EditBirthdayActivity.class);
                            intent.putExtra("isFromBirthdayList", true);
                            intent.putExtra("id", birthdayItem.getId());
                            startActivity(intent);
                        }
                    }
                }

            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

    }

    /**
     * Held schedules are replaced by just this page, while birthday days are appended to the held
     * ones. Only the first LoadScheduleTask calls this, so on first load the result is the first
     * forward page.
     */
    private List<ScheduleGroup> reloadDays(boolean forward) {

        List<Schedule> schedules = loadSchedulesForPage(forward);
        this.schedules.clear();
        this.schedules.addAll(schedules);
        if (birthdayListMode) {
            List<ScheduleGroup> birthdayDays = loadBirthdayDays(forward, true);
            this.birthdayDays.addAll(birthdayDays);
        }
        return mergeDays(filterName, this.schedules, this.birthdayDays);
    }

    final void scrollToDate(Calendar date) {
        int dayPosition = adapter.findDayPosition(date);
        layoutManager.scrollToPositionWithOffset(dayPosition, 0);
    }

    private void openScheduleItem(ScheduleItem card) {
        // A card holding its Schedule opens a preview of it; otherwise the schedule is opened by
        // id and uuid, with the start time passed twice.
        if (card.getId() == -1L) {
            return;
        }
        if (card.getSchedule() != null) {
            ScheduleOpener.openPreview(this, card.getSchedule());
        } else {
            ScheduleOpener.openSchedule(this, card.getId(), card.getUuid(), card.getStartTime(), card.getStartTime());
        }
    }

    /**
     * The empty-state view is hidden first, so it reappears only if the new result is empty;
     * isSwitch reaches the task as skipReload.
     */
    private void loadDataAsync(boolean isSwitch) {

        View noScheduleView = findViewById(com.taltedex.calendar.classic.R.id.no_schedule_layout);
        noScheduleView.setVisibility(View.GONE);
        new LoadScheduleTask(this, false).execute(isSwitch);
    }

    /**
     * Groups a copy of the schedules with ScheduleDayGrouper, then folds in birthday days: one
     * whose date matches a schedule day adds its cards to that day in place, otherwise it becomes
     * a day of its own. Example: schedule days Mon and Wed with birthday days Wed and Fri give
     * Mon, Wed with schedule then birthday cards, and Fri, sorted by date. Only birthday-list mode
     * returns that merged list; otherwise the grouped schedule days are returned in the grouper's
     * order.
     */
    private List<ScheduleGroup> mergeDays(String filterName, List<Schedule> schedules, List<ScheduleGroup> birthdayDays) {

        List<Schedule> list = new ArrayList<>();
        list.addAll(schedules);
        List<ScheduleGroup> days = ScheduleDayGrouper.group(this, list);

        ArrayList<ScheduleGroup> mergedDays = new ArrayList<>();
        if (birthdayDays != null) {
            for (int i = 0; i < birthdayDays.size(); i++) {
                ScheduleGroup calendarDay = birthdayDays.get(i);
                boolean isExist = false;
                Iterator<ScheduleGroup> iterator = days.iterator();
                while (iterator.hasNext()) {
                    ScheduleGroup day = iterator.next();
                    if (DateUtils.isSameDay(calendarDay.date, day.date)) {
                        day.children.addAll(calendarDay.children);
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    mergedDays.add(calendarDay);
                }
            }
        }
        if (days != null && days.size() > 0) {
            mergedDays.addAll(days);
        }
        Collections.sort(mergedDays, new Comparator<ScheduleGroup>() {
            @Override
            public int compare(ScheduleGroup o1, ScheduleGroup o2) {
                if (o1 != null && o2 != null && o1.date.getTimeInMillis() > o2.date.getTimeInMillis()) {
                    return 1;
                }
                if (o1 != null && o2 != null && o1.date.getTimeInMillis() < o2.date.getTimeInMillis()) {
                    return -1;
                }
                return 0;
            }
        });
        if (birthdayListMode) {
            return mergedDays;
        } else {
            return days;
        }

    }

    @Override
    public void onRefresh(RefreshDirection direction) {
        // The Handler belongs to the calling thread's Looper; after 2000 ms RefreshRunnable moves
        // the load to the UI thread.
        new Handler().postDelayed(new RefreshRunnable(ScheduleList.this, direction), 2000);
    }

    /**
     * Scrolls and hides the button only when today's day is in the list; the statistics event is
     * sent on every call.
     */
    public void scrollToToday() {
        int dayPosition = adapter.findDayPosition(todayCalendar);
        if (dayPosition >= 0) {
            layoutManager.scrollToPositionWithOffset(dayPosition, 0);
            backToTodayButton.setVisibility(View.GONE);
        }
        StatService.onEvent(this, "日程列表回今天", "日程列表回今天");

    }

    /**
     * The lookup is posted to the RecyclerView rather than run at once. A null item clears
     * scrollPending; no visible row, a position past the adapter's end or an item of another type
     * leaves scrollTarget and the flag unchanged.
     */
    public void updateVisibleDate() {

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int index = layoutManager.findFirstVisibleItemPosition();
                if (index >= 0 && adapter != null && adapter.getItemCount() > index) {
                    Object item = adapter.getItemAt(index);
                    if (item == null) {
                        scrollPending = false;
                        return;
                    }

                    if (item instanceof ScheduleItem) {
                        ScheduleItem scheduleItem = (ScheduleItem) item;
                        scrollTarget.setTimeInMillis(scheduleItem.getStartTime());
                    } else if (item instanceof BirthdayItem) {
                        BirthdayItem birthdayItem = (BirthdayItem) item;
                        scrollTarget.setTimeInMillis(birthdayItem.getTimeMillis());
                    }
                }
            }
        });
    }

    /**
     * Returns events in beginTime..endTime from the calendars SystemCalendarStore lists as
     * displayed; when isDisplayed is false or no ids are stored, the list is empty.
     */
    public ArrayList<Schedule> queryDisplayedSchedules(Date beginTime, Date endTime) {
        SystemCalendarStore store;
        Long[] displayedIds;
        ArrayList<Schedule> schedules = new ArrayList<Schedule>();

        CalendarDataSource dataSource = new CalendarDataSource(ScheduleList.this);
        store = new SystemCalendarStore(ScheduleList.this);
        if (store.isDisplayed()) {
            displayedIds = store.getDisplayedIds();
            if (displayedIds != null) {
                schedules.addAll(dataSource.getSchedulesInRange(beginTime, endTime, displayedIds));
            }
        }
        return schedules;
    }

    /**
     * The button shows only when today is among the loaded days and the day holding the first
     * visible row is another one. The check is posted to a Handler on the calling thread, so it
     * runs after the current message, not inline.
     */
    public void updateBackToTodayButton() {

        new Handler().post(new Runnable() {
            @Override
            public void run() {

                boolean showTodayButton = false;
                if (dayItems != null && dayItems.size() > 0) {
                    for (int i = 0; i < dayItems.size(); i++) {
                        ScheduleGroup calendarDay = dayItems.get(i);
                        if (DateUtils.isSameDay(calendarDay.date, todayCalendar)) {
                            showTodayButton = true;
                            break;
                        }
                    }
                }

                if (!showTodayButton) {
                    backToTodayButton.setVisibility(View.GONE);
                    return;
                }
                // Example: days A with 2 cards and B with 1 give rows A-header, A1, A2, B-header,
                // B1; position 4 goes 4 to 3 to 1 through A, then 1 to 0 on B and stops on B. A
                // position past the last row ends on the last day. -1 counts as row 0.
                int index = layoutManager.findFirstVisibleItemPosition();
                index = index < 0 ? 0 : index;

                // Walk the days, each taking one header row plus one row per card
                ScheduleGroup day = null;
                for (int i = 0; i < dayItems.size(); i++) {
                    day = dayItems.get(i);
                    if (index == 0) {
                        break;
                    }
                    index--;
                    if (index < day.children.size()) {
                        break;
                    }
                    index -= day.children.size();
                }
                if (day != null) {
                    if (DateUtils.isSameDay(day.date, todayCalendar)) {
                        backToTodayButton.setVisibility(View.GONE);
                    } else {
                        backToTodayButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Re-queries the loaded span from pastRangeStart to rangeEnd, replacing the held schedules,
     * and in birthday-list mode rescans every counted birthday page; cursors and pageCount stay
     * put. Example with today D: after the first page and one backward page the span is
     * D-90..D+89.
     */
    public void reloadCurrentRange() {
        schedules.clear();
        schedules.addAll(querySchedulesInRange(pastRangeStart, rangeEnd));
        if (birthdayListMode) {
            birthdayDays.clear();
            birthdayDays.addAll(loadBirthdayDays(true, false));
        }
    }

    /**
     * With isSwitch true the held schedules are regrouped without a new query, because
     * doInBackground then skips reloadCurrentRange.
     */
    public void setCategoryFilter(String filterName, boolean isSwitch) {
        this.filterName = filterName;
        refreshData(isSwitch);
    }

    /**
     * Starts a reload at once when none is running. Otherwise a worker thread waits 200 ms and
     * sends message 100 to uiHandler, which calls loadDataAsync on the main thread without
     * checking isLoading again.
     */
    public void refreshData(final boolean isSwitch) {
        if (!isLoading) {
            loadDataAsync(isSwitch);
        } else {
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message msg = new Message();
                    msg.what = 100;
                    Bundle data = new Bundle();
                    data.putBoolean("isSwitch", isSwitch);
                    msg.setData(data);
                    uiHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Rebuilds dayItems from scratch. The showProgress version, created only in initData, shows a
     * spinner overlay and loads the first forward page; the other regroups held data, first
     * re-querying the loaded span unless the execute argument is true.
     */
    class LoadScheduleTask extends ProgressAsyncTask<Object, Void, List<ScheduleGroup>> {
        boolean showProgress = true;
        RelativeLayout loadingLayout;
        ImageView loadingIcon;
        boolean skipReload = false;

        public LoadScheduleTask(Context context, boolean showProgress) {
            super(context);
            // The base class's progress dialog is switched off; the overlay below replaces it and
            // appears at construction, before execute.
            setShowProgressDialog(false);

            this.showProgress = showProgress;
            if (showProgress) {
                loadingLayout = (RelativeLayout) findViewById(com.taltedex.calendar.classic.R.id.loading_layout);
                loadingIcon = (ImageView) findViewById(com.taltedex.calendar.classic.R.id.loading_icon);
                loadingLayout.setVisibility(View.VISIBLE);
                Animation finishAnim = AnimationUtils.loadAnimation(context, com.taltedex.calendar.classic.R.anim.weather_rotate_anim);
                loadingIcon.startAnimation(finishAnim);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;

        }

        @Override
        protected List<ScheduleGroup> doInBackground(Object... params) {
            // params[0] must be the Boolean given to execute; any other type fails this cast.
            skipReload = (Boolean) params[0];
            List<ScheduleGroup> days = new ArrayList<>();
            if (showProgress) {
                days = reloadDays(true);
            } else {
                if (!skipReload) {
                    reloadCurrentRange();
                }
                days = mergeDays(filterName, schedules, birthdayDays);
            }
            return days;
        }

        @Override
        protected void onPostExecute(List<ScheduleGroup> days) {
            super.onPostExecute(days);

            if (showProgress) {
                loadingLayout.setVisibility(View.GONE);
                if (loadingIcon.getAnimation() != null) {
                    loadingIcon.setAnimation(null);
                }
            }

            dayItems.clear();
            dayItems.addAll(days);
            adapter.notifyDataSetChanged();

            isLoading = false;
            // A scroll requested by the change receiver happens once, after the new rows reach the
            // adapter.
            if (scrollPending) {
                scrollToDate(scrollTarget);
            }
            scrollPending = false;

            if (adapter.getItemCount() == 0) {
                findViewById(com.taltedex.calendar.classic.R.id.no_schedule_layout).setVisibility(View.VISIBLE);
                if (filterName.equals("全部")) {
                    noScheduleText.setText("暂无日程\n快创建日程，养成良好记录习惯\n让时间听你的话~");
                } else {
                    noScheduleText.setText("近期无此类别的日程");
                }

            } else {
                findViewById(com.taltedex.calendar.classic.R.id.no_schedule_layout).setVisibility(View.GONE);
            }
            updateBackToTodayButton();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.taltedex.calendar.classic.R.layout.schedule_list);

        DeviceUtil.setStatusBarColor(this, getResources().getColor(com.taltedex.calendar.classic.R.color.main_color));
        settings = new CalendarPrefs(this);
        // Only the presence of the birthdayList extra matters, not its value.
        if (getIntent() != null && getIntent().hasExtra("birthdayList")) {
            birthdayListMode = true;
        }
        // The receiver reads birthdayListMode back from this preference. After a change broadcast
        // the list therefore keeps the mode it was started with.
        settings.setHasBirthList(birthdayListMode);
        // initViews must run first: the first load in initData uses the loading views, adapter and
        // layoutManager set up there.
        initViews();
        initData();

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        titleLayout.setVisibility(View.VISIBLE);
        super.onResume();

    }

    /**
     * Handles the schedule and birthday update broadcasts: rereads the mode from preferences,
     * records the first visible card as scroll target, and reloads with a full re-query since
     * isSwitch is false.
     */
    class ScheduleChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            settings = new CalendarPrefs(ScheduleList.this);
            birthdayListMode = settings.isHasBirthList();
            scrollPending = true;
            updateVisibleDate();
            refreshData(false);

        }
    }

}
