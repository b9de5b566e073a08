/*
 * Serializable holder for a schedule's extra settings, mapped to JSON names through Gson's
 * SerializedName. The two day lists are created on demand in their getters, so a null list reads
 * as an empty list that callers can add to, and the additions stay in this object.
 */
package com.taltedex.calendar.scheduledata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 日程的扩展信息，以 JSON 保存在日程里（键 "extension"）。
 * markedDays / flaggedDays 为相对首次日期的天数：前者是已标记完成的那次，后者是已跳过（删除）的那次。
 */
public class Extension implements Serializable {

  private static final long serialVersionUID = -2364018542960512267L;

  @SerializedName("time")
  long time; //提醒时间
  @SerializedName("rule")
  String rule; //规则
  @SerializedName("repeatMode")
  int repeatMode; //重复模式
  @SerializedName("text")
  String text; //文字
  @SerializedName("remark")
  String remark; //分类
  @SerializedName("state")
  int state; //倒计时展示状态
  @SerializedName("markedDays")
  List<Integer> markedDays = new ArrayList<Integer>(); //已完成的天
  @SerializedName("flaggedDays")
  List<Integer> flaggedDays = new ArrayList<Integer>(); //已跳过的天

  public long getTime() {
    return time;
  }

  public void setRemindTime(long time) {
    this.time = time;
  }

  public String getRule() {
    return rule;
  }

  public void setRule(String rule) {
    this.rule = rule;
  }

  public int getRepeatMode() {
    return repeatMode;
  }

  public void setRepeatMode(int repeatMode) {
    this.repeatMode = repeatMode;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public List<Integer> getMarkedDays() {
    // A null here, for example from a JSON null, is replaced by a new list stored in the field, so
    // additions made through the returned list are kept.
    if (markedDays == null) {
      markedDays = new ArrayList<Integer>();
    }
    return markedDays;
  }

  /** 已标记完成的天（与 getMarkedDays 相同） */
  public List<Integer> getDates() {
    // Returns the same list object, so changes made through either name show up in both.
    return getMarkedDays();
  }

  public List<Integer> getFlaggedDays() {
    if (flaggedDays == null) {
      flaggedDays = new ArrayList<Integer>();
    }
    return flaggedDays;
  }
}
