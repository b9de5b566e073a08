/*
 * Process-wide application object. At the start of onCreate it sets static access to itself, its
 * context and a main-thread Handler, so those getters return null only before that point. It then
 * sets up crash reporting by build type and tells SDKs about consent when the stored agreement
 * flag allows.
 */
package com.taltedex.calendar;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.baidu.location.LocationClient;
import com.baidu.mobstat.StatService;
import com.taltedex.calendar.utils.CrashReporter;
import com.taltedex.calendar.utils.DeviceUtil;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.network.PluginApp;
import app.network.PluginManager;
import app.prefs.CalendarPrefs;

/**
 * 玛雅日历app的base application，管理application的一些全局变量及方法
 */
public class BaseApplication extends Application {

    private static BaseApplication instance; // instance
    private static Context appContext; // ApplicationContext
    /**
     * Starts as true and is recomputed in onCreate; it stays true if reading the flags throws.
     */
    public static boolean isDebuggable = true; // 判断是否是debug模式

    public static List<ActivityManager.RunningAppProcessInfo> runningProcesses; // 正在运行的app
    public static ArrayList<ActivityManager.RunningServiceInfo> runningServices; // 正在运行的service

    public static PluginManager pluginManager;

    public static boolean isReleaseFlag = false;

    // 最多线程数为1，队列满时丢弃新任务
    public static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
            1, 1, 100, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(20),
            new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Created in onCreate on the main thread, so it posts to the main looper.
     */
    private static Handler mainHandler; // 主线程handler
    private static List<PluginApp> pluginList = new ArrayList<PluginApp>();

    private static boolean appFlag = false;
    public static Map<String, String> metaData = new HashMap<String, String>();

    public static boolean isInitialized = false;
    public static boolean isNetworkReady = false;
    public static boolean isPrivacyAccepted = false;
    public static int launchCount = 0;
    public static List<PackageInfo> installedPackages = null;
    public static String channelId = "";
    public static String userId = "";
    public static String deviceId = "";

    /**
     * 返回当前的BaseApplication实例
     * @return BaseApplication实例
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * 返回当前的ApplicationContext
     * @return ApplicationContext
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 返回全局配置表
     * @return 配置表
     */
    public static Map<String, String> getMetaData() {
        return metaData;
    }

    /**
     * 返回主线程的handler
     * @return handler
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static List<PluginApp> getPluginList() {
        return pluginList;
    }

    /*
     * 判断debugable
     */
    private boolean checkDebuggable(Context context) {
        try {
            // FLAG_DEBUGGABLE mirrors the manifest's debuggable attribute, so release builds give
            // false.
            isDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isDebuggable;
    }

    public static boolean isAppFlagSet() {
        return appFlag;
    }

    public static void setAppFlagSet(boolean flag) {
        appFlag = flag;
    }

    CalendarPrefs prefs;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded once the app starts using them.
        MultiDex.install(base);

    }

    long lastStartTime = 0;
    long lastPauseTime = 0;


    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        // A Handler with no arguments binds to the current thread's looper, which is the main
        // looper here.
        mainHandler = new Handler();
        instance = this;

        // 判断debugable
        checkDebuggable(appContext);
        // Crash reporting is registered only for builds that are not debuggable.
        if (!isDebuggable) {
            // 不是debug模式的话，注册crashreport
            CrashReporter.init(this);
        }
        if (prefs == null) {
            prefs = new CalendarPrefs(this);
        }
        // Only once the agreement no longer needs to be shown is the native library loaded and the
        // location and statistics SDKs told that consent was given.
        if(!prefs.isShowAgreement()){
            System.loadLibrary("msaoaidsec");
            LocationClient.setAgreePrivacy(true);
            StatService.setAuthorizedState(this, true);
        }

        // The channel from DeviceUtil is passed to analytics pre-initialization.
        String channel = DeviceUtil.getChannel(this);
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", channel);


    }

}
