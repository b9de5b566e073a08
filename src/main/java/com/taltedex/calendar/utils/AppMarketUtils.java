/*
 * Opens an app's listing in an app store, choosing the store from the device manufacturer string.
 * rateApp is the entry point. Manufacturer values that match exactly get their own launcher. Every
 * other value is mapped to a store package by substring matching in getMarketPackage and passed to
 * openMarketForPackage. Each launcher wraps startActivity in try/catch, and most fall back to
 * openMarketDetail, a market details intent with no package set, so the system picks the handler.
 * The shared manufacturer value is lowercased once, when the class loads.
 */
package com.taltedex.calendar.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.task.StringUtils;

/**
 * 应用商店工具类
 * 用于打开各大应用商店的应用详情页面
 */
public class AppMarketUtils {

    // 华为应用市场包名
    private static final String HUAWEI_APPS_PACKAGE = "com.huawei.appmarket";
    // 小米应用商店包名
    private static final String XIAOMI_APPS_PACKAGE = "com.xiaomi.market";
    // OPPO应用商店包名
    private static final String OPPO_APPS_PACKAGE = "com.heytap.market";
    // vivo应用商店包名
    private static final String VIVO_APPS_PACKAGE = "com.bbk.appstore";
    // Samsung应用商店包名
    private static final String SAMSUNG_APPS_PACKAGE = "com.sec.android.app.samsungapps";
    // 荣耀商店
    private static final String HONOR_APPS_PACKAGE = "com.hihonor.appmarket";
    // 荣耀商店支持评论页的最低版本号
    private static final long HONOR_APPS_VERSION = 160036301;
    // 魅族应用商店包名
    private static final String MEIZU_APPS_PACKAGE = "com.meizu.mstore";

    /**
     * 荣耀商店版本号
     */
    public static long getHonorMarketVersionCode(Context context) {
        // Returns the installed version code of the HONOR_APPS_PACKAGE store, or 0 when it cannot
        // be read.
        try {
            // getLongVersionCode exists only from API 28, so older systems report 0, which keeps
            // openHonorMarket on its search URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return context.getPackageManager().getPackageInfo(HONOR_APPS_PACKAGE,0).getLongVersionCode();
            } else {
                return 0;
            }
        }catch (Exception e){

            // A store that is not installed also ends here and yields 0, the same result as an old
            // store.
            return 0;
        }
    }
    // 设备制造商
    public final static String deviceManufacturer = Build.MANUFACTURER.toLowerCase();

    /**
     * 获取当前设备应用市场包名
     */
    public static String getMarketPackage(){
        // Checks run in this order and the first substring hit wins, so a manufacturer string
        // containing several keys resolves to the earliest one.
        if (deviceManufacturer.contains("huawei")) {
            return HUAWEI_APPS_PACKAGE;
        } else if (deviceManufacturer.contains("xiaomi")) {
            return XIAOMI_APPS_PACKAGE;
        } else if (deviceManufacturer.contains("oppo")) {
            return OPPO_APPS_PACKAGE;
        } else if (deviceManufacturer.contains("vivo")) {
            return VIVO_APPS_PACKAGE;
        } else if (deviceManufacturer.contains("meizu")) {
            return MEIZU_APPS_PACKAGE;
        } else if (deviceManufacturer.contains("honor")) {
            return HONOR_APPS_PACKAGE;
        }

        // No match gives an empty string, which rateApp passes on to openMarketForPackage, where
        // it is tested with StringUtils.isEmpty before any package is pinned.
        return "";
    }

    /**
     * 打开应用商店详情页
     *
     * @param context 上下文
     * @param appId 应用ID
     */
    public static void openMarketDetail(Context context, String appId) {
        try {
            // appId is appended to the query as it is, with no encoding.
            Uri uri = Uri.parse("market://details?id=" + appId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The flag lets this start from a non-Activity context such as the application
            // context, which the platform otherwise rejects.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // When no app handles the market scheme, the exception is only printed and nothing
            // opens; callers get no signal.
            e.printStackTrace();
        }
    }

    /**
     * 打开当前应用在应用商店中的页面
     */
    public static void rateCurrentApp(Context context) {
        // Uses this app's own package name as the listing id.
        rateApp(context, context.getPackageName());
    }

    /**
     * 按设备厂商打开对应应用商店中的应用页面
     */
    public static void rateApp(Context context, String appId) {
        // These branches use equals, so only exact lowercase manufacturer values reach them;
        // values that merely contain these words go through getMarketPackage instead.
        if (deviceManufacturer.equals("samsung")) {
            openSamsungApps( context, appId);
        } else if (deviceManufacturer.equals("huawei")){
            // Sends an explicit store action restricted to one package, with the app id carried in
            // an extra rather than in a URI.
            openAppInMarketIntent(context, appId, "com.huawei.appmarket", "com.huawei.appmarket.intent.action.AppDetail");
        } else if (deviceManufacturer.equals("honor")) {
            openHonorMarket(context, appId);
        } else {
            // The success flag returned by openMarketForPackage is dropped here.
            openMarketForPackage(context, appId, getMarketPackage());
        }
    }

    /**
     * 打开荣耀市场的应用详情页或评论页
     * 判断版本号，生成对应的uri跳转应用市场
     *
     * @param context 上下文
     * @param appId 应用ID
     */
    public static void openHonorMarket (Context context, String appId) {
        try {
            // The default target is the store's search URI; it is replaced only when the installed
            // store's version is at least HONOR_APPS_VERSION.
            Uri uri = Uri.parse("honormarket://search?id=" + appId);
            long honorAppVersionCode = getHonorMarketVersionCode(context);
            if (honorAppVersionCode >= HONOR_APPS_VERSION) {
                // This URI uses the generic market scheme with no package set, so any market
                // handler may receive it.
                uri = Uri.parse("market://comment?id=" + appId);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            // Any launch failure falls back to the generic details page.
            openMarketDetail(context, appId);
        }
    }

    /**
     * 使用指定应用商店包名和 action 跳转应用详情，失败时打开通用详情页
     */
    public static void openAppInMarketIntent(Context context, String appId, String pkg, String cls) {
        try {
            // cls is used as the intent action, not as a class name; setting the package means
            // only that store can answer.
            Intent intent = new Intent(cls);
            intent.setPackage(pkg);
            intent.putExtra("APP_PACKAGENAME", appId);
            context.startActivity(intent);
        } catch (Exception e) {
            // Falls back to the generic details page without printing the exception.
            openMarketDetail(context, appId);
        }
    }

    /**
     * 打开三星应用商店的应用页面
     */
    public static void openSamsungApps(Context context, String appId) {
        // The boolean from openSamsungAppDetail is discarded.
        openSamsungAppDetail(context, appId);
    }

    /**
     * 打开三星应用商店的应用详情页
     *
     * @param context 上下文
     * @param appId   应用的ID
     */
    public static boolean openSamsungAppDetail(Context context, String appId) {
        // Returns true when either the scheme URI or the web URL is launched, and false only when
        // both fail.
        try {
            // 尝试使用 samsungapps:// 协议直接打开应用详情
            Uri uri = Uri.parse("samsungapps://ProductDetail/" + appId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Pinning the package means a missing store makes this launch throw instead of opening
            // some other handler.
            intent.setPackage(SAMSUNG_APPS_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 如果直接打开失败，尝试使用 Web URL 打开详情页
        return openSamsungWebDetail(context, appId);
    }

    /**
     * 使用 Web URL 打开三星应用商店网页版详情页
     */
    private static boolean openSamsungWebDetail(Context context, String appId) {
        try {
            String webUrl = "https://www.samsungapps.com/appquery/appDetail.as?appId=" + appId;
            Uri uri = Uri.parse(webUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Still pinned to the store package, so the web URL is never offered to a browser;
            // without the store this returns false.
            intent.setPackage(SAMSUNG_APPS_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception webException) {
            return false;
        }
    }

    /**
     * 打开指定应用商店包的应用详情页
     *
     * @param context 上下文
     * @param appId 应用ID
     * @param packageName 应用商店包名
     */
    public static boolean openMarketForPackage(Context context, String appId, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + appId);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // Only a non-empty store package is pinned, and true is returned only for that pinned
            // launch.
            if (!StringUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
                context.startActivity(intent);
                return true;
            } else {
                // The empty-package path and the exception path both try the generic details page
                // but still return false, whether or not that page opens.
                openMarketDetail(context, appId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            openMarketDetail(context, appId);
        }
        return false;
    }
}
