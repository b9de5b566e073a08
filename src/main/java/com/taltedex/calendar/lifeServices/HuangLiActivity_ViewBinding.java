/*
 * Wires HuangLiActivity's views and clicks in the Butter Knife pattern. The constructor looks up
 * each required view in the source tree, casts it into the matching activity field, and gives five
 * views a debouncing listener that forwards to target.onClick. Those five views are also kept in
 * fields so unbind() can detach their listeners; unbind() then clears every field it set and
 * rejects a second call.
 */
package com.taltedex.calendar.lifeServices;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltedex.calendar.classic.R;

/**
 * Binds the annotated views and click handlers of HuangLiActivity. unbind() reverses this.
 */
public class HuangLiActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which is how a second unbind() is detected.
   */
  private HuangLiActivity target;

  /**
   * Kept only so unbind() can remove the listener; the same holds for the four view fields below.
   */
  private View viewBackBt;

  private View viewBackToday;

  private View viewDateTitle;

  private View viewLeftBt;

  private View viewRightBt;

  @UiThread
  public HuangLiActivity_ViewBinding(HuangLiActivity target) {
    // Binds against the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HuangLiActivity_ViewBinding(final HuangLiActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, and the quoted text
    // names the field in that error.
    target.dateTitle = Utils.findRequiredViewAsType(source, R.id.date_title, "field 'dateTitle'", TextView.class);
    // back_today is both bound into a field here and given a click listener below; date_title is
    // treated the same way.
    target.backToday = Utils.findRequiredViewAsType(source, R.id.back_today, "field 'backToday'", TextView.class);
    target.lunarYear = Utils.findRequiredViewAsType(source, R.id.lunar_year, "field 'lunarYear'", TextView.class);
    target.luanrMonthDayText = Utils.findRequiredViewAsType(source, R.id.luanr_month_day_text, "field 'luanrMonthDayText'", TextView.class);
    target.weekText = Utils.findRequiredViewAsType(source, R.id.week_text, "field 'weekText'", TextView.class);
    target.lunarMonth = Utils.findRequiredViewAsType(source, R.id.lunar_month_text, "field 'lunarMonth'", TextView.class);
    target.lunarDay = Utils.findRequiredViewAsType(source, R.id.lunar_day_text, "field 'lunarDay'", TextView.class);
    target.yiText = Utils.findRequiredViewAsType(source, R.id.yi_text, "field 'yiText'", TextView.class);
    target.jiText = Utils.findRequiredViewAsType(source, R.id.ji_text, "field 'jiText'", TextView.class);
    target.xiongsheneTxt = Utils.findRequiredViewAsType(source, R.id.xiongshen_text, "field 'xiongsheneTxt'", TextView.class);
    target.jishenText = Utils.findRequiredViewAsType(source, R.id.jishen_text, "field 'jishenText'", TextView.class);
    target.wuhangText = Utils.findRequiredViewAsType(source, R.id.wuhang_text, "field 'wuhangText'", TextView.class);
    target.chongshaText = Utils.findRequiredViewAsType(source, R.id.chongsha_text, "field 'chongshaText'", TextView.class);
    target.pzuText = Utils.findRequiredViewAsType(source, R.id.pzu_text, "field 'pzuText'", TextView.class);
    target.noDataLayout = Utils.findRequiredViewAsType(source, R.id.no_data_layout, "field 'noDataLayout'", RelativeLayout.class);
    target.yiJiLayout = Utils.findRequiredViewAsType(source, R.id.yi_ji_taisheng_layout, "field 'yiJiLayout'", RelativeLayout.class);
    target.shiChenLayout = Utils.findRequiredViewAsType(source, R.id.shi_chen_layout, "field 'shiChenLayout'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    viewBackBt = view;
    // The debouncing listener ignores repeat clicks in quick succession, so a double tap on back,
    // the title or the arrows acts once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All five views forward to this one method, so HuangLiActivity.onClick must tell them
        // apart by view id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_today, "method 'onClick'");
    viewBackToday = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.date_title, "method 'onClick'");
    viewDateTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.left_bt, "method 'onClick'");
    viewLeftBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.right_bt, "method 'onClick'");
    viewRightBt = view;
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
    HuangLiActivity target = this.target;
    // A second unbind() fails here instead of hitting the null fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call is caught by the check above.
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.dateTitle = null;
    target.backToday = null;
    target.lunarYear = null;
    target.luanrMonthDayText = null;
    target.weekText = null;
    target.lunarMonth = null;
    target.lunarDay = null;
    target.yiText = null;
    target.jiText = null;
    target.xiongsheneTxt = null;
    target.jishenText = null;
    target.wuhangText = null;
    target.chongshaText = null;
    target.pzuText = null;
    target.noDataLayout = null;
    target.yiJiLayout = null;
    target.shiChenLayout = null;
    target.mRecyclerView = null;

    // Detaching each listener drops the anonymous listener's hold on the target activity.
    viewBackBt.setOnClickListener(null);
    viewBackBt = null;
    viewBackToday.setOnClickListener(null);
    viewBackToday = null;
    viewDateTitle.setOnClickListener(null);
    viewDateTitle = null;
    viewLeftBt.setOnClickListener(null);
    viewLeftBt = null;
    viewRightBt.setOnClickListener(null);
    viewRightBt = null;
  }
}
