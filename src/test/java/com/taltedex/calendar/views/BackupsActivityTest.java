package com.taltedex.calendar.views;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.taltedex.calendar.BackupsActivity;
import com.taltedex.calendar.classic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupsActivityTest {

    // 代码按固定路径 /data/data/<包名>/databases 读写库文件；测试结束删掉自己建的文件和目录
    private final File dbDir = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/databases");
    private File firstCreated;

    @After
    public void tearDown() {
        for (String name : new String[]{"ddnDatabase", "birthdaydb"}) {
            new File(dbDir, name).delete();
        }
        for (File d = dbDir; firstCreated != null && d != null; d = d.getParentFile()) {
            d.delete();
            if (d.equals(firstCreated)) {
                break;
            }
        }
    }

    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static String read(File f) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private static void allFilesAccess(int mode) {
        AppOpsManager ops = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), mode);
    }

    private static void clickPositive() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void backupAndRestoreTheTwoDatabases() throws IOException {
        for (File d = dbDir; d != null && !d.exists(); d = d.getParentFile()) {
            firstCreated = d;
        }

        ShadowEnvironment.addExternalDir("sdcard");
        // 没有"所有文件访问"权限时先去系统设置开权限
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        BackupsActivity a = Robolectric.buildActivity(BackupsActivity.class).setup().get();
        a.findViewById(R.id.backups_bt).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());

        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        write(new File(dbDir, "ddnDatabase"), "schedules v1");
        write(new File(dbDir, "birthdaydb"), "birthdays v1");
        a.findViewById(R.id.backups_bt).performClick();
        clickPositive();
        File backupDir = new File(Environment.getExternalStorageDirectory(), "玛雅日历数据备份与恢复华为");
        assertEquals("schedules v1", read(new File(backupDir, "ddnDatabase")));
        assertEquals("birthdays v1", read(new File(backupDir, "birthdaydb")));
        assertEquals("备份完成", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());

        // 数据改动后恢复：库文件回到备份时的内容，并提示重启
        write(new File(dbDir, "ddnDatabase"), "schedules v2");
        a.findViewById(R.id.recover_bt).performClick();
        clickPositive();
        assertEquals("schedules v1", read(new File(dbDir, "ddnDatabase")));
        assertEquals("恢复完成", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertFalse(new File(dbDir, "ddnDatabase-wal").exists());
    }
}
