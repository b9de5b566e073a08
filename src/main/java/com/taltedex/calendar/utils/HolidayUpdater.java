/*
 * Keeps the calendar's holiday data current. fetchHolidayData posts an encrypted request and, for
 * the current and the next year, compares the server's update date with the date stored in
 * CalendarPrefs, broadcasting a refetch action when the local date is missing or older.
 * fetchHolidayDescription downloads one year's descriptions and caches them. refreshHolidays asks
 * HolidayManager for any missing yearly data, then runs the update check and reloads the
 * fragment's holidays. Both fetch methods create the CalendarPrefs field lazily, and network
 * results arrive only through callbacks.
 */
package com.taltedex.calendar.utils;

import android.content.Context;
import android.content.Intent;

import app.network.ApiPostTask;
import app.network.ApiUrls;
import app.network.HttpTask;
import app.network.UrlConfig;
import app.prefs.CalendarPrefs;
import app.reminder.Holiday;
import app.reminder.HolidayManager;
import app.task.StringUtils;
import com.taltedex.calendar.fragment.HolidayFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidayUpdater {

    /**
     * 定义一个回调接口，用于处理假期描述数据获取后的结果和错误
     */
    public interface HolidayCallback {
        /**
         * Receives the raw data array text and the requested year as a string.
         */
        void onHolidayDataReceived(String data, String year);

        /**
         * Receives the JSON error message, or a fixed text when the request itself failed.
         */
        void onHolidayError(String error);
    }

    /**
     * 请求返回数据的监听回调
     */
    private HolidayCallback listener;
    /**
     * 读取配置信息
     */
    CalendarPrefs holidayStore;

    /**
     * Formats the yyyy-MM-dd keys that refreshHolidays looks up in the holiday cache; the fetch
     * path creates its own formatter.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * 获取请求参数
     */
    private String getRequestQuery(Context mContext) {
        // The channel from manifest metadata and the app version code form the plain query before
        // it is encrypted.
        String displayChannel = DeviceUtil.getMetaData(mContext, "BaiduMobAd_CHANNEL");
        int displayVersionCode = DeviceUtil.getVersionCode(mContext);
        StringBuilder builder = new StringBuilder();

        // For channel c and version 12 the plain text is
        // "aidx=50_&source=c&currentversion=12&apiv=100&mapi=101&mid=", with mid left empty.
        String baseQuery = "aidx=".concat("50_");
        baseQuery += "&source=" + displayChannel;
        baseQuery += "&currentversion=" + displayVersionCode;
        baseQuery += "&apiv=100";
        baseQuery += "&mapi=101";
        baseQuery += "&mid=";

        // The whole query is encrypted as one value and sent as the single data parameter.
        baseQuery = DeviceUtil.rsaEncryptSegments(baseQuery);
        builder.append("data=").append(baseQuery);

        return builder.toString();
    }

    /**
     * 请求更新节假日数据
     */
    public void fetchHolidayData(Context context) {
        // Created on first use here and in fetchHolidayDescription; both the stored-date reads and
        // writes below need it.
        if (holidayStore == null) {
            holidayStore = new CalendarPrefs(context);
        }
        // Each call hands the task to a newly created cached thread pool, posting getRequestQuery
        // to the URL from ApiUrls.getDoWhatUrl.
        new HttpTask(context, new HttpTask.HttpListener() {

            @Override
            public void onSuccess(String body) {
                if (!StringUtils.isEmpty(body)) {
                    try {

                        JSONObject bodyObject = new JSONObject(body);
                        // Responses without extra are ignored; extra holds yyyy-MM-dd update dates
                        // under "calendar" plus the year, so year Y reads the keys for Y and Y+1.
                        if (bodyObject.has("extra")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            JSONObject extra = bodyObject.optJSONObject("extra");
                            int year = Calendar.getInstance().get(Calendar.YEAR);
                            String currentKey = "calendar" + year;
                            String nextYearKey = "calendar" + (year + 1);
                            // 当前年份
                            if (extra.has(currentKey)) {
                                String value = extra.getString(currentKey);
                                if (!StringUtils.isEmpty(value)) {
                                    Date currentVersionDate = sdf.parse(value);// 当前获取的时间
                                    String repertiory = holidayStore.getHolidayUpdateTime(year);
                                    // With no stored date this year was never synced, so a refetch
                                    // is requested without comparing.
                                    if (StringUtils.isEmpty(repertiory)) {
                                        // 发送广播 重新获取节假日数据
                                        Intent intent = new Intent("com.taltedex.calendar.action.get.holiday.data");
                                        // isNowYear true marks the current year; the next-year
                                        // block sends false.
                                        intent.putExtra("isNowYear", true);
                                        context.sendBroadcast(intent);
                                    } else {
                                        Date reselDate = sdf.parse(repertiory);// 本地
                                        // Only a strictly older local date triggers a refetch;
                                        // equal dates send nothing.
                                        if (reselDate.getTime() < currentVersionDate.getTime()) {
                                            // 发送广播 重新获取节假日数据
                                            Intent intent = new Intent("com.taltedex.calendar.action.get.holiday.data");
                                            intent.putExtra("isNowYear", true);
                                            context.sendBroadcast(intent);
                                        }
                                    }
                                    // The server date is stored after every check, even when the
                                    // local date was newer, so the next comparison starts from it.
                                    holidayStore.setHolidayUpdateTime(year, value); // 保存节假日更新时间
                                }
                            }
                            // 下一年
                            if (extra.has(nextYearKey)) {
                                String value = extra.getString(nextYearKey);
                                if (!StringUtils.isEmpty(value)) {
                                    Date currentVersionDate = sdf.parse(value);// 当前获取的时间
                                    // Next year's stored update time is its own, apart from the
                                    // current year's written above.
                                    String repertiory = holidayStore.getHolidayUpdateTime(year + 1);
                                    if (StringUtils.isEmpty(repertiory)) {
                                        // 发送广播 重新获取节假日数据
                                        Intent intent = new Intent("com.taltedex.calendar.action.get.holiday.data");
                                        intent.putExtra("isNowYear", false);
                                        context.sendBroadcast(intent);
                                    } else {
                                        Date reselDate = sdf.parse(repertiory);// 本地
                                        if (reselDate.getTime() < currentVersionDate.getTime()) {
                                            // 发送广播 重新获取节假日数据
                                            Intent intent = new Intent("com.taltedex.calendar.action.get.holiday.data");
                                            intent.putExtra("isNowYear", false);
                                            context.sendBroadcast(intent);
                                        }
                                    }
                                    holidayStore.setHolidayUpdateTime(year + 1, value); // 保存节假日更新时间
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        }, true).executeOnExecutor(Executors.newCachedThreadPool(), ApiUrls.getDoWhatUrl(), getRequestQuery(context));
    }

    /**
     * 获取假期描述数据
     */
    public void fetchHolidayDescription(Context context, int year, boolean forceUpdate, HolidayCallback callback) {
        // yearStr serves as the request parameter, the cache map key and the year passed back to
        // the callback.
        final String yearStr = String.valueOf(year);
        StringBuilder builder = new StringBuilder();
        String param = "year" + "=" + yearStr;
        builder.append(param);
        if (holidayStore == null) {
            holidayStore = new CalendarPrefs(context);
        }
        new ApiPostTask(context, false, new ApiPostTask.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                if (!StringUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A status field other than 200 ends processing with no callback, even
                        // when forceUpdate is set.
                        if (jsonObject.has("status") && jsonObject.optInt("status") != 200) {
                            return;
                        }
                        // Only code 0 with a data field is handled; a code that is not an integer
                        // throws JSONException and reaches onHolidayError.
                        if (jsonObject.has("code")
                                && jsonObject.getInt("code") == 0
                                && jsonObject.has("data")) {

                            String dataJson = jsonObject.optString("data");
                            if (!StringUtils.isEmpty(dataJson)) {
                                // data must be JSON array text; an empty array is ignored without
                                // any callback.
                                JSONArray dataArray = new JSONArray(dataJson);
                                if (dataArray.length() > 0) {

                                    // 储存假日数据
                                    Map<String, String> holidayDescMap = new HashMap<>();
                                    // The map holds only the requested year, mapped to its raw
                                    // array text.
                                    holidayDescMap.put(yearStr, dataJson);

                                    // 仅当请求年份不小于本地缓存的描述数据年份时更新缓存
                                    int loaclCachce = holidayStore.getHolDescYear();

                                    // With stored year Y, a request for Y-1 is parsed but neither
                                    // cached nor reported, while a request for Y or later replaces
                                    // the stored year.
                                    if (year >= loaclCachce) {
                                        holidayStore.setHolDescYear(year);
                                        // 更新holiday_desc_key缓存数据
                                        HolidayManager.saveHolidayPrefs(context, "holiday_desc_key", holidayDescMap);

                                        // Without forceUpdate the description is only cached. With
                                        // forceUpdate, a failed request or bad JSON is reported
                                        // through onHolidayError.
                                        if (forceUpdate && callback != null) {
                                            callback.onHolidayDataReceived(dataJson, yearStr);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors are reported only with forceUpdate and a callback;
                        // String.valueOf turns a null message into "null".
                        if (forceUpdate && callback != null) {
                            callback.onHolidayError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                // A network failure likewise reaches the callback only when forceUpdate is set.
                if (forceUpdate && callback != null) {
                    callback.onHolidayError("holiday description request failed");
                }
            }
        }).execute(UrlConfig.holidayDescUrl, builder.toString());
    }

    /**
     * 全量刷新节日数据
     */
    public void refreshHolidays(Context context) {
        // 辅助工具
        HolidayManager holidayHelper = new HolidayManager();
        // 缓存 所有假日数据
        Map<String, Holiday> dataCache = holidayHelper.loadAllHolidays();
        // A null cache is treated as empty, so both years count as missing.
        if (dataCache == null) {
            dataCache = new HashMap<>();
        }
        // Calendar.MONTH is zero-based; adding 1 gives 1 to 12, so October is 10.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        Calendar c = Calendar.getInstance();
        // Adds a year first, then sets the date to October 1 of that year; the key is that date
        // formatted as yyyy-MM-dd.
        c.add(Calendar.YEAR, 1);
        c.set(c.get(Calendar.YEAR), Calendar.OCTOBER, 1);
        Date date1 = c.getTime();
        String nextYear = dateFormat.format(date1);

        Calendar c2 = Calendar.getInstance();
        c2.set(c2.get(Calendar.YEAR), Calendar.OCTOBER, 1);
        Date date2 = c2.getTime();
        String sameYear = dateFormat.format(date2);

        // An entry for October 1 of the current year is taken as the sign that the year is cached;
        // without it, fetchHolidays(true) fetches the current year.
        if (!dataCache.containsKey(sameYear)) {
            // 拉取当前年日期
            holidayHelper.fetchHolidays(true);
        }
        // 如果是10 11 12月 拉取下一年
        if (month == 10
                || month == 11 || month == 12) {
            // 需要拉取下一年份 节假日数据
            if (!dataCache.containsKey(nextYear)) {
                // Next year is fetched only in October to December, and only when its October 1
                // entry is absent.
                holidayHelper.fetchHolidays(false);
            }
        }
        // 检查节假日数据是否有更新
        fetchHolidayData(context);

        // The update check above and this reload run on every call, whether or not any fetch was
        // started.
        HolidayFragment.loadHolidays(context);
    }
}
