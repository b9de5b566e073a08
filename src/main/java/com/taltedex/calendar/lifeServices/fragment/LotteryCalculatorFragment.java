/*
 * Works out the winnings of a hypothetical bet on one of two number lotteries, chosen by the type
 * string passed in the arguments. On creation it fetches the drawn numbers and prize table for an
 * issue from LOTTERY_QUERY_URL, shows the balls and fills prizeList for the adapter. Popups let
 * the user pick the issue, how many red and blue balls were bet and how many of each were hit;
 * each pick updates the counts and the displayed bet count and cost. The calculate button builds a
 * ticket that hits exactly the chosen counts, copying drawn numbers and padding with random
 * misses, and posts it to LOTTERY_BONUS_URL. That answer sets the per-prize counts and the pre-tax
 * total, and both requests share one loading dialog field.
 */
package com.taltedex.calendar.lifeServices.fragment;

import helper.Arithmetic;
import helper.Combinatorics;
import dialog.LoadingDialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.network.HttpTask;
import app.task.NetworkUtils;
import app.task.StringUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.LifeUrls;
import com.taltedex.calendar.lifeServices.adapter.PrizeAdapter;
import com.taltedex.calendar.lifeServices.view.SettingBetPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import model.LotteryResult;

public class LotteryCalculatorFragment extends Fragment {
    /**
     * SSQ_TYPE is the only type resetForLotteryType treats as the 6-red/1-blue game; any other
     * type, DLT_TYPE included, gets the 5-red/2-blue rules.
     */
    public static final String SSQ_TYPE = "ssq";
    public static final String DLT_TYPE = "dlt";

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.prize_layout)
    LinearLayout prizeLayout;

    @BindView(R.id.bet_red_ball_num)
    TextView betRedBallNum;
    @BindView(R.id.bet_blue_ball_num)
    TextView betBlueBallNum;
    @BindView(R.id.hit_red_ball_num)
    TextView hitRedBallNum;
    @BindView(R.id.hit_blue_ball_num)
    TextView hitBlueBallNum;
    @BindView(R.id.bet_num_and_money)
    TextView betNumAndMoney;
    @BindView(R.id.prize_money_text)
    TextView prizeMoneyText;
    @BindView(R.id.prize_money)
    TextView prizeMoney;

    @BindView(R.id.result_1)
    TextView result1;

    @BindView(R.id.result_2)
    TextView result2;

    @BindView(R.id.result_3)
    TextView result3;

    @BindView(R.id.result_4)
    TextView result4;

    @BindView(R.id.result_5)
    TextView result5;

    @BindView(R.id.result_6)
    TextView result6;

    @BindView(R.id.result_7)
    TextView result7;


    @BindView(R.id.lottery_no)
    TextView lotteryNo;
    /**
     * Both start empty and are replaced from the arguments in onCreateView; issueNo is later
     * overwritten by the issue the server reports and by popup picks.
     */
    String lotteryType = "";
    String issueNo = "";

    /**
     * Drawn result of the current issue; null until the first query succeeds, and calculateHits
     * does nothing while it is null or has no numbers.
     */
    LotteryResult lotteryResult;

    PrizeAdapter prizeAdapter;

    /**
     * One dialog shared by the query and the calculation request, created lazily on first use and
     * dismissed in each callback and in onDestroy.
     */
    Dialog loadingDialog;

    /**
     * Bet ball counts, set to the game's minimum by resetForLotteryType and then by the popups;
     * they drive both the bet cost and how many random misses calculateHits adds.
     */
    int redBallCount = 0;
    int blueBallCount = 0;

    /**
     * How many drawn red and blue numbers the hypothetical ticket matches; reset to 0 whenever a
     * new issue is picked.
     */
    int hitRedCount = 0;
    int hitBlueCount = 0;

    /**
     * Derived from lotteryType in resetForLotteryType; it picks ball ranges, split points and
     * popup codes throughout the class.
     */
    boolean isSsq = true;

    /**
     * Handed to PrizeAdapter and only changed in place (cleared, appended, counts set) before
     * notifyDataSetChanged; totalPrize is the sum of count times amount from the last calculation.
     */
    List<LotteryResult.PrizeInfo> prizeList = new ArrayList<>();
    int totalPrize = 0;

    /**
     * Stores the type under lottery_id and the issue under lottery_no, the keys onCreateView reads
     * back.
     */
    public static LotteryCalculatorFragment newInstance(String lotteryType, String issueNo) {
        LotteryCalculatorFragment fragment = new LotteryCalculatorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lottery_id", lotteryType);
        bundle.putString("lottery_no", issueNo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.life_lottery_calculator_fragment_layout, container, false);
        // Binding must come first, because initRecyclerView and resetForLotteryType write to the
        // bound views.
        ButterKnife.bind(this, rootView);
        Bundle bundle = getArguments();
        lotteryType = bundle.getString("lottery_id");
        issueNo = bundle.getString("lottery_no");

        // Setting up the list also applies the game's default counts, so the cost line is filled
        // before the network result arrives.
        initRecyclerView();
        loadLotteryResult();
        return rootView;
    }


    @OnClick({R.id.lottery_no, R.id.bet_red_ball_num, R.id.bet_blue_ball_num, R.id.lottery_cal, R.id.hit_red_ball_num, R.id.hit_blue_ball_num})
    public void onClick(View v) {
        // pos tells SettingBetPopup which picker to show; each field has one code for the 6+1 game
        // (1 to 5) and another for the 5+2 game (6 to 10).
        int pos = 0;
        SettingBetPopup settingBetPopup = null;
        switch (v.getId()) {
            case R.id.lottery_no:
                pos = isSsq ? 1 : 6;
                settingBetPopup = new SettingBetPopup(getActivity(), pos) {
                    @Override
                    public void onSelected(int position, String num) {
                        // A new issue clears the hit counts, restores the default bet counts and
                        // hides old totals before the result for that issue is fetched.
                        issueNo = num;
                        lotteryNo.setText(num + "期");
                        resetHitCounts();
                        loadLotteryResult();
                    }
                };
                settingBetPopup.show();
                break;
            case R.id.bet_red_ball_num:
                pos = isSsq ? 2 : 7;
                settingBetPopup = new SettingBetPopup(getActivity(), pos) {
                    @Override
                    public void onSelected(int position, String num) {
                        betRedBallNum.setText(num + "个");
                        // The popup hands back the count as text, which is parsed here, so the
                        // picker's values must be plain integers.
                        redBallCount = Integer.parseInt(num);
                        updateBallCounts();
                    }
                };
                settingBetPopup.show();
                break;
            case R.id.bet_blue_ball_num:
                pos = isSsq ? 3 : 8;
                settingBetPopup = new SettingBetPopup(getActivity(), pos) {
                    @Override
                    public void onSelected(int position, String num) {
                        betBlueBallNum.setText(num + "个");
                        blueBallCount = Integer.parseInt(num);
                        updateBallCounts();
                    }
                };
                settingBetPopup.show();
                break;
            case R.id.hit_red_ball_num:
                pos = isSsq ? 4 : 9;
                settingBetPopup = new SettingBetPopup(getActivity(), pos) {
                    @Override
                    public void onSelected(int position, String num) {
                        hitRedBallNum.setText(num + "个");
                        hitRedCount = Integer.parseInt(num);
                        updateBallCounts();
                    }
                };
                settingBetPopup.show();
                break;
            case R.id.hit_blue_ball_num:
                pos = isSsq ? 5 : 10;
                settingBetPopup = new SettingBetPopup(getActivity(), pos) {
                    @Override
                    public void onSelected(int position, String num) {
                        hitBlueBallNum.setText(num + "个");
                        hitBlueCount = Integer.parseInt(num);
                        updateBallCounts();
                    }
                };
                settingBetPopup.show();
                break;
            case R.id.lottery_cal:
                // Calculation uses whatever counts are currently set; it only acts once a result
                // has been loaded.
                calculateHits();
                break;
        }
    }

    /**
     * 彩票计算
     */
    private void calculateHits() {

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a loaded result there is no drawn ticket to copy hits from, so the click is
        // ignored without a message.
        if (lotteryResult != null && !StringUtils.isEmpty(lotteryResult.getLotteryRes())) {
            String[] result = lotteryResult.getLotteryRes().split(",");

            String lotteryRed = "";
            String lotteryBlue = "";
            String hitRed = "";
            String hitBlue = "";
            // Splits the drawn numbers into red and blue and copies the first hitRedCount drawn
            // numbers as the ticket's hits. For the 6+1 game, "01,05,12,20,27,33,07" gives
            // lotteryRed ",01,05,12,20,27,33" and lotteryBlue "07"; in the 5+2 game both strings
            // collect a leading comma. With hitRedCount 3, hitRed becomes "01,05,12".
            for (int i = 0; i < result.length; i++) {
                if (isSsq) {
                    if (i < 6) {
                        lotteryRed = lotteryRed + "," + result[i];
                    } else {
                        lotteryBlue = result[i];
                    }
                } else {
                    if (i < 5) {
                        lotteryRed = lotteryRed + "," + result[i];
                    } else {
                        lotteryBlue = lotteryBlue + "," + result[i];
                    }
                }
                if (i < hitRedCount) {
                    if (i == 0) {
                        hitRed = result[i];
                    } else {
                        hitRed = hitRed + "," + result[i];
                    }
                }
            }

            // The remaining bet reds must all be misses: each is drawn from 1..33 or 1..35 and
            // kept only if it is neither a drawn red nor already on the ticket. With 7 reds bet
            // and 3 hit, four such numbers are added.
            int incrcnt = redBallCount - hitRedCount;
            for (int i = 0; i < incrcnt; i++) {
                // Up to 200 draws per slot; if none qualifies, the slot stays empty and the ticket
                // carries fewer reds than were bet.
                for (int j = 0; j < 200; j++) {
                    String num;
                    if (isSsq) {
                        num = randomBall(33);
                    } else {
                        num = randomBall(35);
                    }

                    // The first number joins hitRed without a comma, so the list never starts with
                    // one.
                    if (StringUtils.isEmpty(hitRed)) {
                        if (!lotteryRed.contains(num)) {
                            hitRed = num;
                            break;
                        }
                    } else {
                        if (!hitRed.contains(num) && !lotteryRed.contains(num)) {
                            hitRed = hitRed + "," + num;
                            break;
                        }
                    }
                }
            }
            String blueResult = "";
            Log.d("lottery_dbg", "lotteryBlue==" + lotteryBlue);
            // Drawn blues that count as hits: in the 6+1 game the single blue; in the 5+2 game the
            // leading comma is skipped, so with lotteryBlue ",03,09" one hit gives "03" (substring
            // 1 to 3) and two hits give "03,09".
            if (isSsq) {
                if (hitBlueCount == 1) {
                    blueResult = lotteryBlue;
                }
            } else {
                if (hitBlueCount == 1) {
                    blueResult = lotteryBlue.substring(1, 3);
                } else if (hitBlueCount == 2) {
                    blueResult = lotteryBlue.substring(1);
                }
            }
            // Blue misses work like red ones, drawn from 1..16 or 1..12 and kept only if not a
            // drawn blue and not already chosen.
            incrcnt = blueBallCount - hitBlueCount;
            for (int i = 0; i < incrcnt; i++) {
                for (int j = 0; j < 200; j++) {
                    String num;
                    if (isSsq) {
                        num = randomBall(16);
                    } else {
                        num = randomBall(12);
                    }
                    if (StringUtils.isEmpty(blueResult)) {
                        if (!lotteryBlue.contains(num)) {
                            blueResult = num;
                            break;
                        }
                    } else {
                        if (!blueResult.contains(num) && !lotteryBlue.contains(num)) {
                            blueResult = blueResult + "," + num;
                            break;
                        }
                    }
                }
            }

            // 进行计算数据
            requestPrizeCalculation(hitRed + "@" + blueResult);
        }
    }

    /**
     * 重制投注球数
     */
    private void resetHitCounts() {
        // Besides zeroing the hit counts, resetForLotteryType restores the default bet counts and
        // hides the prize totals, so a new issue starts from a clean state.
        resetForLotteryType();
        hitRedBallNum.setText("0个");
        hitBlueBallNum.setText("0个");
        hitRedCount = 0;
        hitBlueCount = 0;
    }

    /**
     * 获取计算数据
     */
    private void requestPrizeCalculation(String chosenNumbers) {
        // Created on first use by whichever request runs first; the show guard avoids showing it
        // again when requests overlap.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.create(getContext());
        }
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }

        String lotteryId = lotteryType;
        // This local shadows the lotteryResult field, which is why the success handler reaches the
        // field through LotteryCalculatorFragment.this.
        String lotteryResult = chosenNumbers;
        String lotteryNo = issueNo;

        Log.d("lottery_dbg", "lottery_id==" + lotteryId);
        Log.d("lottery_dbg", "lottery_res==" + lotteryResult);
        Log.d("lottery_dbg", "lottery_no==" + lotteryNo);
        HttpTask httpTask = new HttpTask(getContext(), new HttpTask.HttpListener() {
            @Override
            public void onSuccess(String content) {
                // Dismissed before the context check, so the dialog closes even when the fragment
                // has already detached.
                loadingDialog.dismiss();
                if (getContext() == null) {
                    return;
                }
                try {
                    Log.d("lottery_dbg", "@@@@@ getLotteryMoneyData is " + content);
                    if (!StringUtils.isEmpty(content)) {
                        JSONObject contentJson = new JSONObject(content);
                        if (contentJson.has("result") && !StringUtils.isEmpty(contentJson.getString("result"))) {
                            JSONObject result = new JSONObject(contentJson.getString("result"));
                            // The total and every per-prize count are reset before applying the
                            // answer, so prizes absent from it read 0 rather than keeping an
                            // earlier result.
                            totalPrize = 0;
                            for (int i = 0; i < prizeList.size(); i++) {
                                prizeList.get(i).setPrizeNum("0");
                            }
                            // Only is_prize equal to "1" carries a prize list; any other answer
                            // shows the server's prize_msg and leaves all counts at 0.
                            if (result.optString("is_prize").equals("1")) {
                                if (result.has("lottery_prize")) {
                                    JSONArray prizeArray = result.getJSONArray("lottery_prize");
                                    for (int i = 0; i < prizeArray.length(); i++) {
                                        JSONObject prizeJosn = prizeArray.getJSONObject(i);
                                        String prizeName = prizeJosn.optString("prize_name");
                                        for (LotteryResult.PrizeInfo prizeInfo : prizeList) {
                                            // Prizes are matched by exact name against the table
                                            // from the query; a name with no match is skipped and
                                            // adds nothing to the total.
                                            if (prizeInfo.getPrizeName().equals(prizeName)) {
                                                prizeInfo.setPrizeNum(prizeJosn.optString("prize_num"));
                                                // Thousands separators are stripped from the amount
                                                // before parsing: a count of "2" at "3,000" adds
                                                // 6000.
                                                totalPrize += Integer.parseInt(prizeInfo.getPrizeNum()) * Integer.parseInt(prizeInfo.getPrizeAmount().replace(",", ""));
                                                break;
                                            }
                                        }
                                    }
                                    LotteryCalculatorFragment.this.lotteryResult.setPrizeList(prizeList);
                                }
                            } else {
                                String prizeMsg = result.optString("prize_msg");
                                Toast.makeText(getActivity(), prizeMsg, Toast.LENGTH_SHORT).show();
                            }

                            prizeAdapter.notifyDataSetChanged();
                            // A zero total covers both a non-winning answer and a winning answer
                            // whose prize names matched nothing.
                            if (totalPrize == 0) {
                                prizeMoneyText.setText("遗憾您没有中奖下次继续努力");
                                prizeMoney.setText("");
                            } else {
                                prizeMoneyText.setText("您中奖总金额（税前）是:");
                                prizeMoney.setText(totalPrize + "元");
                            }
                            prizeMoneyText.setVisibility(View.VISIBLE);
                            prizeMoney.setVisibility(View.VISIBLE);

                        }
                    }
                } catch (Exception e) {
                    // Any parse failure refreshes the list and hides both total views, so no
                    // half-updated amount stays visible.
                    e.printStackTrace();
                    prizeAdapter.notifyDataSetChanged();
                    prizeMoneyText.setVisibility(View.GONE);
                    prizeMoney.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }
        }, false);

        // Each request runs on a new cached thread pool; the body carries the type, the ticket as
        // reds, @, blues, and the issue, e.g. lottery_res=01,05,12,20,27,33,08@07.
        httpTask.executeOnExecutor(Executors.newCachedThreadPool(), LifeUrls.LOTTERY_BONUS_URL, "lottery_id=" + lotteryId + "&lottery_res=" + lotteryResult + "&lottery_no=" + lotteryNo);
    }

    /**
     * 获取彩票开奖数据
     */
    private void loadLotteryResult() {
        // Without a network the query is skipped after a toast, leaving the earlier result and
        // lists as they were.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.create(getContext());
        }
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }

        String lotteryId = lotteryType;
        String lotteryNo = issueNo;
        HttpTask httpTask = new HttpTask(getContext(), new HttpTask.HttpListener() {
            @Override
            public void onSuccess(String content) {
                Log.d("lottery_dbg", "@@@ getLotteryResultData is " + content);
                loadingDialog.dismiss();
                if (getContext() == null) {
                    return;
                }
                try {
                    if (!StringUtils.isEmpty(content)) {
                        JSONObject contentJson = new JSONObject(content);
                        if (contentJson.has("result") && !StringUtils.isEmpty(contentJson.getString("result"))) {
                            JSONObject resultJson = new JSONObject(contentJson.getString("result"));
                            // A new LotteryResult replaces the old one, so calculateHits always
                            // works from the numbers of the issue loaded last.
                            lotteryResult = new LotteryResult();
                            lotteryResult.setLotteryId(resultJson.optString("lottery_id"));
                            lotteryResult.setLotteryName(resultJson.optString("lottery_name"));
                            lotteryResult.setLotteryRes(resultJson.optString("lottery_res"));
                            lotteryResult.setLotteryNo(resultJson.optString("lottery_no"));
                            lotteryResult.setLotteryDate(resultJson.optString("lottery_date"));
                            lotteryResult.setLotteryExdate(resultJson.optString("lottery_exdate"));
                            lotteryResult.setLotterySaleAmount(resultJson.optString("lottery_sale_amount"));
                            lotteryResult.setLotteryPoolAmount(resultJson.optString("lottery_pool_amount"));

                            // Cleared rather than replaced, so the adapter built on this list
                            // keeps showing it.
                            prizeList.clear();
                            // 大乐透需要自己设置
                            String[] dltPram = new String[]{"5+2", "5+2", "5+1", "5+1", "5+0", "4+2", "4+1", "3+2", "4+0", "3+1,2+2", "3+0,2+1,1+2,0+2"};

                            // For the 5+2 game each prize's requirement comes from the local table
                            // by position, falling back to the server's prize_require beyond its
                            // 11 entries; other games use the server value. Every count starts at
                            // "0" until a calculation fills it.
                            if (resultJson.has("lottery_prize")) {
                                JSONArray prizeArray = resultJson.getJSONArray("lottery_prize");
                                for (int i = 0; i < prizeArray.length(); i++) {
                                    JSONObject prizeJosn = prizeArray.getJSONObject(i);
                                    LotteryResult.PrizeInfo prizeInfo = new LotteryResult.PrizeInfo();
                                    prizeInfo.setPrizeName(prizeJosn.optString("prize_name"));
                                    prizeInfo.setPrizeNum("0");
                                    prizeInfo.setPrizeAmount(prizeJosn.optString("prize_amount"));
                                    if (DLT_TYPE.equals(lotteryType)) {
                                        prizeInfo.setPrizeRequire(i < dltPram.length ? dltPram[i] : prizeJosn.optString("prize_require"));
                                    } else {
                                        prizeInfo.setPrizeRequire(prizeJosn.optString("prize_require"));
                                    }
                                    prizeList.add(prizeInfo);
                                }
                                lotteryResult.setPrizeList(prizeList);
                            }
                            // The issue shown and sent with later calculations is the one the
                            // server reports, which can differ from the one requested.
                            issueNo = resultJson.optString("lottery_no");
                            // Qualified because the local lotteryNo string shadows the TextView
                            // field.
                            LotteryCalculatorFragment.this.lotteryNo.setText(issueNo + "期");
                            prizeAdapter.notifyDataSetChanged();
                            // The prize table is hidden when the answer lists no prizes.
                            if (prizeList == null || prizeList.size() == 0) {
                                prizeLayout.setVisibility(View.GONE);
                            } else {
                                prizeLayout.setVisibility(View.VISIBLE);
                            }
                            showResultNumbers(lotteryResult);
                            // Returning here is the only way past the failure toast below; an
                            // empty body, a missing result or a parse error all fall through to
                            // it.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure() {
                // The toast needs a context, so it is skipped once detached; the dialog is
                // dismissed either way.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_LONG).show();
                }
                loadingDialog.dismiss();
            }
        }, false);

        // The query sends only the type and the issue.
        httpTask.executeOnExecutor(Executors.newCachedThreadPool(), LifeUrls.LOTTERY_QUERY_URL, "lottery_id=" + lotteryId
                + "&lottery_no=" + lotteryNo);
    }

    /**
     * 随机数
     */
    private String randomBall(int bound) {
        Random random = new Random();// 定义随机类
        // Gives 1 to bound inclusive, zero-padded to two digits to match the drawn numbers:
        // nextInt(33) returning 4 yields "05", and 32 yields "33".
        int i = random.nextInt(bound) + 1;
        if (i < 10) {
            return "0" + i + "";
        } else {
            return i + "";
        }
    }

    /**
     * The 6+1 game takes 6 reds and 1 blue per bet and the other game 5 reds and 2 blues; these
     * are the k values of the combinations.
     */
    private void updateBallCounts() {
        if (isSsq) {
            updateBetCost(6, 1);
        } else {
            updateBetCost(5, 2);
        }
    }

    /**
     * Bets are C(red, rc) times C(blue, bc), each from factorials and combined through
     * Arithmetic.multiply; a count below the minimum gives 0 combinations and so 0 bets. With 7
     * reds and 2 blues in the 6+1 game, C(7,6)=7 and C(2,1)=2 give 14 bets, and the cost is bets
     * times 2.0, so 28.
     */
    private void updateBetCost(int rc, int bc) {
        int combinRed = 0;
        int combinBlue = 0;

        if (redBallCount > rc) {
            combinRed = (int) (Combinatorics.factorial(redBallCount) / (Combinatorics.factorial(rc)
                    * Combinatorics.factorial(redBallCount - rc)));
        } else if (redBallCount == rc) {
            combinRed = 1;
        }

        if (blueBallCount < bc) {
            combinBlue = 0;
        } else if (blueBallCount == bc) {
            combinBlue = 1;
        } else {
            combinBlue = (int) (Combinatorics.factorial(blueBallCount) / (Combinatorics.factorial(bc)
                    * Combinatorics.factorial(blueBallCount - bc)));
        }


        long result = (long) Arithmetic.multiply(combinRed, combinBlue);
        String str = "<font color='#ff7200'>"+ result + "</font> 注，" +
                "<font color='#ff7200'>" + (long) Arithmetic.multiply(result, 2.0) + "</font>元";
        // The numbers are wrapped in font tags, so the text goes through Html.fromHtml to colour
        // them.
        betNumAndMoney.setText(Html.fromHtml(str));
    }

    /**
     * Sets the minimum bet for the game, refreshes the labels and hides the totals; it runs at
     * setup and on every issue pick, so bet counts chosen earlier are discarded.
     */
    private void resetForLotteryType() {
        if (SSQ_TYPE.equals(lotteryType)) {
            isSsq = true;
            redBallCount = 6;
            blueBallCount = 1;
        } else {
            isSsq = false;
            redBallCount = 5;
            blueBallCount = 2;
        }

        lotteryNo.setText(issueNo + "期");
        betRedBallNum.setText(redBallCount + "个");
        betBlueBallNum.setText(blueBallCount + "个");

        prizeMoneyText.setText("");
        prizeMoney.setText("");
        prizeMoneyText.setVisibility(View.GONE);
        prizeMoney.setVisibility(View.GONE);

        updateBallCounts();
    }

    private void initRecyclerView() {
        prizeAdapter = new PrizeAdapter(getContext(), prizeList);
        // Vertical scrolling is turned off in the list's layout manager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(prizeAdapter);
        // Kept hidden until a query returns a non-empty prize table.
        prizeLayout.setVisibility(View.GONE);
        resetForLotteryType();
    }


    /**
     * 显示开奖号码
     */
    private void showResultNumbers(LotteryResult result) {
        // Fills up to seven ball views from the comma-separated numbers; views 4 to 7 are hidden
        // first, so a shorter result leaves none of an earlier issue's extra balls showing. A
        // result without a comma changes nothing.
        String lotteryRes = result.getLotteryRes();
        if (StringUtils.isEmpty(lotteryRes)) {
            return;
        }
        if (lotteryRes.contains(",")) {
            String[] lotteryNum = lotteryRes.split(",");
            result4.setVisibility(View.GONE);
            result5.setVisibility(View.GONE);
            result6.setVisibility(View.GONE);
            result7.setVisibility(View.GONE);
            for (int i = 0; i < lotteryNum.length; i++) {
                if (i == 0) {
                    result1.setText(lotteryNum[i]);
                    result1.setBackground(getContext().getResources().getDrawable(R.drawable.life_lottery_red_bg));
                }
                if (i == 1) {
                    result2.setText(lotteryNum[i]);
                    result2.setBackground(getContext().getResources().getDrawable(R.drawable.life_lottery_red_bg));
                }
                if (i == 2) {
                    result3.setText(lotteryNum[i]);
                    result3.setBackground(getContext().getResources().getDrawable(R.drawable.life_lottery_red_bg));
                }
                if (i == 3) {
                    result4.setVisibility(View.VISIBLE);
                    result4.setText(lotteryNum[i]);
                    result4.setBackground(getContext().getResources().getDrawable(R.drawable.life_lottery_red_bg));
                }
                if (i == 4) {
                    result5.setVisibility(View.VISIBLE);
                    result5.setText(lotteryNum[i]);
                    result5.setBackground(getContext().getResources().getDrawable(R.drawable.life_lottery_red_bg));
                }
                // In the 5+2 game the sixth and seventh balls are blue and in the 6+1 game only
                // the seventh, so the lottery id check recolours those positions after the red
                // default.
                if (i == 5) {
                    result6.setVisibility(View.VISIBLE);
                    result6.setText(lotteryNum[i]);
                    result6.setBackground(getContext().getResources().getDrawable(R.drawable.life_lottery_red_bg));
                    if (result.getLotteryId().contains("dlt")) {
                        result6.setBackground(getContext().getResources().getDrawable(R.drawable.life_lottery_blue_bg));
                    }
                }

                if (i == 6) {
                    result7.setVisibility(View.VISIBLE);
                    result7.setText(lotteryNum[i]);
                    result7.setBackground(getContext().getResources().getDrawable(R.drawable.life_lottery_red_bg));
                    if (result.getLotteryId().contains("ssq") || result.getLotteryId().contains("dlt")) {
                        result7.setBackground(getContext().getResources().getDrawable(R.drawable.life_lottery_blue_bg));
                    }
                }

            }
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
