/*
 * Models one calendar schedule entry on top of RepeatRule, mapped to JSON through Gson field
 * annotations and passed between Android components as a Parcelable by Java serialization.
 * Instants are kept as epoch milliseconds, with 0 meaning unset, and turned into Date objects on
 * read. Per-day marks and flags, the repeat mode, remind time, rule text and a second state value
 * live in the nested Extension, with days recorded as offsets from the first date. Completing the
 * entry, setting a non-normal state or moving the first date can reset the Extension state to
 * normal, so those setters change more than their own field.
 */
package com.taltedex.calendar.scheduledata.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltedex.calendar.scheduledata.Extension;
import com.taltedex.calendar.scheduledata.RepeatRule;
import com.taltedex.calendar.scheduledata.ScheduleDate;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.task.StringUtils;

public class Schedule extends RepeatRule implements Parcelable {

  public static final int STATE_NORMAL = 0;  //状态正常
  /**
   * getStateOn returns STATE_OVERDUE_A for entries whose repeat mode is 0 and STATE_OVERDUE_B for
   * any other repeat mode; getCompleteState returns the same two values with another meaning.
   */
  public static final int STATE_OVERDUE_A = 2;  //状态已经被不在本周期内修改过
  public static final int STATE_OVERDUE_B = 3;  //状态已经被过期

  public static final int REPEAT_DAILY = 1; //周期天
  public static final int REPEAT_WEEKLY = 2; //周期周
  public static final int REPEAT_MONTHLY = 3; //周期月

  public static final String CALENDAR_SOLAR = "S"; //阳历
  public static final String CALENDAR_LUNAR = "L"; //阴历

  public static final String WEEKDAY_MON = "MON";//星期一
  public static final String KEY_CATEGORY = "category";
  public static final String WEEKDAY_TUE = "TUE";//星期二
  public static final String WEEKDAY_WED = "WED";//星期三
  public static final String WEEKDAY_THU = "THU";//星期四
  public static final String WEEKDAY_FRI = "FRI";//星期五
  public static final String WEEKDAY_SAT = "SAT";//星期六
  public static final String WEEKDAY_SUN = "SUN";//星期日

  public static final int ACCESS_PUBLIC = 0; //日程公开可见
  public static final int ACCESS_PRIVATE = 1; //日程私人可见
  public static final int ACCESS_CONFIDENTIAL = 2; //日程保密可见

  public static final int FROM_TYPE_LOCAL = 0; //本地日程
  public static final int CATEGORY_MEETING = 91;
  /**
   * Fixes the Java serialization form that writeToParcel and CREATOR use; a stream that carries a
   * different value for this class fails to deserialize.
   */
  private static final long serialVersionUID = -850472324784623525L;
  public static final int SYNC_NONE = 0; //不需要同步
  public static final int CATEGORY_TRAVEL = 92;
  public static final int CATEGORY_BIRTHDAY = 93;
  public static final int CATEGORY_ANNIVERSARY = 94;
  public static final int CATEGORY_REMINDER = 95;
  public static final int CATEGORY_OTHER = 96;
  public static final int SYNC_PENDING = 1; //需要同步
  /**
   * Gson reads either a title or a text key into this field but writes it only under title.
   */
  @SerializedName(alternate = "text", value = "title")
  String title; //日程标题
  /**
   * New entries start in calendar 1.
   */
  @SerializedName("calendarId")
  long calendarId = 1; //日程所在日历的id
  @SerializedName("calendarType")
  String calendarType = CALENDAR_SOLAR; //日历类型：公历、农历
  @SerializedName("created")
  long created; // 创建时间
  @SerializedName("modified")
  long modified; // 修改时间
  @SerializedName("description")
  String description; //描述
  @SerializedName("uuid")
  String uuid; //uuid
  @SerializedName("location")
  String location;//地点
  @SerializedName("url")
  String url;
  @SerializedName("id")
  long id; //id
  @SerializedName("accessType")
  int accessType; //访问类型
  @SerializedName("statusBusy")
  boolean statusBusy; //状态是否为忙碌
  @SerializedName("checkCompleted")
  boolean checkCompleted; //是否勾选为已完成
  @SerializedName(alternate = "owner", value = "ownerId")
  long ownerId; //拥有者id
  @SerializedName("eventId")
  long eventId; // eventId
  @SerializedName("allDayEvent")
  boolean allDayEvent; //是否为全天事件
  /**
   * Start and end have no SerializedName, so Gson uses the field names; 0 stands for no date in
   * both.
   */
  long startDate; //开始时间
  long endDate; //结束时间
  @SerializedName("syncState")
  String syncState; //同步状态
  @SerializedName("td")
  private String tagData = ""; //TagData
  @SerializedName("fromType")
  int fromType = FROM_TYPE_LOCAL; //日程类型
  /**
   * Created up front so the delegating accessors below can dereference it on a fresh object;
   * setExtension and setExtensionJson replace the whole object.
   */
  @SerializedName("extension")
  Extension extension = new Extension(); //扩展类型
  @SerializedName("isCountBackwards")
  boolean countBackwards = false; //是否为倒数日
  boolean reminderEnabled; //是否启用提醒

  @SerializedName("toTop")
  boolean toTop = false; //是否设为置顶

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the whole object with Java serialization, which compiles only because the RepeatRule
    // hierarchy makes Schedule Serializable; CREATOR reads it back the same way, so every field,
    // including superclass fields, must hold serializable values or writing throws.
    dest.writeSerializable(this);
  }

  public long getCalendarId() {
    return calendarId;
  }

  public void setCalendarId(long calendarId) {
    this.calendarId = calendarId;
  }

  public String getCalendarType() {
    return calendarType;
  }

  public void setCalendarType(String calendarType) {
    this.calendarType = calendarType;
  }

  public int getFromType() {
    return fromType;
  }

  public void setFromType(int fromType) {
    this.fromType = fromType;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getCreated() {
    return created;
  }

  public void setCreated(long created) {
    this.created = created;
  }

  public long getModified() {
    return modified;
  }

  public void setModified(long modified) {
    this.modified = modified;
  }

  public String getTagData() {
    return tagData;
  }

  public void setTagData(String tagData) {
    this.tagData = tagData;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public boolean isAllDayEvent() {
    return allDayEvent;
  }

  public void setAllDayEvent(boolean allDayEvent) {
    this.allDayEvent = allDayEvent;
  }

  public boolean isCheckCompleted() {
    return checkCompleted;
  }

  public void setCheckCompleted(boolean checkCompleted) {
    this.checkCompleted = checkCompleted;
    // Marking the entry complete also resets the Extension state to normal; clearing the flag
    // leaves the Extension state as it was.
    if (checkCompleted) {
      setExtensionState(STATE_NORMAL);
    }
  }

  public boolean isReminderEnabled() {
    return reminderEnabled;
  }

  public void setReminderEnabled(boolean reminderEnabled) {
    this.reminderEnabled = reminderEnabled;
  }

  public Date getStartDate() {
    // Zero is the unset sentinel, so a date exactly at the epoch reads back as null; setStartDate
    // maps null to 0 to match.
    if (startDate == 0) {
      return null;
    }
    return new Date(this.startDate);
  }

  public void setStartDate(Date date) {
    if (date != null) {
      this.startDate = date.getTime();
    } else {
      this.startDate = 0;
    }
  }

  public Date getEndDate() {
    if (endDate == 0) {
      return null;
    }
    return new Date(this.endDate);
  }

  public void setEndDate(Date date) {
    if (date != null) {
      this.endDate = date.getTime();
    } else {
      this.endDate = 0;
    }
  }

  public boolean isStatusBusy() {
    return statusBusy;
  }

  public void setStatusBusy(boolean busy) {
    this.statusBusy = busy;
  }

  public boolean isToTop() {
    return toTop;
  }

  public void setToTop(boolean toTop) {
    this.toTop = toTop;
  }

  public int getAccessType() {
    return accessType;
  }

  public void setAccessType(int accessType) {
    this.accessType = accessType;
  }

  public long getOwnerId() {
    return ownerId;
  }

  public void setOwnerId(long userId) {
    this.ownerId = userId;
  }

  public String getSyncState() {
    return syncState;
  }

  public void setSyncState(String syncState) {
    this.syncState = syncState;
  }

  public long getEventId() {
    return eventId;
  }

  public void setEventId(long eventId) {
    this.eventId = eventId;
  }

  public boolean isCountBackwards() {
    return countBackwards;
  }

  public void setCountBackwards(boolean countBackwards) {
    this.countBackwards = countBackwards;
  }

  public int getCurrentState() {
    // Checks the first occurrence against the current clock time, so the result can change between
    // calls even when no field changes.
    return getStateOn(this.getFirstDate(), new Date());
  }

  // Overdue when still normal, not completed and the begin date lies before the given date
  public int getStateOn(Date begin, Date date) {
    if (this.getState() == STATE_NORMAL && !this.isCheckCompleted() && DateUtils.daysBetween(begin, date) > 0) {
      // Example: a normal, uncompleted entry that passes the day check returns STATE_OVERDUE_A
      // with repeat mode 0 and STATE_OVERDUE_B with repeat mode 1.
      return getRepeatMode() == 0 ? STATE_OVERDUE_A : STATE_OVERDUE_B;
    }
    return STATE_NORMAL;
  }

  public Extension getExtension() {
    return extension;
  }

  public void setExtension(Extension extension) {
    this.extension = extension;
  }

  public long getExtensionTime() {
    return getExtension().getTime();
  }

  public String getExtensionRule() {
    return getExtension().getRule();
  }

  public void setExtensionRule(String extensionRule) {
    getExtension().setRule(extensionRule);
  }

  public int getRepeatMode() {
    // Delegates to the Extension; getStateOn treats 0 as the non-repeating case.
    return this.getExtension().getRepeatMode();
  }

  public void setRemindTime(long reminderTime) {
    this.getExtension().setRemindTime(reminderTime);
  }

  public String getExtensionText() {
    return this.getExtension().getText();
  }

  @Override
  public boolean isVisible() {
    return this.visible;
  }

  @Override
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  @Override
  public String getDisplayName() {
    return this.displayName;
  }

  @Override
  public void setDisplayName(String name) {
    this.displayName = name;
  }

  @Override
  public int getState() {
    return this.state;
  }

  @Override
  public void setState(int mState) {
    this.state = mState;
    // Any state other than STATE_NORMAL resets the Extension state to normal; setting STATE_NORMAL
    // leaves the Extension state as it was.
    if (mState != STATE_NORMAL) {
      setExtensionState(STATE_NORMAL);
    }
  }

  @Override
  public String getTimeZone() {
    // Stores the fixed default zone ID on the first read that finds null, so after
    // setTimeZone(null) the next read brings the default back.
    if (this.timeZone == null) {
      this.timeZone = "Asia/Shanghai";
    }
    return this.timeZone;
  }

  @Override
  public void setTimeZone(String mTimezoneId) {
    this.timeZone = mTimezoneId;
  }

  @Override
  public String getKeyword() {
    return this.keyword;
  }

  @Override
  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  @Override
  public List<ScheduleDate> getFlaggedDates() {
    return this.scheduleDates;
  }

  @Override
  public void setFlaggedDates(List<ScheduleDate> flaggedDates) {
    this.scheduleDates = flaggedDates;
  }

  @Override
  public List<Date> getMarkedDates() {
    // Builds a new list from the flagged ScheduleDate objects, not from the Extension's marked day
    // offsets; a null list gives an empty result, and edits to the returned list do not reach
    // scheduleDates.
    List<Date> list = new ArrayList<Date>();
    if (scheduleDates != null) {
      for (ScheduleDate item : scheduleDates) {
        list.add(item.getDate());
      }
    }
    return list;
  }

  public void clearMarkedDates() {
    // Clears the Extension's list in place, so the entry's serialized form afterwards carries no
    // marked days.
    this.getExtension().getMarkedDays().clear();
  }

  public boolean hasMarkedDates() {
    return this.getExtension().getMarkedDays().size() > 0;
  }

  public void removeMarkedDate(Date markedDate) {
    // Marks are day offsets from the first date as computed by DateUtils.daysBetween; if it yields
    // 3, the Integer 3 is removed. setFirstDate here does not rebase stored offsets, so moving the
    // first date shifts the calendar days they point to.
    int markedBy = DateUtils.daysBetween(this.getFirstDate(), markedDate);
    if (this.getExtension().getMarkedDays().contains(markedBy)) {
      // The Integer cast selects List.remove(Object); passing the int would call remove(int) and
      // delete by index instead.
      this.getExtension().getMarkedDays().remove((Integer) markedBy);
    }
  }

  public void addMarkedDate(Date markedDate) {
    int markedBy = DateUtils.daysBetween(this.getFirstDate(), markedDate);
    // The contains check keeps each offset at most once, so marking the same day twice changes
    // nothing.
    if (!this.getExtension().getMarkedDays().contains(markedBy)) {
      this.getExtension().getMarkedDays().add(markedBy);
    }
  }

  public boolean isMarkedOn(Date date) {
    // Looks up the same daysBetween offset that addMarkedDate stores.
    int day = DateUtils.daysBetween(this.getFirstDate(), date);
    return this.getExtension().getMarkedDays().contains(day);
  }

  /**
   * Done as shown for one occurrence copy (ScheduleGenerator): completed as a whole, or the day of
   * its first date marked on its own.
   */
  public boolean isOccurrenceDone() {
    return this.isCheckCompleted() || this.isMarkedOn(this.getFirstDate());
  }

  public void clearFlaggedDates() {
    this.getExtension().getFlaggedDays().clear();
  }

  public boolean hasFlaggedDates() {
    return this.getExtension().getFlaggedDays().size() > 0;
  }

  public void addFlaggedDate(Date date) {
    // Flags use the same offset scheme as marks but a separate Extension list, and this class
    // offers no way to remove a single flag, only clearFlaggedDates.
    int flaggedYearlyBy = DateUtils.daysBetween(this.getFirstDate(), date);
    if (!this.getExtension().getFlaggedDays().contains(flaggedYearlyBy)) {
      this.getExtension().getFlaggedDays().add(flaggedYearlyBy);
    }
  }

  public String getRemark() {
    return getExtension().getRemark();
  }

  public void setRemark(String remark) {
    getExtension().setRemark(remark);
  }

  @Override
  public String getShortText() {
    return this.shortText;
  }

  @Override
  public void setShortText(String shortText) {
    this.shortText = shortText;
  }

  @Override
  public String getExtra() {
    return this.extra;
  }

  @Override
  public void setExtra(String extra) {
    this.extra = extra;
  }

  @Override
  public int getPriority() {
    return this.priority;
  }

  @Override
  public void setPriority(int priority) {
    // Negative priorities are clamped, so setPriority(-5) stores 0 while 7 is kept.
    this.priority = priority < 0 ? 0 : priority;
  }

  @Override
  public int getRank() {
    return this.rank;
  }

  @Override
  public void setRank(int rank) {
    this.rank = rank;
  }

  @Override
  public int getLevel() {
    return this.level;
  }

  @Override
  public void setLevel(int level) {
    this.level = level;
  }

  @Override
  public String getRepeatTypeName() {
    return this.repeatTypeName;
  }

  @Override
  public void setRepeatTypeName(String typeName) {
    this.repeatTypeName = typeName;
  }

  public void setExtensionState(int state) {
    getExtension().setState(state);
  }

  public void setExtensionJson(String text) {
    // Text that StringUtils.isEmpty treats as empty keeps the current Extension.
    if (StringUtils.isEmpty(text)) {
      return;
    }
    // Replaces the whole Extension, so marks, flags, remind time and state that are absent from
    // the JSON take the new object's defaults instead of keeping their current values.
    this.extension = GsonUtils.getGson().fromJson(text, Extension.class);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void setFirstDate(Date firstDate) {
    // getCurrentState runs before super.setFirstDate, so the overdue check uses the old first
    // date; the Extension state is reset only when that old date is not overdue.
    if (getCurrentState() == Schedule.STATE_NORMAL) {
      setExtensionState(Schedule.STATE_NORMAL);
    }
    super.setFirstDate(firstDate);
  }

  @SerializedName("type")
  int type; //日程类别：0 普通，91-96 见 CATEGORY_*
  @SerializedName("cid")
  String cid; //所关注日程的 id
  @SerializedName("shareId")
  String shareId; //分享 id
  @SerializedName("shareTime")
  long shareTime; //分享时间
  @SerializedName("status")
  int status; //状态
  long instanceId; //系统日历实例 id
  long originalStartTime; //系统日历事件的原始开始时间

  /** 日程类别（不是重复类型，重复类型见 getRepeatType） */
  @Override
  public int getType() {
    return type;
  }

  @Override
  public void setType(int type) {
    this.type = type;
  }

  public String getCid() {
    return cid;
  }

  public void setCid(String cid) {
    this.cid = cid;
  }

  public String getShareId() {
    return shareId;
  }

  public void setShareId(String shareId) {
    this.shareId = shareId;
  }

  public long getShareTime() {
    return shareTime;
  }

  public void setShareTime(long shareTime) {
    this.shareTime = shareTime;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public long getInstanceId() {
    return instanceId;
  }

  public void setInstanceId(long instanceId) {
    this.instanceId = instanceId;
  }

  public Date getOriginalStartTime() {
    // Uses the same 0-as-unset convention as the start and end dates.
    return originalStartTime == 0 ? null : new Date(originalStartTime);
  }

  public void setOriginalStartTime(Date date) {
    this.originalStartTime = date == null ? 0 : date.getTime();
  }

  public boolean isAllDay() {
    return isAllDayEvent();
  }

  public void setAllDay(boolean allDay) {
    setAllDayEvent(allDay);
  }

  /** 标题的另一个名字 */
  public void setContent(String content) {
    setTitle(content);
  }

  /** 备注内容 */
  @Override
  public String getNote() {
    return getDescription();
  }

  public String getDetailUrl() {
    return getUrl();
  }

  /** 来源的历法（"S" 公历 / "L" 农历） */
  public void setSource(String source) {
    setCalendarType(source);
  }

  /** 这次发生的开始时间：列表查询填入的开始时间，否则为首次日期 */
  public Date getOccurrenceDate() {
    Date date = getStartDate();
    return date != null ? date : getFirstDate();
  }

  /**
   * 倒计时展示：0 不可用（已完成或重复日程），2 未开启，3 已开启。
   */
  public int getCompleteState() {
    // Trace: an uncompleted entry with state 0 and Extension state 1 returns STATE_OVERDUE_B (3);
    // with Extension state 0 it returns STATE_OVERDUE_A (2); a completed entry returns 0.
    if (isCheckCompleted() || getState() != 0) {
      return STATE_NORMAL;
    }
    return getExtension().getState() == 1 ? STATE_OVERDUE_B : STATE_OVERDUE_A;
  }

  public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {

    @Override
    public Schedule createFromParcel(Parcel source) {
      // Reverses writeToParcel by reading the serialized object and casting it back.
      return (Schedule) source.readSerializable();
    }

    @Override
    public Schedule[] newArray(int size) {
      return new Schedule[size];
    }
  };
}
