/*
 * Hosts the main calendar screen: a two-page week strip that slides between weeks, a month view
 * inside a scrolling MainLayout, date headers, a solar-term card and a news panel. A date picked
 * in a week cell, a month cell, the picker dialog or a back-to-today button becomes selectedDate,
 * and each handler then pushes that value to the other views: the headers, the month selection,
 * the week strip and the main layout's info area. initMainViews, run from onCreateView, builds the
 * views in a fixed order, works out the current solar term and its three five-day periods, and
 * starts a channel request whose result builds the news pager. Scroll callbacks from MainLayout
 * toggle the compact title and week row and switch between calendar and news mode, while the game
 * icon is updated through a Handler message.
 */
package com.taltedex.calendar.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.StartActivity;
import com.taltedex.calendar.WebViewActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.huangli.LunarCalendar;
import com.taltedex.calendar.nd.CalendarViewFlipper;
import com.taltedex.calendar.nd.WeekView;
import com.taltedex.calendar.nd.InfoView;
import com.taltedex.calendar.nd.MainFrame;
import com.taltedex.calendar.nd.MainLayout;
import com.taltedex.calendar.nd.MonthViewContainer;
import com.taltedex.calendar.schedule.ScheduleSearchActivity;
import com.taltedex.calendar.utils.AdConfigUtils;
import com.taltedex.calendar.utils.BitmapUtils;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.utils.SlideAnimations;
import com.taltedex.calendar.utils.SolarTermResources;
import com.taltedex.calendar.view.picker.DatePickerDialog2;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.AdConfig;
import app.network.ChannelItem;
import app.network.SolarTermItem;
import app.prefs.NewsPrefs;
import app.task.DateUtils;
import app.task.StringUtils;

/**
 * Owns selectedDate and every view that shows it; most public methods assume onCreateView has
 * already run and dereference the views without checks.
 */
public class MyListFragment extends Fragment {

    /**
     * JSON object keyed by solar-term name, each value holding first_hou, second_hou and third_hou
     * strings. loadSolarTerms looks it up with the names from R.array.solar_term, so every name
     * there must be a key here, or getJSONObject throws and the remaining terms are skipped.
     */
    public static final String solarTermsJson = "{\"\u5c0f\u5bd2\":{\"first_hou\":\"\u96c1\u5317\u4e61\",\"second_hou\":\"\u9e4a\u59cb\u5de2\",\"third_hou\":\"\u96c9\u96ca\"},\"\u5927\u5bd2\":{\"first_hou\":\"\u9e21\u59cb\u4e73\",\"second_hou\":\"\u5f81\u9e1f\u5389\u75be\",\"third_hou\":\"\u6c34\u6cfd\u8179\u575a\"},\"\u7acb\u6625\":{\"first_hou\":\"\u4e1c\u98ce\u89e3\u51bb\",\"second_hou\":\"\u86f0\u866b\u59cb\u632f\",\"third_hou\":\"\u9c7c\u965f\u8d1f\u51b0\"},\"\u96e8\u6c34\":{\"first_hou\":\"\u736d\u796d\u9c7c\",\"second_hou\":\"\u5019\u96c1\u5317\",\"third_hou\":\"\u8349\u6728\u840c\u52a8\"},\"\u60ca\u86f0\":{\"first_hou\":\"\u6843\u59cb\u534e\",\"second_hou\":\"\u4ed3\u5e9a\u9e23\",\"third_hou\":\"\u9e70\u5316\u4e3a\u9e20\"},\"\u6625\u5206\":{\"first_hou\":\"\u7384\u9e1f\u81f3\",\"second_hou\":\"\u96f7\u4e43\u53d1\u58f0\",\"third_hou\":\"\u59cb\u7535\"},\"\u6e05\u660e\":{\"first_hou\":\"\u6850\u59cb\u534e\",\"second_hou\":\"\u7530\u9f20\u5316\u4e3a\u9d3d\",\"third_hou\":\"\u8679\u59cb\u89c1\"},\"\u8c37\u96e8\":{\"first_hou\":\"\u840d\u59cb\u751f\",\"second_hou\":\"\u9e23\u9e20\u62c2\u5176\u7fbd\",\"third_hou\":\"\u6234\u80dc\u964d\u4e8e\u6851\"},\"\u7acb\u590f\":{\"first_hou\":\"\u877c\u8748\u9e23\",\"second_hou\":\"\u86af\u8693\u51fa\",\"third_hou\":\"\u738b\u74dc\u751f\"},\"\u5c0f\u6ee1\":{\"first_hou\":\"\u82e6\u83dc\u79c0\",\"second_hou\":\"\u9761\u8349\u6b7b\",\"third_hou\":\"\u9ea6\u79cb\u81f3\"},\"\u8292\u79cd\":{\"first_hou\":\"\u87b3\u8782\u751f\",\"second_hou\":\"\u9e43\u59cb\u9e23\",\"third_hou\":\"\u53cd\u820c\u65e0\u58f0\"},\"\u590f\u81f3\":{\"first_hou\":\"\u9e7f\u89d2\u89e3\",\"second_hou\":\"\u8729\u59cb\u9e23\",\"third_hou\":\"\u534a\u590f\u751f\"},\"\u5c0f\u6691\":{\"first_hou\":\"\u6e29\u98ce\u81f3\",\"second_hou\":\"\u87cb\u87c0\u5c45\u5b87\",\"third_hou\":\"\u9e70\u59cb\u631a\"},\"\u5927\u6691\":{\"first_hou\":\"\u8150\u8349\u4e3a\u8424\",\"second_hou\":\"\u571f\u6da6\u6ebd\u6691\",\"third_hou\":\"\u5927\u96e8\u65f6\u884c\"},\"\u7acb\u79cb\":{\"first_hou\":\"\u51c9\u98ce\u81f3\",\"second_hou\":\"\u767d\u9732\u964d\",\"third_hou\":\"\u5bd2\u8749\u9e23\"},\"\u5904\u6691\":{\"first_hou\":\"\u9e70\u4e43\u796d\u9e1f\",\"second_hou\":\"\u5929\u5730\u59cb\u8083\",\"third_hou\":\"\u79be\u4e43\u767b\"},\"\u767d\u9732\":{\"first_hou\":\"\u9e3f\u96c1\u6765\",\"second_hou\":\"\u7384\u9e1f\u5f52\",\"third_hou\":\"\u7fa4\u9e1f\u517b\u7f9e\"},\"\u79cb\u5206\":{\"first_hou\":\"\u96f7\u59cb\u6536\u58f0\",\"second_hou\":\"\u86f0\u866b\u576f\u6237\",\"third_hou\":\"\u6c34\u59cb\u6db8\"},\"\u5bd2\u9732\":{\"first_hou\":\"\u9e3f\u96c1\u6765\u5bbe\",\"second_hou\":\"\u96c0\u5165\u5927\u6c34\u4e3a\u86e4\",\"third_hou\":\"\u83ca\u6709\u9ec4\u534e\"},\"\u971c\u964d\":{\"first_hou\":\"\u8c7a\u4e43\u796d\u517d\",\"second_hou\":\"\u8349\u6728\u9ec4\u843d\",\"third_hou\":\"\u86f0\u866b\u54b8\u4fef\"},\"\u7acb\u51ac\":{\"first_hou\":\"\u6c34\u59cb\u51b0\",\"second_hou\":\"\u5730\u59cb\u51bb\",\"third_hou\":\"\u96c9\u5165\u5927\u6c34\u4e3a\u8703\"},\"\u5c0f\u96ea\":{\"first_hou\":\"\u8679\u85cf\u4e0d\u89c1\",\"second_hou\":\"\u5929\u6c14\u4e0a\u5347\u5730\u6c14\u4e0b\u964d\",\"third_hou\":\"\u95ed\u585e\u800c\u6210\u51ac\"},\"\u5927\u96ea\":{\"first_hou\":\"\u9e43\u9e25\u4e0d\u545c\",\"second_hou\":\"\u864e\u59cb\u4ea4\",\"third_hou\":\"\u8354\u633a\u51fa\"},\"\u51ac\u81f3\":{\"first_hou\":\"\u86af\u8693\u7ed3\",\"second_hou\":\"\u9e8b\u89d2\u89e3\",\"third_hou\":\"\u6c34\u6cc9\u52a8\"}}";

    /**
     * The only message code gameHandler acts on; any other code falls through and is still
     * reported as handled.
     */
    public static final int MSG_SHOW_GAME_ICON = 1;

    SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年M月");
    /**
     * The one date every view follows; handlers store a clone, so later changes to the caller's
     * Calendar do not leak into it.
     */
    private Calendar selectedDate = Calendar.getInstance();
    private MainLayout mainLayout;
    private MainFrame mainFrame;
    private int pendingOffset;
    private TextView topBackTodayButton;
    /**
     * False while the news panel is showing, and datePickClick ignores taps then.
     */
    boolean pickerEnabled = true;
    /**
     * Filled by loadSolarTerms with every term not dated today; after sorting, its last entry may
     * be taken out to become currentTerm.
     */
    List<SolarTermItem> upcomingTerms = new ArrayList<SolarTermItem>();
    SolarTermItem currentTerm = new SolarTermItem();
    /**
     * Index into solarTermNames for currentTerm; it is also used to ask LunarCalendar for that
     * term's date.
     */
    int currentTermIndex = 0;
    /**
     * Per-index term dates for this year and next, replaced wholesale by
     * LunarCalendar.getSolarTermDates; index i lines up with solarTermNames[i] and
     * solarTermDescs[i].
     */
    Calendar[] thisYearHouDates = new Calendar[24];
    Calendar[] nextYearHouDates = new Calendar[24];
    /**
     * Static, so it is shared by all instances and reloaded from resources on each loadSolarTerms
     * call.
     */
    private static String[] solarTermNames;
    private static String[] solarTermDescs;

    /**
     * Week-strip taps already show in the week view, so only the headers, the month selection and
     * the main layout are updated.
     */
    WeekView.DateSelectedListener weekDateChangeListener = new WeekView.DateSelectedListener() {
        @Override
        public void onDateSelected(Calendar date, boolean isSelected) {
            selectedDate = (Calendar) date.clone();
            updateDateViews();
            updateMonthSelection();
            updateMainLayoutDate();
        }
    };

    /**
     * Month-view taps update the week strip instead of the month selection.
     */
    WeekView.DateSelectedListener monthDateChangeListener = new WeekView.DateSelectedListener() {
        @Override
        public void onDateSelected(Calendar date, boolean isSelected) {
            // While expanded, a tap on a day from a neighbouring month goes through moveToDate,
            // which pages the month view and sets selectedDate itself, so the code below must not
            // run as well.
            if (mainLayout.isMonthExpanded() && isSelected && date.get(Calendar.MONTH) != selectedDate.get(Calendar.MONTH)) {
                // Jump to the selected date in another month
                moveToDate(date, true);
                return;
            }

            selectedDate = (Calendar) date.clone();
            updateDateViews();
            showSelectedInWeekView();
            updateMainLayoutDate();
        }
    };

    /**
     * Built with no Looper argument, so it uses the looper of the thread that constructs the
     * fragment; showGameIcon posts here so the icon work runs on that thread.
     */
    private Handler gameHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Any exception is printed and swallowed; returning true marks the message handled
            // either way.
            try {
                switch (msg.what) {
                    case MSG_SHOW_GAME_ICON:
                        final String gameURL = msg.getData().getString("gameURL");
                        final String gameIconURL = msg.getData().getString("gameIconURL");
                        // A null or empty URL hides the icon, so no button is shown without a
                        // target.
                        if (StringUtils.isEmpty(gameURL) || StringUtils.isEmpty(gameIconURL)) {
                            gameIcon.setVisibility(View.GONE);
                            break;
                        }
                        gameIcon.setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(getActivity()).load(gameIconURL)
                                .into(gameIcon);
                        gameIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The ad config is looked up on each click, so changes to
                                // StartActivity.pendingNotices after the icon appears still take
                                // effect.
                                AdConfig adConfig = AdConfigUtils.findAdConfig(StartActivity.pendingNotices, "adcard");
                                if (adConfig.enabled) {
                                    WebViewActivity.openUrlWithAd(getActivity(), gameURL, "", adConfig.enabled, adConfig.adId, adConfig.adUrl, adConfig.adName);
                                } else {
                                    WebViewActivity.openUrl(getActivity(), gameURL, "");
                                }
                                StatService.onEvent(getActivity(), "游戏悬浮窗", "游戏悬浮窗");
                            }
                        });
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    });

    int scrollOffset = 0;
    /**
     * Receives MainLayout scroll events, which drive the pinned week row, the compact title bar
     * and the switch between calendar and news mode.
     */
    private MainLayout.ScrollListener scrollListener = new MainLayout.ScrollListener() {
        @Override
        public void onPinStateChanged(boolean visible) {
            // The month container and the weekday header are shown and hidden together, so the
            // header is never visible without its week row.
            if (visible) {
                monthContainer.setVisibility(View.VISIBLE);
                weekdayLayout.setVisibility(View.VISIBLE);
            } else {
                weekdayLayout.setVisibility(View.GONE);
                monthContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onOverScrolled2(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        }

        @Override
        public void onScrollPositionChanged(int l, int t, int oldl, int oldt) {
            // scrollOffset is the distance from the scroll range on either side: with a range of
            // 600, both t = 450 and t = 750 give 150.
            if (t >= mainLayout.getScrollRange()) {
                scrollOffset = t - mainLayout.getScrollRange();
            } else {
                // 下拉offset为正值
                scrollOffset = mainLayout.getScrollRange() - t;
            }
            // Applied on the next animation frame. The week row is only scrolled while the offset
            // is within getMonthViewHeight, so beyond that it stays where it last was.
            ViewCompat.postOnAnimation(weekDateLayout, new Runnable() {
                @Override
                public void run() {
                    if (scrollOffset <= DeviceUtil.getMonthViewHeight(getActivity())) {
                        weekDateLayout.scrollTo(0, scrollOffset);
                    }
                }
            });

            // The compact title appears once the full date header is within 10dp of the screen
            // top; at density 3 that means y < 30px.
            int[] lay = new int[2];
            topDateLayout.getLocationOnScreen(lay);
            if (lay[1] < (int) (10 * density)) {
                titleLayout1.setVisibility(View.VISIBLE);
            } else {
                titleLayout1.setVisibility(View.GONE);
            }
        }

        @Override
        public void onHeaderVisibilityChanged(boolean visible) {
            // newsLayout exists only after setupNewsPager has run on the channel result, so mode
            // changes before that are ignored.
            if (newsLayout == null) {
                return;
            }
            NewsPrefs newsPrefs = new NewsPrefs(getActivity());
            // A visible header means news mode: the mode is stored in NewsPrefs and the pager goes
            // back to its saved page.
            if (visible) {
                // 资讯模式：禁用日期选择
                pickerEnabled = false;
                newsPrefs.setShowNews(true);
                int viewPagerPos = newsPrefs.getViewpagerPos();
                newsPager.setCurrentItem(viewPagerPos);
                newsLayout.setVisibility(View.VISIBLE);
                backCalendarLayout.setVisibility(View.VISIBLE);
            } else {
                // 日历模式：启用日期选择
                pickerEnabled = true;
                newsPrefs.setShowNews(false);
                newsLayout.setVisibility(View.GONE);
                backCalendarLayout.setVisibility(View.GONE);
            }
        }
    };

    View.OnClickListener backTodayClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An expanded month view must page to today's month; the collapsed week strip slides
            // to today's week instead.
            if (mainLayout.isMonthExpanded()) {
                moveToDate(Calendar.getInstance(), true);
            } else {
                selectDate(Calendar.getInstance(), true, true);
            }
        }
    };

    View.OnClickListener datePickClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!pickerEnabled) {
                return;
            }
            // Opens on selectedDate, with the month passed as Calendar's zero-based value.
            DatePickerDialog2 datePicker = new DatePickerDialog2(context, true,
                    selectedDate.get(Calendar.YEAR), selectedDate
                    .get(Calendar.MONTH), selectedDate
                    .get(Calendar.DAY_OF_MONTH));
            datePicker.setOnDateSetListener(new DatePickerDialog2.DateSetListener() {

                @Override
                public void onDateSet(DatePickerDialog2 mDatePicker) {
                    // Same routing as backTodayClick: month paging when expanded, week sliding
                    // otherwise.
                    if (mainLayout.isMonthExpanded()) {
                        moveToDate(mDatePicker.getSelectedDate(), true);
                    } else {
                        selectDate(mDatePicker.getSelectedDate(), true, true);
                    }
                }
            });
            datePicker.show();
        }
    };

    /**
     * Null until initMainViews has run, so date changes before then skip the month view.
     */
    private void updateMonthSelection() {
        if (monthViewContainer == null) {
            return;
        }
        monthViewContainer.setSelectedDate(selectedDate);
    }

    /**
     * Shows which of currentTerm's three periods contains today and the day within it. Period
     * starts are 5 days apart: for a term on the 4th they are the 4th, 9th and 14th, so on the
     * 11th the third start is still ahead, the second began 2 days ago, and the second label shows
     * day 3.
     */
    private void updateSolarTermInfo() {
        if (mainLayout == null) {
            return;
        }
        solarTermDescText.setText(currentTerm.getDescription());
        List<SolarTermItem.SolarTermHou> hous = currentTerm.getHous();
        // With three periods or fewer, the texts are left as they were.
        if (hous != null && hous.size() > 2) {
            Calendar thirdHouDate = Calendar.getInstance();
            thirdHouDate.setTime(hous.get(2).getTime());
            int days = DateUtils.daysBetween(thirdHouDate, Calendar.getInstance());
            if (days >= 0) {
                solarTermDayNum.setText("三候•第" + (days + 1) + "天");
                if (hous.get(2) != null) {
                    solarTermHouText.setText(hous.get(2).getText());
                }
            } else {
                // Days are counted from the second period's start; a negative count means today
                // still falls in the first period.
                int num2 = DateUtils.daysSince(hous.get(1).getTime(), new Date());
                if (num2 >= 0) {
                    solarTermDayNum.setText("二候•第" + (num2 + 1) + "天");
                    if (hous.get(1) != null) {
                        solarTermHouText.setText(hous.get(1).getText());
                    }
                } else {
                    int num3 = DateUtils.daysSince(hous.get(0).getTime(), new Date());
                    solarTermDayNum.setText("初候•第" + (num3 + 1) + "天");
                    if (hous.get(0) != null) {
                        solarTermHouText.setText(hous.get(0).getText());
                    }
                }
            }
        }
    }

    /**
     * Moves the week strip to selectedDate without animation: a date in the shown week is just
     * marked, otherwise the current page is reloaded with the week that contains it.
     */
    private void showSelectedInWeekView() {
        WeekView currentView = (WeekView) calendarFlipper.getCurrentView();
        if (currentView.containsDate(selectedDate)) {
            currentView.setSelected(selectedDate);
            return;
        }
        // Steps back one day at a time to the configured first weekday. firstDayType is always
        // Calendar.MONDAY or Calendar.SUNDAY, so this ends within 6 steps; a Wednesday with Monday
        // first goes back 2 days.
        Calendar weekStart = (Calendar) selectedDate.clone();
        while (weekStart.get(Calendar.DAY_OF_WEEK) != firstDayType) {
            weekStart.add(Calendar.DATE, -1);
        }
        currentView.setStartAndSelected(weekStart, selectedDate);
    }

    /**
     * Rebuilds the weekday header row from scratch; removeAllViews keeps repeated calls (on
     * unhide, on a first-day change) from adding duplicate labels.
     */
    private void setupWeekdayHeader(int firstDay) {
        weekdayLayout = (LinearLayout) rootView.findViewById(R.id.weeks);
        weekdayLayout.removeAllViews();
        // The row is 40dp tall with 23dp top padding and 4dp side padding, converted with the
        // cached density.
        LinearLayout.LayoutParams weekdayFrameLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density));
        weekdayFrameLp.gravity = Gravity.CENTER;
        weekdayLayout.setLayoutParams(weekdayFrameLp);
        float paddingFactor = 23.0f;
        weekdayLayout.setPadding((int) (4 * density),
                (int) (paddingFactor * density), (int) (4 * density), 0);
        String[] dayNames;
        // The label order must match the week views' first day, Monday-first or Sunday-first.
        if (firstDay == Calendar.MONDAY) {
            dayNames = new String[]{"一", "二", "三", "四", "五", "六", "日"};
        } else {
            dayNames = new String[]{"日", "一", "二", "三", "四", "五", "六"};
        }
        for (int i = 0; i < 7; i++) {
            String dayName = dayNames[i];
            TextView dayText = new TextView(context);
            dayText.setIncludeFontPadding(false);
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Equal weights on all seven labels give them equal widths.
            itemLp.weight = 0.1f;
            dayText.setTextSize(15.0F);
            dayText.setText(dayName);
            // The two weekend labels use the theme colour and the rest use black.
            if (dayName.contains("六") || dayName.contains("日")) {
                dayText.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                dayText.setTextColor(getResources().getColor(R.color.black));
            }
            dayText.setLayoutParams(itemLp);
            dayText.setGravity(Gravity.CENTER_HORIZONTAL);
            weekdayLayout.addView(dayText);
        }
    }

    /**
     * Selects date in the week strip. oldDate is read before selectedDate changes so the slide
     * direction compares old and new dates. needUpdateMain controls only whether the main layout
     * follows, and withAnim chooses between an animated flip and an immediate page switch.
     */
    private void selectDate(Calendar date, final boolean needUpdateMain, boolean withAnim) {
        WeekView currentView = (WeekView) calendarFlipper.getCurrentView();
        WeekView nextView = (WeekView) calendarFlipper.getNextView();
        Calendar oldDate = currentView.getSelectedDate();
        selectedDate = (Calendar) date.clone();
        updateDateViews();
        updateMonthSelection();

        // Same week: only the highlighted cell moves and the page stays.
        if (currentView.containsDate(date)) {
            currentView.setSelected(date);
            if (needUpdateMain) {
                updateMainLayoutDate();
            }
            return;
        }

        // The hidden page is loaded with the target week before the flip, so it is ready when it
        // slides in.
        Calendar weekStart = (Calendar) date.clone();
        while (weekStart.get(Calendar.DAY_OF_WEEK) != firstDayType) {
            weekStart.add(Calendar.DATE, -1);
        }
        nextView.setStartAndSelected(weekStart, date);

        if (withAnim) {
            // Later dates slide in from the right and earlier ones from the left.
            if (date.after(oldDate)) {
                calendarFlipper.setInAnimation(SlideAnimations.SLIDE_IN_FROM_RIGHT);
                calendarFlipper.setOutAnimation(SlideAnimations.SLIDE_OUT_TO_LEFT);
            } else {
                calendarFlipper.setInAnimation(SlideAnimations.SLIDE_IN_FROM_LEFT);
                calendarFlipper.setOutAnimation(SlideAnimations.SLIDE_OUT_TO_RIGHT);
            }

            // The main layout update waits until the flip animation has ended.
            calendarFlipper.runAfterAnimation(new Runnable() {
                @Override
                public void run() {
                    if (needUpdateMain) {
                        updateMainLayoutDate();
                    }
                }
            });
        } else {
            // Without animation the page switches at once, and the main layout is updated whatever
            // needUpdateMain says.
            calendarFlipper.showNextPage();
            updateMainLayoutDate();
        }
    }

    /**
     * 加载二十四节气及其三候
     */
    private void loadSolarTerms() {
        // Builds a SolarTermItem for each of the 24 terms and splits them into currentTerm and
        // upcomingTerms. A term dated today becomes currentTerm directly. Terms already passed
        // this year get next year's date, and once the first term still ahead is found, it and
        // every later index keep this year's date.
        solarTermNames = getActivity().getResources().getStringArray(R.array.solar_term);
        solarTermDescs = getActivity().getResources().getStringArray(R.array.solar_term_desc);
        // Used only at the end, for the card's year and lunar-date text.
        LunarCalendar mLunarCalendar = new LunarCalendar(getContext());
        thisYearHouDates = LunarCalendar.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR));
        nextYearHouDates = LunarCalendar.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR) + 1);
        // Reset so that either a term dated today or the fallback after sorting decides the
        // current term.
        currentTerm = null;
        try {
            JSONObject json = new JSONObject(solarTermsJson);
            boolean termFound = false;
            // Fixed at 24: the names, the descriptions and both date arrays are indexed from 0 to
            // 23.
            for (int i = 0; i < 24; i++) {
                SolarTermItem item = new SolarTermItem();
                item.setIndex(i);
                String name = solarTermNames[i];
                item.setName(name);
                String desc = solarTermDescs[i];
                item.setDescription(desc);

                // 今天与今年该节气日期相差的天数
                int size = DateUtils.daysBetween(Calendar.getInstance(), thisYearHouDates[i]);
                // size is the day count from today to this year's date: 0 means today, negative
                // means already passed (which is why next year's date is taken below), and
                // positive means still ahead.
                if (size == 0) {
                    currentTerm = item;
                    currentTermIndex = i;
                    item.setCurrent(true);
                    item.setDate(thisYearHouDates[i]);
                    termFound = true;
                } else if (termFound) {
                    item.setCurrent(false);
                    item.setDate(thisYearHouDates[i]);
                } else {
                    if (size < 0) {
                        item.setCurrent(false);
                        item.setDate(nextYearHouDates[i]);
                    } else {
                        // The first term still ahead is flagged current, but because size is not 0
                        // it still goes into upcomingTerms below.
                        item.setCurrent(true);
                        item.setDate(thisYearHouDates[i]);
                        termFound = true;
                    }

                }

                // Three periods of five days each: a term on the 4th gets period starts on the
                // 4th, 9th and 14th. Working on a clone keeps the item's own date unchanged by the
                // adds.
                Calendar houDate = (Calendar) item.getDate().clone();
                JSONObject solarTerm = json.getJSONObject(item.getName());
                List<SolarTermItem.SolarTermHou> hous = new ArrayList<>();
                SolarTermItem.SolarTermHou hou1 = new SolarTermItem.SolarTermHou();
                hou1.setText(solarTerm.getString("first_hou"));
                hou1.setTime(houDate.getTime());
                hous.add(hou1);
                houDate.add(Calendar.DATE, 5);
                SolarTermItem.SolarTermHou hou2 = new SolarTermItem.SolarTermHou();
                hou2.setText(solarTerm.getString("second_hou"));
                hou2.setTime(houDate.getTime());
                hous.add(hou2);
                houDate.add(Calendar.DATE, 5);
                SolarTermItem.SolarTermHou hou3 = new SolarTermItem.SolarTermHou();
                hou3.setText(solarTerm.getString("third_hou"));
                hou3.setTime(houDate.getTime());
                hous.add(hou3);
                item.setHous(hous);
                // Only a term dated today stays out of the list; every other term is queued,
                // including those moved to next year.
                if (size == 0) {
                    currentTerm = item;
                    currentTermIndex = i;
                } else {
                    upcomingTerms.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Orders by daysBetween(lhs, rhs), where a positive value puts lhs first. With the sign
        // seen above this is ascending date order, so the last entry is the term whose stored date
        // lies furthest ahead: the most recently passed term, rolled into next year. Items with a
        // null date compare as equal.
        Collections.sort(upcomingTerms, new Comparator<SolarTermItem>() {
            @Override
            public int compare(SolarTermItem lhs, SolarTermItem rhs) {
                if (lhs.getDate() != null && rhs.getDate() != null) {
                    int daysDiff = DateUtils.daysBetween(lhs.getDate(), rhs.getDate());
                    if (daysDiff > 0) {
                        return -1;
                    } else if (daysDiff < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                return 0;
            }
        });
        Calendar today = Calendar.getInstance();
        int thisYear = today.get(Calendar.YEAR);
        int thisMonth = today.get(Calendar.MONTH) + 1;
        int thisDate = today.get(Calendar.DATE);
        // Month and day of the index-0 term this year, used below to tell whether today comes
        // before it.
        Calendar date = LunarCalendar.getSolarTermDate(thisYear, 0);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DATE);
        // No term is dated today: the latest-dated entry is the term that began most recently, so
        // it becomes currentTerm and its next-year date is replaced below.
        if (upcomingTerms != null && upcomingTerms.size() > 0 && currentTerm == null) {
            currentTerm = upcomingTerms.get(upcomingTerms.size() - 1);
            upcomingTerms.remove(upcomingTerms.size() - 1);

            // recompute the current term's date and its hou dates
            String name = currentTerm.getName();
            // Recovers its index by name, since the index is what LunarCalendar needs to give its
            // date.
            for (int i = 0; i < 24; i++) {
                if (name.equals(solarTermNames[i])) {
                    currentTermIndex = i;
                    break;
                }
            }
            // Before the index-0 term in that term's own month, the most recent term began last
            // year: if index 0 falls on day 6 of its month and today is day 3 of the same month,
            // year becomes thisYear - 1.
            int year = thisYear;
            if (thisMonth == month && thisDate < day) {
                year -= 1;
            }
            Calendar current = LunarCalendar.getSolarTermDate(year, currentTermIndex);
            currentTerm.setDate(current);

            // Period starts are rebuilt from the corrected date at 0, 5 and 10 days, so
            // updateSolarTermInfo compares against the right year.
            List<SolarTermItem.SolarTermHou> hous = currentTerm.getHous();
            for (int i = 0; i < hous.size(); i++) {
                Calendar houDate = (Calendar) current.clone();
                houDate.add(Calendar.DATE, i * 5);
                hous.get(i).setTime(houDate.getTime());
            }

        }
        // Joins getGanzhiYear and getLunarDate for today, not for selectedDate.
        sanfuNumText.setText(mLunarCalendar.getGanzhiYear(today) + mLunarCalendar.getLunarDate(today));
    }

    /**
     * Preference file and key holding the first-day choice; FIRST_DAY_MONDAY and FIRST_DAY_SUNDAY
     * are the stored values.
     */
    public static final String FIRST_DAY_PREF_NAME = "first_day";
    public static final String FIRST_DAY_KEY = "first_day";
    public static final int FIRST_DAY_MONDAY = 0;
    public static final int FIRST_DAY_SUNDAY = 1;

    /**
     * Maps the stored value to a Calendar weekday constant: 0 or a missing key gives
     * Calendar.MONDAY, and any other value gives Calendar.SUNDAY.
     */
    private int getFirstDayType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FIRST_DAY_PREF_NAME,
                Context.MODE_PRIVATE);
        int firstDayType = prefs.getInt(FIRST_DAY_KEY, FIRST_DAY_MONDAY);
        return firstDayType == FIRST_DAY_MONDAY ? Calendar.MONDAY : Calendar.SUNDAY;
    }

    /**
     * Replaces the news area's content with a new ChannelPagerLayout for the channels; the stored
     * newsPager is the one onHeaderVisibilityChanged pages.
     */
    private void setupNewsPager(Context context, List<ChannelItem> channelItems) {
        newsPager = new ChannelPagerLayout(context, getChildFragmentManager(), channelItems);
        newsLayout = (FrameLayout) rootView.findViewById(R.id.news_layout);
        newsLayout.removeAllViews();
        newsLayout.addView(newsPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    ImageView gameIcon;

    List<ChannelItem> newsItems;
    FrameLayout newsLayout;
    ChannelPagerLayout newsPager;

    ImageView solarTermsBg; ImageView solarTermIcon; TextView solarTermDayNum;
    TextView solarTermHouText; TextView solarTermDescText; TextView sanfuNumText; RelativeLayout dateLayout;
    TextView todayDayText; TextView todayYearText; TextView todayMonthText; TextView todayLunarText;
    TextView backTodayButton; RelativeLayout topDateLayout; @BindView(R.id.date_layout1) RelativeLayout dateLayout1;
    /**
     * Height of the week strip and its container: the tile size plus 25dp, set in initMainViews.
     */
    private int monthViewHeight;
    FrameLayout bottomLayout; private GestureFrameLayout monthContainer; private MonthViewContainer monthViewContainer;
    /**
     * density is the display density cached in onCreate and multiplies every dp value in this
     * class.
     */
    LinearLayout weekdayLayout; LinearLayout weekDateLayout; LinearLayout backCalendarLayout; float density;
    Context context;
    /**
     * Calendar.MONDAY or Calendar.SUNDAY, as returned by getFirstDayType.
     */
    int firstDayType;
    /**
     * ButterKnife fields for the compact title bar, bound in onCreateView before initMainViews
     * uses them.
     */
    @BindView(R.id.top_date_layout1) RelativeLayout titleLayout1;
    @BindView(R.id.today_day_text1) TextView topDayText1;
    @BindView(R.id.today_year_text1) TextView topYearText1; @BindView(R.id.today_month_text1) TextView topMonthText1; @BindView(R.id.today_lunar_text1) TextView todayLunarText1;
    View rootView;
    private CalendarViewFlipper calendarFlipper;

    /**
     * Wires the title-bar controls and rebuilds the weekday header. It runs from initMainViews and
     * each time the fragment is unhidden, and since setOnClickListener replaces the previous
     * listener, repeated calls do not stack.
     */
    private void setupTopListeners() {
        if (rootView == null) {
            return;
        }
        backCalendarLayout = (LinearLayout) rootView.findViewById(R.id.back_calendar);
        // Must be found before updateDateViews, whose back-today update uses this button.
        topBackTodayButton = (TextView) rootView.findViewById(R.id.back_today1);
        topBackTodayButton.setOnClickListener(backTodayClick);
        updateDateViews();
        dateLayout1.setOnClickListener(datePickClick);
        dateLayout.setOnClickListener(datePickClick);
        todayLunarText.setOnClickListener(datePickClick);
        setupWeekdayHeader(firstDayType);
        backCalendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNewsPanel();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        density = this.getResources().getDisplayMetrics().density;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_list_layout, container, false);
        // Binding must come before initMainViews, which sets typefaces and backgrounds on the
        // bound views.
        ButterKnife.bind(this, rootView);

        mainFrame = (MainFrame) rootView.findViewById(R.id.main_frame);
        // bottomLayout receives the MainLayout in initMainViews.
        bottomLayout = (FrameLayout) mainFrame.findViewById(R.id.bottom_layout);

        initMainViews();
        return rootView;
    }

    /**
     * Follows onHiddenChanged; showInfoBarIfVisible does nothing while the fragment is hidden.
     */
    boolean isVisibleToUser = true;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisibleToUser = !hidden;

        if (isVisibleToUser) {
            // Showing the fragment again rewires the title bar and refreshes the headers to
            // selectedDate.
            setupTopListeners();
        }
    }

    /**
     * Builds all calendar views, in an order that matters. firstDayType and calendarFlipper must
     * exist before createWeekView, mainLayout before the lookups inside it, and the ButterKnife
     * fields before the typefaces. loadSolarTerms must come before updateSolarTermInfo and the
     * background choice, since both read currentTerm.
     */
    private void initMainViews() {
        gameIcon = (ImageView) rootView.findViewById(R.id.game_icon);
        firstDayType = getFirstDayType(context);
        weekDateLayout = (LinearLayout) rootView.findViewById(R.id.week_date_layout);
        FrameLayout weekContainer = (FrameLayout) rootView.findViewById(R.id.week_layout);
        mainLayout = new MainLayout(context);
        mainLayout.setOnScrollChangedListener(scrollListener);
        bottomLayout.removeAllViews();
        bottomLayout.addView(mainLayout);
        calendarFlipper = new CalendarViewFlipper(context);
        View firstWeekView = createWeekView();
        calendarFlipper.addPage(firstWeekView);
        // 为了动画
        View secondWeekView = createWeekView();
        calendarFlipper.addPage(secondWeekView);
        int tileSize = DeviceUtil.getTileSize(context);
        // For example, a 300px tile at density 3 gives 300 + 75 = 375px.
        monthViewHeight = tileSize + (int) (density * 25);
        FrameLayout.LayoutParams flipperParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, monthViewHeight);
        flipperParams.topMargin = (int) (density * 12);
        monthContainer = new GestureFrameLayout(context);
        monthContainer.removeAllViews();
        monthContainer.addView(calendarFlipper, flipperParams);
        // Starts invisible until onPinStateChanged shows it.
        monthContainer.setVisibility(View.INVISIBLE);
        monthContainer.setBackgroundResource(R.drawable.calendar_month_view_bg);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, monthViewHeight);
        weekContainer.removeAllViews();
        weekContainer.addView(monthContainer, containerParams);
        // Looked up inside mainLayout; it receives the first day and the month-tap listener.
        monthViewContainer = (MonthViewContainer) mainLayout.findViewById(12);
        monthViewContainer.setParent(mainLayout);
        monthViewContainer.setFirstDayType(firstDayType);
        monthViewContainer.setOnDateChangedListener(monthDateChangeListener);
        // One asset font shared by the main date texts and the compact title copies.
        Typeface medium = Typeface.createFromAsset(context.getAssets(), "fonts/kaiti_std.otf");

        ImageView searchIcon = (ImageView) mainLayout.findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScheduleSearchActivity.class);
                startActivity(intent);
            }
        });

        solarTermsBg = (ImageView) mainLayout.findViewById(R.id.solar_terms_bg);
        solarTermIcon = (ImageView) mainLayout.findViewById(R.id.st_img);
        solarTermDayNum = (TextView) mainLayout.findViewById(R.id.solar_term_hou_day_num);
        solarTermHouText = (TextView) mainLayout.findViewById(R.id.solar_term_hou_text);
        solarTermDescText = (TextView) mainLayout.findViewById(R.id.solar_term_desc);
        sanfuNumText = (TextView) mainLayout.findViewById(R.id.sanfu_num_text);
        dateLayout = (RelativeLayout) mainLayout.findViewById(R.id.date_layout);
        todayYearText = (TextView) mainLayout.findViewById(R.id.today_year_text);
        todayDayText = (TextView) mainLayout.findViewById(R.id.today_day_text);
        todayMonthText = (TextView) mainLayout.findViewById(R.id.today_month_text);
        todayLunarText = (TextView) mainLayout.findViewById(R.id.today_lunar_text);
        backTodayButton = (TextView) mainLayout.findViewById(R.id.back_today);
        backTodayButton.setOnClickListener(backTodayClick);
        topDateLayout = (RelativeLayout) mainLayout.findViewById(R.id.top_date_layout);

        todayYearText.setTypeface(medium);
        todayMonthText.setTypeface(medium);
        todayDayText.setTypeface(medium);
        topYearText1.setTypeface(medium);
        topMonthText1.setTypeface(medium);
        topDayText1.setTypeface(medium);
        loadSolarTerms();
        updateSolarTermInfo();
        setupTopListeners();

        // 动态背景和图标
        String termName = currentTerm != null ? currentTerm.getName() : "";
        int bgResId = SolarTermResources.solarTermBackground(termName);
        int iconResId = SolarTermResources.solarTermIcon(termName);
        solarTermsBg.setBackgroundResource(bgResId);

        // An iconResId of -1 means there is no icon, so the view is cleared and collapsed.
        if (iconResId != -1) {
            solarTermIcon.setBackgroundResource(iconResId);
            solarTermIcon.setVisibility(View.VISIBLE);
        } else {
            solarTermIcon.setBackground(null);
            solarTermIcon.setVisibility(View.GONE);
        }

        // The compact title bar reuses the card background, decoded as a cropped bitmap.
        Bitmap bitmap = BitmapUtils.decodeCroppedResource(getContext(), bgResId, 200);
        Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
        titleLayout1.setBackground(drawable);
        // 取到新闻频道后建起资讯面板
        new app.network.ChannelTask(context, new app.network.ChannelTask.ChannelListener() {
            @Override
            public void onChannels(List<ChannelItem> channels) {
                // isAdded guards against the request finishing after the fragment has been
                // detached, when getContext and getChildFragmentManager can no longer be used.
                if (isAdded()) setNewsItems(channels);
            }
        }).execute();
    }

    /**
     * Creates a week page that starts on the week of selectedDate; every page reports taps to
     * weekDateChangeListener.
     */
    public View createWeekView() {
        WeekView weekView = new WeekView(context, calendarFlipper, DeviceUtil.getCellSize(context));
        weekView.setBackgroundColor(Color.TRANSPARENT);
        weekView.setPadding((int) (density * 3), 0, (int) (density * 3), 0);
        Calendar selected = (Calendar) selectedDate.clone();
        Calendar weekStart = (Calendar) selected.clone();
        while (weekStart.get(Calendar.DAY_OF_WEEK) != firstDayType) {
            weekStart.add(Calendar.DATE, -1);
        }
        weekView.setStartAndSelected(weekStart, selected);
        weekView.setOnDateChange(weekDateChangeListener);
        return weekView;
    }

    /**
     * Applies a new first-day preference to the month view, the header and both week pages;
     * refreshFirstDay then reads it again and updates MainLayout's own header.
     */
    public void onFirstDayChanged() {
        int newFirstDayType = getFirstDayType(context);
        firstDayType = newFirstDayType;
        monthViewContainer.setFirstDayType(firstDayType);
        setupWeekdayHeader(firstDayType);
        ((WeekView) calendarFlipper.getCurrentView()).setFirstDayType(firstDayType);
        ((WeekView) calendarFlipper.getNextView()).setFirstDayType(firstDayType);
        refreshFirstDay();
    }

    /**
     * Writes selectedDate into both the main date header and the compact title copy. It returns
     * early until initMainViews has found todayLunarText.
     */
    public void updateDateViews() {
        if(null == todayLunarText) {
            return;
        }
        updateBackTodayVisibility();
        // Calendar.MONTH is zero-based, so a stored 2 is shown as 3.
        int month = selectedDate.get(Calendar.MONTH) + 1;
        todayYearText.setText("" + selectedDate.get(Calendar.YEAR));
        todayMonthText.setText(month + "月");
        todayDayText.setText(selectedDate.get(Calendar.DAY_OF_MONTH) + "日");
        todayYearText.getPaint().setFakeBoldText(true);
        todayMonthText.getPaint().setFakeBoldText(true);
        todayDayText.getPaint().setFakeBoldText(true);
        LunarDate lunarDate = new LunarDate(selectedDate);
        todayLunarText.setText(lunarDate.getLunarText());
        todayLunarText.getPaint().setFakeBoldText(true);
        topYearText1.setText("" + selectedDate.get(Calendar.YEAR));
        topMonthText1.setText(month + "月");
        topDayText1.setText(selectedDate.get(Calendar.DAY_OF_MONTH) + "日");
        todayLunarText1.setText(lunarDate.getLunarText());
        topYearText1.getPaint().setFakeBoldText(true);
        topMonthText1.getPaint().setFakeBoldText(true);
        topDayText1.getPaint().setFakeBoldText(true);
        todayLunarText1.getPaint().setFakeBoldText(true);
    }

    /**
     * Both back-today buttons hide when selectedDate is today and show on any other day;
     * topBackTodayButton must already have been found by setupTopListeners.
     */
    private void updateBackTodayVisibility() {
        boolean isSameDay = DateUtils.isSameDay(selectedDate, Calendar.getInstance());
        if (isSameDay) {
            topBackTodayButton.setVisibility(View.GONE);
            backTodayButton.setVisibility(View.GONE);
        } else {
            topBackTodayButton.setVisibility(View.VISIBLE);
            backTodayButton.setVisibility(View.VISIBLE);
        }
    }

    public void updateMainLayoutDate() {
        // Guarded because this can be called before onCreateView.
        if (mainLayout == null) {
            return;
        }
        mainLayout.updateInfoDate(selectedDate);
    }

    /**
     * Selects today and pushes it through every view without animation; it also refreshes the
     * solar-term card, which depends on today rather than on the selection.
     */
    public void resetToToday() {
        selectedDate = Calendar.getInstance();
        updateSolarTermInfo();
        updateDateViews();
        updateMonthSelection();
        showSelectedInWeekView();
        updateMainLayoutDate();
    }

    /**
     * Only the shown week page is invalidated; the hidden page is reloaded when selectDate flips
     * to it.
     */
    public void refreshViews() {
        updateDateViews();
        monthViewContainer.invalidate();
        calendarFlipper.getCurrentView().invalidate();
        updateMainLayoutDate();
    }

    public void refreshFirstDay() {
        firstDayType = getFirstDayType(context);
        monthViewContainer.setFirstDayType(firstDayType);
        mainLayout.refreshWeekHeader(context);
    }

    /**
     * Leaves news mode: hides the panel, stores the mode and gives MainLayout the saved pager
     * position. Back-today visibility is refreshed on the next animation frame.
     */
    public void closeNewsPanel() {
        if (newsLayout != null) {
            newsLayout.setVisibility(View.GONE);
        }
        NewsPrefs newsPrefs = new NewsPrefs(getActivity());
        newsPrefs.setShowNews(false);
        mainLayout.setViewPagerPos(newsPrefs.getViewpagerPos());
        ViewCompat.postOnAnimation(mainLayout, new Runnable() {
            @Override
            public void run() {
                updateBackTodayVisibility();
            }
        });
    }
    /**
     * Calls getInfoContainer for its side effect and drops the returned view.
     */
    public void prepareInfoContainer() {
        mainLayout.getInfoContainer();
    }

    /**
     * Stores the channels and builds both the MainLayout month pager and the news pager from them,
     * each on the child fragment manager.
     */
    public void setNewsItems(List<ChannelItem> items) {
        newsItems = items;
        if (mainLayout != null) {
            mainLayout.setupMonthPager(getContext(), newsItems, getChildFragmentManager());
        }
        setupNewsPager(getContext(), newsItems);
    }

    /**
     * The showInfo methods each pass a fixed value to InfoView.refreshItems and do nothing while
     * MainLayout has no info container; this one also redraws the month and week views.
     */
    public void showInfoAndRefresh() {
        InfoView info = mainLayout.getInfoContainer();
        if (info != null) {
            info.refreshItems(2);
        }

        refreshCalendarViews();
    }

    public void showInfoBar16() {
        InfoView info = mainLayout.getInfoContainer();
        if (info != null) {
            info.refreshItems(16);
        }
    }

    public void showInfoBar32() {
        InfoView info = mainLayout.getInfoContainer();
        if (info != null) {
            info.refreshItems(32);
        }
    }

    public void showInfoBarAll() {
        InfoView info = mainLayout.getInfoContainer();
        if (info != null) {
            // Passes Integer.MAX_VALUE.
            info.refreshItems(0x7fffffff);
        }
    }

    /**
     * Moves the expanded month view to targetDate. A target in selectedDate's month only moves the
     * selection; otherwise the month view pages, with targets before the selection going to
     * changeDateForward and later ones to changeDateBackward. selectedDate is replaced only after
     * that comparison.
     */
    private void moveToDate(Calendar targetDate, boolean withAnim) {
        Calendar currentTarget = (Calendar) targetDate.clone();
        // When the target is today, it is compared as is.
        if (DateUtils.isSameDay(targetDate, Calendar.getInstance())) {
            currentTarget = (Calendar) targetDate.clone();
        }
        boolean sameMonth = DateUtils.isSameMonth(currentTarget, selectedDate);
        if (sameMonth) {
            selectedDate = (Calendar) targetDate.clone();
            updateMonthSelection();
        } else {
            if (selectedDate.after(currentTarget)) {
                monthViewContainer.changeDateForward(targetDate, withAnim);
            } else {
                monthViewContainer.changeDateBackward(targetDate, withAnim);
            }
            selectedDate = (Calendar) targetDate.clone();
        }
        updateDateViews();
        showSelectedInWeekView();
        updateMainLayoutDate();
    }

    /**
     * Both week pages reload, so the hidden one is current when it next flips in.
     */
    public void reloadSpecialDays() {
        monthViewContainer.loadSpecialDays();
        ((WeekView) calendarFlipper.getCurrentView()).getSpecialDays();
        ((WeekView) calendarFlipper.getNextView()).getSpecialDays();
    }

    /**
     * Refreshes the month views and both week pages, so a later flip shows current data too.
     */
    public void refreshCalendarViews() {
        monthViewContainer.refreshMonthViews();
        WeekView currentView = (WeekView) calendarFlipper.getCurrentView();
        currentView.refreshDisplay();
        WeekView nextView = (WeekView) calendarFlipper.getNextView();
        nextView.refreshDisplay();
    }

    public void showInfoPanel() {
        InfoView info = mainLayout.getInfoContainer();
        if (info != null) {
            info.refreshItems(4);
        }
    }

    public void showInfoBarIfVisible() {
        if (isVisibleToUser) {
            InfoView info = mainLayout.getInfoContainer();
            if (info != null) {
                info.refreshItems(8);
            }
        }
    }

    /**
     * Posts the URLs to gameHandler, which updates the icon; it does nothing before initMainViews
     * has found gameIcon.
     */
    public void showGameIcon(Context context, String gameURL, String gameIconURL) {
        if (gameIcon == null) {
            return;
        }

        // Message.obtain reuses a pooled message, and the URLs travel in its data Bundle.
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("gameURL", gameURL);
        bundle.putString("gameIconURL", gameIconURL);
        msg.setData(bundle);
        msg.what = MSG_SHOW_GAME_ICON;
        gameHandler.sendMessage(msg);
    }

    /**
     * Frame around the week strip that feeds touches to a gesture detector while still passing
     * them on to its children.
     */
    class GestureFrameLayout extends FrameLayout {
        private GestureDetectorCompat gestureDetector;
        private float minSwipeDistance;
        private float minFlingVelocity;

        public GestureFrameLayout(Context context) {
            super(context);
            initGesture(context);
        }

        private void initGesture(Context context) {
            gestureDetector = new GestureDetectorCompat(context, new SwipeGestureListener());
            ViewConfiguration config = ViewConfiguration.get(context);
            float density = context.getResources().getDisplayMetrics().density;
            // Both thresholds scale with density: the platform minimum fling speed, and 50dp of
            // travel, which is 150px at density 3.
            minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity() * density;
            minSwipeDistance = 50 * density;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The detector sees every event first, and super still dispatches it so the week views
            // get their taps.
            gestureDetector.onTouchEvent(ev);
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public void setBackgroundColor(int color) {
            super.setBackgroundColor(color);
        }

        @Override
        @Deprecated
        public void setBackgroundDrawable(Drawable background) {
            super.setBackgroundDrawable(background);
        }

        class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (velocityY > 0 && velocityY > minFlingVelocity) {
                    float absDeltaY = Math.abs(e2.getY() - e1.getY());
                    if (absDeltaY > minSwipeDistance) {
                        // 向下滑动
                    }
                }
                return true;
            }
        }
    }

}
