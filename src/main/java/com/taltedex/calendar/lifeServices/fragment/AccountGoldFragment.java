/*
 * Fetches precious-metal quotes over HTTP and shows them as rows of a table whose header titles
 * come from a string array resource. initData first builds the list and the adapter, then starts
 * the request, whose callback clears and refills that same list in place. Every failure path hides
 * the table and shows the no-data layout instead: no network, an empty response, a missing
 * "result", a parse error or a failed request. A loading dialog, created once and reused, is shown
 * during the request and dismissed by either callback and by onDestroy.
 */
package com.taltedex.calendar.lifeServices.fragment;

import dialog.LoadingDialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.network.HttpTask;
import app.task.NetworkUtils;
import app.task.StringUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.LifeUrls;
import com.taltedex.calendar.lifeServices.adapter.ItemViewHolder;
import com.taltedex.calendar.lifeServices.adapter.StockQuoteAdapter;
import com.taltedex.calendar.lifeServices.view.HRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import model.StockQuote;

/**
 * 账户贵金属行情
 */
public class AccountGoldFragment extends BaseFragment {

    @BindView(R.id.id_hrecyclerview)
    HRecyclerView mRecyclerView;
    @BindView(R.id.no_data_layout)
    RelativeLayout noDataLayout;

    StockQuoteAdapter adapter;
    Dialog loadingDialog;

    /**
     * The same list object is passed to the adapter and is later cleared and refilled, never
     * replaced.
     */
    private List<StockQuote> goldList;

    /**
     * The index is stored under "pos" in the arguments, which survive the fragment being
     * re-created.
     */
    public static AccountGoldFragment newInstance(int item) {
        AccountGoldFragment fragment = new AccountGoldFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pos", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.life_golden_data_layout, container, false);
        // mRecyclerView and noDataLayout stay null until this bind runs, so initData must come
        // after it.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void initData() {

        // initView must run first, because the request callback writes into goldList and notifies
        // the adapter, and both are created there.
        initView();
        fetchGoldPrice();

    }

    private void initView() {

        goldList = new ArrayList<>();

        String[] array = getResources().getStringArray(R.array.account_gold_title_name);

        mRecyclerView.setHeaderListData(array);
        // Both click callbacks are empty, so tapping or long-pressing a row has no effect.
        adapter = new StockQuoteAdapter(getContext(), goldList, R.layout.life_account_gold_item_layout, new ItemViewHolder.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {

            }

            @Override
            public void onItemLongClick(int pos) {

            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void fetchGoldPrice() {

        // When offline, no dialog is shown and no request is made.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            setDataVisible(true);
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.createLoadingDialog(getContext());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        StringBuilder params = new StringBuilder();
        params.append("v=").append(1);

        HttpTask task = new HttpTask(getContext(), new HttpTask.HttpListener() {
            @Override
            public void onSuccess(String response) {

                // Dismissing before parsing closes the dialog on every outcome of a successful
                // request.
                loadingDialog.dismiss();
                try {
                    if (!StringUtils.isEmpty(response)) {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.has("result")) {
                            JSONArray resArr = jsonObj.getJSONArray("result");
                            // Clearing first keeps a repeated fetch from doubling the rows.
                            goldList.clear();
                            for (int i = 0; i < resArr.length(); i++) {
                                JSONObject itemObj = resArr.getJSONObject(i);

                                // Each of these values is itself JSON text, so it is read with
                                // getString and then parsed with new JSONObject. Text that does
                                // not parse throws JSONException, which the catch below turns into
                                // the no-data view. Within one element, rows are added in this
                                // fixed order, up to eight per element.
                                if (itemObj.has("工行纸黄金(美元)")) {
                                    JSONObject gold1 = new JSONObject(itemObj.getString("工行纸黄金(美元)"));
                                    addGoldItem(gold1);
                                }
                                if (itemObj.has("工行纸黄金(人民币)")) {
                                    JSONObject gold2 = new JSONObject(itemObj.getString("工行纸黄金(人民币)"));
                                    addGoldItem(gold2);
                                }
                                if (itemObj.has("工行纸白银(美元)")) {
                                    JSONObject gold3 = new JSONObject(itemObj.getString("工行纸白银(美元)"));
                                    addGoldItem(gold3);
                                }
                                if (itemObj.has("工行纸白银(人民币)")) {
                                    JSONObject gold4 = new JSONObject(itemObj.getString("工行纸白银(人民币)"));
                                    addGoldItem(gold4);
                                }

                                if (itemObj.has("工行纸铂金(美元)")) {
                                    JSONObject gold5 = new JSONObject(itemObj.getString("工行纸铂金(美元)"));
                                    addGoldItem(gold5);
                                }
                                if (itemObj.has("工行纸铂金(人民币)")) {
                                    JSONObject gold6 = new JSONObject(itemObj.getString("工行纸铂金(人民币)"));
                                    addGoldItem(gold6);
                                }
                                if (itemObj.has("工行纸钯金(美元)")) {
                                    JSONObject gold7 = new JSONObject(itemObj.getString("工行纸钯金(美元)"));
                                    addGoldItem(gold7);
                                }
                                if (itemObj.has("工行纸钯金(人民币)")) {
                                    JSONObject gold8 = new JSONObject(itemObj.getString("工行纸钯金(人民币)"));
                                    addGoldItem(gold8);
                                }
                            }
                            // An empty "result" array still reaches this point, leaving a visible
                            // table with no rows.
                            adapter.notifyDataSetChanged();

                            setDataVisible(false);
                            return;
                        }
                    }

                    setDataVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    setDataVisible(true);
                }


            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                setDataVisible(true);
            }
        }, false);
        // The URL and the "v=1" query string are passed as the task's two parameters.
        task.executeOnExecutor(Executors.newCachedThreadPool(), LifeUrls.BANK_GOLD_URL, params.toString());
    }

    private void addGoldItem(JSONObject obj) {
        StockQuote item = new StockQuote();
        // optString gives "" for a missing field, so an incomplete quote still becomes a row with
        // blank cells.
        item.setVariety(obj.optString("variety"));
        item.setMidPrice(obj.optString("midpri"));
        item.setBuyPrice(obj.optString("buypri"));
        item.setMaxPrice(obj.optString("maxpri"));
        item.setMinPrice(obj.optString("minpri"));
        item.setSellPrice(obj.optString("sellpri"));
        item.setTodayOpen(obj.optString("todayopen"));
        item.setCloseYesterday(obj.optString("closeyes"));
        item.setQuantPrice(obj.optString("quantpri"));
        item.setTime(obj.optString("time"));

        goldList.add(item);
    }

    /**
     * The flag refers to the no-data layout: true shows it and hides the table, and false does the
     * reverse.
     */
    private void setDataVisible(boolean visible) {
        if (visible) {
            noDataLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);

        } else {
            noDataLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

        }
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
