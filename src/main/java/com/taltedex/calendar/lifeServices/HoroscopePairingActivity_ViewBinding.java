/*
 * Connects HoroscopePairingActivity's annotated view fields and its click handler to views found
 * by ID, and releases them all again in unbind. The one-argument constructor searches the
 * activity's window decor view. The two clickable views are kept in fields so unbind can remove
 * their listeners. Each required lookup throws if its ID is missing or the view has the wrong
 * type, and the error message names the field or method it was for.
 */
package com.taltedex.calendar.lifeServices;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

import com.taltedex.calendar.classic.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class HoroscopePairingActivity_ViewBinding implements Unbinder {
  private HoroscopePairingActivity target;

  private View view2131362451;

  private View view2131361970;

  @UiThread
  public HoroscopePairingActivity_ViewBinding(HoroscopePairingActivity target) {
    // Searches the decor view, so setContentView must run before this or the lookups will fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HoroscopePairingActivity_ViewBinding(final HoroscopePairingActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws at bind time if the ID is missing or the view is not the declared type.
    target.maleChoose = Utils.findRequiredViewAsType(source, R.id.male_choose, "field 'maleChoose'", Spinner.class);
    target.femaleChoose = Utils.findRequiredViewAsType(source, R.id.female_choose, "field 'femaleChoose'", Spinner.class);
    target.tvPairingQuery = Utils.findRequiredViewAsType(source, R.id.tv_pairing_query, "field 'tvPairingQuery'", TextView.class);
    target.tvPairingIndex = Utils.findRequiredViewAsType(source, R.id.tv_pairing_index, "field 'tvPairingIndex'", TextView.class);
    target.tvPairingWeight = Utils.findRequiredViewAsType(source, R.id.tv_pairing_weight, "field 'tvPairingWeight'", TextView.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    target.tvLoveSuggest = Utils.findRequiredViewAsType(source, R.id.tv_love_suggest, "field 'tvLoveSuggest'", TextView.class);
    target.tvNotes = Utils.findRequiredViewAsType(source, R.id.tv_notes, "field 'tvNotes'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.linearImgNull = Utils.findRequiredViewAsType(source, R.id.linear_img_null, "field 'linearImgNull'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onViewClicked'");
    view2131362451 = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap does not start two
    // actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_horoscope_pairing, "method 'onViewClicked'");
    view2131361970 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HoroscopePairingActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.maleChoose = null;
    target.femaleChoose = null;
    target.tvPairingQuery = null;
    target.tvPairingIndex = null;
    target.tvPairingWeight = null;
    target.tvResult = null;
    target.tvLoveSuggest = null;
    target.tvNotes = null;
    target.scrollView = null;
    target.linearImgNull = null;
    target.tvTitle = null;

    // Clearing the listeners stops later clicks from reaching the detached activity.
    view2131362451.setOnClickListener(null);
    view2131362451 = null;
    view2131361970.setOnClickListener(null);
    view2131361970 = null;
  }
}
