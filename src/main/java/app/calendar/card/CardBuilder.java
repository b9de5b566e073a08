/*
 * Builds the dashboard's cards for one day as lists of CalendarItem objects, each tagged with a
 * numeric type, from the birthday scheduler and alarm DAO, the schedule DAO, the holiday manager,
 * the lunar calendar, the weather cache, the horoscope cache and stored preferences. Birthday data
 * takes one of two paths: buildBirthdayCards or collectDayBirthdays first gathers the birthdays
 * due on the day, plus, when the day is today, upcoming birthdays whose reminder lead already
 * covers them, then sorts them. The day's schedule list goes from buildDaySchedules into
 * toScheduleCards, which puts birthday items first and marks the next and clashing schedules, with
 * fillScheduleTime writing the time texts. The static fields cityLocator, cityId and
 * xingZuoSettings are overwritten by the weather and horoscope builders on every call. Many
 * builders read the clock through Calendar.getInstance or new Date, so their output depends on
 * when they run as well as on the day passed in.
 */
package app.calendar.card;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import util.AgeCalculator;
import app.birthday.Birthday;
import app.birthday.BirthdayAlarm;
import app.birthday.alarm.AlarmDayCalculator;
import app.birthday.alarm.BirthdayAlarmScheduler;
import app.calendar.schedule.ScheduleComparator;
import settings.LocationPreferences;
import settings.SettingsStore;
import app.network.FestivalIntro;
import app.network.XingZuoFetchTask;
import app.network.SolarTermItem;
import app.network.XingZuoData;
import model.DailyNoteProvider;
import app.prefs.LifeInfoPrefs;
import app.prefs.XingZuoPrefs;
import app.reminder.Holiday;
import app.reminder.HolidayManager;
import app.reminder.XingZuoCache;
import app.systemcalendar.SystemCalendarStore;
import app.task.NetworkUtils;
import app.task.StringUtils;

import calendar.provider2.CalendarDataSource;

import com.taltedex.calendar.HolidayDetailActivity;
import com.taltedex.calendar.XingZuoActivity;
import com.taltedex.calendar.birthday.dao.BirthdayAlarmDao;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.huangli.LunarCalendar;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.utils.PinyinUtils;
import com.taltedex.calendar.weather.WeatherActivity;
import com.taltedex.calendar.weather.entities.CurrentWeather;
import com.taltedex.calendar.weather.entities.DayForecast;
import com.taltedex.calendar.weather.entities.LunarDate;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherIcons;
import com.taltedex.calendar.weather.entities.WeatherResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardBuilder {

    /**
     * Static, and replaced with a fresh XingZuoPrefs on every buildXingZuoCard call, so it holds
     * the preferences of the last context used.
     */
    private static XingZuoPrefs xingZuoSettings;
    /**
     * Replaced at the start of every buildWeatherCard call. It is read only there, to get the
     * user's chosen city id.
     */
    static SettingsStore cityLocator;
    /**
     * The last chosen city id read by buildWeatherCard. It stays the empty string until that
     * method has run, and it keeps the value of the latest call.
     */
    static String cityId = "";

    //获取生日
    public static ArrayList<CalendarItem> buildBirthdayItems(Context context, List<Birthday> birthdays, Calendar date) {

        // Returns one BirthdayItem for each birthday, in the input order, all with type 8. The
        // list must not be null, because size() is called on it directly. An empty list gives an
        // empty result. Each title depends on the birthday type and on how many days remain until
        // the birthday.
        ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
        if (birthdays.size() > 0) {

            for (Birthday birthday : birthdays) {

                // diffDay is the day count that AlarmDayCalculator reports from the given date to
                // this birthday. A value of 0 is treated below as "the birthday falls on this
                // date".
                AlarmDayCalculator calculator = new AlarmDayCalculator(context, date, birthday);
                int diffDay = calculator.getDaysUntilAlarm();

                BirthdayItem birthdayItem = new BirthdayItem();
                birthdayItem.setId(birthday.getId());
                // Birthday items built here use type 8. toScheduleCards builds the same kind of
                // item with type 1 when it puts birthdays into the schedule list.
                birthdayItem.setType(8);
                birthdayItem.setDateMillis(date.getTimeInMillis());


                Calendar when = (Calendar) date.clone();
                when.add(Calendar.DAY_OF_MONTH, diffDay);

                // Type 1 marks an anniversary. Every other type is handled as a birthday.
                if (birthday.getType() == 1) {
                    birthdayItem.setAnniversary(true);
                    birthdayItem.setTimeText("纪念日");
                    // 计算周年
                    int year = AgeCalculator.getAge(context, (Calendar) date.clone(), birthday.getYear(),
                            birthday.getMonth(), birthday.getDay(), birthday.getCalendarType().equals("L"));
                    // A positive count is added to the title: for a name X and count 3, the title
                    // is "X3周年纪念日". A count of 0, a negative count or Integer.MIN_VALUE gives the
                    // bare name.
                    if (year > 0) {
                        birthdayItem.setTitle(birthday.getName() + year + "周年纪念日");
                    } else {
                        birthdayItem.setTitle(birthday.getName());
                    }
                } else {
                    birthdayItem.setAnniversary(false);
                    birthdayItem.setTimeText("生日");
                    // The age or birth title is used only on the birthday itself. On any other day
                    // the title is a countdown.
                    if (diffDay == 0) {
                        // The age is computed only when yearFlag is 0. Any other value gives
                        // "name生日" with no age.
                        if (birthday.getYearFlag() == 0) {
                            int age = AgeCalculator.getAge(context, (Calendar) date.clone(), birthday.getYear(),
                                    birthday.getMonth(), birthday.getDay(), birthday.getCalendarType().equals("L"));
                            // When AgeCalculator returns Integer.MIN_VALUE, no title is set, so
                            // the item keeps whatever default title BirthdayItem has.
                            if (age != Integer.MIN_VALUE) {
                                // An age of 0 means the birthday is in the birth year, so the
                                // title reads "X出生". An age of 30 gives "X30岁生日".
                                if (age == 0) {
                                    birthdayItem.setTitle(birthday.getName() + "出生");
                                } else {
                                    birthdayItem.setTitle(birthday.getName() + age + "岁生日");
                                }
                            }
                        } else {
                            // 直接显示生日（无年龄）
                            birthdayItem.setTitle(birthday.getName() + "生日");
                        }
                    } else {
                        // For example, a birthday 5 days away gives "距离X生日还有5天".
                        birthdayItem.setTitle("距离" + birthday.getName() + "生日还有" + diffDay + "天");
                    }
                }
                items.add(birthdayItem);
            }
        }
        return items;
    }

    //获取生日（全天卡片）
    public static ArrayList<CalendarItem> buildBirthdayItemsWithAge(Context context, List<Birthday> birthdays, Calendar date) {

        // Works like buildBirthdayItems, with four differences. A null list is accepted and gives
        // an empty result. Every item shows "全天" and has a category. Anniversaries get no
        // dateMillis. The age and countdown titles are used only for dates later than the current
        // moment.
        ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
        if (birthdays != null && birthdays.size() > 0) {

            for (Birthday birthday : birthdays) {

                AlarmDayCalculator calculator = new AlarmDayCalculator(context, date, birthday);
                int diffDay = calculator.getDaysUntilAlarm();

                BirthdayItem birthdayItem = new BirthdayItem();
                birthdayItem.setId(birthday.getId());
                birthdayItem.setType(8);
                birthdayItem.setTimeText("全天");
                // Anniversary titles use the same count rule as buildBirthdayItems and do not
                // depend on whether the date is past.
                if (birthday.getType() == 1) {
                    birthdayItem.setAnniversary(true);
                    birthdayItem.setCategory("纪念日");
                    // 计算周年
                    int year = AgeCalculator.getAge(context, (Calendar) date.clone(), birthday.getYear(),
                            birthday.getMonth(), birthday.getDay(), birthday.getCalendarType().equals("L"));
                    if (year > 0) {
                        birthdayItem.setTitle(birthday.getName() + year + "周年纪念日");
                    } else {
                        birthdayItem.setTitle(birthday.getName());
                    }
                } else {
                    birthdayItem.setCategory("生日");
                    birthdayItem.setAnniversary(false);
                    birthdayItem.setDateMillis(date.getTimeInMillis());

                    Calendar when = (Calendar) date.clone();
                    when.add(Calendar.DAY_OF_MONTH, diffDay);
                    // This compares exact instants, not days. A Calendar set to today's midnight
                    // lies before now, so it falls to the plain "name生日" title even when diffDay
                    // is 0. Only a date later than now gets the age or countdown title.
                    if (date.after(Calendar.getInstance())) {
                        if (diffDay == 0) {
                            if (birthday.getYearFlag() == 0) {
                                int age = AgeCalculator.getAge(context, (Calendar) date.clone(), birthday.getYear(),
                                        birthday.getMonth(), birthday.getDay(), birthday.getCalendarType().equals("L"));
                                if (age != Integer.MIN_VALUE) {
                                    if (age == 0) {
                                        birthdayItem.setTitle(birthday.getName() + "出生");
                                    } else {
                                        // This builder writes "周岁生日". buildBirthdayItems writes
                                        // "岁生日" for the same case.
                                        birthdayItem.setTitle(birthday.getName() + age + "周岁生日");
                                    }
                                }
                            } else {
                                // 直接显示生日（无年龄）
                                birthdayItem.setTitle(birthday.getName() + "生日");
                            }
                        } else {
                            birthdayItem.setTitle("距离" + birthday.getName() + "生日还有" + diffDay + "天");
                        }
                    } else {
                        birthdayItem.setTitle(birthday.getName() + "生日");
                    }
                }
                items.add(birthdayItem);
            }
        }
        return items;
    }

    //获取生日卡片
    public static ArrayList<CalendarItem> buildBirthdayCards(final Context context, final Calendar calendar) {

        // The birthdays list has items added to it below, so the scheduler must return a non-null
        // list that can be changed. It is then sorted and passed to buildBirthdayItems.
        BirthdayAlarmScheduler scheduler = BirthdayAlarmScheduler.getInstance(context);
        List<Birthday> birthdays = scheduler.getBirthdaysOn(calendar);
        // Upcoming birthdays are merged in only when the requested day is today. For any other
        // day, only the birthdays on that day are shown.
        if (DateUtils.getDayDiff(calendar, Calendar.getInstance()) == 0) {

            BirthdayAlarmDao birthdayDao = BirthdayAlarmDao.getInstance(context);
            // The window runs from tomorrow to 7 days from now. It does not overlap today, which
            // getBirthdaysOn already covers.
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            Calendar lastDay = Calendar.getInstance();
            lastDay.add(Calendar.DATE, 7);

            List<Birthday> nextDayList = scheduler
                    .getBirthdaysBetween(tomorrow, lastDay);
            if (nextDayList != null) {
                for (int i = 0; i < nextDayList.size(); i++) {
                    Birthday b = nextDayList.get(i);
                    // A birthday is added once if any one of its alarms gives a long enough lead.
                    // With no alarms, it is never added.
                    List<BirthdayAlarm> alarms = birthdayDao.getAlarms(b.getId());
                    for (int aIndex = 0; aIndex < alarms.size(); aIndex++) {
                        BirthdayAlarm alarm = alarms.get(aIndex);
                        // The reminder lead is turned into whole days with integer division. For
                        // example, 4320 minutes gives 3 days, and 1439 minutes gives 0, because
                        // the remainder is dropped.
                        int dayDiff = (int) (alarm.getRemindMinutes() / 60L / 24L);
                        AlarmDayCalculator calculator = new AlarmDayCalculator(context, calendar, b);
                        int diffDay = calculator.getDaysUntilAlarm();
                        Calendar when = Calendar.getInstance();
                        when.set(when.get(Calendar.YEAR), b.getMonth(), b.getDay());
                        // The birthday is kept when the lead covers the days left. With a 3-day
                        // lead, a birthday 2 days away is added (3 ≥ 2) and one 5 days away is
                        // not. The break stops at the first matching alarm, so this loop adds the
                        // birthday at most once.
                        boolean renyinghedan = (dayDiff >= diffDay);
                        if (renyinghedan) {
                            birthdays.add(b);
                            break;
                        }
                    }
                }
            }
        }
        // Sorts by days until the birthday, fewest first, and breaks ties by comparing the pinyin
        // of the names. Each comparison builds two new AlarmDayCalculator objects, so sorting
        // costs grow with list size.
        Collections.sort(birthdays, new Comparator<Birthday>() {
            @Override
            public int compare(Birthday lhs, Birthday rhs) {
                AlarmDayCalculator calculator = new AlarmDayCalculator(context, calendar, lhs);
                int diffDayLhs = calculator.getDaysUntilAlarm();
                AlarmDayCalculator calculator2 = new AlarmDayCalculator(context, calendar, rhs);
                int diffDayRhs = calculator2.getDaysUntilAlarm();
                if (diffDayLhs == diffDayRhs) {
                    return PinyinUtils.getPinyin(lhs.getName()).compareTo(PinyinUtils.getPinyin(rhs.getName()));
                }
                return diffDayLhs - diffDayRhs;
            }
        });

        // The sorted order carries over into the type-8 items that buildBirthdayItems returns.
        return buildBirthdayItems(context, birthdays, calendar);
    }

    //所有到期日
    public static List<Birthday> collectDayBirthdays(final Context context, final Calendar calendar) {

        // Gathers the same birthdays as buildBirthdayCards, then adds two month-end cases, sorts
        // the same way and returns Birthday objects instead of items. Unlike buildBirthdayCards,
        // it returns null when the scheduler returns null. toScheduleCards relies on this method.
        BirthdayAlarmScheduler scheduler = BirthdayAlarmScheduler.getInstance(context);
        List<Birthday> birthdays = scheduler.getBirthdaysOn(calendar);
        if (birthdays == null)
            return null;
        // As in buildBirthdayCards, upcoming birthdays whose reminder lead in days is at least the
        // days left are added only when the day is today.
        if (DateUtils.getDayDiff(calendar, Calendar.getInstance()) == 0) {

            BirthdayAlarmDao birthdayDao = BirthdayAlarmDao.getInstance(context);
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            Calendar lastDay = Calendar.getInstance();
            lastDay.add(Calendar.DATE, 7);

            List<Birthday> nextDayList = scheduler
                    .getBirthdaysBetween(tomorrow, lastDay);
            if (nextDayList != null) {
                for (int i = 0; i < nextDayList.size(); i++) {
                    Birthday b = nextDayList.get(i);
                    List<BirthdayAlarm> alarms = birthdayDao.getAlarms(b.getId());
                    for (int aIndex = 0; aIndex < alarms.size(); aIndex++) {
                        BirthdayAlarm alarm = alarms.get(aIndex);
                        int dayDiff = (int) (alarm.getRemindMinutes() / 60L / 24L);
                        AlarmDayCalculator calculator = new AlarmDayCalculator(context, calendar, b);
                        int diffDay = calculator.getDaysUntilAlarm();
                        Calendar when = Calendar.getInstance();
                        when.set(when.get(Calendar.YEAR), b.getMonth(), b.getDay());
                        boolean renyinghedan = (dayDiff >= diffDay);
                        if (renyinghedan) {
                            birthdays.add(b);
                            break;
                        }
                    }
                }
            }
        }
        //*******农历30号 提前一天查询*********//
        LunarDate lunarDate = new LunarDate(calendar);
        // The lunar month is raised by one before it is used. lunarMonth is the value passed to
        // both getDaysInMonth and getLunarBirthdays.
        int lunarYear = lunarDate.getYear();
        int lunarMonth = lunarDate.getMonth() + 1;
        int lunarDay = lunarDate.getDay();
        int lunarMonthDay = LunarDate.getDaysInMonth(lunarDate.getYear(), lunarMonth);
        // Day 30 is skipped because a 30-day month already holds its own day-30 birthdays.
        if (lunarDay != 30) { //不是农历30号

            // On the last day of a 29-day lunar month, birthdays stored for day 30 of that month
            // are fetched. That date does not exist this year, so they are shown on day 29. For
            // example, on day 29 of a 29-day month, the query is for day 30.
            if (lunarMonthDay == lunarDay) {      //农历小月最后一天
                List<Birthday> nextLunarDay = scheduler.getLunarBirthdays(lunarYear, lunarMonth, lunarDay + 1);
                if (nextLunarDay != null) {
                    for (int d = 0; d < nextLunarDay.size(); d++) {
                        Birthday birthday = nextLunarDay.get(d);
                        // Only lunar birthdays, with calendar type "L" in any case, are moved this
                        // way. A solar birthday that happens to match is left out.
                        if (birthday.getCalendarType().equalsIgnoreCase("L")) { //农历生日被添加到当月
                            birthdays.add(birthday);
                        }
                    }
                }
            }
        }
        //*******二月底单独处理*********//
        int solarYear = calendar.get(Calendar.YEAR);
        // The solar month is made one-based here, to match DateUtils.getDaysInMonth and
        // getSolarBirthdays.
        int solarMonth = calendar.get(Calendar.MONTH)+1;
        int solarDay = calendar.get(Calendar.DAY_OF_MONTH);
        int solarMonthDays = DateUtils.getDaysInMonth(solarYear,solarMonth);
        DateUtils.getDayDiff(Calendar.getInstance(), calendar);
        // Only February in a non-leap year has 28 days. On its 28th, birthdays stored for day 29
        // of the same month are fetched, so they are not skipped in years without that day.
        if(solarDay == 28 && solarMonthDays == 28){ //补充二月底数据
            List<Birthday> marchFirst = scheduler.getSolarBirthdays(solarYear, solarMonth, solarDay+1);
            if(marchFirst != null){
                for (int d = 0; d < marchFirst.size(); d++) {
                    Birthday birthday = marchFirst.get(d);
                    // Only solar birthdays, with calendar type "S" in any case, are added for the
                    // missing day 29.
                    if(birthday.getCalendarType().equalsIgnoreCase("S")){ //阳历生日被添加到当月
                        birthdays.add(birthday);
                    }
                }
            }
        }
        // Sorts the same way as buildBirthdayCards: fewest days until the birthday first, then by
        // pinyin name. Birthdays added for the month-end cases are sorted in with the rest.
        Collections.sort(birthdays, new Comparator<Birthday>() {
            @Override
            public int compare(Birthday lhs, Birthday rhs) {
                AlarmDayCalculator calculator = new AlarmDayCalculator(context, calendar, lhs);
                int diffDayLhs = calculator.getDaysUntilAlarm();
                AlarmDayCalculator calculator2 = new AlarmDayCalculator(context, calendar, rhs);
                int diffDayRhs = calculator2.getDaysUntilAlarm();
                if (diffDayLhs == diffDayRhs) {
                    return PinyinUtils.getPinyin(lhs.getName()).compareTo(PinyinUtils.getPinyin(rhs.getName()));
                }
                return diffDayLhs - diffDayRhs;
            }
        });
        return  birthdays;
    }

    //获取事件
    public static ArrayList<Schedule> loadSchedules(Calendar today, ScheduleDao scheduleDao) {

        // Loads the day's schedules from every calendar id the DAO lists and tags each one with
        // fromType 2, which toScheduleCards labels "来自Google日历". An empty id list gives an empty
        // result.
        ArrayList<Schedule> schedules = new ArrayList<Schedule>();
        List<Long> ids = scheduleDao.getCalendarIds();
        if (ids.size() > 0) {

            ArrayList<Schedule> array = new ArrayList<Schedule>();
            for (Long calendarId : ids) {
                // The schedules from each calendar are appended in the order the ids are returned.
                // No sorting takes place here.
                List<Schedule> b = scheduleDao.getSchedules(today.getTime(), calendarId.longValue());
                array.addAll(b);
            }

            for (Schedule schedule : array) {
                schedule.setFromType(2);
            }
            schedules.addAll(array);
        }
        return schedules;
    }

    //传入时间和节日名称  返回卡片样式
    public static HolidayCard.HolidayEntry buildHolidayInfo(final Context context, Calendar date, String holidayName) {

        // Returns null only for an empty name. Every other input gives an entry, even when no
        // festival record is found.
        if (StringUtils.isEmpty(holidayName)) {
            return null;
        }
        HolidayCard.HolidayEntry entryInfo = new HolidayCard.HolidayEntry();

        String dateType = "false";
        // The name may carry a prefix, as in "dateType,name". For example, "true,春节" gives
        // dateType "true" and the name "春节". "abc," splits to a single element, because split
        // drops trailing empty strings, so the name becomes "" and the method still goes on to
        // build an entry.
        if (holidayName.contains(",")) {
            String[] strArray = holidayName.split(",");
            if (strArray.length > 1) {
                dateType = strArray[0];
                holidayName = strArray[1];
            } else {
                holidayName = "";
            }
        }
        HolidayManager manager = new HolidayManager();
        // The festival record is looked up by the name after the prefix is removed. When no record
        // is found, the entry simply has no subtitle.
        Holiday info = manager.queryFestival(context, holidayName);
        FestivalIntro selectedCity = null;
        if (info != null) {
            String content = info.getDescription();
            if (!StringUtils.isEmpty(content)) {
                // The festival description is stored as JSON in FestivalIntro form. The subtitle is the
                // first detail line of its first card, and only when every level is present.
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().disableHtmlEscaping().create();
                selectedCity = gson.fromJson(content, new TypeToken<FestivalIntro>() {
                }.getType());
            }
        }

        if (selectedCity != null && selectedCity.getCards() != null
                && selectedCity.getCards().size() > 0 && selectedCity.getCards().get(0).getDetail() != null
                && selectedCity.getCards().get(0).getDetail().size() > 0) {
            entryInfo.setSubtitle(selectedCity.getCards().get(0).getDetail().get(0));
        }

        entryInfo.setName(holidayName);
        entryInfo.setDate(date.getTime());

        // isSolartem is true only when the name exactly equals one entry of the solar_term string
        // array.
        boolean isSolartem = false;
        String[] sterms = context.getResources().getStringArray(R.array.solar_term);
        for (int i = 0; i < sterms.length; i++) {
            if (sterms[i].equals(holidayName)) {
                isSolartem = true;
                break;
            }
        }

        // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a context that is not an
        // Activity.
        Intent intent = new Intent(context, HolidayDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("name", holidayName);
        intent.putExtra("is_from_mian", true);
        intent.putExtra("is_solar_term", isSolartem);
        // Without a prefix, or with the prefix "false", the extra holds the solar month and day.
        // The arithmetic runs left to right before the strings are joined: a zero-based MONTH of 2
        // becomes 3, giving "3月8日" on the 8th. Any other prefix gives the formatted lunar date.
        if (dateType.equals("false")) {
            intent.putExtra("date", date.get(Calendar.MONTH) + 1 + "月" + date.get(Calendar.DAY_OF_MONTH) + "日");
        } else {
            LunarDate lunarDate = new LunarDate(date);
            intent.putExtra("date", lunarDate.formatLunar());
        }
        entryInfo.setIntent(intent);
        return entryInfo;
    }

    //节日卡片
    public static ArrayList<CalendarItem> buildFestivalCard(final Context context, final Calendar date) {

        // Returns one HolidayCard of type 6 with at most 3 entries. It checks up to 100 days
        // starting at the given date and takes names from four sources for each day. The scan
        // works on a copy, so the caller's date is not moved.
        ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
        HolidayCard card = new HolidayCard();
        card.setType(6);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date.getTime());

        // The counter is checked twice: at the top of each day, and before every add. Even when
        // one day yields four names, the card never holds more than 3.
        int nameCount = 0;      //节日数量  最多3个
        List<HolidayCard.HolidayEntry> entries = new ArrayList<HolidayCard.HolidayEntry>();
        for (int index = 0; index < 100; index++) {

            if (nameCount > 2) {
                break;
            }
            String firstName = new HolidayManager().getAlmanacHint(context, calendar);
            // Almanac hints that name one of the 伏 or 九 counting periods, or 清明, are skipped here.
            // Other hints are kept.
            if (!StringUtils.isEmpty(firstName) && !firstName.contains("初伏") && !firstName.contains("中伏") && !firstName.contains("末伏")
                    && !firstName.contains("一九") && !firstName.contains("二九") && !firstName.contains("三九") && !firstName.contains("四九")
                    && !firstName.contains("五九") && !firstName.contains("六九") && !firstName.contains("七九") && !firstName.contains("八九")
                    && !firstName.contains("九九") && !firstName.contains("清明")) {
                // Each entry's date comes from calendar.getTime(), which makes a new Date. Moving
                // calendar forward later does not change entries already added.
                HolidayCard.HolidayEntry info = buildHolidayInfo(context, calendar, firstName);
                if (info != null && nameCount < 3) {
                    entries.add(info);
                    nameCount++;
                }
            }

            String secondName = new HolidayManager().getSolarFestivalName(calendar);
            if (!StringUtils.isEmpty(secondName)) {
                HolidayCard.HolidayEntry info = buildHolidayInfo(context, calendar, secondName);
                if (info != null && nameCount < 3) {
                    entries.add(info);
                    nameCount++;
                }
            }

            String thirdName = new HolidayManager().getFestivalOf(calendar);
            // The third name is skipped when it equals the second, so the same festival does not
            // appear twice on one day.
            if (!StringUtils.isEmpty(thirdName) && !thirdName.equals(secondName)) {
                HolidayCard.HolidayEntry info = buildHolidayInfo(context, calendar, thirdName);
                if (info != null && nameCount < 3) {
                    entries.add(info);
                    nameCount++;
                }
            }

            String fourthName = new HolidayManager().getLunarInfoHint(calendar);
            if (!StringUtils.isEmpty(fourthName)) {
                HolidayCard.HolidayEntry info = buildHolidayInfo(context, calendar, fourthName);
                if (info != null && nameCount < 3) {
                    entries.add(info);
                    nameCount++;
                }
            }
            // Moves the scan forward one day. It stops after 100 days, or earlier once 3 entries
            // are found.
            calendar.add(Calendar.DATE, 1);
        }
        card.setEntries(entries);
        items.add(card);
        return items;
    }

    //黄历卡片
    public static ArrayList<CalendarItem> buildHuangliCard(Context context, Calendar calendar) {

        // Returns one HuangliCard of type 2 for the day. It holds the lunar date, the day number,
        // a summary, a full date line, the yi and ji notes, and an intent that carries the date in
        // milliseconds.
        ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();

        HuangliCard item = new HuangliCard();
        item.setType(2);

        int year = calendar.get(Calendar.YEAR);
        // The month is made one-based for the LunarCalendar lookups that follow.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        LunarCalendar lunarCalendar = new LunarCalendar(context);
        String ganzhiYear = LunarCalendar.getGanzhiYear(year, month, day);                              //天干地支年
        String lunarMonth = lunarCalendar.getLunarMonthName(year, month, day) + context.getResources().getString(R.string.yue);        //农历月
        String lunarDay = lunarCalendar.getLunarDayName(year, month, day) + context.getResources().getString(R.string.ri);            //农历日
        String shuXiang = LunarCalendar.getZodiac(year, month, day);                                    //生肖

        LunarDate lunarDate = new LunarDate(calendar);
        item.setLunarDate(lunarDate.getChineseDate());
        item.setDay(String.valueOf(day));

        // A null summary is turned into "" so that the joins below can append to it.
        String lunarInfoHint = new HolidayManager().getLunarSummary(context, calendar);
        if (lunarInfoHint == null || lunarInfoHint.equals("")) {
            lunarInfoHint = "";
        }
        // The summary is built in this order: lunar hint · festival text · solar term. Each part
        // is joined with " · " and only when it is not empty, so the text never starts with the
        // separator.
        String solarTerm = lunarCalendar.getFestivalText(calendar);
        if (!StringUtils.isEmpty(solarTerm)) {
            if (!StringUtils.isEmpty(lunarInfoHint)) {
                lunarInfoHint += " · " + solarTerm;
            } else {
                lunarInfoHint = solarTerm;
            }
        }
        // The nearest solar term shows its bare name on its own day. On other days it shows "N天后"
        // plus the name, with N taken from DateUtils.getDayDiff.
        SolarTermItem solarTermItem = LunarCalendar.getSolarTermOn(context, calendar);
        if (solarTermItem != null) {

            int dayDiff = DateUtils.getDayDiff(calendar, solarTermItem.date);
            String termText = null;
            if (dayDiff == 0) {
                termText = solarTermItem.name;
            } else {
                //  46 天后立春
                termText = dayDiff + "天后" + solarTermItem.name;
            }
            if (!StringUtils.isEmpty(lunarInfoHint)) {
                lunarInfoHint += " · " + termText;
            } else {
                lunarInfoHint = termText;
            }
        }

        if (!StringUtils.isEmpty(lunarInfoHint)) {
            item.setSummary(lunarInfoHint);
        } else {
            item.setSummary("");
        }
        DateUtils.getRelativeDayName(context, calendar).equals(context.getResources().getString(R.string.today));

        //完整日期
        String dateStr = (ganzhiYear + "【" + shuXiang + "】" + context.getResources().getString(R.string.nian) + " " + lunarMonth + lunarDay + " "
                + com.taltedex.calendar.weather.entities.DateUtils.getWeekName(context, calendar.get(Calendar.DAY_OF_WEEK)) + " "
                + context.getResources().getString(R.string.di) + com.taltedex.calendar.weather.entities.DateUtils.getWeekOfYear(context, calendar)
                + context.getResources().getString(R.string.zhou));
        // The full line reads: ganzhi year, the zodiac animal in 【】, 年, lunar month and day, the
        // weekday, then 第N周 for the week of the year. The weekday and week number come from the
        // weather package's DateUtils, not the calendar one.
        item.setFullDate(dateStr);

        //yi | ji
        String yiji = new DailyNoteProvider().queryNotes(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime()), context);
        // The notes are looked up by yyyy-MM-dd and read as "yi|ji". For example, "嫁娶|动土" gives yi
        // "嫁娶" and ji "动土". "|动土" leaves yi at "暂无", and a text with no "|" leaves both at "暂无".
        String summaryYi = "暂无";
        String summaryJi = "暂无";
        if (!StringUtils.isEmpty(yiji) && yiji.contains("|")) {

            String[] strs = yiji.split("\\|");
            if (strs != null) {
                if (strs.length > 0) {
                    if (!StringUtils.isEmpty(strs[0])) {
                        summaryYi = strs[0];
                    }
                }
                if (strs.length > 1) {
                    if (!StringUtils.isEmpty(strs[1])) {
                        summaryJi = strs[1];
                    }
                }
            }
        }
        item.setYi(summaryYi);
        item.setJi(summaryJi);

        // This is an implicit intent, matched by its action string. It carries the day as epoch
        // milliseconds under "date".
        Intent intent = new Intent("com.taltedex.calendar.goto.huangli");
        intent.putExtra("date", calendar.getTimeInMillis());
        item.setIntent(intent);
        items.add(item);
        return items;
    }

    //工具箱
    public static ArrayList<CalendarItem> buildToolCard(Context context) {

        // Returns a MeasureItem of type 14, built from the JSON array saved in LifeInfoPrefs.
        // loaded becomes true only when every element has been parsed.
        ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
        MeasureItem item = new MeasureItem();

        item.setType(14);
        item.setTitle(context.getResources().getString(R.string.measure_text));
        item.setLoaded(false);
        String json = new LifeInfoPrefs(context).getMeasureInfo();
        if (!StringUtils.isEmpty(json)) {

            try {
                JSONArray array = new JSONArray(json);
                int len = array.length();
                List<MeasureItem.Article> datas = new ArrayList<MeasureItem.Article>();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    MeasureItem.Article article = new MeasureItem.Article();
                    // Each element must have icon, url, name, edesc and type. getString throws
                    // JSONException when one is missing. The catch then leaves loaded false and
                    // the middle list unset, but top and bottom articles added before the failure
                    // stay on the item.
                    article.setIcon(jsonObject.getString("icon"));
                    article.setUrl(jsonObject.getString("url"));
                    article.setName(jsonObject.getString("name"));
                    article.setEnglishDesc(jsonObject.getString("edesc"));
                    // A type of "1" puts the article in the top slot and "2" in the bottom slot.
                    // Any other value puts it in the main article list.
                    if (jsonObject.getString("type").equals("1")) {
                        item.addTopArticle(article);
                    } else if (jsonObject.getString("type").equals("2")) {
                        item.addBottomArticle(article);
                    } else {
                        datas.add(article);
                    }
                }
                item.setLoaded(true);
                item.setArticles(datas);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        items.add(item);
        return items;
    }

    //今日计划
    public static ArrayList<CalendarItem> buildTodayScheduleCard(Context context, Calendar calendar) {

        ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
        ScheduleItem item = new ScheduleItem();
        // Returns one ScheduleItem of type 1 that holds the day's cards from buildDaySchedules.
        // Those cards include birthday items, because that method always passes isToday=true.
        item.setType(1);
        Calendar today = Calendar.getInstance();
        // A copy of the caller's Calendar is passed on, so later work cannot change the caller's
        // object.
        today.setTime(calendar.getTime());
        item.setSchedules(buildDaySchedules(context, today));
        items.add(item);
        return items;
    }

    //天气卡片
    public static ArrayList<CalendarItem> buildWeatherCard(Context context, Calendar d) {

        // Returns one WeatherCard of type 4. Its fields are filled only for dates 0 to 14 days
        // from now. Any other date gets a bare card whose intent opens WeatherActivity with an
        // empty city id.
        cityLocator = new SettingsStore(context);
        ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
        WeatherCard item = new WeatherCard();
        item.setType(4);

        Calendar stime = Calendar.getInstance();
        // getDayDiff is measured from now to d, so a past date gives a negative value and a date
        // 15 or more days ahead gives 15 or more. Both skip the weather data.
        if (DateUtils.getDayDiff(stime, d) < 15 && DateUtils.getDayDiff(stime, d) >= 0) {

            WeatherResponse city = null;
            List<WeatherResponse> citys = WeatherCache.listCities(context);
            // The first cached city is the fallback for every path below. When there is no cached
            // city, the fallback stays null.
            if (citys != null && citys.size() > 0) {
                city = citys.get(0);
            }
            cityId = cityLocator.getCityId();
            LocationPreferences locationHelper = new LocationPreferences(context);
            // City choice: if no city was chosen, use the located city unless its id is "0". If a
            // city was chosen, use that city. When the preferred city is not in the cache, use the
            // first cached city.
            if (StringUtils.isEmpty(cityId)) {
                if (!locationHelper.getLocatedCityId().equals("0")) {
                    city = WeatherCache.getCity(context, locationHelper.getLocatedCityId());
                    if (city == null) {
                        if (citys != null && citys.size() > 0) {
                            city = citys.get(0);
                        }
                    }
                } else {
                    if (citys != null && citys.size() > 0) {
                        city = citys.get(0);
                    }
                }
            } else {
                city = WeatherCache.getCity(context, cityId);
                if (city == null) {
                    if (citys != null && citys.size() > 0) {
                        city = citys.get(0);
                    }
                }
            }
            // With no city at all, hasCity is set to false and the card returns at once, with an
            // empty city id in its intent.
            if (city == null) {
                item.setHasCity(false);
                Intent intent = new Intent(context, WeatherActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("cityid", "");
                item.setIntent(intent);
                items.add(item);
                return items;

            } else {
                item.setHasCity(true);
                item.setLocated(city.getLocationFlag());
                // A located city shows the name saved in LocationPreferences instead of the cached
                // city name.
                if (city.getLocationFlag()) {
                    LocationPreferences locator = new LocationPreferences(context);
                    String cityName = locator.getLocatedCityName();
                    item.setCityName(cityName);
                } else {
                    item.setCityName(city.getCityName());
                }
                CurrentWeather current = city.getCurrentConditions();
                if (current != null) {

                    // The temperature text is the value, its unit and the ji_text string joined
                    // together.
                    item.setTemperature(current.getTemperature() + current.getTemperatureUnit() + context.getResources().getString(R.string.ji_text));
                    item.setHumidity(context.getResources().getString(R.string.humidity_text) + current.getHumidity() + "%");
                    item.setWindDirection(current.getWindDirection());
                    item.setWindSpeed(current.getWindSpeed());

                    // The weather code is parsed as an int to choose the icon. A code that is not
                    // a number makes Integer.parseInt throw NumberFormatException, which this
                    // method does not catch.
                    item.setWeatherIconRes(WeatherIcons.getNotifyStatusIcon(Integer.parseInt(current.getWeatherCode())));
                    item.setWeatherCode(current.getWeatherCode());
                    item.setUpdateTime(current.getUpdateTime());
                    item.setAqi(current.getAqi());
                }
                List<DayForecast> fores = city.getForecastConditions();
                // With no forecasts, the card keeps the current conditions and returns with an
                // intent that carries the city id.
                if (fores == null || fores.size() == 0) {
                    Intent intent = new Intent(context, WeatherActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("cityid", city.getCityId());
                    item.setIntent(intent);
                    items.add(item);
                    return items;
                }
                for (int index = 0; index < fores.size(); index++) {
                    DayForecast each = fores.get(index);
                    // Forecast dates are read as year-month-day joined by "-". An entry without at
                    // least three parts is skipped.
                    String date = each.getDate();
                    if (!StringUtils.isEmpty(date) && date.contains("-")) {
                        String[] split = date.split("-");
                        if (split.length > 2) {
                            Calendar forecastTime = Calendar.getInstance();
                            forecastTime.set(Calendar.YEAR, Integer.parseInt(split[0]));
                            forecastTime.set(Calendar.MONTH, Integer.parseInt(split[1]) - 1);
                            forecastTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(split[2]));
                            // Each forecast is placed by its day offset from d. For example, a
                            // night of 12 and a day of 20 give "12°/20°" for offset 0. Offsets 1
                            // and 2 fill the tomorrow and day-after slots, and offset 3 fills the
                            // weekday slot. Other offsets, including past ones, are ignored.
                            int diff = DateUtils.getDayDiff(d, forecastTime);
                            if (diff == 0) {
                                item.setTodayTemp(each.getTempNight() + "°/" + each.getTempDay() + "°");
                            } else if (diff == 1) {
                                int imgDay = Integer.valueOf(each.getImgDay());
                                String statusStr = each.getConditionDay();
                                String wind = each.getWindDirDay() + each.getWindPowerDay();
                                item.setTomorrowIcon(WeatherIcons.getNotifyStatusIcon(imgDay));
                                //明天
                                item.setTomorrowLabel(context.getResources().getString(R.string.tomorrow));
                                //天气情况
                                item.setTomorrowCondition(statusStr);
                                //气温
                                item.setTomorrowTemp(each.getTempNight() + "°/" + each.getTempDay() + "°");
                                //风向级数
                                item.setTomorrowWind(wind);
                            } else if (diff == 2) {
                                int imgDay = Integer.valueOf(each.getImgDay());
                                String statusStr = each.getConditionDay();
                                String wind = each.getWindDirDay() + each.getWindPowerDay();
                                item.setDayAfterIcon(WeatherIcons.getNotifyStatusIcon(imgDay));
                                //后天
                                item.setDayAfterLabel(context.getResources().getString(R.string.day_after1));
                                //天气情况
                                item.setDayAfterCondition(statusStr);
                                //气温
                                item.setDayAfterTemp(each.getTempNight() + "°/" + each.getTempDay() + "°");
                                //风向级数
                                item.setDayAfterWind(wind);
                            } else if (diff == 3) {
                                Log.d("zxr", "index==3");
                                int imgDay = Integer.valueOf(each.getImgDay());
                                String statusStr = each.getConditionDay();
                                String wind = each.getWindDirDay() + each.getWindPowerDay();
                                item.setWeekIcon(WeatherIcons.getNotifyStatusIcon(imgDay));
                                item.setWeekName(com.taltedex.calendar.weather.entities.DateUtils.getWeekName(context, forecastTime.get(Calendar.DAY_OF_WEEK)));
                                item.setWeekCondition(statusStr);
                                item.setWeekTemp(each.getTempNight() + "°/" + each.getTempDay() + "°");
                                item.setWeekWind(wind);
                                // The loop ends once the offset-3 slot is filled, so no later
                                // forecast entry is read.
                                break;
                            }
                        }
                    }
                }

                Intent intent = new Intent(context, WeatherActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("cityid", city.getCityId());
                item.setIntent(intent);
            }
        } else {
            Intent intent = new Intent(context, WeatherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("cityid", "");
            item.setIntent(intent);
        }
        items.add(item);
        return items;
    }

    //星座
    public static ArrayList<CalendarItem> buildXingZuoCard(final Context context, Calendar calendar) {

        // A saved position of -1 means no sign was chosen. The sign is then taken from the date
        // and saved. A saved value outside 0 to 11 falls back to 0, so nameIndex always stays
        // inside the 12-entry arrays.
        xingZuoSettings = new XingZuoPrefs(context);
        int currentXingZuo = -1;
        if (xingZuoSettings == null || xingZuoSettings.getPosition() == -1) {
            currentXingZuo = XingZuoCache.getConstellationIndex(calendar);
            xingZuoSettings.setPosition(currentXingZuo);
        } else {
            currentXingZuo = xingZuoSettings.getPosition();
            if (currentXingZuo < 0 || currentXingZuo > 11)
                currentXingZuo = 0;
        }
        ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
        ConstellationItem item = new ConstellationItem();
        item.setType(5);

        int nameIndex = currentXingZuo;
        item.setName(XingZuoActivity.names[nameIndex]);
        item.setDateRange(XingZuoActivity.dateRanges[nameIndex]);

        // Cached horoscope data is looked up by the sign's English key with the argument 1. When
        // nothing is cached, the card is returned without horoscope fields.
        XingZuoData calendarItem = XingZuoCache.loadXingZuoData(context, XingZuoActivity.englishKeys[nameIndex], 1);
        if (calendarItem == null) {
            final String bestContent = XingZuoActivity.englishKeys[nameIndex];
            boolean networkConnected = NetworkUtils.isConnected(context);
            // Offline, a toast asks the user to check the network and no fetch starts.
            if (!networkConnected) {
                Toast.makeText(context, context.getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
            } else {
                // Online, a background fetch starts. When it succeeds, an update broadcast is sent
                // so that listeners can rebuild the card with the new data. A failure does
                // nothing.
                XingZuoFetchTask mLoadTask = new XingZuoFetchTask(context, false, new XingZuoFetchTask.XingZuoFetchListener() {

                    @Override
                    public void onSuccess(Boolean result) {
                        if (result) {
                            context.sendBroadcast(new Intent("com.taltedex.calendar.xingzuo.data.update"));
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
                mLoadTask.execute(bestContent, Integer.valueOf(1), "");
            }
        } else {
            // The fortune fields are copied only when the cached data holds a horoscope object.
            XingZuoData.HoroscopeItem horoscope = calendarItem.getHoroscope();
            if (horoscope != null) {
                item.setCareer(horoscope.getCareer());
                item.setWealth(horoscope.getWealth());
                item.setHealth(horoscope.getHealth());
                item.setLuckyColor(horoscope.getLuckyColor());
                item.setLuckyNumber(horoscope.getLuckyNumber());
                item.setFortune(horoscope.getComprehensive());
                item.setStarCount(horoscope.getOverallScore());
            }
        }
        Intent intent = new Intent(context, XingZuoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        item.setIntent(intent);
        items.add(item);
        return items;
    }

    //空白卡片
    public static ArrayList<CalendarItem> buildEmptyCard(int type) {

        // Returns one AdItem with no content and only the given type.
        ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
        CalendarItem item = new AdItem();
        item.setType(type);
        items.add(item);
        return items;
    }

    //创建一个卡片
    public static ArrayList<CalendarItem> buildDefaultCard(int type) {

        // Returns one plain CalendarItem with only the given type.
        ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
        CalendarItem item = new CalendarItem();
        item.setType(type);
        items.add(item);
        return items;
    }

    //获取当天日程
    public static List<CalendarItem> buildDaySchedules(Context context, Calendar date) {
        List<CalendarItem> items = new ArrayList<CalendarItem>();

        ScheduleDao scheduleDao = new ScheduleDao(context);
        // Loads the day's schedules with calendar id 0L, then passes them through
        // ScheduleFilter.filterSchedules. Only the filtered list is adjusted, sorted and turned
        // into cards.
        List<Schedule> byType = scheduleDao.getSchedules(date.getTime(), 0L);
        List<Schedule> array = ScheduleFilter.filterSchedules(context, byType);
        for (Schedule schedule : array) {

            Date time = schedule.getStartTime();
            // priority is used as a duration in seconds, so the end is start + priority × 1000 ms.
            // For example, 7200 gives an end two hours after the start. The long literal keeps
            // this multiplication in long arithmetic.
            final Date endDate = new Date(time.getTime() + schedule.getPriority() * 1000L);
            if (schedule.getPriority() != 0) {

                // Only schedules that span days and do not start on the displayed day are changed.
                // One that ends on this day has its firstDate moved to midnight of its first date.
                // Any other such schedule, covering the whole day, is marked all-day. The Schedule
                // objects are changed in place.
                if (!DateUtils.isSameDay(time, endDate)) {

                    if (!DateUtils.isSameDay(time, date.getTime())) {

                        if (DateUtils.isSameDay(endDate, date.getTime())) {
                            Calendar inTheSchedule = Calendar.getInstance();
                            inTheSchedule.setTime(schedule.getFirstDate());
                            inTheSchedule.set(Calendar.HOUR_OF_DAY, 0);
                            inTheSchedule.set(Calendar.MINUTE, 0);
                            inTheSchedule.set(Calendar.SECOND, 0);
                            inTheSchedule.set(Calendar.MILLISECOND, 0);
                            schedule.setFirstDate(inTheSchedule.getTime());
                        } else {
                            schedule.setAllDayEvent(true);
                        }
                    }
                }
            }
        }
        // The list is sorted with a comparator that is given the day distance from now to the
        // displayed date. toScheduleCards depends on this order to find neighbours.
        Collections.sort(array, new ScheduleComparator(DateUtils.getDayDistance(Calendar.getInstance(), date)));

        // isToday is always true here, so birthday items for the date are always placed before the
        // schedule cards.
        final List<CalendarItem> cards = toScheduleCards(context, array, date, true);
        items.addAll(cards);
        return items;
    }

    /* 装载系统日历中显示的日程 */
    private static ArrayList<Schedule> loadScheduledEvents(Context context, Calendar calendar) {

        // Returns system-calendar schedules for the day, but only when the store reports them as
        // displayed and returns a non-null id array. Otherwise it returns an empty list.
        ArrayList<Schedule> schedules = new ArrayList<Schedule>();

        CalendarDataSource dataSource = new CalendarDataSource(context);
        SystemCalendarStore store = new SystemCalendarStore(context);
        if (store.isDisplayed()) {

            Long[] ids = store.getDisplayedIds();
            if (ids != null) {
                schedules.addAll(dataSource.getSchedulesForDay(calendar, ids));
            }
        }
        return schedules;
    }

    //数据转换
    public static ArrayList<CalendarItem> toScheduleCards(Context context, List<Schedule> schedules, Calendar calendar, boolean isToday) {

        // First adds birthday items of type 1 with "全天" when isToday is set. It then adds one
        // ScheduleItem for each schedule, in list order, marking the next schedule, clashes, the
        // time texts, the source and the related count. The next and clash checks look at
        // neighbouring entries, so the list should already be sorted by time.
        final ScheduleFilter filter = new ScheduleFilter();
        ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
        final Date now = new Date();
        if (isToday) {

            // Birthday titles follow the same rules as buildBirthdayItemsWithAge, but these items
            // use type 1 so they sit among the schedules.
            List<Birthday> birthdays = CardBuilder.collectDayBirthdays(context, calendar);
            if (birthdays != null && birthdays.size() > 0) {

                for (Birthday birthday : birthdays) {
                    AlarmDayCalculator calculator = new AlarmDayCalculator(context, calendar, birthday);
                    int diffDay = calculator.getDaysUntilAlarm();
                    BirthdayItem birthdayItem = new BirthdayItem();
                    birthdayItem.setId(birthday.getId());
                    birthdayItem.setType(1);
                    birthdayItem.setTimeText("全天");

                    if (birthday.getType() == 1) {

                        birthdayItem.setCategory("纪念日");
                        birthdayItem.setAnniversary(true);

                        // 计算周年
                        int anniversary = AgeCalculator.getAge(context, (Calendar) calendar.clone(), birthday.getYear(),
                                birthday.getMonth(), birthday.getDay(), birthday.getCalendarType().equals("L"));
                        if (anniversary > 0) {
                            birthdayItem.setTitle(birthday.getName() + anniversary + "周年纪念日");
                        } else {
                            birthdayItem.setTitle(birthday.getName());
                        }
                    } else {
                        birthdayItem.setCategory("生日");
                        birthdayItem.setAnniversary(false);
                        birthdayItem.setDateMillis(calendar.getTimeInMillis());

                        Calendar when = (Calendar) calendar.clone();
                        when.add(Calendar.DAY_OF_MONTH, diffDay);
                        // As in buildBirthdayItemsWithAge, this compares exact instants. A
                        // calendar at today's midnight is before now and gets only the plain
                        // "name生日" title.
                        if (calendar.after(Calendar.getInstance())) {
                            if (diffDay == 0) {
                                if (birthday.getYearFlag() == 0) {
                                    int age = AgeCalculator.getAge(context, (Calendar) calendar.clone(), birthday.getYear(),
                                            birthday.getMonth(), birthday.getDay(), birthday.getCalendarType().equals("L"));
                                    if (age != Integer.MIN_VALUE) {
                                        if (age == 0) {
                                            birthdayItem.setTitle(birthday.getName() + "出生");
                                        } else {
                                            birthdayItem.setTitle(birthday.getName() + age + "周岁生日");
                                        }
                                    }
                                } else {
                                    // 直接显示生日（无年龄）
                                    birthdayItem.setTitle(birthday.getName() + "生日");
                                }
                            } else {
                                birthdayItem.setTitle("距离" + birthday.getName() + "生日还有" + diffDay + "天");
                            }
                        } else {
                            birthdayItem.setTitle(birthday.getName() + "生日");
                        }
                    }
                    items.add(birthdayItem);
                }
            }
        }

        if (schedules != null) {

            final int size = schedules.size();


            Schedule previousSchedule = null;

            long previousTimeStamp = 0;
            for (int index = 0; index < size; index++) {
                ScheduleItem item = new ScheduleItem();

                // 这里进行的是目标样式的转换
                final Schedule schedule = schedules.get(index);
                // Countdown schedules become type 15 "倒数日". All others become type 1 "日程".
                if (schedule.isCountBackwards()) {
                    item.setType(15);
                    item.setCategory("倒数日");
                } else {
                    item.setType(1);
                    item.setCategory("日程");
                }
                item.setDescription(schedule.getDescription());

                // date is a copy of firstDate, the day-adjusted start set by buildDaySchedules.
                // All next and clash checks use it.
                Date date = new Date(schedule.getFirstDate().getTime());
                // previousSchedule stays null for the first entry. After that, it is always the
                // entry directly before this one.
                if (index > 0) {
                    previousSchedule = schedules.get(index - 1);
                }

                // 标记当天接下来的日程
                boolean next = DateUtils.compareDay(now, date) == 0 && date.after(now)
                        && (previousSchedule == null ||
                        (new Date(
                                previousSchedule.getFirstDate().getTime())
                                .before(now)
                                || (date.getTime() / 1000 == previousTimeStamp / 1000)
                                || previousSchedule.isAllDayEvent()));

                // A schedule is marked next when it starts later today and the entry before it is
                // missing, already started, all-day, or shares a second with the last marked
                // start. With now at 10:00 and starts at 09:00, 11:00, 11:00 and 12:00, both 11:00
                // entries are marked and 12:00 is not. All-day schedules are never marked.
                if (next && !schedule.isAllDayEvent()) {
                    item.setToday(true);
                    previousTimeStamp = date.getTime();
                }

                // 更新冲突
                final Date startTime = schedule.getStartTime();

                final Calendar today = Calendar.getInstance();
                // A non-all-day schedule whose state at its start and now is not 3 is flagged as a
                // clash when any other entry starts in the same second, is not all-day and is not
                // completed. The times are cut to whole seconds, so 14:00:00.2 and 14:00:00.9
                // count as equal.
                if (!schedule.isAllDayEvent()
                        && schedule.getStateOn(startTime, today.getTime()) != 3) {
                    for (int next2Index = index + 1; next2Index < schedules
                            .size(); next2Index++) {
                        Schedule next2 = schedules.get(next2Index);
                        // Null entries in the list are skipped by both neighbour scans.
                        if (next2 == null) {
                            continue;
                        }
                        if (date.getTime() / 1000 == next2.getFirstDate()
                                .getTime() / 1000
                                && !next2.isAllDayEvent()
                                && !next2.isCheckCompleted()) {
                            item.setConflict(true);
                        }
                    }
                    for (int next1Index = index - 1; next1Index >= 0; next1Index--) {

                        Schedule next1 = schedules.get(next1Index);
                        if (next1 == null) {
                            continue;
                        }
                        if (date.getTime() / 1000 == next1.getFirstDate()
                                .getTime() / 1000
                                && !next1.isAllDayEvent()
                                && !next1.isCheckCompleted()) {
                            item.setConflict(true);
                        }
                    }
                }
                String title = schedule.getTitle();
                // A null title becomes "", so setTitle never gets null.
                if (title == null) {
                    title = "";
                }

                item.setTitle(title);
                item.setId(schedule.getId());
                item.setFirstDateMillis(schedule.getFirstDate().getTime());
                item.setStartMillis(schedule.getStartTime().getTime());
                item.setUuid(schedule.getUuid());
                item.setCheckCompleted(schedule.isCheckCompleted());
                item.setAllDay(schedule.isAllDayEvent());
                item.setPriority(schedule.getPriority());
                item.setRemark(schedule.getRemark());
                item.setLocation(schedule.getLocation());

                // This sets the time and status texts. It must run before the completion check
                // below, which may replace the status text.
                fillScheduleTime(item, schedule, calendar);

                // 处理完成任务
                if (item.isCompleted()) {
                    item.setIconRes(R.drawable.info_list_icon_note_done);
                    item.setStatusText("已完成");
                }
                // fromType 1 marks a system-calendar schedule: the description is replaced and the
                // Schedule object is kept on the item. fromType 2, set by loadSchedules, is
                // labelled as Google Calendar. Other values keep the schedule's own description.
                if (schedule.getFromType() == 1) {
                    item.setDescription("来自系统日历");
                    item.setSchedule(schedule);
                } else if (schedule.getFromType() == 2) {
                    item.setDescription("来自Google日历");
                }
                // 查询日程相关的关联信息的数量
                List<?> relatedList = filter.queryRelated(context,
                        item.getKey());
                // The related count is the size of the list that queryRelated returns for the
                // item's key. It is read after all the item fields above are set.
                item.setRelatedCount(relatedList.size());
                items.add(item);
            }
        }
        return items;
    }

    private static void fillScheduleTime(ScheduleItem item,
                                         Schedule schedule, Calendar calendar) {
        // Sets the two texts of a card: the time shown on the left and a status such as an end
        // time. The end is always start + priority seconds, and any times are formatted as HH:mm.
        final SimpleDateFormat fragment_of_the_day = new SimpleDateFormat(
                "HH:mm");

        Date startTime = schedule.getStartTime();
        // A missing start time is replaced with the current moment, so the end and the texts below
        // can still be computed.
        if (startTime == null) {
            startTime = Calendar.getInstance().getTime();
        }
        // 加入结束时间的计算
        final Date endDate = new Date(startTime.getTime() + schedule.getPriority()
                * 1000L);

        // An all-day schedule always shows "全天". It also shows an end date ("MM-dd 结束", or
        // "yyyy-MM-dd 结束" in another year) only when it has a duration that ends after the
        // displayed day.
        if (schedule.isAllDayEvent()) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
            if (schedule.getPriority() != 0
                    && !DateUtils.isSameDay(calendar.getTime(), endDate)) {

                if (!DateUtils.isSameYear(calendar.getTime(), endDate)) {
                    simpleDateFormat.applyPattern("yyyy-MM-dd");
                } else {
                    simpleDateFormat.applyPattern("MM-dd");
                }
                // 全天事件需要考虑时长问题
                item.setTimeText("全天");
                item.setStatusText(simpleDateFormat.format(endDate)
                        + " 结束");
            } else {
                item.setTimeText("全天");
                item.setStatusText("");
            }
        } else if (schedule.getPriority() != 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
            // A timed schedule that ends on the day it starts shows its start and end times. For
            // example, a start of 09:30 with priority 5400 gives "09:30" and "11:00 结束".
            if (DateUtils.isSameDay(startTime, endDate)) {
                item.setTimeText(fragment_of_the_day.format(startTime));
                item.setStatusText(fragment_of_the_day.format(new Date(startTime.getTime()
                        + schedule.getPriority() * 1000))
                        + " 结束");
            } else {
                if (!DateUtils.isSameYear(calendar.getTime(), endDate)) {
                    simpleDateFormat.applyPattern("yyyy-MM-dd");
                } else {
                    simpleDateFormat.applyPattern("MM-dd");
                }
                // A timed schedule spanning days shows, on its first day, the firstDate time and
                // the end date. On its last day, it shows "00:00" and the end time. On any day
                // between, it shows "全天" and the end date.
                if (DateUtils.isSameDay(startTime, calendar.getTime())) {
                    item.setTimeText(fragment_of_the_day
                            .format(schedule.getFirstDate()));
                    item.setStatusText(simpleDateFormat.format(endDate)
                            + " 结束");
                } else if (DateUtils.isSameDay(endDate, calendar.getTime())) {
                    item.setTimeText("00:00");
                    item.setStatusText(fragment_of_the_day.format(endDate) + " 结束");
                } else {
                    item.setTimeText("全天");
                    item.setStatusText(simpleDateFormat.format(endDate)
                            + " 结束");
                }
            }
        } else {
            // With a priority of 0 there is no duration, so only the start time is shown and the
            // status is left empty.
            item.setTimeText(fragment_of_the_day.format(startTime));
            item.setStatusText("");
        }
    }

}
