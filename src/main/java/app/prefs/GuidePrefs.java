/*
 * Records which one-time guide hints and dialogs have been handled, as booleans in the private
 * "guide_preference" file, keyed by the public key constants. Generic callers read a key with
 * isGuideShown and mark it with resetGuide, which stores false, so a key reads true until
 * resetGuide runs and false after. A few keys also have dedicated accessors whose unset default is
 * false, so the same key can read differently depending on which method is used. All writes commit
 * before returning.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All the flags are true when created.
 * 
 */
public class GuidePrefs {

    private SharedPreferences prefs;
    private static final String PREFS_NAME = "guide_preference";
    /** 主页的主列表 **/
    public static final String KEY_MAIN_LIST_HINT = "main_list_hint";
    /** 日程的默认数据 */
    public static final String KEY_DEFAULT_SCHEDULE = "default_schedule";
    /** 我的互动 */
    public static final String KEY_MY_HUODONG = "my_huodong";
    /*关注日程*/
    public static final String KEY_FOLLOW_SCHEDULE = "follow_schedule";
    /*添加日程的等级弹窗*/
    public static final String KEY_ADD_SCHEDULE_BUTTON = "add_schedule_button";
    /*添加日程的更多按钮*/
    public static final String KEY_SCHEDULE_MORE_BUTTON = "schedule_more_button";
    /*添加或者修改日程的日期弹窗*/
    public static final String KEY_SCHEDULE_DATE_BUTTON = "schedule_date_button";
    /*添加日程的提醒时间弹窗*/
    public static final String KEY_SCHEDULE_ALARM_DATE_BUTTON = "schedule_alarm_date_button";
    /*添加日程的开始结束时间弹窗*/
    public static final String KEY_SCHEDULE_START_GUIDE_BUTTON = "schedule_start_guide_button";
    public static final String KEY_SCHEDULE_END_GUIDE_BUTTON = "schedule_end_guide_button";
    /** 日程创建弹框，日历多选过渡页最后一个提示气泡 */
    public static final String KEY_SHOW_SCHEDULE_GUIDE = "show_schedule_guide";
    /*群组详情右上角按钮*/
    public static final String KEY_GROUP_DETAIL_BUTTON = "group_detail_button";
    /*群组详情右上角”群组联系人“*/
    public static final String KEY_GROUP_SCHEDULE_CONTACT = "group_schedule_contact";
    /*群组详情右上角”群组管理“*/
    public static final String KEY_GROUP_DETAIL_MANAGEMENT_BUTTON = "group_detail_management_button";
    /*闹钟权限白名单对话框*/
    public static final String KEY_ALARM_WHITE_LIST = "alarm_white_list";
    private static final String KEY_CALENDAR_SUB = "calendar_sub";

    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;


    public GuidePrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isGuideShown(String key) {
        // Accepts any key string, including ones not declared here; an unset key reads as true.
        return prefs.getBoolean(key, true);
    }

    /**
     * 标记日历订阅
     */
    public void setCalendarSub() {
        prefs.edit().putBoolean(KEY_CALENDAR_SUB, true).commit();
    }

    public void resetGuide(String key) {
        // Stores false for the key; only setMyHuodong and setShowScheduleGuide, for their own
        // keys, can store true again.
        prefs.edit().putBoolean(key, false).commit();
    }

    public boolean isMyHuodong() {
        // Defaults to false here, while isGuideShown(KEY_MY_HUODONG) returns true for the same
        // unset key; isShowScheduleGuide below behaves the same way for its key.
        return prefs.getBoolean(KEY_MY_HUODONG, false);
    }

    public void setMyHuodong(boolean myHuodong) {
        prefs.edit().putBoolean(KEY_MY_HUODONG, myHuodong).commit();
    }

    public boolean isShowScheduleGuide() {
        return prefs.getBoolean(KEY_SHOW_SCHEDULE_GUIDE, false);
    }

    public void setShowScheduleGuide(boolean isShowScheduleGuide) {
        prefs.edit().putBoolean(KEY_SHOW_SCHEDULE_GUIDE, isShowScheduleGuide).commit();
    }
}
