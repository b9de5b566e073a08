/*
 * Lets the user pick two signs from a pair of spinners, asks a web service how well they match,
 * and shows the score, star ratings and text it returns. onCreate binds the views and calls
 * initData, which reads the spinners' starting selections and sends the first query; the query
 * button sends it again later. The spinner listeners keep maleSign and femaleSign current, and
 * requestPairing copies both at send time. Every outcome calls showContent, which shows either the
 * result scroll view or the empty view.
 */
package com.taltedex.calendar.lifeServices;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.ToastUtils;

import java.util.concurrent.Executors;

import dialog.LoadingDialogs;
import app.network.HttpTask;
import app.task.NetworkUtils;
import app.task.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 星座配对
 */
public class HoroscopePairingActivity extends Activity {

    @BindView(R.id.male_choose)
    Spinner maleChoose;
    @BindView(R.id.female_choose)
    Spinner femaleChoose;
    @BindView(R.id.tv_pairing_query)
    TextView tvPairingQuery;
    @BindView(R.id.tv_pairing_index)
    TextView tvPairingIndex;
    @BindView(R.id.tv_pairing_weight)
    TextView tvPairingWeight;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.tv_love_suggest)
    TextView tvLoveSuggest;
    @BindView(R.id.tv_notes)
    TextView tvNotes;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.linear_img_null)
    LinearLayout linearImgNull;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * IDs of the five love-star images, in display order; fillStars fills them starting at index
     * 0.
     */
    int[] loveStars = new int[]{R.id.img_love_star1, R.id.img_love_star2, R.id.img_love_star3, R.id.img_love_star4, R.id.img_love_star5};
    int[] foreverStars = new int[]{R.id.img_forever_star1, R.id.img_forever_star2, R.id.img_forever_star3, R.id.img_forever_star4, R.id.img_forever_star5};


    /**
     * The selected spinner texts with their last character removed; these are the values sent as
     * the men and women parameters.
     */
    private String maleSign, femaleSign;

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_layout_horoscope_pairing);
        ButterKnife.bind(this);

        if (getIntent().hasExtra("title")) {
            tvTitle.setText(getIntent().getStringExtra("title"));
        }
        initData();
    }

    /**
     * Back closes the screen with a custom transition; the pairing button sends a new query with
     * the current selections.
     */
    @OnClick({R.id.img_back, R.id.btn_horoscope_pairing})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                // Called right after finish so this pair of animations replaces the default exit
                // transition.
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.btn_horoscope_pairing:
                requestPairing();
                break;
        }
    }

    /**
     * Sets up the dialog, the spinner listeners and the starting signs, then sends the first
     * query, so the screen loads results as soon as it opens.
     */
    private void initData() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.create(this);
        }
        // The empty view stays visible until the first successful response.
        showContent(0);
        femaleChoose.setSelection(0);
        maleChoose.setSelection(0);
        maleChoose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                maleSign = (String) maleChoose.getSelectedItem();
                // The last character of the item text is dropped, so the request carries a shorter
                // value than the spinner shows.
                maleSign = maleSign.substring(0, maleSign.length() - 1);
                // The selected view is cast to TextView, so the spinner's item layout must be a
                // TextView.
                TextView tv = (TextView) view;
                tv.setTextColor(getResources().getColor(R.color.default_color));
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        femaleChoose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                femaleSign = (String) femaleChoose.getSelectedItem();
                femaleSign = femaleSign.substring(0, femaleSign.length() - 1);
                TextView tv = (TextView) view;
                tv.setTextColor(getResources().getColor(R.color.default_color));
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The signs are read directly here so requestPairing has both of them even before either
        // selection listener has run.
        maleSign = (String) maleChoose.getSelectedItem();
        maleSign = maleSign.substring(0, maleSign.length() - 1);
        femaleSign = (String) femaleChoose.getSelectedItem();
        femaleSign = femaleSign.substring(0, femaleSign.length() - 1);

        requestPairing();
    }

    /**
     * With no network it shows a toast and the empty view and returns. Otherwise it shows the
     * loading dialog and sends both signs as query parameters. loadingDialog must already be
     * created by initData.
     */
    private void requestPairing() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            showContent(0);
            return;
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Final copies hold the signs as they were when the request was sent, whatever the
        // spinners change to later.
        final String male = maleSign;
        final String female = femaleSign;
        new HttpTask(this, new HttpTask.HttpListener() {
            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                showContent(0);
                ToastUtils.showToast(HoroscopePairingActivity.this, "查询内容失败");
            }

            @Override
            public void onSuccess(String response) {
                // The dialog is dismissed on every success path. An empty response, or one that
                // fails JSON parsing, leaves the current content or empty view unchanged.
                loadingDialog.dismiss();
                if (!StringUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int errorCode = json.getInt("error_code");
                        // Only error_code 0 fills the result views; any other code shows the empty
                        // view and a toast.
                        if (errorCode == 0) {
                            showContent(1);
                            JSONObject result = (JSONObject) json.get("result");
                            String men = result.getString("men");
                            String women = result.getString("women");
                            String zhishu = result.getString("zhishu");
                            String bizhong = result.getString("bizhong");
                            String xiangyue = result.getString("xiangyue");
                            String tcdj = result.getString("tcdj");
                            String jieguo = result.getString("jieguo");
                            String lianai = result.getString("lianai");
                            String zhuyi = result.getString("zhuyi");

                            // The score is scaled to a star count by integer division: 80 gives 4
                            // stars, 99 also gives 4, and 100 gives 5.
                            int loveCnt = Integer.parseInt(xiangyue) / 20;
                            int foreverCnt = Integer.parseInt(tcdj) / 20;

                            tvNotes.setText(zhuyi);
                            tvLoveSuggest.setText(lianai);
                            tvResult.setText(jieguo);

                            fillStars(loveCnt, loveStars);
                            fillStars(foreverCnt, foreverStars);

                            tvPairingIndex.setText(zhishu);
                            tvPairingWeight.setText(bizhong);
                            tvPairingQuery.setText(men + " VS " + women);

                        } else {
                            showContent(0);
                            ToastUtils.showToast(HoroscopePairingActivity.this, "查询内容为空");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, true).executeOnExecutor(Executors.newCachedThreadPool(), LifeUrls.CONSTELLATION_PAIR_URL, "key=YOUR_API_KEY&men=" + male + "&women=" + female);
    }

    /**
     * 显示或隐藏内容
     */
    private void showContent(int i) {
        // 0 shows the empty view; any other value shows the results.
        if (i == 0) {
            scrollView.setVisibility(View.GONE);
            linearImgNull.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            linearImgNull.setVisibility(View.GONE);
        }
    }

    /**
     * 填充星星
     */
    private void fillStars(int cnt, int[] stars) {
        // The first cnt stars turn full and the rest empty. cnt must be within 0..stars.length.
        for (int i = 0; i < stars.length; i++) {
            findViewById(stars[i]).setBackground(getResources().getDrawable(i < cnt ? R.drawable.life_img_full_star : R.drawable.life_img_empty_star));
        }
    }
}
