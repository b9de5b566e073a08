/*
 * Butter Knife binding for MyFragment. The constructor looks up views in the inflated layout,
 * stores five of them in the fragment's fields, and routes clicks on seven of them to the
 * fragment's single onClick(View). unbind() reverses all of this. The private view fields exist so
 * unbind can remove the click listeners; the two life-services views are stored but get no
 * listener, and four clickable views are held only here.
 */
package com.taltedex.calendar.fragment;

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

public class MyFragment_ViewBinding implements Unbinder {
  /**
   * This becomes null after unbind(), which is what makes a second unbind() throw
   * IllegalStateException.
   */
  private MyFragment target;

  private View viewScoreText;

  private View viewScoreUnitName;

  private View viewScoreTip;

  private View viewSignIn;

  private View viewPersonalInfo;

  private View viewThirdPartyInfo;

  private View viewRecordNumber;

  /**
   * Must run on the main thread with source already inflated. Each required lookup fails when its
   * id is absent, and the quoted text names the field or method in that error.
   */
  @UiThread
  public MyFragment_ViewBinding(final MyFragment target, View source) {
    this.target = target;

    View view;
    // The same view serves as both a field and a click target, so it is found once, cast to
    // TextView, and then given a listener.
    view = Utils.findRequiredView(source, R.id.score_text, "field 'scoreText' and method 'onClick'");
    target.scoreText = Utils.castView(view, R.id.score_text, "field 'scoreText'", TextView.class);
    viewScoreText = view;
    // Every listener forwards to target.onClick(v), so MyFragment tells the views apart by v's id.
    // The debouncing listener ignores further clicks until the current one has been handled and
    // the main thread has moved on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.score_unit_name, "field 'scoreUnitName' and method 'onClick'");
    target.scoreUnitName = Utils.castView(view, R.id.score_unit_name, "field 'scoreUnitName'", TextView.class);
    viewScoreUnitName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.score_text_tip, "field 'scoreTip' and method 'onClick'");
    target.scoreTip = Utils.castView(view, R.id.score_text_tip, "field 'scoreTip'", TextView.class);
    viewScoreTip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These two are only stored on the fragment; they get no listener, so unbind only nulls them.
    target.lifeServicesLayout = Utils.findRequiredViewAsType(source, R.id.life_services_layout, "field 'lifeServicesLayout'", RelativeLayout.class);
    target.lifeServicesRecycler = Utils.findRequiredViewAsType(source, R.id.life_services_recycler, "field 'lifeServicesRecycler'", RecyclerView.class);
    // This view is bound for clicks only, so it is kept in this class alone, for unbind to clear.
    view = Utils.findRequiredView(source, R.id.sign_in_bt, "method 'onClick'");
    viewSignIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_infor_layout, "method 'onClick'");
    viewPersonalInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.third_party_info_layout, "method 'onClick'");
    viewThirdPartyInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.record_number_text, "method 'onClick'");
    viewRecordNumber = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scoreText = null;
    target.scoreUnitName = null;
    target.scoreTip = null;
    target.lifeServicesLayout = null;
    target.lifeServicesRecycler = null;

    // Listeners are removed so the views stop holding click objects that reference the fragment.
    viewScoreText.setOnClickListener(null);
    viewScoreText = null;
    viewScoreUnitName.setOnClickListener(null);
    viewScoreUnitName = null;
    viewScoreTip.setOnClickListener(null);
    viewScoreTip = null;
    viewSignIn.setOnClickListener(null);
    viewSignIn = null;
    viewPersonalInfo.setOnClickListener(null);
    viewPersonalInfo = null;
    viewThirdPartyInfo.setOnClickListener(null);
    viewThirdPartyInfo = null;
    viewRecordNumber.setOnClickListener(null);
    viewRecordNumber = null;
  }
}
