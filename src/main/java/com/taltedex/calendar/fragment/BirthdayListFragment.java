/*
 * Shows either a birthday list or a memorial-day list, chosen by the "isBirthday" argument, from
 * records held by BirthdayAlarmScheduler. A load runs off the list through BirthdayLoadTask:
 * loadBirthdays filters the records by type, converts them to BirthdayItem rows, sorts them and
 * publishes a new list in allItems. onTaskFinished then copies that list into displayList, which
 * the inner adapter reads directly, and shows the empty-state layout when nothing is left. Loads
 * are started by reloadData, by the sort menu choices, and by a receiver registered in
 * onCreateView and unregistered in onDestroy. onCreateView must run before any load, since it sets
 * birthdayManager, adapter and noBirthLayout.
 */
package com.taltedex.calendar.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.AllEdit;
import com.taltedex.calendar.birthday.activity.DeleteBirthdayActivity;
import com.taltedex.calendar.birthday.activity.EditBirthdayActivity;
import com.taltedex.calendar.birthday.activity.EditMemorialActivity;
import com.taltedex.calendar.birthday.activity.ImportTypeActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.PinyinUtils;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.huangli.LunarConverter;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.weather.entities.ActivityUtils;
import com.taltedex.calendar.weather.entities.LunarDate;
import com.taltedex.calendar.lifeServices.fragment.BaseFragment;
import app.birthday.alarm.AlarmDayCalculator;
import app.birthday.alarm.BirthdayAlarmScheduler;
import util.AgeCalculator;
import util.FestivalResolver;
import util.MemorialFormatter;
import util.StringTruncator;
import menu.BirthdayPopupMenu;
import app.birthday.Birthday;
import app.task.ProgressAsyncTask;
import app.task.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Extends BaseFragment and overrides its reloadData hook to start a background reload of the list.
 */
public class BirthdayListFragment extends BaseFragment {

    /**
     * Preferences file shared by the sort choice and the first-use flag; both are read and written
     * with MODE_PRIVATE.
     */
    public static final String PREF_NAME = "birthday";

    /**
     * Int preference holding SORT_BY_DATE or SORT_BY_NAME, read at every load; when it is absent,
     * loads sort by date.
     */
    public static final String KEY_SORT_WAY = "sortWay";
    public static final int SORT_BY_DATE = 0;
    public static final int SORT_BY_NAME = 1;

    /**
     * Int preference used by showImportPrompt: when the stored value equals DEFAULT_FIRST_USE, or
     * when nothing is stored, the import prompt is still due, and 0 marks it as shown.
     */
    public static final String KEY_FIRST_USE = "firstUse";
    public static final int DEFAULT_FIRST_USE = 1;

    public static final int TYPE_NONE = 0;

    public static final int STATE_DEFAULT = 0;

    public static final int MAX_NAME_LENGTH = 150;

    /**
     * Of these type values, only TYPE_OTHER is read here, as the "index" extra sent to AllEdit
     * when creating from the memorial list; the birthday list sends the literal 2 instead.
     */
    public static final int TYPE_BIRTHDAY = 1;
    public static final int TYPE_MEMORIAL = 2;
    public static final int TYPE_OTHER = 3;

    public static final String KEY_RATE = "rate";

    private ListView listView;

    private BirthdayAdapter adapter;

    private BirthdayAlarmScheduler birthdayManager;

    /**
     * Created with the fragment so that the same instance is passed to registerReceiver and later
     * to unregisterReceiver.
     */
    private BirthdayReceiver receiver = new BirthdayReceiver();

    /**
     * Backing list for the adapter. It is changed only in onTaskFinished, which replaces its whole
     * content with the latest published allItems.
     */
    private List<BirthdayItem> displayList = new ArrayList<BirthdayItem>();

    /**
     * Written by loadBirthdays as one reference swap to a freshly built list, never mutated in
     * place. A reader therefore sees either the old list or the complete new one, and volatile
     * makes the new reference visible to the thread that runs onTaskFinished.
     */
    private volatile List<BirthdayItem> allItems = new ArrayList<BirthdayItem>();

    /**
     * Cached after the first inflation so that later onCreateView calls return the same tree
     * instead of inflating and registering again.
     */
    View rootView;

    /**
     * Set to true when the view is first created; the receiver sets it to false whenever it starts
     * a reload for an update, time, timezone or date broadcast.
     */
    boolean reloadPending = false;

    /**
     * Defaults to true and is overwritten from the arguments in onCreateView. It selects the
     * record type (0 for birthdays, 1 for memorials), the edit screens, the sort rule and the
     * texts shown.
     */
    boolean isBirthday = true;

    /**
     * Runs inside BirthdayLoadTask.runInBackground. It builds a local list that shadows the field
     * and assigns it to the field only at the end. Records whose day is 0 or less are skipped in
     * both modes. For example, a type-0 record with day 5 is listed in birthday mode, while a
     * type-1 record with the same day is listed only in memorial mode.
     */
    private void loadBirthdays() {
        List<BirthdayItem> allItems = new ArrayList<BirthdayItem>();
        // One "now" instance is shared by every AlarmDayCalculator in this pass, so every
        // daysUntil value is counted from the same moment.
        Calendar cal = Calendar.getInstance();

        List<Birthday> birthdayList = birthdayManager.getAllBirthdays();
        for (Birthday b : birthdayList) {
            // The two branches build identical items and differ only in the record type they
            // accept.
            if (isBirthday) {
                if (b.getDay() > 0 && b.getType() == 0) {
                    BirthdayItem item = new BirthdayItem();
                    item.id = b.getId();
                    item.name = b.getName();
                    // The pinyin form of the name is the key used by the byName comparator.
                    item.pinyin = PinyinUtils.toPinyin(b.getName());
                    item.birthIndex = b.getBirthIndex();
                    // A calendar type of "L", in either case, marks a lunar date and any other
                    // value marks a solar one; getCalendarType is dereferenced, so a null value
                    // would throw here.
                    item.isLunar = b.getCalendarType().equalsIgnoreCase("L");
                    item.year = b.getYear();
                    item.month = b.getMonth();
                    item.day = b.getDay();
                    item.hasAlarm = AgeCalculator.hasAlarm(b);

                    // daysUntil is the number of days from cal to the next occurrence that
                    // AlarmDayCalculator works out. It drives the date sort, the countdown text,
                    // the row colors and whether the next date is shown.
                    AlarmDayCalculator calculator = new AlarmDayCalculator(getContext(), cal, b);
                    item.daysUntil = calculator.getDaysUntilAlarm();

                    allItems.add(item);
                }
            } else {
                if (b.getDay() > 0 && b.getType() == 1) {
                    BirthdayItem item = new BirthdayItem();
                    item.id = b.getId();
                    item.name = b.getName();
                    item.pinyin = PinyinUtils.toPinyin(b.getName());
                    item.birthIndex = b.getBirthIndex();
                    item.isLunar = b.getCalendarType().equalsIgnoreCase("L");
                    item.year = b.getYear();
                    item.month = b.getMonth();
                    item.day = b.getDay();
                    item.hasAlarm = AgeCalculator.hasAlarm(b);

                    AlarmDayCalculator calculator = new AlarmDayCalculator(getContext(), cal, b);
                    item.daysUntil = calculator.getDaysUntilAlarm();

                    allItems.add(item);
                }
            }
        }

        // The sort choice is read on every load, so a change from the menu takes effect on the
        // next task without any other refresh.
        int sortWay = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_SORT_WAY, SORT_BY_DATE);

        // Memorial lists always sort by days left. A birthday list uses the stored choice, and any
        // stored value other than the two constants leaves the items in record order.
        if (isBirthday) {
            if (sortWay == SORT_BY_DATE) {
                Collections.sort(allItems, byDaysLeft);
            } else if (sortWay == SORT_BY_NAME) {
                Collections.sort(allItems, byName);
            }
        } else {
            Collections.sort(allItems, byDaysLeft);
        }
        // Publishes the finished list with a single volatile write.
        this.allItems = allItems;
    }

    /**
     * Runs loadBirthdays with the progress display turned off, then hands the result to the
     * adapter when the task finishes.
     */
    class BirthdayLoadTask extends ProgressAsyncTask<Integer, Integer, Integer> {

        public BirthdayLoadTask(Context context) {
            super(context);
            setShowProgress(false);
        }

        @Override
        protected Integer runInBackground(Integer... params) {

            loadBirthdays();

            return null;
        }

        @Override
        protected void onTaskFinished(Integer i) {
            super.onTaskFinished(i);

            displayList.clear();
            displayList.addAll(allItems);

            adapter.notifyDataSetChanged();

            if (displayList.size() == 0) {
                noBirthLayout.setVisibility(View.VISIBLE);
            } else {
                noBirthLayout.setVisibility(View.GONE);
            }
        }
    }

    class BirthdayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The custom update action, sent after birthday data changes, reloads at once.
            if (intent.getAction().equals("com.taltedex.calendar.action.birthday.update")) {

                reloadPending = false;

                new BirthdayLoadTask(context).startTask();

            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) { // 每分钟监听事件

                //当时间为00:00时过入新的一天的刷新逻辑
                Calendar calendar = Calendar.getInstance();
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // ACTION_TIME_TICK arrives once a minute, and only the 00:00 tick reloads, so the
                // countdowns roll over at the start of a new day. For example, a tick at 23:59
                // does nothing and the one at 00:00 reloads.
                if (hourOfDay == 0 && minute == 0) {
                    new BirthdayLoadTask(context).startTask();
                }
            } else {

                // The remaining registered actions are time set, timezone changed and date
                // changed, and any of them changes the day count, so each reloads at once.
                reloadPending = false;

                new BirthdayLoadTask(context).startTask();

            }
        }
    }

    /**
     * Reads displayList from the outer fragment and renders each row in three parts: the name and
     * its dates, a text line that depends on the mode, and a countdown with the next date.
     */
    private class BirthdayAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        /**
         * Shared by all rows: when an item's year is known, getView sets it to that item's solar
         * date. In memorial mode the elapsed-day count is measured from it.
         */
        Calendar calendar;

        public BirthdayAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            calendar = Calendar.getInstance();
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position and not the record id; the item click listener reads
            // item.id from the item itself.
            return position;
        }

        @Override
        public BirthdayItem getItem(int position) {
            return displayList.get(position);
        }

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Views are inflated only when nothing is being recycled, and their holder is cached
            // in the view tag; a recycled view takes its holder back from the tag.
            ViewHolder holder = new ViewHolder();

            if (convertView == null) {
                view = inflater.inflate(R.layout.birthday_list_item, null);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.alarmView = (ImageView) view.findViewById(R.id.alarm);
                holder.birthView = (TextView) view.findViewById(R.id.birth);
                holder.otherView = (TextView) view.findViewById(R.id.other);
                holder.rightLayout = (LinearLayout) view.findViewById(com.bun.miitmdid.R.id.right);
                holder.leftDaysView = (TextView) view.findViewById(R.id.left_days);
                holder.dateView = (TextView) view.findViewById(R.id.date);
                holder.weekDayView = (TextView) view.findViewById(R.id.week_day);
                holder.dayAfterView = (TextView) view.findViewById(R.id.day_after);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            BirthdayItem item = getItem(position);

            // Picks a background by position so the list draws as one rounded group. A single row
            // gets the full background; with 3 rows, position 0 gets the top one, 1 the middle one
            // and 2 the bottom one.
            if (getCount() == 1) {
                view.setBackgroundResource(R.drawable.birthday_list_item_bg);
            } else if (position == 0) {
                view.setBackgroundResource(R.drawable.birthday_list_item_top_bg);
            } else if (position == displayList.size() - 1) {
                view.setBackgroundResource(R.drawable.birthday_list_item_bottom_bg);
            } else {
                view.setBackgroundResource(R.drawable.birthday_list_item_mid_bg);
            }

            // The name is trimmed first and then cut to 10 characters by StringTruncator.
            holder.nameView.setText(StringTruncator.truncate(item.name.trim(), 10));

            String birthdayText = "";
            String lunarText = "";
            String festivalText = "";
            // The birth line shows the date in its stored calendar, followed by its equivalent in
            // the other calendar in parentheses. The equivalent is only computed when the year is
            // known (greater than 0).
            if (item.isLunar) {
                if (item.year > 0) {
                    // item.month is zero-based, as in java.util.Calendar, while LunarConverter
                    // uses 1-based months. So 1 is added going in and 1 is subtracted from the
                    // result: a stored month of 0 is passed as 1.
                    int[] solars = LunarConverter.lunarToSolar(item.year, item.month + 1, item.day);
                    int solarYear = solars[0];
                    int solarMonth = solars[1] - 1;
                    int solarDay = solars[2];
                    lunarText = AgeCalculator.formatDate(context, solarYear, solarMonth, solarDay, !item.isLunar);
                    // Removes the text up to and including the first character of the
                    // R.string.nian marker, so the parenthesised part leaves out the year.
                    int index = lunarText.indexOf(context.getResources().getString(R.string.nian));
                    if (index > -1) {
                        lunarText = lunarText.substring(index + 1, lunarText.length());
                    }
                    // Stores this row's solar date for the memorial elapsed-day count further
                    // down.
                    calendar.set(solarYear, solarMonth, solarDay);
                }
                birthdayText = AgeCalculator.formatDate(context, item.year, item.month, item.day, item.isLunar);
                if (!(lunarText == null || lunarText.equals(""))) {
                    birthdayText = birthdayText + "(" + lunarText + ")";
                }
            } else {
                if (item.year > 0) {
                    // A solar date is given a fixed time of 09:00:00.000 before LunarDate converts
                    // it, so the result does not depend on the current time of day.
                    Calendar cal = Calendar.getInstance();
                    cal.set(item.year, item.month, item.day, 9, 0, 0);
                    cal.set(Calendar.MILLISECOND, 0);

                    LunarDate solar = new LunarDate(cal);
                    int lunarYear = solar.getLunarYear();
                    int lunarMonth = solar.getLunarMonth();
                    int lunarDay = solar.getLunarDay();
                    lunarText = AgeCalculator.formatDate(context, lunarYear, lunarMonth, lunarDay, !item.isLunar);
                    int index = lunarText.indexOf(context.getResources().getString(R.string.nian));
                    if (index > -1) {
                        lunarText = lunarText.substring(index + 1, lunarText.length());
                    }
                    // Calendar.set with three arguments changes only year, month and day; the time
                    // fields keep their earlier values.
                    calendar.set(item.year, item.month, item.day);
                }
                birthdayText = AgeCalculator.formatDate(context, item.year, item.month, item.day, item.isLunar);
                if (!(lunarText == null || lunarText.equals(""))) {
                    birthdayText = birthdayText + "(" + lunarText + ")";
                }
            }
            holder.birthView.setText(birthdayText);

            // In birthday mode the third line joins the solar term and the festival for the solar
            // date. A lunar birthday is first converted to its solar date, using the same month
            // shift as above.
            String nameText = "";
            if (isBirthday) {
                if (item.isLunar) {
                    if (item.year > 0) {
                        int[] solars = LunarConverter.lunarToSolar(item.year, item.month + 1, item.day);
                        final int solarYear = solars[0];
                        final int solarMonth = solars[1] - 1;
                        final int solarDay = solars[2];
                        // FestivalResolver takes 1-based months and returns string resource ids,
                        // which are turned into text with getString.
                        int term = FestivalResolver.getFestivalRes(solarMonth + 1, solarDay);
                        String festivalname = context.getString(term);
                        term = FestivalResolver.getSolarTermRes(context, solarYear, solarMonth + 1, solarDay);
                        String solarterm = context.getString(term);
                        festivalText = festivalname;
                        nameText = solarterm;
                    }
                } else {
                    if (item.year > 0) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(item.year, item.month, item.day, 9, 0, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        int term = FestivalResolver.getFestivalRes((item.month + 1), item.day);
                        String festivalname = context.getString(term);
                        term = FestivalResolver.getSolarTermRes(context, item.year, (item.month + 1), item.day);
                        String solarterm = context.getString(term);
                        festivalText = festivalname;
                        nameText = solarterm;
                    } else {
                        int term = FestivalResolver.getFestivalRes((item.month + 1), item.day);
                        String festivalname = context.getString(term);
                        festivalText = festivalname;
                        nameText = "";
                    }
                }

                // 拼接
                String otherText = "";
                // Joins the parts with a comma only when both are present. Term "A" and festival
                // "B" give "A,B", a festival alone gives "B", and two empty parts give an empty
                // line.
                if (!(nameText == null || nameText.equals(""))) {
                    otherText = otherText + nameText;
                }

                if (!(festivalText == null || festivalText.equals(""))) {
                    String str = "";
                    if (!(otherText == null || otherText.equals(""))) {
                        str = ",";
                    }
                    otherText = otherText + str + festivalText;
                }
                holder.otherView.setText(otherText);
            } else {
                // Memorial mode counts the days between this row's date and today. A count of 0
                // shows the fixed text for the day itself, any other count shows "已经有N天", and the
                // line is blank when the year is unknown.
                int diffDays = DateUtils.daysBetween(calendar, Calendar.getInstance());
                String daysStr = "";
                if (diffDays == 0) {
                    daysStr = "纪念日当天";
                } else {
                    daysStr = "已经有" + diffDays + "天";
                }
                holder.otherView.setText(item.year > 0 ? daysStr : "");
            }

            // Countdown wording: 0, 1 and 2 days use the string resources for today, tomorrow and
            // the day after tomorrow. Any other count is the number followed by
            // R.string.birthday_days_after, so 15 days gives "15" plus that suffix.
            String leftText;
            if (item.daysUntil == 0) {
                leftText = context.getString(R.string.birthday_today);
            } else if (item.daysUntil == 1) {
                leftText = context.getString(R.string.birthday_tomorrow);
            } else if (item.daysUntil == 2) {
                leftText = context.getString(R.string.birthday_the_day_after_tomorrow);
            } else {
                leftText = item.daysUntil + context.getString(R.string.birthday_days_after);
            }

            // In birthday mode, AgeCalculator gives a label for the occurrence, with one count for
            // today and another for an upcoming date. Whenever leftText contains the
            // R.string.day_after text, that text is removed and dayAfterView is shown in its
            // place.
            if (isBirthday) {
                String data = "";
                if (item.daysUntil == 0) {

                    int term = AgeCalculator.getCountToday(context, item.year, item.month, item.day, item.isLunar);
                    data = AgeCalculator.formatCountToday(context, term);
                } else {
                    int term = AgeCalculator.getUpcomingCount(context, item.year, item.month, item.day, item.isLunar);
                    data = AgeCalculator.formatUpcomingCount(context, term);
                }

                // The label is compared with two literal strings returned by the formatter. Only
                // for those two, a countdown without the day-after suffix has the label appended,
                // such as the "tomorrow" text followed by the label.
                if (!StringUtils.isEmpty(data) && (data.equals("生日") || data.equals("出生"))) {
                    if (leftText.contains(context.getResources().getString(R.string.day_after))) {
                        holder.leftDaysView.setText(leftText.replace(context.getResources().getString(R.string.day_after), ""));
                        holder.dayAfterView.setVisibility(View.VISIBLE);
                    } else {
                        holder.leftDaysView.setText(leftText + data);
                        holder.dayAfterView.setVisibility(View.GONE);
                    }
                } else {
                    if (leftText.contains(context.getResources().getString(R.string.day_after))) {
                        holder.dayAfterView.setVisibility(View.VISIBLE);
                        holder.leftDaysView.setText(leftText.replace(context.getResources().getString(R.string.day_after), ""));
                    } else {
                        holder.dayAfterView.setVisibility(View.GONE);
                        holder.leftDaysView.setText(leftText);
                    }
                }
            } else {
                String data = "";
                if (item.daysUntil == 0) {
                    int term = MemorialFormatter.getCountToday(context, item.year, item.month, item.day, item.isLunar);
                    data = MemorialFormatter.formatCountToday(context, term);
                } else {
                    int term = MemorialFormatter.getUpcomingCount(context, item.year, item.month, item.day, item.isLunar);
                    data = MemorialFormatter.formatUpcomingCount(context, term);
                }

                // In memorial mode, a label equal to the literal "纪念日" makes the whole leftText
                // show with dayAfterView hidden, even for counts that carry the day-after suffix.
                if (!StringUtils.isEmpty(data) && data.equals("纪念日")) {
                    holder.leftDaysView.setText(leftText);
                    holder.dayAfterView.setVisibility(View.GONE);
                } else {
                    if (leftText.contains(context.getResources().getString(R.string.day_after))) {
                        holder.dayAfterView.setVisibility(View.VISIBLE);
                        holder.leftDaysView.setText(leftText.replace(context.getResources().getString(R.string.day_after), ""));
                    } else {
                        holder.dayAfterView.setVisibility(View.GONE);
                        holder.leftDaysView.setText(leftText);
                    }
                }
            }

            holder.dateView.setVisibility(View.VISIBLE);
            holder.weekDayView.setVisibility(View.VISIBLE);
            // An occurrence due today hides the date and weekday views. Otherwise both show the
            // date that lies daysUntil days ahead, formatted by AgeCalculator.
            if (item.daysUntil == 0) {
                holder.dateView.setVisibility(View.GONE);
                holder.weekDayView.setVisibility(View.GONE);
            } else {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.weekDayView.setVisibility(View.VISIBLE);
                holder.dateView.setText(AgeCalculator.formatDateAfterDays(context, item.daysUntil));
                holder.weekDayView.setText(AgeCalculator.formatWeekDayAfterDays(context, item.daysUntil));
            }
            int color;
            // Three color bands by days left: up to 30, 31 to 90, and over 90. For example, 45
            // days uses the second color.
            if (item.daysUntil <= 30) {
                color = 0xFFFF747A;
            } else if (item.daysUntil <= 90) {
                color = 0xFFFFBB00;
            } else {
                color = 0xFF4FC1D0;
            }
            holder.dateView.setTextColor(color);
            holder.weekDayView.setTextColor(color);

            // Rows that are not due today have their rightLayout click listener cleared.
            if (item.daysUntil != 0) {
                holder.rightLayout.setOnClickListener(null);
            }

            return view;
        }

        class ViewHolder {
            TextView nameView;
            ImageView alarmView;
            TextView birthView;
            TextView otherView;
            LinearLayout rightLayout;
            TextView leftDaysView;
            TextView dateView;
            TextView weekDayView;
            TextView dayAfterView;
        }
    }

    /**
     * Opens AllEdit for a new entry, with "index" selecting the entry type and the current time as
     * "starttime". It is started for result with request code 123 through the activity found from
     * rootView, then a custom transition is applied and the event is logged.
     */
    View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), AllEdit.class);
            if (isBirthday) {
                intent.putExtra("index", 2);
            } else {
                intent.putExtra("index", TYPE_OTHER);
            }
            intent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
            intent.putExtra("isFromBirthdayList", true);
            ActivityUtils.getActivity(rootView).startActivityForResult(intent, 123);
            getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);

            if (isBirthday) {
                StatService.onEvent(getContext(), "BirthdayActivity", "点击创建生日");
            } else {
                StatService.onEvent(getContext(), "BirthdayActivity", "点击创建纪念日");
            }
        }
    };

    /**
     * Opens the matching edit screen for the tapped record. getItemAtPosition goes through the
     * adapter's getItem, so item.id is the stored record id and not the row position.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            StatService.onEvent(getContext(), "BirthdayActivity", "生日列表条目点击打开生日");

            BirthdayItem item = (BirthdayItem) parent.getItemAtPosition(position);
            Intent intent = new Intent();
            if (isBirthday) {
                intent.setClass(getContext(), EditBirthdayActivity.class);
            } else {
                intent.setClass(getContext(), EditMemorialActivity.class);
            }
            intent.putExtra("id", item.id);
            intent.putExtra("isFromBirthdayList", true);

            startActivityForResult(intent, 0);
        }
    };

    /**
     * Sorts by days left, earliest first. Ties return 0, and Collections.sort is stable, so tied
     * items keep the order the records came in.
     */
    Comparator<BirthdayItem> byDaysLeft = new Comparator<BirthdayItem>() {
        @Override
        public int compare(BirthdayItem left, BirthdayItem right) {
            if (left.daysUntil == right.daysUntil)
                return 0;
            return left.daysUntil > right.daysUntil ? 1 : -1;
        }
    };

    /**
     * Compares pinyin strings with String.compareTo, so the order is by UTF-16 code unit and not
     * locale-aware.
     */
    Comparator<BirthdayItem> byName = new Comparator<BirthdayItem>() {
        @Override
        public int compare(BirthdayItem left, BirthdayItem right) {
            return left.pinyin.compareTo(right.pinyin);
        }
    };

    /**
     * Stores the mode flag in the arguments; onCreateView reads it back and uses true when it is
     * absent.
     */
    public static BirthdayListFragment newInstance(boolean isBirthday) {
        BirthdayListFragment birthday = new BirthdayListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBirthday", isBirthday);
        birthday.setArguments(bundle);
        return birthday;
    }

    @Override
    public void reloadData() {
        new BirthdayLoadTask(getContext()).startTask();
    }

    /**
     * Empty-state layout, shown by onTaskFinished when a load yields no items.
     */
    private RelativeLayout noBirthLayout;

    private TextView createButton;

    /**
     * Shows the popup menu for the current mode and routes its choices to menuCallback.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StatService.onEvent(getContext(), "BirthdayActivity", "生日菜单");
            BirthdayPopupMenu popup = new BirthdayPopupMenu(getContext(), view, isBirthday);
            popup.setMenuListener(menuCallback);
            popup.show();
        }
    };

    /**
     * Only logs an event; the back button is hidden in onCreateView.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StatService.onEvent(getContext(), "BirthdayActivity", "回退");
        }
    };

    /**
     * Handles the popup choices and is also called directly by the MenuItem bridge methods below
     * with a null menu. That is possible because none of these handlers reads its menu parameter.
     */
    BirthdayPopupMenu.BirthdayMenuListener menuCallback = new BirthdayPopupMenu.BirthdayMenuListener() {

        @Override
        public void onImportBirthday() {
            StatService.onEvent(getContext(), "BirthdayActivity", "生日菜单-导入生日");

            Intent intent = new Intent();
            intent.setClass(getContext(), ImportTypeActivity.class);
            startActivity(intent);
        }

        @Override
        public void onSortByTime(BirthdayPopupMenu menu) {
            StatService.onEvent(getContext(), "BirthdayActivity", "生日菜单-时间排序");

            // commit returns after the value is stored, so the reload that starts next reads the
            // new sort choice.
            SharedPreferences.Editor editor = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putInt(KEY_SORT_WAY, SORT_BY_DATE);
            editor.commit();

            new BirthdayLoadTask(getContext()).startTask();
        }

        @Override
        public void onSortByName(BirthdayPopupMenu menu) {
            StatService.onEvent(getContext(), "BirthdayActivity", "生日菜单-名称排序");

            SharedPreferences.Editor editor = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putInt(KEY_SORT_WAY, SORT_BY_NAME);
            editor.commit();

            new BirthdayLoadTask(getContext()).startTask();
        }

        @Override
        public void onDismiss() {

        }

        // Opens the delete screen and tells it which kind of list it came from through
        // "isBirthdayList".
        @Override
        public void onDeleteBirthday() {
            if (isBirthday) {
                StatService.onEvent(getContext(), "BirthdayActivity", "生日菜单-删除生日");
            } else {
                StatService.onEvent(getContext(), "BirthdayActivity", "生日菜单-删除纪念日");
            }
            Intent intent = new Intent();
            intent.setClass(getContext(), DeleteBirthdayActivity.class);
            intent.putExtra("isBirthdayList", isBirthday);
            startActivityForResult(intent, 0);
        }

        // Creates an entry through the edit screen of the current mode, passing the current time
        // as the start time and flagging the list as the caller.
        @Override
        public void onCreateBirthday() {
            Intent intent = new Intent();
            if (isBirthday) {
                StatService.onEvent(getContext(), "BirthdayActivity", "生日菜单-创建生日");
                intent.setClass(getContext(), EditBirthdayActivity.class);
                intent.putExtra("startTime", Calendar.getInstance().getTimeInMillis());
            } else {
                StatService.onEvent(getContext(), "BirthdayActivity", "生日菜单-创建纪念日");
                intent.setClass(getContext(), EditMemorialActivity.class);
                intent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
            }
            intent.putExtra("isFromBirthdayList", true);
            startActivityForResult(intent, 0);
        }
    };

    /**
     * This method and the four after it let menu items reach the same handlers as the popup by
     * forwarding to menuCallback.
     */
    public void onSortByTimeClicked(MenuItem item) {
        menuCallback.onSortByTime(null);
    }

    public void onSortByNameClicked(MenuItem item) {
        menuCallback.onSortByName(null);
    }

    public void onDeleteMenuClicked(MenuItem item) {
        menuCallback.onDeleteBirthday();
    }

    public void onImportMenuClicked(MenuItem item) {
        menuCallback.onImportBirthday();
    }

    public void onCreateMenuClicked(MenuItem item) {
        menuCallback.onCreateBirthday();
    }

    /**
     * In birthday mode, marks the current sort choice in the submenu: item 3 is checked for date
     * order and item 4 for name order. These positions must match the submenu layout, and in
     * memorial mode the icons are left unchanged.
     */
    public void updateSortMenu(MenuItem item) {
        StatService.onEvent(getContext(), "点击生日菜单", "点击生日菜单");
        int sortWay = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_SORT_WAY, SORT_BY_DATE);
        if (isBirthday) {
            if (sortWay == SORT_BY_DATE) {
                item.getSubMenu().getItem(4).setIcon(null);
                item.getSubMenu().getItem(3).setIcon(R.drawable.birthday_menu_dialog_sort_checked);
            } else {
                item.getSubMenu().getItem(3).setIcon(null);
                item.getSubMenu().getItem(4).setIcon(R.drawable.birthday_menu_dialog_sort_checked);
            }
        }
    }

    /**
     * On a repeat call the cached view is detached from its old parent, because a view can have
     * only one parent, and is returned as it is. Wiring and receiver registration therefore happen
     * only on the first call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.birthday_main, container, false);

        // Must be set before any load, since loadBirthdays reads every record from it.
        birthdayManager = BirthdayAlarmScheduler.getInstance(getContext());

        // The mode must be known before the listeners and the empty-state text are set up below,
        // because they depend on it.
        if (getArguments() != null) {
            isBirthday = getArguments().getBoolean("isBirthday", true);
        }

        Button menuButton = (Button) rootView.findViewById(R.id.right_button);
        menuButton.setBackgroundResource(R.drawable.brith_menu);
        menuButton.setOnClickListener(menuClickListener);

        ImageView back = (ImageView) rootView.findViewById(R.id.left_button);
        back.setOnClickListener(backClickListener);

        // The tab page keeps the bar for its menu; there is no screen to go back to.
        back.setVisibility(View.GONE);

        // The help button is hidden and its click listener does nothing.
        ImageView helpButton = (ImageView) rootView.findViewById(R.id.right_img);
        helpButton.setVisibility(View.GONE);
        helpButton.setBackgroundResource(R.drawable.birthday_help_icon);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        listView = (ListView) rootView.findViewById(R.id.list);
        // The adapter is attached before any data arrives; it stays empty until the first
        // BirthdayLoadTask finishes.
        listView.setAdapter(null);
        adapter = new BirthdayAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(itemClickListener);
        createButton = (TextView) rootView.findViewById(R.id.create_birthday);
        createButton.setOnClickListener(createClickListener);

        TextView noText = (TextView) rootView.findViewById(R.id.no_text);
        if (isBirthday) {
            noText.setText("不错过家人、好友生日");
        } else {
            noText.setText("创建纪念日");
        }

        noBirthLayout = (RelativeLayout) rootView.findViewById(R.id.no_birth_layout);
        noBirthLayout.setVisibility(View.GONE);
        // Tapping the empty state starts the same AllEdit flow as the create button, but finds the
        // activity from the tapped view and logs no event.
        noBirthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), AllEdit.class);
                if (isBirthday) {
                    intent.putExtra("index", 2);
                } else {
                    intent.putExtra("index", TYPE_OTHER);
                }
                intent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
                intent.putExtra("isFromBirthdayList", true);
                ActivityUtils.getActivity(view).startActivityForResult(intent, 123);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });

        reloadPending = true;

        // onCreateView starts no load itself. Loads come from reloadData and from the broadcasts
        // registered here: time ticks, time, timezone and date changes, and the custom update
        // action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction("com.taltedex.calendar.action.birthday.update");
        getContext().registerReceiver(receiver, filter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pairs with the single registration in the first onCreateView call and must come before
        // super.onDestroy while the context is still available.
        getContext().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * One list row. month is zero-based, a year of 0 or less means the year is unknown, and
     * daysUntil is counted from the moment of the load that built the row.
     */
    private class BirthdayItem {
        long id;
        String name;
        String pinyin;
        int birthIndex;
        boolean isLunar;
        int year;
        int month;
        int day;
        boolean hasAlarm;
        int daysUntil;
    }

    /**
     * Shows the import prompt only while the first-use flag holds its default. The flag is set to
     * 0 before the dialog opens, so the prompt appears at most once whichever button is pressed;
     * OK opens ImportTypeActivity and both buttons log their own event.
     */
    private void showImportPrompt() {
        SharedPreferences pref = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int use = pref.getInt(KEY_FIRST_USE, DEFAULT_FIRST_USE);
        boolean firstUse = (use == DEFAULT_FIRST_USE);
        if (firstUse) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(KEY_FIRST_USE, 0);
            editor.commit();

            new CustomAlertDialog.AlertDialogBuilder(getContext())
                    .setTitle(R.string.birthday_auto_impprt)
                    .setMessage(R.string.birthday_auto_impprt_confirm)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatService.onEvent(getContext(), "BirthdayActivity", "确认自动导入生日");

                            Intent intent = new Intent();
                            intent.setClass(getContext(), ImportTypeActivity.class);
                            startActivity(intent);

                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatService.onEvent(getContext(), "BirthdayActivity", "取消自动导入生日");
                    dialog.dismiss();
                }
            })
                    .create()
                    .show();
        }
    }
}
