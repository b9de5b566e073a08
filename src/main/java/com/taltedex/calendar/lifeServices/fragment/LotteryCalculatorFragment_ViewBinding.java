/*
 * Connects LotteryCalculatorFragment's view fields and click handling to a layout. The constructor
 * looks up each required view by id and assigns it to the fragment's field. It then attaches
 * debouncing listeners that forward clicks from six views to the fragment's single onClick.
 * unbind() reverses both steps and may run only once per binding.
 */
package com.taltedex.calendar.lifeServices.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltedex.calendar.classic.R;

/**
 * Binds the annotated views and click handlers of LotteryCalculatorFragment. unbind() reverses this.
 */
public class LotteryCalculatorFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a second call.
   */
  private LotteryCalculatorFragment target;

  /**
   * Each clickable view is kept here so unbind can remove its listener after the fragment's own
   * fields have been nulled.
   */
  private View viewLotteryNo;

  private View viewBetRedBallNum;

  private View viewBetBlueBallNum;

  private View viewLotteryCal;

  private View viewHitRedBallNum;

  private View viewHitBlueBallNum;

  @UiThread
  public LotteryCalculatorFragment_ViewBinding(final LotteryCalculatorFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given type. The quoted text names the field in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.prizeLayout = Utils.findRequiredViewAsType(source, R.id.prize_layout, "field 'prizeLayout'", LinearLayout.class);
    target.betRedBallNum = Utils.findRequiredViewAsType(source, R.id.bet_red_ball_num, "field 'betRedBallNum'", TextView.class);
    target.betBlueBallNum = Utils.findRequiredViewAsType(source, R.id.bet_blue_ball_num, "field 'betBlueBallNum'", TextView.class);
    target.hitRedBallNum = Utils.findRequiredViewAsType(source, R.id.hit_red_ball_num, "field 'hitRedBallNum'", TextView.class);
    target.hitBlueBallNum = Utils.findRequiredViewAsType(source, R.id.hit_blue_ball_num, "field 'hitBlueBallNum'", TextView.class);
    target.betNumAndMoney = Utils.findRequiredViewAsType(source, R.id.bet_num_and_money, "field 'betNumAndMoney'", TextView.class);
    target.prizeMoneyText = Utils.findRequiredViewAsType(source, R.id.prize_money_text, "field 'prizeMoneyText'", TextView.class);
    target.prizeMoney = Utils.findRequiredViewAsType(source, R.id.prize_money, "field 'prizeMoney'", TextView.class);
    target.result1 = Utils.findRequiredViewAsType(source, R.id.result_1, "field 'result1'", TextView.class);
    target.result2 = Utils.findRequiredViewAsType(source, R.id.result_2, "field 'result2'", TextView.class);
    target.result3 = Utils.findRequiredViewAsType(source, R.id.result_3, "field 'result3'", TextView.class);
    target.result4 = Utils.findRequiredViewAsType(source, R.id.result_4, "field 'result4'", TextView.class);
    target.result5 = Utils.findRequiredViewAsType(source, R.id.result_5, "field 'result5'", TextView.class);
    target.result6 = Utils.findRequiredViewAsType(source, R.id.result_6, "field 'result6'", TextView.class);
    target.result7 = Utils.findRequiredViewAsType(source, R.id.result_7, "field 'result7'", TextView.class);
    target.lotteryNo = Utils.findRequiredViewAsType(source, R.id.lottery_no, "field 'lotteryNo'", TextView.class);
    // The lottery number view is looked up a second time because it is both a bound field and a
    // click target.
    view = Utils.findRequiredView(source, R.id.lottery_no, "method 'onClick'");
    viewLotteryNo = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six listeners call the same onClick with the clicked view, so the fragment must tell
        // them apart by that view.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bet_red_ball_num, "method 'onClick'");
    viewBetRedBallNum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bet_blue_ball_num, "method 'onClick'");
    viewBetBlueBallNum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // lottery_cal is the one click target with no matching field.
    view = Utils.findRequiredView(source, R.id.lottery_cal, "method 'onClick'");
    viewLotteryCal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.hit_red_ball_num, "method 'onClick'");
    viewHitRedBallNum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.hit_blue_ball_num, "method 'onClick'");
    viewHitBlueBallNum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LotteryCalculatorFragment target = this.target;
    // A second unbind fails here instead of touching views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding no longer holds the fragment.
    this.target = null;

    // Fields are set to null so the fragment does not keep views after its layout is gone.
    target.mRecyclerView = null;
    target.prizeLayout = null;
    target.betRedBallNum = null;
    target.betBlueBallNum = null;
    target.hitRedBallNum = null;
    target.hitBlueBallNum = null;
    target.betNumAndMoney = null;
    target.prizeMoneyText = null;
    target.prizeMoney = null;
    target.result1 = null;
    target.result2 = null;
    target.result3 = null;
    target.result4 = null;
    target.result5 = null;
    target.result6 = null;
    target.result7 = null;
    target.lotteryNo = null;

    // Listeners are removed because each one holds the fragment through the captured target.
    viewLotteryNo.setOnClickListener(null);
    viewLotteryNo = null;
    viewBetRedBallNum.setOnClickListener(null);
    viewBetRedBallNum = null;
    viewBetBlueBallNum.setOnClickListener(null);
    viewBetBlueBallNum = null;
    viewLotteryCal.setOnClickListener(null);
    viewLotteryCal = null;
    viewHitRedBallNum.setOnClickListener(null);
    viewHitRedBallNum = null;
    viewHitBlueBallNum.setOnClickListener(null);
    viewHitBlueBallNum = null;
  }
}
