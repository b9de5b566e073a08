/*
 * Butter Knife binding that copies six required views from MyListFragment's layout into its fields
 * and nulls them again on unbind. No listeners are set, so unbinding only clears references.
 */
package com.taltedex.calendar.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltedex.calendar.classic.R;

public class MyListFragment_ViewBinding implements Unbinder {
  private MyListFragment target;

  @UiThread
  public MyListFragment_ViewBinding(MyListFragment target, View source) {
    this.target = target;

    // Some ids differ from the field names: today_year_text1 fills topYearText1 and
    // top_date_layout1 fills titleLayout1. Renaming either side means changing this mapping.
    target.dateLayout1 = Utils.findRequiredViewAsType(source, R.id.date_layout1, "field 'dateLayout1'", RelativeLayout.class);
    target.topYearText1 = Utils.findRequiredViewAsType(source, R.id.today_year_text1, "field 'topYearText1'", TextView.class);
    target.topMonthText1 = Utils.findRequiredViewAsType(source, R.id.today_month_text1, "field 'topMonthText1'", TextView.class);
    target.topDayText1 = Utils.findRequiredViewAsType(source, R.id.today_day_text1, "field 'topDayText1'", TextView.class);
    target.todayLunarText1 = Utils.findRequiredViewAsType(source, R.id.today_lunar_text1, "field 'todayLunarText1'", TextView.class);
    target.titleLayout1 = Utils.findRequiredViewAsType(source, R.id.top_date_layout1, "field 'titleLayout1'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyListFragment target = this.target;
    // A second unbind() throws, since target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateLayout1 = null;
    target.topYearText1 = null;
    target.topMonthText1 = null;
    target.topDayText1 = null;
    target.todayLunarText1 = null;
    target.titleLayout1 = null;
  }
}
