/*
 * Static helpers for fetching the remote configuration on a background thread and applying it on
 * the main thread, for handing installs to DeviceUtil, and for listing permissions not yet
 * granted. applyConfig is the only step that stores the configuration or calls AppCallback.
 */
package com.taltedex.calendar.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import app.prefs.CalendarPrefs;
import app.task.HttpUtils;

/**
 * 远程配置、安装包安装与权限提示。
 * <p>
 * 远程配置 (GET url?aidx=50_&source=<渠道>&currentversion=<版本号>) 的 JSON:
 * {"is_recommend":1, "recomVos":[{imgUrl,title,apkUrl,apkname}], "foot":[{picUrl}×5],
 * "promo":{"enable":1,"url":"活动页地址","icon":"图标地址"}, "is_praise":1}。
 * 整个 JSON 存入 CalendarPrefs.holidayImgData (底部图标配置由此读取), 然后依次回调:
 * onRecommend(原 JSON) (is_recommend 为 1 时), showPromo(enable, 活动页地址, 图标地址), showPraise(is_praise 为 1)。
 */
public class AppHelper {

    public interface AppCallback {
        void onRecommend(String json);

        void showPromo(boolean enable, String url, String iconUrl);

        void showPraise(boolean enable);
    }

    public static void fetchConfig(final Context context, String url, final AppCallback callback) {
        // LinkedHashMap keeps the parameters in insertion order: aidx, source, currentversion.
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("aidx", "50_");
        params.put("source", DeviceUtil.getChannel(context));
        params.put("currentversion", String.valueOf(DeviceUtil.getVersionCode(context)));
        // Only makes sure the URL contains a '?'; a URL that already has a query is used as given.
        final String requestUrl = url.indexOf('?') < 0 ? url + "?" : url;
        // doInBackground makes the request off the main thread and onPostExecute delivers the
        // result on it, so callbacks may touch views; THREAD_POOL_EXECUTOR lets it run alongside
        // other AsyncTasks instead of queuing behind them.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return HttpUtils.get(requestUrl, params);
            }

            @Override
            protected void onPostExecute(String json) {
                applyConfig(context, json, callback);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An empty or non-JSON response changes nothing and calls no callback. The raw text is saved
     * before the callback check, so a null callback still updates the stored configuration.
     * Missing integer fields read as 0, so is_recommend and is_praise default to off, and
     * showPraise is called once parsing succeeds.
     */
    static void applyConfig(Context context, String json, AppCallback callback) {
        if (json == null || json.length() == 0) {
            return;
        }
        JSONObject config;
        try {
            config = new JSONObject(json);
        } catch (org.json.JSONException e) {
            return;
        }
        new CalendarPrefs(context).setHolidayImgData(json);
        if (callback == null) {
            return;
        }
        if (config.optInt("is_recommend") == 1) {
            callback.onRecommend(json);
        }
        JSONObject promo = config.optJSONObject("promo");
        if (promo != null) {
            // A missing url or icon arrives as an empty string; showPromo is skipped entirely when
            // promo is absent.
            callback.showPromo(promo.optInt("enable") == 1, promo.optString("url"), promo.optString("icon"));
        }
        callback.showPraise(config.optInt("is_praise") == 1);
    }

    public static void installApk(Context context, String path) {
        DeviceUtil.installApk(context, path);
    }

    /**
     * 未授予的权限, 每项一行: "存储权限" / "电话权限" / "位置权限"
     */
    public static String buildPermissionTip(Activity activity) {
        // Each row pairs a permission with the label used in the tip.
        String[][] permissions = {
                {Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限"},
                {Manifest.permission.READ_PHONE_STATE, "电话权限"},
                {Manifest.permission.ACCESS_FINE_LOCATION, "位置权限"}};
        StringBuilder builder = new StringBuilder();
        for (String[] permission : permissions) {
            // Example: with only the phone permission granted the result is "存储权限\n位置权限"; with all
            // three granted it is an empty string.
            if (activity.checkCallingOrSelfPermission(permission[0]) != PackageManager.PERMISSION_GRANTED) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(permission[1]);
            }
        }
        return builder.toString();
    }
}
