/*
 * Lets the user copy the app's two SQLite databases, ddnDatabase and birthdaydb, to a fixed folder
 * at the root of external storage and copy them back. Both buttons first pass a permission gate
 * that depends on the API level. On Android 11 and later that gate is all-files access, granted on
 * the settings page and rechecked in onActivityResult. On 6 to 10 it is the runtime read/write
 * permissions through requestPermissions, and below 6 there is no check. Once access is granted, a
 * confirm dialog runs the copies on the main thread with FileChannel transfers. Restore ends by
 * restarting the process; backup announces each copy to the media scanner.
 */
package com.taltedex.calendar;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.CustomAlertDialog;

import app.prefs.CalendarPrefs;
import app.task.FileUtils2;
import db.ScheduleDbHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class BackupsActivity extends AppCompatActivity {

    /**
     * Created in onCreate. Holds the flag that decides whether the in-layout permission panel is
     * shown; onRequestPermissionsResult can turn that flag off.
     */
    CalendarPrefs prefs;
    /**
     * Request codes are shared by the settings-page round trip and the runtime permission request,
     * so both result callbacks can tell whether to resume backup or restore.
     */
    private static final int BACKUP_REQUEST_CODE = 1024;
    private static final int RESTORE_REQUEST_CODE = 1025;

    /**
     * Panel in the layout that is made visible while the runtime permission prompt is up.
     * ButterKnife.bind in onCreate fills it in.
     */
    @BindView(R.id.permission_dialog)
    LinearLayout permissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backups_layout);
        DeviceUtil.setStatusBarColor(BackupsActivity.this,getResources().getColor(R.color.main_color));
        // Must come after setContentView, since binding looks up permission_dialog in the inflated
        // view tree.
        ButterKnife.bind(this);
        prefs = new CalendarPrefs(this);

        setupBackButton();
        setupActionButtons();
    }

    private void setupBackButton() {
        TextView backupsBack = findViewById(R.id.backups_back);
        backupsBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackupsActivity.this.finish();
                // Called right after finish so the exit plays the app's own transition instead of
                // the default one.
                BackupsActivity.this.overridePendingTransition(R.anim.out_anim,R.anim.enter_anim);
            }
        });
    }

    private void setupActionButtons() {
        TextView backupsBt = findViewById(R.id.backups_bt);
        TextView recoverBt = findViewById(R.id.recover_bt);

        backupsBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBackup();
            }
        });

        recoverBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRestore();
            }
        });
    }

    /**
     * Opens the restore dialog only when storage access is already in place. Otherwise it starts
     * the matching permission step and returns, leaving the dialog to a later call.
     */
    private void startRestore() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                showRestoreDialog();
            } else {
                // On Android 11 and later the read/write permissions do not open the shared
                // storage root, so the user is sent to this app's all-files access page.
                // onActivityResult with RESTORE_REQUEST_CODE checks access again and opens the
                // dialog if it was granted.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, RESTORE_REQUEST_CODE);
                // A duration of 1 is Toast.LENGTH_LONG.
                Toast.makeText(BackupsActivity.this, "请打开权限才能继续数据备份和恢复", 1).show();
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Both permissions must be held; holding only one counts as not granted.
            boolean isAllGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (isAllGranted) {
                showRestoreDialog();
            } else {
                // isPermissionShow stays true until a request ends with no rationale to show (see
                // onRequestPermissionsResult). After that the panel stays hidden and only the
                // toast asking for a manual grant appears.
                if (prefs != null && prefs.isPermissionShow()) {
                    permissionDialog.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(BackupsActivity.this, "请打手动开存储权限", 1).show();
                }
                // The answer arrives in onRequestPermissionsResult, which only hides the panel and
                // updates the flag. It does not open the dialog, so after granting, the user taps
                // restore again.
                ActivityCompat.requestPermissions(BackupsActivity.this, new String[]{

                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, RESTORE_REQUEST_CODE);
            }
        } else {
            // Below Android 6 storage permissions are granted at install time, so no check is
            // made.
            showRestoreDialog();
        }
    }

    /**
     * Asks for confirmation, then overwrites each app database that has a copy in the backup
     * folder, and finally offers a restart.
     */
    private void showRestoreDialog() {
        new CustomAlertDialog.AlertDialogBuilder(BackupsActivity.this)
                .setTitle("")
                .setMessage("玛雅日历将为您完成数据恢复操作，并将覆盖掉程序中的相关内容。").setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StatService.onEvent(BackupsActivity.this, "恢复数据", "恢复数据");
                                // The folder path is built the same way in showBackupDialog; the
                                // two must match or restore finds nothing.
                                String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                                File desdir = new File(cacheDir + "/玛雅日历数据备份与恢复华为/");
                                // With no backup folder nothing is touched; the user only gets a
                                // toast.
                                if (!desdir.exists()){
                                    Toast.makeText(BackupsActivity.this,"未找到需要恢复的文件",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                {
                                    // Here desFile is the backup copy and srcFile the live
                                    // database it overwrites. A database is skipped when its
                                    // backup file is absent, so a backup holding only one of the
                                    // two restores just that one.
                                    File desFile = new File(cacheDir + "/玛雅日历数据备份与恢复华为/ddnDatabase");
                                    File srcFile = getDatabasePath("ddnDatabase");
                                    //先删除旧数据库及其日志文件，再复制备份。
                                    if (desFile.exists()) {
                                        // The -shm and -wal files are removed along with the main
                                        // file; otherwise SQLite could pair the copied main file
                                        // with the old write-ahead log and shared-memory index.
                                        if (srcFile.exists()) {
                                            srcFile.delete();
                                            File desFile1 = getDatabasePath("ddnDatabase-shm");
                                            if (desFile1.exists()){
                                                desFile1.delete();
                                            }
                                            File desFile2 = getDatabasePath("ddnDatabase-wal");
                                            if (desFile2.exists()){
                                                desFile2.delete();
                                            }
                                        }
                                        // FileOutputStream creates or truncates the target, so
                                        // this also works when no live database existed.
                                        // Try-with-resources closes both channels even when the
                                        // copy fails.
                                        try (FileChannel outChannel = new FileOutputStream(srcFile).getChannel();
                                             FileChannel inChannel = new FileInputStream(desFile).getChannel()) {
                                            // A single transferTo call for the backup's length;
                                            // the byte count it returns is not checked.
                                            inChannel.transferTo(0, desFile.length(), outChannel);
                                        } catch (FileNotFoundException e) {
                                            // Any failure ends the whole restore here: birthdaydb
                                            // is not attempted and no restart dialog appears.
                                            e.printStackTrace();
                                            Toast.makeText(BackupsActivity.this, "恢复失败", 1).show();
                                            return;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Toast.makeText(BackupsActivity.this, "恢复失败", 1).show();
                                            return;
                                        }
                                    }
                                }

                                {
                                    // Same steps for the birthday database with the same naming:
                                    // desFile is the backup, srcFile the live file.
                                    File desFile = new File(cacheDir + "/玛雅日历数据备份与恢复华为/birthdaydb");
                                    File srcFile = getDatabasePath("birthdaydb");
                                    if (desFile.exists()) {
                                        if (srcFile.exists()) {
                                            srcFile.delete();
                                            File desFile1 = getDatabasePath("birthdaydb-shm");
                                            if (desFile1.exists()){
                                                desFile1.delete();
                                            }
                                            File desFile2 = getDatabasePath("birthdaydb-wal");
                                            if (desFile2.exists()){
                                                desFile2.delete();
                                            }
                                        }
                                        try (FileChannel outChannel = new FileOutputStream(srcFile).getChannel();
                                             FileChannel inChannel = new FileInputStream(desFile).getChannel()) {
                                            inChannel.transferTo(0, desFile.length(), outChannel);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            Toast.makeText(BackupsActivity.this, "恢复失败", 1).show();
                                            return;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Toast.makeText(BackupsActivity.this, "恢复失败", 1).show();
                                            return;
                                        }
                                    }
                                }
                                //重启应用
                                new CustomAlertDialog.AlertDialogBuilder(BackupsActivity.this)
                                        .setTitle("恢复完成")
                                        .setMessage("恢复完成后需退出并重启应用。")
                                        .setPositiveButton("重启", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // A new task starts at StartActivity, then this
                                                // process is killed. Every database handle opened
                                                // before the restore goes away, and the next start
                                                // opens the copied files.
                                                Intent intent = new Intent(BackupsActivity.this,StartActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }
                                        }).create().show();
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    /**
     * Same permission gate as startRestore but with BACKUP_REQUEST_CODE, so the result callbacks
     * resume the backup dialog instead.
     */
    private void startBackup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                showBackupDialog();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, BACKUP_REQUEST_CODE);
                Toast.makeText(BackupsActivity.this, "请打开权限才能继续数据备份和恢复", 1).show();
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean isAllGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (isAllGranted) {
                showBackupDialog();
            } else {
                if (prefs != null && prefs.isPermissionShow()) {
                    permissionDialog.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(BackupsActivity.this, "请打手动开存储权限", 1).show();
                }
                ActivityCompat.requestPermissions(BackupsActivity.this, new String[]{

                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, BACKUP_REQUEST_CODE);
            }
        } else {
            showBackupDialog();
        }
    }

    /**
     * After confirmation, copies each existing app database into the backup folder, overwriting
     * earlier copies, and then reports completion in a dialog.
     */
    private void showBackupDialog() {
        new CustomAlertDialog.AlertDialogBuilder(BackupsActivity.this).setTitle("")
                .setMessage("玛雅日历将为您完成备份操作，将会替换掉之前备份的文件。").setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                        StatService.onEvent(BackupsActivity.this, "导出数据", "导出数据");
                                        // When FileUtils2 reports storage as unavailable, nothing
                                        // is copied and only the failure toast shows.
                                        if (FileUtils2.isStorageAvailable()) {
                                            String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                                            File desFolder = new File(cacheDir + "/玛雅日历数据备份与恢复华为/");
                                            // mkdirs also creates missing parent folders. Its
                                            // result is not checked, so a failed creation shows up
                                            // as a FileNotFoundException in the copy below.
                                            if (!desFolder.exists()){
                                                desFolder.mkdirs();
                                            }
                                            //如果存在先删除
                                            {
                                                // Here desFile is the backup target and srcFile the
                                                // live database, the reverse of the naming used in
                                                // restore.
                                                File desFile = new File(cacheDir + "/玛雅日历数据备份与恢复华为/ddnDatabase");
                                                File srcFile = getDatabasePath("ddnDatabase");
                                                if (srcFile.exists()) {
                                                    // Old -shm/-wal copies are removed so the folder
                                                    // holds only the main file, which is the only file
                                                    // restore reads.
                                                    File desFile1 = new File(cacheDir + "/玛雅日历数据备份与恢复华为/ddnDatabase-shm");
                                                    if (desFile1.exists()) {
                                                        desFile1.delete();
                                                    }
                                                    File desFile2 = new File(cacheDir + "/玛雅日历数据备份与恢复华为/ddnDatabase-wal");
                                                    if (desFile2.exists()) {
                                                        desFile2.delete();
                                                    }
                                                    //只复制主文件，先把预写日志里的改动并回主文件
                                                    ScheduleDbHelper.getInstance(BackupsActivity.this).getWritableDatabase().disableWriteAheadLogging();
                                                    try (FileChannel outChannel = new FileOutputStream(desFile).getChannel();
                                                         FileChannel inChannel = new FileInputStream(srcFile).getChannel()) {
                                                        // srcFile.length() is read now, after the
                                                        // checkpoint, so the copy covers the merged file.
                                                        inChannel.transferTo(0, srcFile.length(), outChannel);
                                                    } catch (FileNotFoundException e) {
                                                        e.printStackTrace();
                                                        Toast.makeText(BackupsActivity.this, "备份失败", 1).show();
                                                        return;
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                        Toast.makeText(BackupsActivity.this, "备份失败", 1).show();
                                                        return;
                                                    }
                                                    // Runs only after a successful copy; a failure has
                                                    // already returned above.
                                                    scanMediaFile(desFile.getPath());
                                                }
                                            }
                                            //生日
                                            {
                                                // In this block desFile is the live birthday
                                                // database and srcFile the backup target.
                                                File desFile = getDatabasePath("birthdaydb");
                                                File srcFile = new File(cacheDir + "/玛雅日历数据备份与恢复华为/birthdaydb");
                                                if (desFile.exists()) {
                                                    {
                                                        // Clears old journal copies from the backup folder,
                                                        // as for ddnDatabase.
                                                        File desFile1 = new File(cacheDir + "/玛雅日历数据备份与恢复华为/birthdaydb-shm");
                                                        if (desFile1.exists()) {
                                                            desFile1.delete();
                                                        }
                                                        File desFile2 = new File(cacheDir + "/玛雅日历数据备份与恢复华为/birthdaydb-wal");
                                                        if (desFile2.exists()) {
                                                            desFile2.delete();
                                                        }
                                                    }
                                                    try (FileChannel outChannel = new FileOutputStream(srcFile).getChannel();
                                                         FileChannel inChannel = new FileInputStream(desFile).getChannel()) {
                                                        inChannel.transferTo(0, desFile.length(), outChannel);
                                                    } catch (FileNotFoundException e) {
                                                        e.printStackTrace();
                                                        Toast.makeText(BackupsActivity.this, "备份失败", 1).show();
                                                        return;
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                        Toast.makeText(BackupsActivity.this, "备份失败", 1).show();
                                                        return;
                                                    }
                                                    scanMediaFile(srcFile.getPath());
                                                }
                                            }

                                            // Shown even when neither database existed and nothing
                                            // was copied; only an exception during a copy prevents
                                            // it.
                                            new CustomAlertDialog.AlertDialogBuilder(BackupsActivity.this)
                                                    .setTitle("备份完成").setMessage("数据保存到'/SD卡根目录/玛雅日历数据备份与恢复'文件夹中")
                                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {

                                                        }
                                                    }).create().show();

                                        } else {
                                            Toast.makeText(BackupsActivity.this, "备份失败", 1).show();
                                        }

                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    public void scanMediaFile(String path) {
        Intent mIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        mIntent.setData(uri);
        sendBroadcast(mIntent);
    }

    /**
     * Resumes the pending action when the all-files access page returns. resultCode is ignored and
     * access is checked directly instead. Below Android 11 nothing happens here, because those
     * versions go through requestPermissions.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == BACKUP_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    showBackupDialog();
                } else {
                    Toast.makeText(this, "存储权限获取失败", 1).show();
                }
            }
        }else if (requestCode == RESTORE_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    showRestoreDialog();
                } else {
                    Toast.makeText(this, "存储权限获取失败", 1).show();
                }
            }
        }
    }

    /**
     * Treats both request codes the same way: hides the panel and may clear the flag so that later
     * attempts use the toast instead of the panel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RESTORE_REQUEST_CODE || requestCode == BACKUP_REQUEST_CODE ) {
            permissionDialog.setVisibility(View.GONE);
            // Returns false after a denial with "don't ask again", and also when the permission
            // was granted, so a grant clears the flag too.
            boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(BackupsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!flag) {
                prefs.setPermissionShow(false);
            }
        }
    }
}
