/*
 * Exercises BackupsActivity's backup and restore of the schedule and birthday SQLite databases
 * against Robolectric's fake external storage. Each test seeds rows, mounts a fake sdcard, clicks
 * backup and confirms the dialog. It then opens the copied files read-only through count and
 * checks their rows; backupDir finds the copy by looking for its ddnDatabase file. The first test
 * also covers the detour through the all-files-access settings screen, plus a restore that drops
 * later changes. The second covers a database left in write-ahead mode.
 */
package com.taltedex.calendar.views;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.taltedex.calendar.BackupsActivity;
import com.taltedex.calendar.birthday.BirthdayTestData;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupsActivityTest {

    /**
     * Presses the positive button of whichever dialog was shown last, so it must follow the click
     * that raised the confirm dialog.
     */
    private static void clickPositive() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    /**
     * Reads the title of the last shown dialog; right after clickPositive this is the result
     * dialog.
     */
    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
    }

    /** 库文件里 table 表中 column 为 value 的行数 */
    private static int count(File db, String table, String column, String value) {
        // The value is bound as a query parameter, while table and column are joined into the SQL
        // text; COUNT(*) always yields one row, so moveToFirst has a row to read.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ?", new String[]{value});
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        database.close();
        return n;
    }

    /** 外部存储里放着备份库的文件夹 */
    private static File backupDir() {
        File backupDir = null;
        // Scans each top-level folder of external storage and keeps the last one holding a
        // ddnDatabase file; the result stays null when none does.
        for (File dir : Environment.getExternalStorageDirectory().listFiles()) {
            if (new File(dir, "ddnDatabase").exists()) {
                backupDir = dir;
            }
        }
        return backupDir;
    }

    private static void addSchedule(Application app, String title) {
        Schedule schedule = new Schedule();
        schedule.setTitle(title);
        schedule.setFirstDate(new Date());
        new ScheduleDao(app).insert(schedule);
    }

    @Test
    public void backupHoldsTheDatabasesAndRestoreBringsThemBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BirthdayTestData.freshDatabase();
        addSchedule(app, "周会");
        BirthdayTestData.save(app, "小明", 1990, BirthdayTestData.inDays(3), 0);
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // 没有"所有文件访问"权限时先去系统设置开权限，开好回来即备份（该权限的 app op 按设备默认，看是否授予）
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        BackupsActivity a = Robolectric.buildActivity(BackupsActivity.class).setup().get();
        a.findViewById(R.id.backups_bt).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // The permission is granted before the settings result is delivered, so when the activity
        // handles RESULT_OK it sees the permission and raises the backup confirm dialog.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        clickPositive();
        assertEquals("备份完成", dialogTitle());
        File backupDir = backupDir();
        assertEquals(1, count(new File(backupDir, "ddnDatabase"), "schedule", "title", "周会"));
        assertEquals(1, count(new File(backupDir, "birthdaydb"), "birthday", "name", "小明"));

        // 之后的改动在恢复后不见，备份时的记录回来
        addSchedule(app, "加班");
        a.findViewById(R.id.recover_bt).performClick();
        clickPositive();
        assertEquals("恢复完成", dialogTitle());
        assertEquals(1, count(app.getDatabasePath("ddnDatabase"), "schedule", "title", "周会"));
        assertEquals(0, count(app.getDatabasePath("ddnDatabase"), "schedule", "title", "加班"));
        assertEquals(1, count(app.getDatabasePath("birthdaydb"), "birthday", "name", "小明"));
    }

    @Test
    public void backupOfADatabaseInWriteAheadModeHoldsTheLatestSchedule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Turns on write-ahead logging before the insert, so the new row can sit in the log file
        // instead of the main file; the count on the copied file shows the backup still holds it.
        db.ScheduleDbHelper.getInstance(app).getWritableDatabase().enableWriteAheadLogging();
        addSchedule(app, "周会");
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        BackupsActivity a = Robolectric.buildActivity(BackupsActivity.class).setup().get();
        a.findViewById(R.id.backups_bt).performClick();
        clickPositive();
        assertEquals("备份完成", dialogTitle());
        assertEquals(1, count(new File(backupDir(), "ddnDatabase"), "schedule", "title", "周会"));
    }
}
