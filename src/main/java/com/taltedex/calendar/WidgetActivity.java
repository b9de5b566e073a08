/*
 * An invisible trampoline. onCreate builds a target intent with route, starts it and finishes
 * immediately, so nothing is ever drawn. route checks the add-schedule flag first, then a
 * "scheduleId" extra, and otherwise falls back to MainTab. Targets are addressed by class-name
 * strings, so this class has no compile-time link to them.
 */
package com.taltedex.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 桌面小部件与提醒通知的点击入口（不显示界面）：
 * "widget4x3_add_schedule" 打开新建日程；带 "scheduleId" 时按 "itemType" 打开该条目
 * （1 生日、6 纪念日进入编辑页，2 节日回到首页，其余为日程，进入日程详情）；否则打开首页。
 * 目标界面按类名启动，本类不依赖它们，提醒通知也就不依赖首页。
 */
public class WidgetActivity extends Activity {

    static final int TYPE_BIRTHDAY = 1;
    static final int TYPE_HOLIDAY = 2;
    static final int TYPE_MEMORIAL = 6;

    static final String ALL_EDIT = "com.taltedex.calendar.AllEdit";
    static final String MAIN_TAB = "com.taltedex.calendar.MainTab";
    static final String SCHEDULE_PREVIEW = "com.taltedex.calendar.mvp.schedulepreview.SchedulePreviewActivity";
    static final String EDIT_BIRTHDAY = "com.taltedex.calendar.birthday.activity.EditBirthdayActivity";
    static final String EDIT_MEMORIAL = "com.taltedex.calendar.birthday.activity.EditMemorialActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(route(getIntent()));
        finish();
    }

    /**
     * The add-schedule flag wins even when scheduleId is also present. Example: scheduleId 42 with
     * itemType 6 opens EditMemorialActivity with id 42. A missing itemType defaults to 0 and falls
     * through to the schedule preview.
     */
    Intent route(Intent from) {
        Intent to = new Intent();
        if (from.getBooleanExtra("widget4x3_add_schedule", false)) {
            // AllEdit 第 1 页是日程；从小部件来时关闭后不回首页
            to.setClassName(this, ALL_EDIT);
            to.putExtra("type", "schedule");
            to.putExtra("index", 1);
            to.putExtra("widget4x3_add_schedule", true);
        } else if (from.hasExtra("scheduleId")) {
            // hasExtra only checks presence; if the value is not a long, getLongExtra returns the
            // default 0.
            long id = from.getLongExtra("scheduleId", 0);
            int itemType = from.getIntExtra("itemType", 0);
            if (itemType == TYPE_BIRTHDAY || itemType == TYPE_MEMORIAL) {
                to.setClassName(this, itemType == TYPE_BIRTHDAY ? EDIT_BIRTHDAY : EDIT_MEMORIAL);
                to.putExtra("id", id);
            } else if (itemType == TYPE_HOLIDAY) {
                // Holidays open the home screen without passing the id.
                to.setClassName(this, MAIN_TAB);
            } else {
                // 与 ScheduleOpener 打开普通日程时的参数相同：不知道重复实例与点击时间
                to.setClassName(this, SCHEDULE_PREVIEW);
                to.putExtra("id", id);
                to.putExtra("fromType", 0);
                // Long.MIN_VALUE marks both the repeat start and the click time as unknown.
                to.putExtra("REPEAT_START_TIME", Long.MIN_VALUE);
                to.putExtra("EXTRA_CLICK_TIME", Long.MIN_VALUE);
            }
        } else {
            to.setClassName(this, MAIN_TAB);
        }
        return to;
    }
}
