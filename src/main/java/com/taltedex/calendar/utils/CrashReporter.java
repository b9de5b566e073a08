/*
 * Installs itself as the process-wide default uncaught-exception handler, chaining to whatever
 * handler was there before. On a crash it writes the thread name, app version, device model and
 * stack trace to a timestamped file, then hands the error on to the previous handler whether or
 * not writing worked.
 */
package com.taltedex.calendar.utils;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常记录: 把异常堆栈写入 files/crash/crash-<时间>.txt, 再交给原来的处理者
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final Application application;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashReporter(Application application, Thread.UncaughtExceptionHandler previous) {
        this.application = application;
        this.previous = previous;
    }

    public static void init(Application application) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Calling init again finds itself already installed and returns, so handlers are not
        // chained twice and one crash is not recorded twice.
        if (current instanceof CrashReporter) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(application, current));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            File dir = new File(application.getFilesDir(), "crash");
            // If the directory cannot be created nothing is written, but the previous handler
            // still runs.
            if (dir.exists() || dir.mkdirs()) {
                // The name has one-second resolution and FileWriter opens without append, so two
                // crashes in the same second leave only the later report.
                String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".txt";
                PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)));
                try {
                    writer.println("thread: " + thread.getName());
                    writer.println("version: " + DeviceUtil.getVersionName(application) + " (" + DeviceUtil.getVersionCode(application) + ")");
                    writer.println("device: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ", API " + android.os.Build.VERSION.SDK_INT);
                    error.printStackTrace(writer);
                } finally {
                    writer.close();
                }
            }
        } catch (Exception ignored) {
            // 记录失败时不影响原来的处理
        }
        // previous is null when no default handler existed at init, and then the report file is
        // the only handling.
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
