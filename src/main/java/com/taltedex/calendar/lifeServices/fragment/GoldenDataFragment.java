/*
 * Fetches precious-metal quotes from a web service and shows them in a horizontally scrolling
 * table with header columns, or a no-data panel instead. onCreateView binds the views. onDataLoad
 * builds the list and adapter, then sends the request. The success callback empties the list, then
 * adds one ExchangeQuote for each matching key in each "result" element. Every failure path shows
 * the panel and, while the fragment is attached, a long toast. A single loading dialog per
 * fragment spans the request and is also dismissed in onDestroy.
 */
package com.taltedex.calendar.lifeServices.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dialog.LoadingDialogs;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.LifeUrls;
import com.taltedex.calendar.lifeServices.adapter.ExchangeQuoteAdapter;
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

import model.ExchangeQuote;

/**
 * 贵金属
 *
 */
public class GoldenDataFragment extends BaseFragment {

    @BindView(R.id.id_hrecyclerview)
    HRecyclerView mRecyclerView;

    @BindView(R.id.no_data_layout)
    RelativeLayout noDataLayout;

    /**
     * Rebuilt by each setupRecycler call around the same list object as goldenItems.
     */
    ExchangeQuoteAdapter adapter;
    /**
     * Created lazily on the first load that finds a network and reused afterwards.
     */
    Dialog loadingDialog;

    /**
     * Null until setupRecycler. The adapter holds this instance, so it is changed in place and
     * never reassigned.
     */
    private List<ExchangeQuote> goldenItems;

    /**
     * Copies nine fields into a new row and appends it. optString tolerates absent keys, so
     * partial entries still produce rows.
     */
    private void parseGoldenItem(JSONObject jsonObject) {
        ExchangeQuote quote = new ExchangeQuote();
        quote.setVariety(jsonObject.optString("variety"));
        quote.setLatestPri(jsonObject.optString("latestpri"));
        quote.setOpenPri(jsonObject.optString("openpri"));
        quote.setMaxPri(jsonObject.optString("maxpri"));
        quote.setMinPri(jsonObject.optString("minpri"));
        quote.setLimit(jsonObject.optString("limit"));
        quote.setYesPri(jsonObject.optString("yespri"));
        quote.setTotalVol(jsonObject.optString("totalvol"));
        quote.setTime(jsonObject.optString("time"));
        goldenItems.add(quote);
    }

    /**
     * Without a network it shows the no-data panel and sends nothing. Otherwise it shows the
     * dialog and sends "v=1" to EXCHANGE_GOLD_URL.
     */
    private void loadGoldenData() {

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showNoData(true);
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.create(getContext());
        }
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
                // Clearing before any parsing means every outcome starts from an empty list, so a
                // failed response never leaves earlier rows behind.
                goldenItems.clear();
                try {
                    if (!StringUtils.isEmpty(result)) {
                        JSONObject jo = new JSONObject(result);
                        // The text form of "result" must also be non-empty. A value that is
                        // present but not an array throws at getJSONArray and ends in the failure
                        // path.
                        if (jo.has("result") && !StringUtils.isEmpty(jo.getString("result"))) {
                            JSONArray jsonArray = jo.getJSONArray("result");
                            // Keys are tested in the written order, so rows follow this order, not
                            // the JSON's. An element with only "Ag99.99" and "Au100g" gives the
                            // "Au100g" row first.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject fo = jsonArray.getJSONObject(i);
                                if (fo.has("Au100g")) {
                                    // getString yields the value as text, so a nested object and a
                                    // string holding JSON both parse here.
                                    JSONObject one = new JSONObject(fo.getString("Au100g"));
                                    parseGoldenItem(one);
                                }
                                if (fo.has("Au(T+N1)")) {
                                    JSONObject one = new JSONObject(fo.getString("Au(T+N1)"));
                                    parseGoldenItem(one);
                                }
                                if (fo.has("Au(T+D)")) {
                                    JSONObject one = new JSONObject(fo.getString("Au(T+D)"));
                                    parseGoldenItem(one);
                                }
                                if (fo.has("Au99.99")) {
                                    JSONObject one = new JSONObject(fo.getString("Au99.99"));
                                    parseGoldenItem(one);
                                }
                                if (fo.has("Au99.95")) {
                                    JSONObject one = new JSONObject(fo.getString("Au99.95"));
                                    parseGoldenItem(one);
                                }
                                if (fo.has("Au50g")) {
                                    JSONObject one = new JSONObject(fo.getString("Au50g"));
                                    parseGoldenItem(one);
                                }
                                if (fo.has("Ag99.99")) {
                                    JSONObject one = new JSONObject(fo.getString("Ag99.99"));
                                    parseGoldenItem(one);
                                }
                                if (fo.has("Ag(T+D)")) {
                                    JSONObject one = new JSONObject(fo.getString("Ag(T+D)"));
                                    parseGoldenItem(one);
                                }
                                if (fo.has("Au(T+N2)")) {
                                    JSONObject one = new JSONObject(fo.getString("Au(T+N2)"));
                                    parseGoldenItem(one);
                                }
                                if (fo.has("Pt99.95")) {
                                    JSONObject one = new JSONObject(fo.getString("Pt99.95"));
                                    parseGoldenItem(one);
                                }
                                if (fo.has("AU995")) {
                                    JSONObject one = new JSONObject(fo.getString("AU995"));
                                    parseGoldenItem(one);
                                }
                                if (fo.has("AU99.99")) {
                                    JSONObject one = new JSONObject(fo.getString("AU99.99"));
                                    parseGoldenItem(one);
                                }
                                if (fo.has("MAUTD")) {
                                    JSONObject one = new JSONObject(fo.getString("MAUTD"));
                                    parseGoldenItem(one);
                                }
                                if (fo.has("IAU99.99")) {
                                    JSONObject one = new JSONObject(fo.getString("IAU99.99"));
                                    parseGoldenItem(one);
                                }
                                if (fo.has("IAU100G")) {
                                    JSONObject one = new JSONObject(fo.getString("IAU100G"));
                                    parseGoldenItem(one);
                                }
                                if (fo.has("IAU99.5")) {
                                    JSONObject one = new JSONObject(fo.getString("IAU99.5"));
                                    parseGoldenItem(one);
                                }
                            }

                            // Reached even if nothing matched, which shows an empty table rather
                            // than the no-data panel.
                            adapter.notifyDataSetChanged();
                            showNoData(false);

                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached on an empty body, a missing or empty "result", or any exception. Rows
                // added before an exception are still in the list, so this notify syncs the
                // adapter with it.
                adapter.notifyDataSetChanged();
                showNoData(true);
                // getContext is null once the fragment is detached, so the toast is skipped then.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure() {
                // Mirrors the success path's failure branch: the list is emptied and the adapter
                // notified before the panel shows.
                loadingDialog.dismiss();
                goldenItems.clear();
                adapter.notifyDataSetChanged();
                showNoData(true);
                if (getContext() != null) {
                    Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_LONG).show();
                }
            }
        }, false);
        // Each load creates its own cached thread pool. The task gets the URL and then the query
        // string.
        task.executeOnExecutor(Executors.newCachedThreadPool(), LifeUrls.EXCHANGE_GOLD_URL, param.toString());
    }

    /**
     * Header titles come from the golden_title_name array and rows use
     * life_golden_data_item_layout. Both click callbacks do nothing.
     */
    private void setupRecycler() {

        goldenItems = new ArrayList<>();

        mRecyclerView.setHeaderListData(getResources().getStringArray(R.array.golden_title_name));

        adapter = new ExchangeQuoteAdapter(getContext(), goldenItems, R.layout.life_golden_data_item_layout, new ItemViewHolder.ItemClickListener() {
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
     * The position is kept under "pos" in the arguments Bundle.
     */
    public static GoldenDataFragment newInstance(int position) {
        GoldenDataFragment df = new GoldenDataFragment();
        Bundle b = new Bundle();
        b.putInt("pos", position);
        df.setArguments(b);
        return df;
    }

    /**
     * Exactly one of the panel and the table is visible after any call.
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
     * The list and adapter must exist before the request's callback fills them, so setup comes
     * first. Each call replaces both.
     */
    @Override
    public void onDataLoad() {
        setupRecycler();
        loadGoldenData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding assigns mRecyclerView and noDataLayout, which setupRecycler and showNoData need.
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
