/*
 * Looks up the fragment's two annotated views by id in the inflated layout and sets its fields,
 * then clears them on unbind.
 */
package com.taltedex.calendar.lifeServices.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.view.HRecyclerView;

import butterknife.internal.Utils;

public class GoldenDataFragment_ViewBinding implements Unbinder {

  private GoldenDataFragment target;

  @UiThread
  public GoldenDataFragment_ViewBinding(GoldenDataFragment target, View source) {
    this.target = target;

    // Throws if either id is missing or its view has a different type. The quoted name appears in
    // that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.id_hrecyclerview, "field 'mRecyclerView'", HRecyclerView.class);
    target.noDataLayout = Utils.findRequiredViewAsType(source, R.id.no_data_layout, "field 'noDataLayout'", RelativeLayout.class);

  }

  @Override
  @CallSuper
  public void unbind() {
    GoldenDataFragment target = this.target;
    // A second unbind throws, because the first one nulls target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.noDataLayout = null;
  }
}
