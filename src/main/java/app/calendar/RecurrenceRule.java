/*
 * Mutable model of a repeating calendar event that also decodes its recurrence rule. The rule
 * text, set through setRawRule or setRrule, is a semicolon-separated list of KEY=VALUE parts.
 * findRuleValue extracts one key's value, and getWeekDayNames, getMonthDay and getPeriodDays turn
 * the BYDAY, BYMONTHDAY and FREQ values into display text or a day count. Nothing is cached, so
 * each call re-parses the current rawRule. Several event-row accessors are aliases: description
 * maps to note, location to place, and hasAlarm to reminder.
 */
package app.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecurrenceRule {

    private static final String KEY_FREQ = "FREQ";

    private static final String KEY_BYDAY = "BYDAY";

    private static final String KEY_BYMONTHDAY = "BYMONTHDAY";

    private static final String FREQ_DAILY = "DAILY"; //每天

    private static final String FREQ_WEEKLY = "WEEKLY"; // 每星期

    private static final String FREQ_MONTHLY = "MONTHLY"; // 每个月

    private static final String FREQ_YEARLY = "YEARLY";  // 每年

    private static final String CODE_MONDAY = "MO"; //星期一

    private static final String CODE_TUESDAY = "TU"; //星期二

    private static final String CODE_WEDNESDAY = "WE"; //星期三

    private static final String CODE_THURSDAY = "TH"; //星期四

    private static final String CODE_FRIDAY = "FR"; //星期五

    private static final String CODE_SATURDAY = "SA"; //星期六

    private static final String CODE_SUNDAY = "SU"; //星期日

    // 是否全天
    private boolean allDay;
    
    // 是否重复
    private boolean repeatable;

    // 重复规则
    private String rawRule;

    // 重复开始时间
    private Date startDate;

    // 重复结束时间
    private Date endDate;

    // 事件标题
    private String title;
    
    // 事件地点
    private String place;

    // 开始
    private long start;

    // 结束
    private long end;

    // 事件时长
    private long duration;

    // 简介
    private String note;

    // 是否提醒
    private boolean reminder;

    // 结束时间
    private String until;

    // 重复规则
    private String repeatRule;

    /**
     * Stored and returned unchanged; no method here parses it.
     */
    private String exception;

    /**
     * 获取规则中的值
     */
    private String findRuleValue(String key) {
        // Splits rawRule on ';', and for each part containing the key, splits it on '=' and takes
        // the text after the first '=' when a piece equals the key ignoring case. For example,
        // "FREQ=WEEKLY;BYDAY=MO,WE" with key BYDAY gives "MO,WE". The outer loop does not stop at
        // a match, so if a key appears twice, the last part wins. A null or empty rule, or no
        // matching part, yields null.
        String value = null;
        if (this.rawRule != null && !this.rawRule.equals("")) {
            String[] rules = this.rawRule.split(";");
            for (String rule : rules) {
                if (rule.contains(key)) {
                    String[] keyValues = rule.split("=");
                    for (String keyVal : keyValues) {
                        if (key.equalsIgnoreCase(keyVal)) {
                            value = keyValues[1];
                            break;
                        }
                    }
                }
            }
        }
        return value;
    }

    public static boolean isDigits(String str) {

        // The pattern must match the whole string, so only ASCII digits pass; a sign, comma or
        // space makes it fail, e.g. "15" is true and "-1" is false. str must be non-null.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;

    }

    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    public void setReminder(boolean reminder) {
        this.reminder = reminder;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUntil(String until) {
        this.until = until;
    }

    public void setRawRule(String rawRule) {
        this.rawRule = rawRule;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getEnd() {
        return end;
    }

    public long getDuration() {
        return duration;
    }

    public String getPlace() {
        return place;
    }

    public String getRepeatRule() {
        return repeatRule;
    }

    public Date getEndDate() {
        return endDate;
    }

    public long getStart() {
        return start;
    }

    public String getNote() {
        return note;
    }

    public String getUntil() {
        return until;
    }

    /**
     * 每周重复
     */
    public String getWeekDayNames() {
        // Maps each comma-separated BYDAY entry to a three-letter name, keeping any ordinal
        // prefix, and joins the results with ':'. For example, "MO,WE,FR" gives "MON:WED:FRI" and
        // "1MO,-1FR" gives "1MON:-1FRI". Codes are tested in the order MO to SU, so only the first
        // code found in an entry is expanded. Entries matching no code are dropped, and a missing
        // BYDAY returns "".
        String byDayValue = findRuleValue(KEY_BYDAY);
        String weekDayName = "";
        if (byDayValue != null && !byDayValue.equals("")) {
            String[] days = byDayValue.split(",");
            for (String day : days) {
                if (day.contains("MO")) {
                    weekDayName = weekDayName + day.replace("MO", "MON") + ":";
                } else if (day.contains("TU")) {
                    weekDayName = weekDayName + day.replace("TU", "TUE") + ":";
                } else if (day.contains("WE")) {
                    weekDayName = weekDayName + day.replace("WE", "WED") + ":";
                } else if (day.contains("TH")) {
                    weekDayName = weekDayName + day.replace("TH", "THU") + ":";
                } else if (day.contains("FR")) {
                    weekDayName = weekDayName + day.replace("FR", "FRI") + ":";
                } else if (day.contains("SA")) {
                    weekDayName = weekDayName + day.replace("SA", "SAT") + ":";
                } else if (day.contains("SU")) {
                    weekDayName = weekDayName + day.replace("SU", "SUN") + ":";
                }
            }
            // Drops the trailing ':' appended after the final entry.
            if (weekDayName != null && !weekDayName.equals("")) {
                if (weekDayName != null && !weekDayName.equals("") && weekDayName.endsWith(":")) {
                    weekDayName = weekDayName.substring(0, weekDayName.length() - 1);
                }
            }
        }
        return weekDayName;
    }

    public String getMonthDay() {

        // A purely numeric BYMONTHDAY such as "15" is returned as is. Anything else, such as "-1"
        // or "1,15", falls back to the day of month of startDate in the default time zone, so
        // startDate must be set in that case. A missing value returns "".
        String mothDay = findRuleValue(KEY_BYMONTHDAY);

        if (mothDay != null && !mothDay.equals("")) {
            if (isDigits(mothDay)) {
                return mothDay;
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
                return String.valueOf(calendar.get(Calendar.DATE));
            }
        }
        return "";

    }

    public int getPeriodDays() {

        // Gives a fixed day count per FREQ: DAILY 1, WEEKLY 7, MONTHLY 31, YEARLY 365, matched
        // ignoring case. Any other or missing FREQ gives 0. INTERVAL is not read, so
        // "FREQ=WEEKLY;INTERVAL=2" still gives 7.
        String freq = findRuleValue(KEY_FREQ);
        if (freq != null && !freq.equals("")) {
            if (freq.equalsIgnoreCase(FREQ_DAILY)) {
                return 1;
            } else if (freq.equalsIgnoreCase(FREQ_WEEKLY)) {
                return 7;
            } else if (freq.equalsIgnoreCase(FREQ_MONTHLY)) {
                return 31;
            } else if (freq.equalsIgnoreCase(FREQ_YEARLY)) {
                return 365;
            }
        }
        return 0;

    }

    public String getRawRule() {
        return rawRule;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getException() {
        return exception;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public boolean isReminder() {
        return reminder;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setRepeatRule(String repeatRule) {
        this.repeatRule = repeatRule;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    // ---- 系统日历事件（CalendarContract.Events）的一行 ----

    private long id;
    private long calendarId;
    private long color;
    private String timeZone;
    /** RFC 2445 时长，如 "P3600S" */
    private String durationText;
    private String rdate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(long calendarId) {
        this.calendarId = calendarId;
    }

    public String getDescription() {
        return getNote();
    }

    public void setDescription(String description) {
        setNote(description);
    }

    public String getLocation() {
        return getPlace();
    }

    public void setLocation(String location) {
        setPlace(location);
    }

    public long getColor() {
        return color;
    }

    public void setColor(long color) {
        this.color = color;
    }

    /**
     * Overload of setDuration(long) with a different target: it stores the text form in
     * durationText and leaves the numeric duration untouched.
     */
    public void setDuration(String duration) {
        this.durationText = duration;
    }

    public String getDurationText() {
        return durationText;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setHasAlarm(boolean hasAlarm) {
        setReminder(hasAlarm);
    }

    /**
     * Writes rawRule, the field that every rule-parsing method reads.
     */
    public void setRrule(String rrule) {
        setRawRule(rrule);
    }

    public String getRdate() {
        return rdate;
    }

    public void setRdate(String rdate) {
        this.rdate = rdate;
    }

    /**
     * The repeat accessors delegate directly, so they re-parse rawRule on each call.
     */
    public int getRepeatPeriod() {
        return getPeriodDays();
    }

    public String getRepeatWeekDays() {
        return getWeekDayNames();
    }

    public String getRepeatMonthDay() {
        return getMonthDay();
    }
}
