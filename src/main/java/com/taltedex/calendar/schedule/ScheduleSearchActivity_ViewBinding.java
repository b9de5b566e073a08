/*
 * Binds ScheduleSearchActivity's views and click handlers to views found under a root view. The
 * one-argument constructor uses the window's decor view as that root. The search and cancel
 * buttons both forward to the activity's OnClick through debouncing listeners. unbind clears the
 * fields and listeners and may be called only once.
 */
package com.taltedex.calendar.schedule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltedex.calendar.classic.R;

public class ScheduleSearchActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private ScheduleSearchActivity target;

  /**
   * The button views are kept so that unbind can remove their click listeners.
   */
  private View cancelBtView;

  private View searchBtView;

  @UiThread
  public ScheduleSearchActivity_ViewBinding(ScheduleSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScheduleSearchActivity_ViewBinding(final ScheduleSearchActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife's findRequired calls fail if a view id is absent from the layout or has the
    // wrong type, so the layout must contain all five ids.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.search_bt, "field 'searchBt' and method 'OnClick'");
    target.searchBt = Utils.castView(view, R.id.search_bt, "field 'searchBt'", ImageView.class);
    searchBtView = view;
    // A DebouncingOnClickListener suppresses rapid repeat clicks before calling OnClick with the
    // clicked view, which lets OnClick tell the buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.noScheduleLayout = Utils.findRequiredViewAsType(source, R.id.no_schedule_layout, "field 'noScheduleLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cancel_bt, "method 'OnClick'");
    cancelBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  /**
   * A second call throws IllegalStateException because target is already null. The activity's
   * bound fields are nulled before the listeners are detached.
   */
  @Override
  @CallSuper
  public void unbind() {
    ScheduleSearchActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mRecyclerView = null;
    target.mEditText = null;
    target.searchBt = null;
    target.noScheduleLayout = null;

    searchBtView.setOnClickListener(null);
    searchBtView = null;
    cancelBtView.setOnClickListener(null);
    cancelBtView = null;
  }
}
