/*
 * Shows one day of the almanac: the solar and lunar date, solar term, deity directions, Pengzu
 * taboos, suitable and unsuitable activities, the fetus-deity entry and a strip of the twelve
 * two-hour periods with the current one marked. Every change of the displayed date (arrow buttons,
 * back-to-today, the date picker, an incoming intent or a horizontal fling) mutates the shared
 * calendar and then calls refresh. refresh runs updateHuangli, which fills the text views and
 * parses the lucky-hour labels, and then updateShichen, which rebuilds the period strip from those
 * labels. A fling builds a fresh page, re-binds every view field to it, swaps it into the
 * ViewSwitcher and drops the old page before refreshing.
 */
package com.taltedex.calendar.huangli;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.picker.DatePickerDialog2;
import com.taltedex.calendar.weather.entities.DateUtils;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.task.StringUtils;

import com.taltedex.calendar.utils.SlideAnimations;

import org.json.JSONArray;
import org.json.JSONException;

import v2.ShiChenAdapter2;
import app.calendar.card.CalendarItem;
import model.DailyNoteProvider;
import model.HuangliDay;

/**
 * 黄历页面
 */
public class HuangliFragment extends Fragment {

    /**
     * Appended after the current-period text built in updateShichen.
     */
    private static final String NBSP = "&nbsp;";

    /**
     * Indexed by the period number 0..11 that updateShichen derives from the hour of day; the
     * order matches HOUR_RANGES and SHICHEN_NAMES.
     */
    private static final String[] HOUR_NAMES = {"子时", "丑时", "寅时", "卯时", "辰时", "巳时", "午时", "未时", "申时",
            "酉时", "戌时", "亥时"};

    private static final String[] DIRECTION_NAMES = {"", "正北", "东北", "正东", "东南", "正南", "西南", "正西", "西北"};

    private static final String[] HOUR_RANGES = {"23:00-00:59", "01:00-02:59", "03:00-04:59", "05:00-06:59",
            "07:00-08:59", "09:00-10:59", "11:00-12:59", "13:00-14:59", "15:00-16:59", "17:00-18:59",
            "19:00-20:59", "21:00-22:59"};

    /**
     * Single-character labels put into each strip row under the key "shichen", in the same 0..11
     * order.
     */
    private static final String[] SHICHEN_NAMES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

    /**
     * Built once and cached, so later onCreateView calls hand back the same tree instead of
     * inflating again.
     */
    View contentView;
    /**
     * The page currently shown in the switcher; createPage replaces it on every fling, and all the
     * view fields below are re-bound to the new page.
     */
    View pageView;

    ViewSwitcher flipper;

    /**
     * The displayed date, shared by every listener and changed in place; everything that moves the
     * date changes it before calling refresh.
     */
    private Calendar calendar;
    TextView timeTitleText;
    TextView timeSummaryText;
    private TextView solarTermText;

    TextView dayText;
    TextView monthText;
    TextView backTodayView;

    ImageView leftButton;
    ImageView rightButton;
    private ImageView pullDownImage;

    RelativeLayout downLayout;
    RelativeLayout noYiJiLayout;

    private RelativeLayout jieqiLayout;

    // 用来显示当前时间
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    private String[] unusedNames = new String[12];
    private String[] unusedNames2 = new String[12];
    /**
     * One label per period, read by index 0..11 in refreshShichenList; parseJishi replaces the
     * whole array.
     */
    private String[] jishiNames = new String[12];

    // 时辰
    List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

    /**
     * Recreated on every updateShichen call; it shares the items list, so refreshShichenList
     * refills that list and then notifies it.
     */
    ShiChenAdapter2 adapter;

    /**
     * The current day's almanac data; updateHuangli also copies the suitable, unsuitable and
     * fetus-deity texts into it so the detail activity receives them.
     */
    HuangliDay huangli;

    // 手势的处理器
    private GestureDetector gestureDetector = null;
    // 判断下面是否启动ViewFlipper的fling的手势
    private boolean flingEnabled = true;
    // 是否从吉日选择界面过来的
    boolean fromJiriTime = false;

    List<CalendarItem> cardItems = new ArrayList<CalendarItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A second call (for example after the view was destroyed and recreated) reuses the cached
        // tree, which first has to be detached from its old parent or adding it again would throw.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            return contentView;
        }

        // 手势在子视图取走触摸之前先看一遍 (不消费), 从日期、时辰区等可点的部分开始的左右滑动也能翻天
        FrameLayout root = new FrameLayout(getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // The return value is ignored, so the detector only observes and children still
                // get every event.
                gestureDetector.onTouchEvent(ev);
                return super.dispatchTouchEvent(ev);
            }
        };
        root.addView(inflater.inflate(R.layout.huangli_detail_layout, root, false));
        contentView = root;

        calendar = Calendar.getInstance();
        // Assigned here, before the root can be attached and receive touches, so
        // dispatchTouchEvent never sees a null detector.
        gestureDetector = new GestureDetector(new DayGestureListener());
        // 加载浏览黄历的界面进行浏览
        flipper = (ViewSwitcher) contentView.findViewById(R.id.huangli_flipper);
        flipper.setLongClickable(true);
        flipper.setFocusableInTouchMode(true);

        flipper.addView(createPage());

        // refresh needs the page views bound by createPage, so it has to come after
        // addView(createPage()).
        refresh();

        return contentView;
    }

    /**
     * 初始化黄历页面的控件
     */
    private void initViews() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        pageView = new View(getContext());
        // Inflated without a parent; the switcher or the fling code adds it.
        pageView = inflater.inflate(R.layout.huangli_view, null);

        downLayout = (RelativeLayout) pageView.findViewById(R.id.down_layout);
        noYiJiLayout = (RelativeLayout) pageView.findViewById(R.id.no_yi_ji);
        jieqiLayout = (RelativeLayout) pageView.findViewById(R.id.relative_jieqi);
        solarTermText = (TextView) pageView.findViewById(R.id.text_jieqi);
        timeTitleText = (TextView) pageView.findViewById(R.id.time_title_text);
        pullDownImage = (ImageView) pageView.findViewById(R.id.img_pullDown);
        timeSummaryText = (TextView) pageView.findViewById(R.id.time_summary_text);
        dayText = (TextView) pageView.findViewById(R.id.day);
        monthText = (TextView) pageView.findViewById(R.id.month);

        RelativeLayout dateLayout = (RelativeLayout) pageView.findViewById(R.id.date_layout);
        dateLayout.setOnClickListener(dateClickListener);
        timeSummaryText.setOnClickListener(dateClickListener);
        dayText.setOnClickListener(dateClickListener);
        monthText.setOnClickListener(dateClickListener);
        timeTitleText.setOnClickListener(dateClickListener);
        pullDownImage.setOnClickListener(dateClickListener);

        backTodayView = (TextView) pageView.findViewById(R.id.back_today);
        backTodayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // updateHuangli decides visibility again on refresh, so hiding it here only covers
                // the moment until that call.
                backTodayView.setVisibility(View.INVISIBLE);
                calendar = Calendar.getInstance();
                refresh();
            }
        });

        leftButton = (ImageView) pageView.findViewById(R.id.left_bt);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The calendar rolls the month and year over, e.g. the 1st of March goes back to
                // the last day of February.
                calendar.add(Calendar.DATE, -1);
                refresh();
            }
        });

        rightButton = (ImageView) pageView.findViewById(R.id.right_bt);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                calendar.add(Calendar.DATE, 1);
                refresh();
            }
        });
    }

    /**
     * 创建加载日历行的页面
     */
    private View createPage() {
        initViews();
        return pageView;
    }

    /**
     * 刷新时辰页面
     */
    private void refreshShichenList(int shichen) {

        // The list object itself is kept because the adapter holds a reference to it.
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<HashMap<String, Object>>();
        }
        // Always twelve rows; jishiNames must hold at least twelve entries or this loop goes past
        // its end.
        for (int i = 0; i < 12; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("shichen", SHICHEN_NAMES[i]);
            item.put("jishi", jishiNames[i]);
            items.add(item);
        }
        adapter.notifyDataSetChanged();

        ScrollView scrollView = (ScrollView) pageView.findViewById(R.id.scroll_view);
        // Puts the vertical scroll back at the top after the content changes.
        scrollView.scrollTo(10, 0);

    }

    /**
     * 解析吉时
     */
    private void parseJishi(HuangliDay huangliDay) {

        try {

            String jishiStr = huangliDay.getJishi();
            // An empty value leaves the labels of the previously shown day in place.
            if (StringUtils.isEmpty(jishiStr)) {
                return;
            }

            JSONArray jishiArray = new JSONArray(jishiStr);
            int count = jishiArray.length();
            // The array is sized from the JSON, so a list of twelve strings gives one label per
            // period.
            jishiNames = new String[count];
            for (int i = 0; i < count; i++) {
                jishiNames[i] = jishiArray.getString(i);
            }

        } catch (JSONException e) {

        }
    }

    /**
     * 刷新界面数据，便于每次更新和初始创建时使用
     */
    private void updateHuangli(Calendar calendar) {

        Calendar nowCalendar = Calendar.getInstance();

        // Compares only year, month and day, so any time on today's date hides the back-to-today
        // link.
        if (this.calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
                && this.calendar.get(Calendar.MONTH) == nowCalendar
                .get(Calendar.MONTH)
                && this.calendar.get(Calendar.DAY_OF_MONTH) == nowCalendar
                .get(Calendar.DAY_OF_MONTH)) {
            backTodayView.setVisibility(View.GONE);
        } else {
            backTodayView.setVisibility(View.VISIBLE);
        }
        // 农历
        LunarDate lunarDate = new LunarDate(calendar);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // 节气
        LunarCalendar lunarCalendar = null;
        String jieqi = LunarCalendar.getSolarTerm(calendar.getTime());
        // Days that are not a solar term have no text, and then the whole row is hidden.
        if (StringUtils.isEmpty(jieqi)) {
            jieqiLayout.setVisibility(View.GONE);
        } else {
            jieqiLayout.setVisibility(View.VISIBLE);
            solarTermText.setText(jieqi);
        }

        timeTitleText.setText(format1.format(calendar.getTime()));
        dayText.setText(lunarDate.getDayText());
        monthText.setText(lunarDate.getMonthText());

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        lunarCalendar = new LunarCalendar(getContext());
        // This index and the day name st are what getTaishen uses below.
        int ln = lunarCalendar.getDayIndex(year, month, day);
        // 年
        String ystr = LunarCalendar.getYearName(year, month, day);
        String ns = getString(R.string.nian);
        // 月
        String ms = lunarCalendar.getMonthName(year, month, day) + getString(R.string.yue);
        String st = lunarCalendar.getDayName(year, month, day);
        String rs = st + getString(R.string.ri);
        String shengxiao = LunarCalendar.getShengxiao(year, month, day);
        String weekName = DateUtils.getWeekName(getContext(), calendar.get(Calendar.DAY_OF_WEEK));
        // Joined as year(zodiac) year-word, month, day and weekday, with two spaces between the
        // parts.
        timeSummaryText.setText(ystr + "(" + shengxiao + ")" + ns + "  " + ms + "  " + rs + "  " + weekName);

        // Takes the first and second characters of the day name separately, so st must be at least
        // two characters long.
        huangli = HuangliFactory.getHuangliDay(calendar, st.substring(0, 1), st.substring(1, 2));
        if (huangli != null) {
            parseJishi(huangli);
        }
        TextView yiText = (TextView) pageView.findViewById(R.id.yi);
        TextView jiText = (TextView) pageView.findViewById(R.id.ji);

        if (huangli != null) {
            ((TextView) pageView.findViewById(R.id.xishen)).setText(huangli.getXishen());  // 喜神方位
            ((TextView) pageView.findViewById(R.id.fushen)).setText(huangli.getFushen());  // 福神方位
            ((TextView) pageView.findViewById(R.id.caishen)).setText(huangli.getCaishen());  // 财神方位
            ((TextView) pageView.findViewById(R.id.yanggui)).setText(huangli.getYanggui());  // 阳贵方位
            ((TextView) pageView.findViewById(R.id.yinguishen)).setText(huangli.getYingui());  // 阴贵方位
            ((TextView) pageView.findViewById(R.id.xingxiu_text)).setText(huangli.getXingxiu());  //星宿

            // 彭祖百忌
            TextView pzuText = (TextView) pageView.findViewById(R.id.pzu_text);
            // A missing or empty text falls back to a fixed sentence so the row is never blank.
            if (huangli.getPengzu() == null || huangli.getPengzu().equals("")) {
                pzuText.setText("乙不栽植千株不长亥不嫁娶不利新郎");
            } else {
                pzuText.setText(huangli.getPengzu());
            }
            ((TextView) pageView.findViewById(R.id.chongsha_text)).setText(huangli.getChongsha());

            ((TextView) pageView.findViewById(R.id.wuhang_text)).setText(huangli.getWuxing() + " " + huangli.getWuxingDetail());
        }

        DailyNoteProvider dailyNoteProvider = new DailyNoteProvider();
        String dailyNote = dailyNoteProvider.getYiJi(format2.format(calendar.getTime()), getContext());

        // Both fields start at the placeholder, so a day without a note, or with an empty half,
        // shows it.
        yiText.setText("暂无");
        jiText.setText("暂无");

        if (!StringUtils.isEmpty(dailyNote)) {
            // The note holds the suitable list, a '|', then the unsuitable list: "嫁娶 出行|动土" gives
            // suitable "嫁娶   出行" and unsuitable "动土".
            String[] notes = dailyNote.split("\\|");
            if (notes != null) {
                if (notes.length > 0) {
                    if (!StringUtils.isEmpty(notes[0])) {
                        // One spelling is swapped for the other before the text is stored and
                        // shown.
                        String yi = notes[0].replace("启鑽", "启钻");
                        if (huangli != null) {
                            huangli.setYi(yi);
                        }
                        // Single spaces become three only for display; the stored value keeps
                        // single spaces.
                        yiText.setText(yi.replace(" ", "   "));
                    }
                }
                if (notes.length > 1) {
                    if (!StringUtils.isEmpty(notes[1])) {
                        jiText.setText(notes[1].replace(" ", "   "));
                        if (huangli != null) {
                            huangli.setJi(notes[1]);
                        }
                    }
                }
            }
        }

        String taishenStr = dailyNoteProvider.getTaishen(ln, st, getContext());
        ((TextView) pageView.findViewById(R.id.taishen_text)).setText(taishenStr);

        if (huangli != null) {
            // Stored so the detail activity opened from the period block gets the same text.
            huangli.setTaishen(taishenStr);
        }

    }

    /**
     * 更新时辰信息
     */
    public void updateShichen() {

        // 计算黄历里面的时间部分，用来判断具体是哪个时辰
        long currentTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        hour = hour % 24;
        // Two-hour periods start at odd hours, so 23:00 and 00:00 are period 0 and other hours map
        // as (hour+1)/2: 1 and 2 give 1, 11 and 12 give 6, 21 and 22 give 11.
        int shichen = ((hour == 23 || hour == 0) ? 0 : (hour + 1) >> 1);

        String shichenName = HOUR_NAMES[shichen];
        StringBuilder sb = new StringBuilder();
        // The current period is marked only when the displayed date is today and it is before
        // 23:00.
        if (this.calendar != null && this.calendar.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && this.calendar.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                && (this.calendar.get(Calendar.DATE) == cal.get(Calendar.DATE)) && cal.get(Calendar.HOUR_OF_DAY) < 23) {
            sb.append(shichenName + "(" + timeFormat.format(cal.getTime()) + ")" + NBSP);
        } else {
            // At 23:00 or later the period already belongs to the next day, so the check is
            // repeated against tomorrow; the hour is kept by add, so only the date changes.
            cal.add(Calendar.DATE, 1);
            if (this.calendar != null && this.calendar.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                    && this.calendar.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                    && (this.calendar.get(Calendar.DATE) == cal.get(Calendar.DATE)) && cal.get(Calendar.HOUR_OF_DAY) >= 23) {
                sb.append(shichenName + "(" + timeFormat.format(cal.getTime()) + ")" + NBSP);
            } else {
                // Any other displayed date marks no period; -1 goes to the adapter as the selected
                // index.
                shichen = -1;
            }
        }

        RecyclerView recyclerView = (RecyclerView) pageView.findViewById(R.id.recycler_view);
        // The strip does not take focus or clicks itself; taps on it are sent to the block through
        // the cell listener below.
        recyclerView.setFocusable(false);
        recyclerView.setClickable(false);
        recyclerView.setEnabled(false);
        recyclerView.setHasFixedSize(true);

        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 创建并设置Adapter
        adapter = new ShiChenAdapter2(getContext(), shichen, items);
        recyclerView.setAdapter(adapter);

        // 创建时辰时，刷新
        refreshShichenList(shichen);

        RelativeLayout shiChenLayout = (RelativeLayout) pageView.findViewById(R.id.baihua_layout);
        shiChenLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens nothing until a day's data has been loaded.
                if (huangli != null) {
                    Intent intent = new Intent(getActivity(), HuangliModernActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("structure", huangli);
                    // The detail screen gets the displayed date as epoch milliseconds next to the
                    // serialized day data.
                    bundle.putLong("calendar", calendar.getTimeInMillis());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

        });
        // A tap on a cell of the strip opens what a tap on the block opens.
        adapter.setOnCellClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                shiChenLayout.performClick();
            }
        });

    }

    /**
     * Shared by every date view on the page, so tapping any part of the date header opens the same
     * picker.
     */
    View.OnClickListener dateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The picker is seeded with Calendar's zero-based month, and its getMonth is passed
            // straight back to Calendar.set, so both sides have to use the same base.
            final DatePickerDialog2 dialog = new DatePickerDialog2(getContext(), true, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.setOnDateSetListener(new DatePickerDialog2.DateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog2 view) {
                    calendar.set(view.getYear(), view.getMonth(), view.getDay());
                    refresh();
                }
            });
            dialog.show();

        }
    };

    /**
     * 刷新calendar
     */
    public void refresh() {
        // Order matters: updateHuangli parses the lucky-hour labels that updateShichen then puts
        // into the strip.
        updateHuangli(calendar);
        updateShichen();
    }

    public void handleIntent(Intent intent) {
        // May be called before onCreateView has created the calendar.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // "date" wins when both extras are present; a missing value falls back to now, and only
        // "jiriTime" sets the flag.
        if (intent.hasExtra("date")) {
            calendar.setTimeInMillis(intent.getLongExtra("date", Calendar.getInstance().getTimeInMillis()));
        } else if (intent.hasExtra("jiriTime")) {
            calendar.setTimeInMillis(intent.getLongExtra("jiriTime", Calendar.getInstance().getTimeInMillis()));
            fromJiriTime = true;
        }

        // refresh writes to the page views, so this must run after onCreateView has built them.
        refresh();
    }

    public class DayGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            // Re-armed at each touch-down, so one gesture flips at most one day.
            flingEnabled = true;
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The detector can report a null start event, and a second fling in the same gesture
            // is ignored.
            if (!flingEnabled || e1 == null || e2 == null)
                return false;
            flingEnabled = false;

            // 向左翻一天
            if (e1 != null && e2 != null && e1.getX() - e2.getX() > 200 && Math.abs(velocityX) > 200 &&
                    Math.abs(velocityX) > Math.abs(velocityY) && e2.getY() - e1.getY() < 100
                    && e1.getY() - e2.getY() < 100) {

                calendar.add(Calendar.DATE, 1);

                // The switcher now has the old page at index 0 and the new one at 1; stepping back
                // from 0 wraps to 1, so the new page comes in and the old one is then removed.
                flipper.addView(createPage());
                flipper.setInAnimation(SlideAnimations.nextDayInAnimation());
                flipper.setOutAnimation(SlideAnimations.nextDayOutAnimation());
                flipper.showPrevious();
                flipper.removeViewAt(0);

                // createPage re-bound the view fields to the new page, so this refresh fills the
                // page that is now visible.
                refresh();
                return true;

                // 向右翻一天
            } else if (e1 != null && e2 != null && e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > 200 &&
                    Math.abs(velocityX) > Math.abs(velocityY) && e2.getY() - e1.getY() < 100
                    && e1.getY() - e2.getY() < 100) {

                calendar.add(Calendar.DATE, -1);

                // Same swap as above: stepping forward from 0 also lands on the new page at 1;
                // only the animations differ.
                flipper.addView(createPage());
                flipper.setInAnimation(SlideAnimations.previousDayInAnimation());
                flipper.setOutAnimation(SlideAnimations.previousDayOutAnimation());
                flipper.showNext();
                flipper.removeViewAt(0);

                refresh();
                return true;

            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

    }

}
