/*
 * Converts repeat rules to and from JSON strings with one shared Gson instance, and copies rule
 * fields from one RepeatRule to another. toRepeatString serializes the copy made by copyRule, so
 * only the fields set by applyRule, plus firstDate, priority and note, reach the string.
 * fromRepeatString returns a fresh RepeatRule for null, empty or unparsable text, so callers never
 * get null. The remaining public methods only delegate to these.
 */
package com.taltedex.calendar.scheduledata;

import com.google.gson.Gson;

/**
 * 重复规则与字符串（JSON）之间的转换。编辑页、重复选择页和自定义重复页之间用 "repeat" 传递该字符串。
 */
public class RepeatUtils {

  private static final Gson GSON = new Gson();

  /** 只取出规则部分（日程本身的其他字段不写入） */
  public static RepeatRule copyRule(RepeatRule source) {
    // firstDate, priority and note are added on top of the applyRule fields because the summary
    // text falls back to firstDate for the weekday, the day of the month or the lunar date when
    // the rule names none.
    RepeatRule rule = new RepeatRule();
    applyRule(rule, source);
    rule.firstDate = source.firstDate;
    rule.priority = source.priority;
    rule.note = source.note;
    return rule;
  }

  public static String toRepeatString(RepeatRule rule) {
    return GSON.toJson(copyRule(rule));
  }

  public static String toJson(RepeatRule rule) {
    return toRepeatString(rule);
  }

  /** 空或无法解析的字符串得到不重复的空规则 */
  public static RepeatRule fromRepeatString(String text) {
    RepeatRule rule = null;
    if (text != null && text.length() > 0) {
      try {
        rule = GSON.fromJson(text, RepeatRule.class);
      } catch (RuntimeException e) {
        // The parse error is only logged, and the caller still receives an empty rule.
        e.printStackTrace();
      }
    }
    return rule == null ? new RepeatRule() : rule;
  }

  public static RepeatRule fromJson(String text) {
    return fromRepeatString(text);
  }

  public static RepeatRule parseRepeat(String text) {
    return fromRepeatString(text);
  }

  /**
   * 把规则的类型、间隔、次数、结束日期、星期/日/月复制到日程上；开始时间和时长不变。
   */
  public static void applyRule(RepeatRule target, RepeatRule rule) {
    target.setState(rule.state);
    target.rank = rule.rank;
    target.level = rule.level;
    target.repeatEndDate = rule.repeatEndDate;
    target.keyword = rule.keyword;
    target.extra = rule.extra;
    target.repeatTypeName = rule.repeatTypeName;
  }

  public static void applyRepeat(RepeatRule target, RepeatRule rule) {
    applyRule(target, rule);
  }
}
