/*
 * Shows calendar information for one selected day: a title, lunar labels, the weekday, and two
 * sections filled from web services, a day record of text fields and a RecyclerView list of items.
 * currentDate is the shared state. Navigation changes it and then calls refreshDate, which works
 * out the lunar labels locally and calls loadData. loadData serves a day from two per-date caches
 * keyed by yyyy-MM-dd, or else sends both requests in parallel. Each response sets its own done
 * flag, and the response that finishes second closes the loading dialog and decides whether to
 * show the no-data view.
 */
package com.taltedex.calendar.lifeServices;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.huangli.LunarCalendar;
import com.taltedex.calendar.lifeServices.adapter.ShichenAdapter;
import com.taltedex.calendar.lifeServices.picker.DatePickerDialog;
import com.taltedex.calendar.lifeServices.picker.WeekUtils;
import com.taltedex.calendar.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import dialog.LoadingDialogs;
import app.network.HttpTask;
import app.task.NetworkUtils;
import app.task.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.AlmanacInfo;

public class HuangLiActivity extends Activity {

    @BindView(R.id.date_title)
    TextView dateTitle;
    @BindView(R.id.back_today)
    TextView backToday;
    @BindView(R.id.lunar_year)
    TextView lunarYear;
    @BindView(R.id.luanr_month_day_text)
    TextView luanrMonthDayText;
    @BindView(R.id.week_text)
    TextView weekText;
    @BindView(R.id.lunar_month_text)
    TextView lunarMonth;
    @BindView(R.id.lunar_day_text)
    TextView lunarDay;
    @BindView(R.id.yi_text)
    TextView yiText;
    @BindView(R.id.ji_text)
    TextView jiText;
    @BindView(R.id.xiongshen_text)
    TextView xiongsheneTxt;
    @BindView(R.id.jishen_text)
    TextView jishenText;
    @BindView(R.id.wuhang_text)
    TextView wuhangText;
    @BindView(R.id.chongsha_text)
    TextView chongshaText;
    @BindView(R.id.pzu_text)
    TextView pzuText;
    @BindView(R.id.no_data_layout)
    RelativeLayout noDataLayout;
    @BindView(R.id.yi_ji_taisheng_layout)
    RelativeLayout yiJiLayout;
    @BindView(R.id.shi_chen_layout)
    RelativeLayout shiChenLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    Dialog loadingDialog;

    /**
     * The day being shown; the arrow buttons change it in place, while the picker and
     * back-to-today replace it.
     */
    Calendar currentDate;

    ShichenAdapter adapter;

    /**
     * Only successful responses are stored, so a date that failed or came back empty is requested
     * again the next time it is shown.
     */
    Map<String, AlmanacInfo> almanacCache = new HashMap<>();

    Map<String, List<AlmanacInfo.AlmanacItem>> shiChenCache = new HashMap<>();

    /**
     * Each flag is set by its own request's callbacks and reset by dismissLoadingIfDone, so the
     * request that finishes second is the one that sees both flags set.
     */
    boolean yiJiRequestDone = false;
    boolean shiChenRequestDone = false;

    /**
     * The day record currently on screen; it is replaced by a cache hit or by a successful parse.
     */
    AlmanacInfo almanacInfo = new AlmanacInfo();

    SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy-MM-dd");

    SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * The list given to the adapter; it is changed in place with clear and add followed by
     * notifyDataSetChanged.
     */
    List<AlmanacInfo.AlmanacItem> shiChenItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_huangli_layout);
        ButterKnife.bind(this);
        // initRecycler must run before refreshDate, because loadData can call
        // adapter.notifyDataSetChanged on a cache hit.
        currentDate = Calendar.getInstance();
        initRecycler();
        refreshDate();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * A cache hit shows the day at once with no network call, and shows the list section only if
     * the list is also cached. A day cached only in shiChenCache falls through to the network
     * path, which requests both again.
     */
    private void loadData() {
        String key = keyFormat.format(currentDate.getTime());
        if (almanacCache.containsKey(key)) {
            yiJiLayout.setVisibility(View.VISIBLE);
            almanacInfo = almanacCache.get(key);
            bindAlmanac();
            if (shiChenCache.containsKey(key)) {
                shiChenLayout.setVisibility(View.VISIBLE);
                shiChenItems.clear();
                shiChenItems.addAll(shiChenCache.get(key));
                adapter.notifyDataSetChanged();
            } else {
                shiChenLayout.setVisibility(View.GONE);
            }
            noDataLayout.setVisibility(View.GONE);
            return;
        }
        // Offline with no cached day, the sections are hidden and the no-data view is shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            yiJiLayout.setVisibility(View.GONE);
            shiChenLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.create(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Both requests go out together for the same key; the done flags let whichever returns
        // last close the dialog.
        requestYiJi(key);
        requestShiChen(key);
    }


    /**
     * Fetches the item list for dateParam. On success it refills the displayed list and caches a
     * separate copy under dateParam. It hides or shows its section depending on whether any data
     * arrived.
     */
    private void requestShiChen(final String dateParam) {
        new HttpTask(this, new HttpTask.HttpListener() {
            @Override
            public void onFailure() {
                shiChenRequestDone = true;
                // Reset so a true value left from an earlier date cannot outlive a failure.
                hasShiChen = false;
                shiChenLayout.setVisibility(View.GONE);
                if (yiJiRequestDone && loadingDialog != null && loadingDialog.isShowing()) {
                    dismissLoadingIfDone();
                }
            }

            @Override
            public void onSuccess(String response) {
                shiChenRequestDone = true;
                hasShiChen = false;
                if (!StringUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int errorCode = json.getInt("error_code");
                        // The result must be present and non-empty. getJSONArray throws if it is
                        // not an array, and that exception is caught below, leaving hasShiChen
                        // true.
                        if (errorCode == 0 && json.has("result") && !StringUtils.isEmpty(json.getString("result"))) {
                            hasShiChen = true;
                            JSONArray jsonArray = json.getJSONArray("result");
                            shiChenItems.clear();
                            // This local list shadows the field. The loop adds each item to both
                            // lists, and only this local one goes into the cache.
                            List<AlmanacInfo.AlmanacItem> shiChenItems = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String item = jsonArray.getString(i);
                                AlmanacInfo.AlmanacItem result1 = new GsonBuilder().enableComplexMapKeySerialization()
                                        .disableHtmlEscaping().create().fromJson(item, new TypeToken<AlmanacInfo.AlmanacItem>() {
                                        }.getType());
                                if (result1 != null) {
                                    HuangLiActivity.this.shiChenItems.add(result1);
                                    shiChenItems.add(result1);
                                }
                            }
                            shiChenCache.put(dateParam, shiChenItems);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs only if the day request has already finished; the isShowing check also
                // skips a dialog that is already closed.
                if (yiJiRequestDone && loadingDialog != null && loadingDialog.isShowing()) {
                    dismissLoadingIfDone();
                }

                if (!hasShiChen) {
                    shiChenLayout.setVisibility(View.GONE);
                } else {
                    shiChenLayout.setVisibility(View.VISIBLE);
                }
            }
        }, true).executeOnExecutor(Executors.newCachedThreadPool(), LifeUrls.ALMANAC_HOURS_URL, "date=" + dateParam);

    }

    /**
     * Whether the last list response and the last day response held data; dismissLoadingIfDone
     * reads both.
     */
    boolean hasShiChen = false;

    boolean hasAlmanac = false;

    /**
     * Called by the second request to finish. It closes the dialog and resets both done flags for
     * the next load. The no-data view is shown only when neither request returned data.
     */
    private void dismissLoadingIfDone() {
        loadingDialog.cancel();
        shiChenRequestDone = false;
        yiJiRequestDone = false;
        if (!hasShiChen && !hasAlmanac) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the day record for dateParam, binds it to the views, and caches it only when
     * error_code is 0 and the result is non-empty.
     */
    private void requestYiJi(final String dateParam) {
        new HttpTask(this, new HttpTask.HttpListener() {
            @Override
            public void onFailure() {
                yiJiRequestDone = true;
                hasAlmanac = false;
                yiJiLayout.setVisibility(View.GONE);
                if (shiChenRequestDone && loadingDialog != null && loadingDialog.isShowing()) {
                    dismissLoadingIfDone();
                }
            }

            @Override
            public void onSuccess(String response) {
                yiJiRequestDone = true;
                hasAlmanac = false;
                if (!StringUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int errorCode = json.getInt("error_code");
                        if (errorCode == 0 && json.has("result") && !StringUtils.isEmpty(json.getString("result"))) {
                            hasAlmanac = true;
                            String result = json.getString("result");
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                                    .disableHtmlEscaping().create();
                            Type type = new TypeToken<AlmanacInfo>() {
                            }.getType();
                            almanacInfo = gson.fromJson(result, type);
                            // The record is bound before it is cached, so the screen updates even
                            // if caching is skipped on a later path.
                            bindAlmanac();
                            almanacCache.put(dateParam, almanacInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (shiChenRequestDone && loadingDialog != null && loadingDialog.isShowing()) {
                    dismissLoadingIfDone();
                }

                if (!hasAlmanac) {
                    yiJiLayout.setVisibility(View.GONE);
                } else {
                    yiJiLayout.setVisibility(View.VISIBLE);
                }

            }
        }, true).executeOnExecutor(Executors.newCachedThreadPool(), LifeUrls.ALMANAC_DAY_URL, "date=" + dateParam);
    }

    /**
     * The list is not focusable and has nested scrolling disabled; fixed size tells the
     * RecyclerView that content changes do not resize it.
     */
    private void initRecycler() {
        adapter = new ShichenAdapter(this, shiChenItems);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(HuangLiActivity.this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void updateBackTodayVisibility() {
        // The button is hidden only when currentDate falls on today.
        if (DateUtils.daysBetween(currentDate, Calendar.getInstance()) == 0) {
            backToday.setVisibility(View.GONE);
        } else {
            backToday.setVisibility(View.VISIBLE);
        }
    }

    /**
     * loadData may start requests that finish later. The date labels below are computed locally in
     * the meantime, so they update at once. Two different LunarCalendar classes are used: one for
     * the large month and day labels, and one for the year, animal sign and detailed month and
     * day.
     */
    public void refreshDate() {
        updateBackTodayVisibility();
        loadData();
        dateTitle.setText(titleFormat.format(currentDate.getTime()));
        com.taltedex.calendar.lifeServices.picker.LunarCalendar lunar = new com.taltedex.calendar.lifeServices.picker.LunarCalendar(currentDate);
        lunarMonth.setText(lunar.getMonthName(lunar.getMonth() + 1));
        lunarDay.setText(com.taltedex.calendar.lifeServices.picker.LunarCalendar.getDayName(lunar.getDay()));
        int year = currentDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so LunarCalendar receives months as 1..12.
        int month = currentDate.get(Calendar.MONTH) + 1;
        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        LunarCalendar calendar = new LunarCalendar(this);
        String lunarYear = LunarCalendar.getYearName(year, month, day);
        String lunarMonth1 = calendar.getMonthName(year, month, day) + "月";
        String lunarDay1 = calendar.getDayName(year, month, day) + "日";
        String animalSign = LunarCalendar.getAnimalSign(year, month, day);
        String lunarWeek = WeekUtils.getWeekName(this, currentDate.get(Calendar.DAY_OF_WEEK));
        // Composed as the year name, then the animal sign in parentheses, then 年.
        this.lunarYear.setText(lunarYear + "(" + animalSign + ")年");
        this.luanrMonthDayText.setText(lunarMonth1 + lunarDay1);
        this.weekText.setText(lunarWeek);
    }

    /**
     * A null record hides the day section and leaves the previous texts in place.
     */
    public void bindAlmanac() {
        if (almanacInfo == null) {
            yiJiLayout.setVisibility(View.GONE);
            return;
        }
        yiText.setText(almanacInfo.getYi());
        jiText.setText(almanacInfo.getJi());
        xiongsheneTxt.setText(almanacInfo.getXiongShen());
        jishenText.setText(almanacInfo.getJiShen());
        wuhangText.setText(almanacInfo.getWuXing());
        chongshaText.setText(almanacInfo.getChongSha());
        pzuText.setText(almanacInfo.getPengZu());
    }


    @OnClick({R.id.back_bt, R.id.back_today, R.id.date_title, R.id.left_bt, R.id.right_bt})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_bt:
                finish();
                break;
            case R.id.back_today:
                // A new Calendar replaces currentDate, so the date resets to the current moment.
                currentDate = Calendar.getInstance();
                refreshDate();
                break;
            case R.id.date_title:
                // Calendar's zero-based month is passed to the picker unchanged.
                DatePickerDialog pickerDialog = new DatePickerDialog(
                        this, true, true, (currentDate.get(Calendar.YEAR)), (currentDate.get(Calendar.MONTH)), (currentDate.get(Calendar.DAY_OF_MONTH))
                        , true);
                pickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dateTimeDialog) {
                        Calendar date = dateTimeDialog.getCalendar();
                        currentDate = date;
                        refreshDate();
                    }
                });
                pickerDialog.show();

                break;
            case R.id.left_bt:
                // add rolls across month and year boundaries: moving back one day from the first
                // of a month gives the last day of the previous month.
                currentDate.add(Calendar.DAY_OF_MONTH, -1);
                refreshDate();
                break;
            case R.id.right_bt:
                currentDate.add(Calendar.DAY_OF_MONTH, 1);
                refreshDate();
                break;
        }
    }
}
