/*
 * Shows schedules, and in birthday mode also days that have only birthday or memorial cards, as
 * day groups loaded in 90-day pages that grow forward or backward as the user pulls. loadRange
 * moves window bounds kept in fields, querySchedules reads local and displayed system-calendar
 * schedules for a range, loadDays collects birthday days, and buildDayList groups and merges them.
 * ScheduleLoadTask does first and full loads into dayList; pull refreshes go through
 * RefreshRunnable and RefreshUiRunnable. An update broadcast re-queries the whole window and
 * scrolls back to the row that was on top.
 */
package com.taltedex.calendar.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.AllEdit;
import com.taltedex.calendar.birthday.activity.EditBirthdayActivity;
import com.taltedex.calendar.birthday.activity.EditMemorialActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.fragment.BaseFragment;
import com.taltedex.calendar.schedule.ScheduleActivity;
import com.taltedex.calendar.schedule.ScheduleDayGrouper;
import com.taltedex.calendar.schedule.ScheduleListAdapter;
import com.taltedex.calendar.schedule.ScheduleOpener;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.view.swipe2refresh.RefreshDirection;
import com.taltedex.calendar.view.swipe2refresh.SwipeRefreshLayout;

import app.calendar.card.BirthdayItem;
import app.calendar.card.CardBuilder;
import app.calendar.card.ScheduleItem;
import data.ScheduleGroup;
import app.prefs.CalendarPrefs;
import calendar.provider2.CalendarDataSource;
import app.systemcalendar.SystemCalendarStore;
import app.task.ProgressAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScheduleListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private ScheduleDao scheduleDao;

    // 当前计算一页日历的起始日期
    private Calendar pageStartCalendar;
    // 当前计算一页日历的结束日期
    private Calendar pageEndCalendar;
    /**
     * Captured once in initReceiverAndCalendars and never reassigned, so the back-to-today logic
     * keeps comparing against that day while the fragment lives.
     */
    private Calendar todayCalendar;
    View rootView;
    CalendarPrefs prefs;
    private TextView titleText;
    private TextView dateLabel;
    private TextView addScheduleView;
    /**
     * True from onPreExecute to onPostExecute of a ScheduleLoadTask; loadIfEmpty skips and reload
     * defers while it is set, but pull-refresh page loads neither set nor check it.
     */
    private boolean loading = false;
    private long lastLoadTime;
    private RelativeLayout leftBackLayout;

    private RelativeLayout titleLayout;

    private RecyclerView recyclerView;
    private TextView backTodayView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Rows the adapter shows; it is passed to ScheduleListAdapter in initViews and afterwards only
     * cleared or added to, never reassigned, each time followed by notifyDataSetChanged.
     */
    List<ScheduleGroup> dayList = new ArrayList<ScheduleGroup>();
    /**
     * Schedules of the loaded window: replaced by loadSchedules and rebuildSchedules, extended
     * page by page by loadMoreSchedules.
     */
    List<Schedule> scheduleList = new ArrayList<Schedule>();
    /**
     * Day groups that hold at least one birthday or memorial card; loadSchedules appends to it and
     * rebuildSchedules refills it for the whole window.
     */
    ArrayList<ScheduleGroup> dayListCache = new ArrayList<ScheduleGroup>();
    ScheduleListAdapter scheduleAdapter;
    TextView emptyText;
    ScheduleUpdateReceiver updateReceiver = new ScheduleUpdateReceiver();
    /**
     * The value 全部 selects the empty-state hint about pulling for more; any other value selects
     * the no-schedules-in-this-category hint.
     */
    String categoryFilter = "全部";
    private Calendar baseCalendar;
    /**
     * After loadRange(true) this is the first day of the newest forward page, where loadDays(true,
     * true) starts scanning; after a backward load it holds that page's last day.
     */
    Calendar rangeStart = Calendar.getInstance();
    /**
     * Earliest loaded day: the base instant at start, then the first day of each backward page;
     * rebuildSchedules and loadDays(true, false) start from it.
     */
    Calendar rangeEnd = Calendar.getInstance();
    /**
     * Last day of the furthest forward page, set by loadRange(true); before the first forward load
     * it is the instant the fragment was constructed.
     */
    Calendar queryEnd = Calendar.getInstance();
    int pageCount = 0;
    LinearLayoutManager layoutManager;

    /**
     * Set by the update receiver so the next ScheduleLoadTask result scrolls to scrollTarget;
     * cleared after that result, or by updateScrollDate when the top row is null.
     */
    boolean pendingScroll = false;
    Calendar scrollTarget = Calendar.getInstance();
    /**
     * loadRange moves the window by this many days; loadDays scans forward pages with its own
     * literal 90.
     */
    private static final int DAYS_PER_PAGE = 90;
    /**
     * When true, buildDayList also returns days that have only birthday cards; taken from the
     * birthdayList intent extra and later from CalendarPrefs on each update broadcast.
     */
    boolean birthdayMode = false;

    TextView createScheduleView;
    /**
     * All page bounds start at the same instant. The first forward page therefore begins today, and
     * the first backward page ends one day earlier.
     */
    private void initReceiverAndCalendars() {
        // Either broadcast makes ScheduleUpdateReceiver re-query the whole loaded window;
        // onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taltedex.calendar.action.schedule.update");
        filter.addAction("com.taltedex.calendar.action.birthday.update");
        getActivity().registerReceiver(updateReceiver, filter);
        // Each bound is a separate clone because loadRange shifts pageStartCalendar and
        // pageEndCalendar in place with add().
        baseCalendar = Calendar.getInstance();
        pageStartCalendar = (Calendar) baseCalendar.clone();
        pageEndCalendar = (Calendar) baseCalendar.clone();
        todayCalendar = (Calendar) baseCalendar.clone();
        rangeEnd = (Calendar) baseCalendar.clone();
        scheduleDao = new ScheduleDao(getActivity());
    }
    private void initViews() {
        emptyText = (TextView) rootView.findViewById(R.id.no_text);

        titleLayout = (RelativeLayout) rootView.findViewById(butterknife.R.id.title);
        titleLayout.setVisibility(View.GONE);
        titleText = (TextView) rootView.findViewById(R.id.title_text_button);
        // birthdayMode is read here, so onCreateView decides it before calling initViews.
        if (birthdayMode) {
            titleText.setText("全部列表");
        } else {
            titleText.setText(R.string.schedule_list);
        }

        leftBackLayout = (RelativeLayout) rootView.findViewById(R.id.left_back);
        leftBackLayout.setVisibility(View.GONE);
        leftBackLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        backTodayView = (TextView) rootView.findViewById(R.id.back_today);
        backTodayView.setVisibility(View.GONE);
        backTodayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToToday();
            }
        });

        addScheduleView = (TextView) rootView.findViewById(R.id.add_schedule);
        addScheduleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor gets the current time as its start and whether birthday mode is on.
                Intent intent = new Intent(getActivity(),
                        AllEdit.class);
                intent.putExtra("starttime", Calendar.getInstance()
                        .getTimeInMillis());
                intent.putExtra("hasBirthList",birthdayMode);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });

        createScheduleView = (TextView) rootView.findViewById(R.id.create_schedule);
        createScheduleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), ScheduleActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // 下拉刷新控件，实现其接口就可以使用了
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresher);
        // BOTH allows a top pull for the earlier page and a bottom pull for the later one;
        // onRefresh receives which it was.
        refreshLayout.setDirection(RefreshDirection.BOTH);
        refreshLayout.setColorSchemeColors(Color.parseColor("#dc3c3c"), Color.parseColor("#dc3c3c"));
        refreshLayout.setOnRefreshListener(this);

        // 列表控件
        scheduleAdapter = new ScheduleListAdapter(getActivity(), dayList);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(scheduleAdapter);
        // The back-to-today button is recomputed on every scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateTodayButton();
            }
        });
        scheduleAdapter.setOnItemListener(new ScheduleListAdapter.ItemListener() {
                                              @Override
                                              public void onItemClick(int position) {
                                                  Object item = scheduleAdapter.getItemAt(position);
                                                  HashMap<String,String> map = new HashMap<>();
                                                  // Null rows and rows that are neither ScheduleItem
                                                  // nor BirthdayItem do nothing on click.
                                                  if(item != null) {
                                                      if (item instanceof ScheduleItem) {
                                                          openSchedule((ScheduleItem) item);
                                                          StatService.onEvent(getContext(), "日程列表点击日程", "日程列表点击日程");
                                                      } else if (item instanceof BirthdayItem) {
                                                          BirthdayItem birthdayItem = (BirthdayItem) item;
                                                          Intent intent = null;
                                                          // Memorials and birthdays open their own editors and are
                                                          // marked as coming from the list.
                                                          if (birthdayItem.isMemorial()) {
                                                              StatService.onEvent(getContext(), "日程列表点击纪念日", "日程列表点击纪念日");
                                                              intent = new Intent(getContext(), EditMemorialActivity.class);
                                                              intent.putExtra("isFromBirthdayList",true);
                                                          } else {
                                                              StatService.onEvent(getContext(), "日程列表点击生日", "日程列表点击生日");
                                                              intent = new Intent(getContext(), EditBirthdayActivity.class);
                                                              intent.putExtra("isFromBirthdayList",true);
                                                          }
                                                          intent.putExtra("id", birthdayItem.getId());
                                                          startActivity(intent);
                                                      }
                                                  }
                                              }

                                              @Override
                                              public boolean onItemLongClick(final int position) {
                                                  return false;
                                              }
                                          }
        );
        // Read back after setLayoutManager so updateTodayButton, scrollToDate and updateScrollDate
        // all use this manager.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    /**
     * Replaces scheduleList with the next forward page, adds that page's birthday days to
     * dayListCache and groups them by day.
     */
    private List<ScheduleGroup> loadSchedules(boolean isNext) {
        // loadRange must run first: it sets rangeStart to the new page's first day, which
        // loadDays(true, true) then scans for 90 days. dayListCache is appended to, not cleared,
        // so birthday days of every page loaded this way accumulate.
        List<Schedule> rangeSchedules = loadRange(isNext);
        scheduleList.clear();
        scheduleList.addAll(rangeSchedules);
        dayListCache.addAll(loadDays(true, isNext));
        return buildDayList(categoryFilter, scheduleList, dayListCache);
    }

    final void scrollToDate(Calendar targetDay) {
        // The adapter maps the date to a row; offset 0 puts that row at the top of the list.
        int position = scheduleAdapter.findDayPosition(targetDay);
         layoutManager.scrollToPositionWithOffset(position, 0);
    }

    private void openSchedule(ScheduleItem scheduleItem){
        // Rows with id -1 are ignored.
        if(scheduleItem.getId() == -1){
            return;
        }
        // A row carrying its Schedule opens the preview directly; otherwise the schedule is looked
        // up by id and uuid, with its start time passed for both time arguments.
        if(scheduleItem.getSchedule() != null){
            ScheduleOpener.openPreview(getActivity(),scheduleItem.getSchedule());
        }else{
            ScheduleOpener.openSchedule(getContext(),scheduleItem.getId(),scheduleItem.getUuid(),
                    scheduleItem.getStartTime(),scheduleItem.getStartTime());
        }

    }

    private void refreshSchedules(final boolean reloadFlag) {
        // The empty-state layout is hidden before loading and shown again by onPostExecute if no
        // rows result. No spinner and no new page here: reloadFlag true only regroups the cached
        // lists, false re-queries the whole window first.
        rootView.findViewById(R.id.no_schedule_layout).setVisibility(View.GONE);
        boolean showLoading = false;
        ScheduleLoadTask loadTask = new ScheduleLoadTask(getActivity(),showLoading);
        loadTask.execute(reloadFlag);
    }

    private List<ScheduleGroup> buildDayList(String categoryName,List<Schedule> scheduleList,List<ScheduleGroup> timeScheduleList) {
        List<ScheduleGroup> dayItems2 = new ArrayList<ScheduleGroup>();

        List<Schedule> tempList = new ArrayList<>();
        tempList.addAll(scheduleList);
        // Schedules are grouped on a copy of the list; each birthday day then either joins the
        // schedule group of the same day or, when there is none, goes into dayItemsCopy.
        dayItems2 = ScheduleDayGrouper.groupByDay(getContext(), tempList);
        ArrayList<ScheduleGroup> dayItemsCopy = new ArrayList<>();

        if(timeScheduleList != null) {
            for (int k = 0; k < timeScheduleList.size(); k++) {
                ScheduleGroup timeSchedule = timeScheduleList.get(k);
                boolean used = false;
                for (ScheduleGroup daySchedule : dayItems2) {
                    if (DateUtils.isSameDay(timeSchedule.date, daySchedule.date)) {
                        // This adds to the group returned by the grouper, so its birthday cards
                        // stay in the result in both modes.
                        daySchedule.children.addAll(timeSchedule.children);
                        used = true;
                        break;
                    }
                }
                if (!used) {
                    dayItemsCopy.add(timeSchedule);
                }
            }
        }
        if(dayItems2 != null && dayItems2.size() > 0) {
            dayItemsCopy.addAll(dayItems2);
        }

        // Ascending by each group's date in milliseconds; a null group compares equal to anything.
        Collections.sort(dayItemsCopy, new Comparator<ScheduleGroup>() {
            @Override
            public int compare(ScheduleGroup scheduleItem1, ScheduleGroup scheduleItem2) {
                if (scheduleItem1 != null && scheduleItem2 != null && scheduleItem1.date.getTimeInMillis() > scheduleItem2.date.getTimeInMillis()) {
                    return 1;
                } else if (scheduleItem1 != null && scheduleItem2 != null && scheduleItem1.date.getTimeInMillis() < scheduleItem2.date.getTimeInMillis()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // Only birthday mode returns the combined, date-sorted list; otherwise the schedule groups
        // are returned and birthday-only days are dropped. Example: schedules on Jan 3 and Jan 5
        // and birthdays on Jan 3 and Jan 4 give Jan 3 (schedules plus birthdays), Jan 4, Jan 5 in
        // birthday mode, and Jan 3 and Jan 5 otherwise.
        if(birthdayMode) {
            dayItems2 = dayItemsCopy;
        }

        return dayItems2;
    }

    private List<ScheduleGroup> loadDays(boolean init,boolean isNext) {
        // Scans pageSize consecutive days from a start bound and keeps only the days for which
        // CardBuilder returns at least one card.
        final List<ScheduleGroup> days = new ArrayList<ScheduleGroup>();
        Calendar now = Calendar.getInstance();
        int pageSize = 90;
        int start = 0;
        Calendar temp = Calendar.getInstance();
        if(isNext) {
            pageCount++;
            temp = (Calendar) rangeStart.clone();
        }else{
            // Counts whole days from rangeEnd to queryEnd inclusive; rounding the millisecond
            // difference absorbs days an hour short or long. Example: rangeEnd Jan 1 and queryEnd
            // Mar 31 of a non-leap year give 89 + 1 = 90 days.
            pageSize = (int) Math.round((queryEnd.getTimeInMillis() - rangeEnd.getTimeInMillis()) / 86400000.0) + 1;
            temp = (Calendar) rangeEnd.clone();
        }
        while (start < pageSize) {
            ScheduleGroup scheduleItem = new ScheduleGroup();
            scheduleItem.date = Calendar.getInstance();
            scheduleItem.date.setTimeInMillis(temp.getTimeInMillis());
            scheduleItem.children = CardBuilder.buildBirthdayCards(getContext(), scheduleItem.date);
            if(scheduleItem.children.size() > 0) {
                days.add(scheduleItem);
            }
            start++;
            // The step direction follows init, not isNext: with init true the scan runs forward
            // from either start bound.
            if (init) {
                temp.add(Calendar.DATE, 1);
            } else {
                temp.add(Calendar.DATE, -1);
            }
        }
        return days;
    }

    private List<Schedule> querySchedules(Calendar rangeStart,Calendar rangeEnd){
        List<Schedule> scheduleList = new ArrayList<Schedule>();
        scheduleList.clear();
        List<Schedule> allScheduleList = new ArrayList<Schedule>();
        allScheduleList.addAll(scheduleDao.getAllSchedules());
        // Local schedules in the range plus schedules from the displayed system calendars.
        List<Schedule> tempSchedules = scheduleDao.querySchedulesBetween(rangeStart.getTime(),rangeEnd.getTime());
        tempSchedules.addAll(queryExtraSchedules(rangeStart.getTime(),rangeEnd.getTime()));
        for (Schedule schedule : tempSchedules) {

            Date startTime = schedule.getStartDate();
            // getPriority() is used as an offset in seconds from the start time.
            Date firstTime = new Date((startTime.getTime() + schedule.getPriority() * 1000L));
            // No offset, or an offset time or end on the start's date, leaves the schedule as it
            // is; an offset time on the end's date sets its first date to midnight of the end day;
            // anything else is marked all-day. Example: start Jan 1 23:00 and offset 7200 s give
            // Jan 2 01:00; with end Jan 2 05:00 the first date becomes Jan 2 00:00, with end Jan 4
            // it becomes all-day.
            if (schedule.getPriority() == 0
                    || (DateUtils.isSameDate(startTime, firstTime) || DateUtils.isSameDate(
                    startTime, schedule.getEndDate()))) {


            } else if (DateUtils.isSameDate(firstTime, schedule.getEndDate())) {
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
            scheduleList.add(schedule);
        }

        // Sorted by end time ascending before ScheduleFilter.filter, whose result replaces the
        // list.
        Collections.sort(scheduleList, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule s1, Schedule s2) {

                if (s1.getEndDate().getTime() > s2.getEndDate().getTime()) {
                    return 1;
                } else if (s1.getEndDate().getTime() < s2.getEndDate().getTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        scheduleList = ScheduleFilter.filter(getContext(), scheduleList);


        return scheduleList;
    }

    /**
     * Moves the loaded window by one DAYS_PER_PAGE block and returns only the schedules of that
     * new block. Forward example, non-leap year: with pageEndCalendar on Jan 1 it queries Jan 1 to
     * Mar 31 and leaves pageEndCalendar on Apr 1. Backward example: with pageStartCalendar on Jan
     * 1 it queries Oct 3 to Dec 31 of the prior year and leaves pageStartCalendar on Oct 3. The
     * bounds keep the time of day they were created with; the query takes them as whole days.
     */
    private List<Schedule> loadRange(boolean isNext) {
        List<Schedule> schedules = new ArrayList<Schedule>();
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        if(isNext){
            // rangeStart becomes the new forward page's first day; loadSchedules relies on this
            // when it scans birthdays next.
            rangeStart = (Calendar) pageEndCalendar.clone();

            startCalendar = (Calendar) pageEndCalendar.clone();
            pageEndCalendar.add(Calendar.DATE, DAYS_PER_PAGE);
            endCalendar = (Calendar) pageEndCalendar.clone();
            endCalendar.add(Calendar.DATE, -1);
            // queryEnd follows the last day of the furthest forward page, for rebuildSchedules.
            queryEnd = (Calendar) endCalendar.clone();
        }else{
            endCalendar = (Calendar) pageStartCalendar.clone();
            endCalendar.add(Calendar.DATE, -1);
            rangeStart = (Calendar) endCalendar.clone();
            pageStartCalendar.add(Calendar.DATE, -DAYS_PER_PAGE);
            startCalendar = (Calendar) pageStartCalendar.clone();
            // rangeEnd follows the earliest loaded day, so rebuildSchedules also covers backward
            // pages.
            rangeEnd = (Calendar) pageStartCalendar.clone();
        }
        schedules = querySchedules(startCalendar,endCalendar);

        return schedules;
    }

    final List<ScheduleGroup> loadMoreSchedules(boolean isNext) {
        // Unlike loadSchedules, this appends to scheduleList and groups only the new page without
        // birthday days; RefreshUiRunnable adds the returned groups to dayList.
        List<Schedule> rangeSchedules = loadRange(isNext);
        scheduleList.addAll(rangeSchedules);
        return buildDayList(categoryFilter,rangeSchedules,null);
    }


    @Override
    public void onRefresh(RefreshDirection direction) {
        // new Handler() uses the calling thread's looper; after 2 s RefreshRunnable runs there and
        // moves the load to the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new RefreshRunnable(this, direction), 2000L);
    }

    public void updateTodayButton() {
        // The check is posted and runs later, reading dayList and the layout manager as they are
        // at that time.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ScheduleGroup viewScheduleItem = null;
                boolean hasToday = false;
                if (dayList != null && dayList.size() > 0) {
                    for (int i = 0; i < dayList.size(); i++) {
                        if (DateUtils.isSameDay(dayList.get(i).date, todayCalendar)) {
                            hasToday = true;
                            break;
                        }
                    }
                }
                // With no today group in dayList there is nothing to return to, so the button
                // hides.
                if(!hasToday){
                    backTodayView.setVisibility(View.GONE);
                    return;
                }

                // Maps the first visible position to its day group, treating each group as one row
                // followed by one row per child. Example: groups with 2 and 3 children and
                // position 4: group 0 leaves 4 - 1 - 2 = 1, group 1 leaves 1 - 1 = 0 < 3, so group
                // 1 is chosen. A position past all groups leaves the last group chosen.
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if(firstVisiblePosition < 0){
                    firstVisiblePosition = 0;
                }
                for(int i = 0;i<dayList.size();i++){
                    viewScheduleItem = dayList.get(i);
                    if(firstVisiblePosition == 0){
                        break;
                    }
                    firstVisiblePosition--;
                    if(firstVisiblePosition < viewScheduleItem.children.size()){
                        break;
                    }else{
                        firstVisiblePosition -= viewScheduleItem.children.size();
                    }
                }

                // The button shows only while the chosen group is not today.
                if(viewScheduleItem != null){
                    if(DateUtils.isSameDay(viewScheduleItem.date,todayCalendar)){
                        backTodayView.setVisibility(View.GONE);
                    }else{
                        backTodayView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Re-queries the whole loaded window in one call and replaces scheduleList. The window runs
     * from rangeEnd (earliest loaded start) to queryEnd (end of the latest forward page). The
     * birthday days of all loaded pages are rescanned into dayListCache.
     */
    public void rebuildSchedules() {
        scheduleList.clear();
        scheduleList.addAll(querySchedules(rangeEnd,queryEnd));
        dayListCache.clear();
        // loadDays(true, false) takes its day count from rangeEnd to queryEnd but steps forward
        // from rangeEnd, so the scan covers the whole window in date order.
        dayListCache.addAll(loadDays(true, false));
    }

    /**
     * 设置日程的类别
     * @param categoryName
     * @param isSwitch
     */
    public void setCategory(String categoryName,boolean isSwitch) {
        // Stored before reload so onPostExecute picks the empty-state text for the new value;
        // isSwitch true regroups cached data without re-querying.
        this.categoryFilter = categoryName;
        reload(isSwitch);
    }

    /**
     * 重新加载数据
     */
    public void reload(final boolean isSwitch) {
        // While a ScheduleLoadTask runs, a background thread waits 200 ms and messages uiHandler,
        // which then calls refreshSchedules without checking loading again.
        if (!loading) {
            refreshSchedules(isSwitch);
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = 100;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSwitch",isSwitch);
                    message.setData(bundle);
                    uiHandler.sendMessage(message);

                }
            }.start();
        }
    }

    /**
     * Uses the looper of the thread that constructs the fragment; message 100 carries isSwitch in
     * its Bundle and starts refreshSchedules.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if(msg.what == 100){
                Bundle bundle = msg.getData();
                boolean isSwitch = bundle.getBoolean("isSwitch");
                refreshSchedules(isSwitch);
            }
        }
    };

    @Override
    public void loadIfEmpty() {
        // Shows the spinner and loads through loadSchedules(true), so each call that runs moves
        // pageEndCalendar forward another 90 days.
        if(!loading){
            ScheduleLoadTask loadTask = new ScheduleLoadTask(getActivity(),true);
            loadTask.execute(false);
        }
    }

    /**
     * Loads data and installs the result as dayList. With needLoading the constructor shows the
     * spinner and the task loads the next forward page; without it the Boolean parameter picks
     * regrouping the cached lists (true) or re-querying the whole window (false).
     */
    class ScheduleLoadTask extends ProgressAsyncTask<Object,Void,List<ScheduleGroup>> {

        Dialog loadingDialog;
        boolean showLoading = true;
        RelativeLayout loadingLayout;
        boolean reloadFlag = false;
        ImageView loadingIcon;

        public ScheduleLoadTask(Context context,boolean needLoading){
            super(context);
            this.setCancelable(false);
            showLoading = needLoading;
            if(needLoading) {
                // These views are looked up only when needLoading is set, and onPostExecute
                // touches them only under the same flag.
                loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
                loadingIcon = (ImageView) rootView.findViewById(R.id.loading_icon);
                loadingLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(context,
                        R.anim.weather_rotate_anim);
                loadingIcon.startAnimation(animation);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
        }

        @Override
        protected List<ScheduleGroup> doInBackground(Object... params) {
            // Every execute call in this fragment passes exactly one Boolean.
            reloadFlag = (Boolean)params[0];
            List<ScheduleGroup> items = new ArrayList<>();
            if(showLoading) {
                items = loadSchedules(true);
            }else{
                if (!reloadFlag) {
                   rebuildSchedules();
                }
                items = buildDayList(categoryFilter,scheduleList,dayListCache);
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<ScheduleGroup> scheduleItems) {
            super.onPostExecute(scheduleItems);
            if(showLoading) {
                loadingLayout.setVisibility(View.GONE);
                if (loadingIcon.getAnimation() != null) {
                    loadingIcon.setAnimation(null);
                }
            }
            // dayList is refilled in place, not replaced, because the adapter was built with this
            // list object.
            dayList.clear();
            dayList.addAll(scheduleItems);
            scheduleAdapter.notifyDataSetChanged();
            loading = false;

            // pendingScroll applies to this one result and is reset whether or not the scroll ran.
            if(pendingScroll){
                scrollToDate(scrollTarget);
            }

            pendingScroll = false;
            if (scheduleAdapter.getItemCount() == 0) {
                rootView.findViewById(R.id.no_schedule_layout).setVisibility(View.VISIBLE);
                if(categoryFilter.equals("全部")){
                    emptyText.setText("暂无日程\n上拉或下拉刷新查看未来或过去日程");
                }else{
                    emptyText.setText("近期无此类别的日程");
                }
            } else {
                rootView.findViewById(R.id.no_schedule_layout).setVisibility(View.GONE);
            }
            updateTodayButton();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {

        // The inflated view is kept across calls; if still attached to an earlier parent it is
        // detached first, because an Android View can have only one parent.
        if(rootView != null){
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if(parent != null){
                parent.removeView(rootView);
            }
        }else {
            rootView = inflater.inflate(R.layout.schedule_list, container, false);

            prefs = new CalendarPrefs(getContext());

            // birthdayMode comes from the hosting activity's intent and is saved to CalendarPrefs,
            // where ScheduleUpdateReceiver reads it back.
            if(getActivity().getIntent() != null && getActivity().getIntent().hasExtra("birthdayList")){
                birthdayMode = true;
            }
            prefs.setHasBirthList(birthdayMode);
            initViews();
            initReceiverAndCalendars();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in initReceiverAndCalendars.
        getActivity().unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    public void backToToday(){
        int position = scheduleAdapter.findDayPosition(todayCalendar);
        // A negative position means today has no row; nothing scrolls and the button keeps its
        // state, but the statistics event is still sent.
        if (position >= 0) {
            layoutManager.scrollToPositionWithOffset(position, 0);
            backTodayView.setVisibility(View.GONE);
        }
        StatService.onEvent(getContext(), "日程列表回今天", "日程列表回今天");
    }

    class ScheduleUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads birthdayMode, records the top row's date for the scroll-back, then
            // re-queries the whole window through reload(false).
            prefs = new CalendarPrefs(getContext());
            birthdayMode = prefs.isHasBirthList();
            pendingScroll = true;
            updateScrollDate();
            reload(false);
        }
    }

    public void updateScrollDate(){
        // View.post runs the lookup later on the UI thread.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if(firstCompletelyVisibleItemPosition >= 0){
                    // A position at or beyond the adapter's count leaves scrollTarget and
                    // pendingScroll unchanged.
                    if(scheduleAdapter == null || scheduleAdapter.getItemCount() <= firstCompletelyVisibleItemPosition){
                        return;
                    }
                    Object item = scheduleAdapter.getItemAt(firstCompletelyVisibleItemPosition);
                    if(item == null){
                       pendingScroll = false;
                       return;
                    }

                    // Schedules scroll back by their end time, birthdays by their date; other row
                    // types keep the previous scrollTarget while pendingScroll stays set.
                    if(item instanceof ScheduleItem) {
                        ScheduleItem scheduleItem = (ScheduleItem) item;
                        scrollTarget.setTimeInMillis(scheduleItem.getEndTime());
                    } else if (item instanceof BirthdayItem) {
                        BirthdayItem birthdayItem = (BirthdayItem) item;
                        scrollTarget.setTimeInMillis(birthdayItem.getDateMillis());
                    }
                }
            }
        });
    }

    public ArrayList<Schedule> queryExtraSchedules(Date startTmp, Date endDate) {
        Context context;
        CalendarDataSource dataSource;
        ArrayList<Schedule> schedules;

        context = getContext();

        schedules = new ArrayList<Schedule>();

        dataSource = new CalendarDataSource(context);
        SystemCalendarStore store = new SystemCalendarStore(context);
        // System-calendar schedules are added only when the store reports them displayed and
        // returns a non-null id array; otherwise the list is empty.
        if (store.isDisplayed()) {
            Long[] ids = store.getDisplayedIds();
            if (ids != null) {
                schedules.addAll(dataSource.getSchedulesInRange(startTmp, endDate, ids));
            }
        }
        return schedules;
    }

}
