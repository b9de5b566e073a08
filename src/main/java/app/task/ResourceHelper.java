/*
 * Gives code without a Context access to app resources: it fetches the running Application through
 * ActivityThread by reflection and keeps it in a static field.
 */
package app.task;

import android.content.Context;

/**
 * 不带 Context 的资源读取, 使用应用的 Context
 */
public class ResourceHelper {

    private static Context appContext;

    /**
     * 当前进程的 Application (通过 ActivityThread 取得)
     */
    public static Context getContext() {
        if (appContext == null) {
            try {
                Class<?> thread = Class.forName("android.app.ActivityThread");
                appContext = (Context) thread.getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                // A failed lookup is not cached, so the next call retries; getString then yields
                // an empty string.
                return null;
            }
        }
        return appContext;
    }

    public static String getString(int resId) {
        Context context = getContext();
        return context == null ? "" : context.getString(resId);
    }
}
