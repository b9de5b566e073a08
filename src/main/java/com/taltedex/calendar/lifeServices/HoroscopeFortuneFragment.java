/*
 * Shows a horoscope forecast for one period and one constellation, fetched over HTTP and bound
 * into one of three layouts. dayType, set through setDayType before the view is created, picks the
 * daily, week/month or year layout in onCreateView and the matching views in bindViews. loadData
 * rebinds the views, maps dayType to a queryType, shows the empty state and calls requestData,
 * which reads the constellation from HoroscopeFortuneActivity and sends both values. parseResponse
 * checks error_code and hands the JSON to the binder for that query type, switching between the
 * scroll view and the empty layout.
 */
package com.taltedex.calendar.lifeServices;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.fragment.BaseFragment;

import java.util.concurrent.Executors;

import dialog.LoadingDialogs;
import app.task.NetworkUtils;
import app.task.StringUtils;
import app.network.HttpTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoroscopeFortuneFragment extends BaseFragment {

    /**
     * Compared by equals against the today, tomorrow, week, month1 and year1 string resources; it
     * must be non-null when onCreateView runs, which dereferences it.
     */
    private String dayType;
    private TextView yearCodeText;
    private TextView healthText;
    private TextView workText;
    private TextView moneyText;
    private TextView loveText;
    private TextView contentText;
    private TextView allText;
    private TextView luckyStoneText;
    private TextView dateText;
    private TextView luckNumberText;
    private TextView luckColorText;
    private TextView pairingText;
    private TextView todayInfoText;
    private LinearLayout allLayout;

    private TextView jobOrHealthTitle;
    /**
     * emptyLayout and scrollView are toggled as a pair by setContentVisible, so exactly one of
     * them is visible.
     */
    private LinearLayout emptyLayout;
    private ScrollView scrollView;

    /**
     * Five star view ids per rating, in display order; fillStars fills position i when i is below
     * the star count.
     */
    int[] allStars = {R.id.img_all_star1, R.id.img_all_star2, R.id.img_all_star3, R.id.img_all_star4, R.id.img_all_star5};
    int[] healthStars = {R.id.img_health_star1, R.id.img_health_star2, R.id.img_health_star3, R.id.img_health_star4, R.id.img_health_star5};
    int[] loveStars = {R.id.img_love_star1, R.id.img_love_star2, R.id.img_love_star3, R.id.img_love_star4, R.id.img_love_star5};
    int[] moneyStars = {R.id.img_money_star1, R.id.img_money_star2, R.id.img_money_star3, R.id.img_money_star4, R.id.img_money_star5};
    int[] workStars = {R.id.img_work_star1, R.id.img_work_star2, R.id.img_work_star3, R.id.img_work_star4, R.id.img_work_star5};

    private String constellation;
    private String queryType;    //星座运势查询种类
    View rootView;

    private Unbinder unbinder;
    private Dialog loadingDialog;

    protected SharedPreferences preferences;

    /**
     * Returns this so the fragment can be created and configured in one chained expression.
     */
    public HoroscopeFortuneFragment setDayType(String dayType) {
        this.dayType = dayType;
        return this;
    }
    public String getDayType(){
        return dayType;
    }
    /**
     * 加载布局
     *
     * @param inflater
     * @param savedInstanceState
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Today and tomorrow share the daily layout, week and month share another, and any other
        // dayType falls through to the year layout.
        if (dayType.equals(getResources().getString(R.string.today)) || dayType.equals(getResources().getString(R.string.tomorrow))) {
            rootView = inflater.inflate(R.layout.life_layout_horoscope_fortune_today, container, false);
        } else if (dayType.equals(getResources().getString(R.string.month1)) || dayType.equals(getResources().getString(R.string.week))) {
            rootView = inflater.inflate(R.layout.life_layout_horoscope_fortune_month, container, false);
        } else {
            rootView = inflater.inflate(R.layout.life_layout_horoscope_fortune_year, container, false);
        }
        bindViews(rootView);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding made in onCreateView; unbinder is null if that never ran.
        unbinder.unbind();
    }

    /**
     * 绑定控件
     *
     * @param view
     */
    private void bindViews(View view) {
        dateText = (TextView) view.findViewById(R.id.tv_horoscope_date);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        emptyLayout = (LinearLayout) view.findViewById(R.id.linear_img_null);
        // Only the views of the inflated layout are looked up, so fields for the other layouts
        // keep null or an earlier binding; these branch conditions must stay in step with
        // onCreateView.
        if (dayType.equals(getResources().getString(R.string.today)) || dayType.equals(getResources().getString(R.string.tomorrow))) {
            luckNumberText = (TextView) view.findViewById(R.id.tv_luck_number);
            luckColorText = (TextView) view.findViewById(R.id.tv_luck_color);
            pairingText = (TextView) view.findViewById(R.id.tv_pairing_horoscope);
            todayInfoText = (TextView) view.findViewById(R.id.tv_today_info);
        } else if (dayType.equals(getResources().getString(R.string.week)) || dayType.equals(getResources().getString(R.string.month1))) {
            allText = (TextView) view.findViewById(R.id.tv_all);
            allLayout = (LinearLayout) view.findViewById(R.id.linear_all);
            workText = (TextView) view.findViewById(R.id.tv_work);
            loveText = (TextView) view.findViewById(R.id.tv_love);
            jobOrHealthTitle = (TextView) view.findViewById(R.id.tv_jobOrHealth);
            healthText = (TextView) view.findViewById(R.id.tv_health);
            moneyText = (TextView) view.findViewById(R.id.tv_money);
        } else {
            luckyStoneText = (TextView) view.findViewById(R.id.tv_luck_stone);
            yearCodeText = (TextView) view.findViewById(R.id.tv_year_code);
            contentText = (TextView) view.findViewById(R.id.tv_text);

            // The year layout reuses the work, love, health and money ids of the week/month layout
            // for its four category texts.
            workText = (TextView) view.findViewById(R.id.tv_work);
            loveText = (TextView) view.findViewById(R.id.tv_love);
            healthText = (TextView) view.findViewById(R.id.tv_health);
            moneyText = (TextView) view.findViewById(R.id.tv_money);
        }
    }

    @Override
    public void loadData() {
        // Rebinds against the stored rootView so resolveQueryType and the binders use the current
        // layout's views.
        bindViews(rootView);
        resolveQueryType();
    }

    /**
     * Maps the localized dayType to the API query word and sets up the week/month labels before
     * starting a request.
     */
    private void resolveQueryType() {
        if (dayType.equals(getResources().getString(R.string.today))) {
            queryType = "today";
        } else if (dayType.equals(getResources().getString(R.string.tomorrow))) {
            queryType = "tomorrow";
        } else if (dayType.equals(getResources().getString(R.string.week))) {
            queryType = "week";
            // Week has no overall text, and the health slot is relabelled because
            // bindWeekMonthData fills it with the job value for week.
            allLayout.setVisibility(View.GONE);
            jobOrHealthTitle.setText("学业运势:");
        } else if (dayType.equals(getResources().getString(R.string.month1))) {
            queryType = "month";
            allLayout.setVisibility(View.VISIBLE);
            jobOrHealthTitle.setText("健康运势:");
        } else if (dayType.equals(getResources().getString(R.string.year1))) {
            queryType = "year";
        }
        // The empty state shows while the request runs and stays if it fails; only a successful
        // parse reveals the scroll view.
        setContentVisible(0);
        requestData();
    }

    private void setContentVisible(int visible) {
        // 0 selects the empty state; any other value shows the content.
        if (visible == 0) {
            scrollView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void requestData() {

        // Without a network it returns before creating or showing the loading dialog, so no
        // dismiss is needed.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            setContentVisible(0);
            return;
        }
        // Created once and reused; the isShowing check keeps a repeated requestData from showing
        // it twice.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.createDialog(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // 获取星座运势
        this.constellation = HoroscopeFortuneActivity.constellationName;
        // Reading the static name on each call means a later requestData picks up a constellation
        // changed in HoroscopeFortuneActivity.
        String consName = constellation;

        String type = queryType;
        HttpTask httpTask = new HttpTask(getActivity(), new HttpTask.HttpListener() {

            @Override
            public void onSuccess(String data) {
                // The dialog is dismissed on both outcomes; an empty body skips parsing and leaves
                // the current visibility as it is.
                loadingDialog.dismiss();
                if (!StringUtils.isEmpty(data)) {
                    parseResponse(data);
                }
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                // A failed request shows the empty state even if earlier content was visible.
                setContentVisible(0);
            }
        }, true);

        // Each call builds a new cached thread pool; the query string carries the consName and
        // type captured above.
        httpTask.executeOnExecutor(Executors.newCachedThreadPool(), LifeUrls.CONSTELLATION_URL,
                "key=YOUR_API_KEY&consName=" + consName + "&type=" + type);

    }

    //解析搜索到的内容数据
    private void parseResponse(String data) {
        // A non-zero error_code shows the empty state. setContentVisible(1) runs before binding,
        // so if a later key is missing or mistyped, the exception is logged and the empty state is
        // shown again.
        try {
            Log.d("Horoscope", "data==" + data);
            JSONObject jsonObject = new JSONObject(data);
            int error_code = jsonObject.getInt("error_code");
            if (error_code == 0) {
                setContentVisible(1);
                // These literals must match the ones set in resolveQueryType.
                if (queryType.equals("today") || queryType.equals("tomorrow")) {
                    bindDailyData(jsonObject);
                } else if (queryType.equals("week") || queryType.equals("month")) {
                    bindWeekMonthData(jsonObject);
                } else if (queryType.equals("year")) {
                    bindYearData(jsonObject);
                }
            } else {
                setContentVisible(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setContentVisible(0);
        }
    }

    /**
     * Daily response. health, love, work, money and all must be integer strings. parseInt throws
     * NumberFormatException otherwise, which parseResponse handles like a JSONException.
     */
    private void bindDailyData(JSONObject jsonObject) throws JSONException {
        String datetime = jsonObject.getString("datetime");
        String qfriend = jsonObject.getString("QFriend");
        String color = jsonObject.getString("color");
        String summary = jsonObject.getString("summary");
        String health = jsonObject.getString("health");
        String love = jsonObject.getString("love");
        String work = jsonObject.getString("work");
        String money = jsonObject.getString("money");
        String all = jsonObject.getString("all");
        setStarRatings(health, love, work, money, all);
        // number is read as an int and turned into a string for the TextView.
        String number = jsonObject.getInt("number") + "";
        luckNumberText.setText(number);
        todayInfoText.setText(summary);
        luckColorText.setText(color);
        pairingText.setText(qfriend);
        dateText.setText(datetime);
    }

    /**
     * 显示评级，每20分填充一颗星
     *
     * @param health
     * @param love
     * @param work
     * @param money
     * @param all
     */
    private void setStarRatings(String health, String love, String work, String money, String all) {
        // Integer division drops the remainder: 85 / 20 = 4 fills four stars and leaves the fifth
        // empty, 100 gives five, and 19 or less gives none.
        int healthCount = Integer.parseInt(health) / 20;
        fillStars(healthCount, healthStars);
        int loveCount = Integer.parseInt(love) / 20;
        fillStars(loveCount, loveStars);
        int workCount = Integer.parseInt(work) / 20;
        fillStars(workCount, workStars);
        int moneyCount = Integer.parseInt(money) / 20;
        fillStars(moneyCount, moneyStars);
        int allCount = Integer.parseInt(all) / 20;
        fillStars(allCount, allStars);
    }

    /**
     * 对每个星星图片进行填充
     *
     * @param count
     * @param imgStars
     */
    private void fillStars(int count, int[] imgStars) {
        for (int i = 0; i < imgStars.length; i++) {
            // Counts above five fill every star and zero or negative counts leave all empty, since
            // only i < count is tested.
            rootView.findViewById(imgStars[i]).setBackground(getResources().getDrawable(i < count ? R.drawable.life_img_full_star : R.drawable.life_img_empty_star));
        }

    }

    private void bindWeekMonthData(JSONObject jsonObject) throws JSONException {
        //health
        if (queryType.equals("month")) {
            String health = jsonObject.getString("health");
            healthText.setText(health);
            String all = jsonObject.getString("all");
            allText.setText(all);
        } else {
            String job = jsonObject.getString("job");
            healthText.setText(job);
        }

        //data
        String date = jsonObject.getString("date");
        String love = jsonObject.getString("love");
        String money = jsonObject.getString("money");
        String work = jsonObject.getString("work");

        dateText.setText(date);
        workText.setText(work);
        loveText.setText(love);
        moneyText.setText(money);
    }

    private void bindYearData(JSONObject jsonObject) throws JSONException {

        JSONArray career, love, health, finance;
        String date = jsonObject.getString("date");
        // mima is an object holding info and a text array, of which only the first entry is shown.
        JSONObject mima = (JSONObject) jsonObject.get("mima");
        career = (JSONArray) jsonObject.getJSONArray("career");
        // Each category array contributes only its first element; an empty array or a non-string
        // entry throws, and parseResponse then shows the empty state.
        String first_career = (String) career.get(0);
        workText.setText(first_career);
        love = (JSONArray) jsonObject.getJSONArray("love");
        String first_love = (String) love.get(0);
        loveText.setText(first_love);
        health = (JSONArray) jsonObject.getJSONArray("health");
        String first_health = (String) health.get(0);
        healthText.setText(first_health);
        finance = (JSONArray) jsonObject.getJSONArray("finance");
        String first_finance = (String) finance.get(0);
        moneyText.setText(first_finance);
        // The key is read as spelled, luckeyStone.
        String luckyStone = jsonObject.getString("luckeyStone");
        String info = mima.getString("info");
        JSONArray text = mima.getJSONArray("text");
        yearCodeText.setText(info);
        luckyStoneText.setText(luckyStone);
        contentText.setText((String) text.get(0));
        dateText.setText(date);
    }
}
