/*
 * Fetches futures quotes from a web service and shows them as rows in a horizontally scrolling
 * table with header columns, or shows a no-data panel instead. onCreateView binds the two views.
 * onDataLoad then builds a fresh list and adapter and starts the request. On success the listener
 * checks each element of the response's "result" array against a fixed set of keys, turns each
 * matching entry into a FuturesItem in the list the adapter shares, and then switches views
 * through showNoData. One loading dialog per fragment is shown during a request and dismissed by
 * either callback or by onDestroy.
 */
package com.taltedex.calendar.lifeServices.fragment;

import dialog.LoadingDialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.LifeUrls;
import com.taltedex.calendar.lifeServices.adapter.FuturesQuoteAdapter;
import com.taltedex.calendar.lifeServices.adapter.ItemViewHolder;
import com.taltedex.calendar.lifeServices.view.HRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import app.task.NetworkUtils;
import app.task.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.HttpTask;

import model.FuturesItem;

/**
 * 期货
 *
 */
public class FuturesDataFragment extends BaseFragment {

    /**
     * Assigned by FuturesDataFragment_ViewBinding when onCreateView binds, and null before that,
     * so setupRecycler and showNoData may only run after onCreateView.
     */
    @BindView(R.id.id_hrecyclerview)
    HRecyclerView mRecyclerView;

    @BindView(R.id.no_data_layout)
    RelativeLayout noDataLayout;

    /**
     * Replaced on every setupRecycler call; it wraps the same list object as futuresItems, so rows
     * added to that list appear only after notifyDataSetChanged.
     */
    FuturesQuoteAdapter adapter;
    /**
     * Created lazily on the first load that finds a network and reused by later loads, so a
     * fragment holds at most one.
     */
    Dialog loadingDialog;

    /**
     * Null until setupRecycler runs. The adapter keeps this exact instance, so responses fill it
     * in place with clear and add rather than assigning a new list.
     */
    private List<FuturesItem> futuresItems;

    /**
     * Copies fifteen fields into a new row and appends it. optString does not throw on an absent
     * key, so an entry missing, say, "zengcang" still yields a row with a default for that field.
     * Needs futuresItems to exist already.
     */
    private void parseFuturesItem(JSONObject jsonObject) {

        FuturesItem quote = new FuturesItem();
        quote.setName(jsonObject.optString("name"));
        quote.setLatestPri(jsonObject.optString("latestpri"));
        quote.setChange(jsonObject.optString("change"));
        quote.setMaxPri(jsonObject.optString("maxpri"));
        quote.setMinPri(jsonObject.optString("minpri"));
        quote.setBuyPri(jsonObject.optString("buypri"));
        quote.setBuyVol(jsonObject.optString("buyvol"));
        quote.setSellPri(jsonObject.optString("sellpri"));
        quote.setSellVol(jsonObject.optString("sellvol"));
        quote.setTradVol(jsonObject.optString("tradvol"));
        quote.setOpen(jsonObject.optString("open"));
        quote.setLastClear(jsonObject.optString("lastclear"));
        quote.setPosition(jsonObject.optString("position"));
        quote.setZengCang(jsonObject.optString("zengcang"));
        quote.setTime(jsonObject.optString("time"));
        futuresItems.add(quote);
    }

    /**
     * With no network it shows the no-data panel and sends nothing, leaving the dialog untouched.
     * Otherwise it shows the dialog and sends "v=1" to FUTURES_URL, and the listener handles the
     * answer.
     */
    private void loadFuturesData() {

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showNoData(true);
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.create(getContext());
        }
        // Calling load again while the dialog is still up skips a second show on the same window.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        StringBuilder param = new StringBuilder();
        param.append("v=" + 1);
        HttpTask task = new HttpTask(getContext(), new HttpTask.HttpListener() {
            @Override
            public void onSuccess(String result) {
                //返回的数据
                loadingDialog.dismiss();
                // Any parse failure, such as a malformed body or a "result" that is not an array,
                // jumps to the catch and then to the no-data panel.
                try {
                    if (!StringUtils.isEmpty(result)) {
                        JSONObject jo = new JSONObject(result);
                        // A body without "result" goes straight to the no-data panel. The list is
                        // cleared only once this key is found, so on that path earlier rows stay
                        // in the list behind the hidden table.
                        if (jo.has("result")) {
                            JSONArray jsonArray = jo.getJSONArray("result");
                            futuresItems.clear();
                            // Each element is tested against the same keys in the order written,
                            // so row order follows this code, not the key order in the JSON.
                            // Example: an element holding only "黄金2009" and "白银连续" yields two
                            // rows, the "白银连续" one first. Keys that are absent are skipped.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject fo = jsonArray.getJSONObject(i);

                                if (fo.has("白银连续")) {
                                    // getString returns the value as text, so new JSONObject
                                    // accepts a nested object or a string holding JSON. Any other
                                    // value throws and ends the whole parse.
                                    JSONObject one = new JSONObject(fo.getString("白银连续"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("白银2009")) {
                                    JSONObject one = new JSONObject(fo.getString("白银2009"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("白银2011")) {
                                    JSONObject one = new JSONObject(fo.getString("白银2011"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("白银2012")) {
                                    JSONObject one = new JSONObject(fo.getString("白银2012"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("白银2101")) {
                                    JSONObject one = new JSONObject(fo.getString("白银2101"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("白银2102")) {
                                    JSONObject one = new JSONObject(fo.getString("白银2102"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("白银2103")) {
                                    JSONObject one = new JSONObject(fo.getString("白银2103"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("白银2104")) {
                                    JSONObject one = new JSONObject(fo.getString("白银2104"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("白银2105")) {
                                    JSONObject one = new JSONObject(fo.getString("白银2105"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("白银2106")) {
                                    JSONObject one = new JSONObject(fo.getString("白银2106"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("白银2107")) {
                                    JSONObject one = new JSONObject(fo.getString("白银2107"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("白银2108")) {
                                    JSONObject one = new JSONObject(fo.getString("白银2108"));
                                    parseFuturesItem(one);
                                }

                                if (fo.has("黄金连续")) {
                                    JSONObject one = new JSONObject(fo.getString("黄金连续"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("黄金2009")) {
                                    JSONObject one = new JSONObject(fo.getString("黄金2009"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("黄金2011")) {
                                    JSONObject one = new JSONObject(fo.getString("黄金2011"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("黄金2012")) {
                                    JSONObject one = new JSONObject(fo.getString("黄金2012"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("黄金2102")) {
                                    JSONObject one = new JSONObject(fo.getString("黄金2102"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("黄金2104")) {
                                    JSONObject one = new JSONObject(fo.getString("黄金2104"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("黄金2106")) {
                                    JSONObject one = new JSONObject(fo.getString("黄金2106"));
                                    parseFuturesItem(one);
                                }
                                if (fo.has("黄金2108")) {
                                    JSONObject one = new JSONObject(fo.getString("黄金2108"));
                                    parseFuturesItem(one);
                                }
                            }

                            // Reached even if no key matched. For example, "result":[{}] adds 0
                            // rows and still shows the empty table instead of the no-data panel.
                            adapter.notifyDataSetChanged();
                            showNoData(false);

                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached on an empty body, a missing "result", or any exception above.
                showNoData(true);
            }

            @Override
            public void onFailure() {
                // The list is left as it was; only the views switch to the no-data panel.
                loadingDialog.dismiss();
                showNoData(true);
            }
        }, false);
        // Each load runs its task on a newly created cached thread pool. The task gets the URL
        // first and the query string second.
        task.executeOnExecutor(Executors.newCachedThreadPool(), LifeUrls.FUTURES_URL, param.toString());
    }

    /**
     * Header titles come from the futures_title_name array and rows use life_futures_item_layout.
     * Both click callbacks do nothing.
     */
    private void setupRecycler() {

        futuresItems = new ArrayList<>();

        mRecyclerView.setHeaderListData(getResources().getStringArray(R.array.futures_title_name));

        adapter = new FuturesQuoteAdapter(getContext(), futuresItems, R.layout.life_futures_item_layout, new ItemViewHolder.ItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemLongClick(int position) {

            }
        });

        mRecyclerView.setAdapter(adapter);
    }

    /**
     * The position goes under "pos" in the arguments Bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static FuturesDataFragment newInstance(int position) {
        FuturesDataFragment df = new FuturesDataFragment();
        Bundle b = new Bundle();
        b.putInt("pos", position);
        df.setArguments(b);
        return df;
    }

    /**
     * After any call exactly one of the two views is visible: the panel for true, the table for
     * false.
     */
    private void showNoData(boolean isnodata) {
        if (isnodata) {
            noDataLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setupRecycler runs first so the list and adapter exist before any response arrives. Each
     * call replaces both and starts a new request.
     */
    @Override
    public void onDataLoad() {
        setupRecycler();
        loadFuturesData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses life_golden_data_layout, the same layout GoldenDataFragment inflates. Binding
        // fills mRecyclerView and noDataLayout, which onDataLoad depends on.
        View mView = inflater.inflate(R.layout.life_golden_data_layout, container, false);
        ButterKnife.bind(this, mView);
        return mView;
    }

    /**
     * Closes a dialog still up when the screen goes, so its window does not outlive the activity.
     * A late callback's dismiss then finds it closed and does nothing.
     */
    @Override
    public void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
