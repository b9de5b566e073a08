/*
 * Finds the fragment's two annotated views in its inflated layout and assigns them to its fields,
 * then nulls them again on unbind.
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

public class FuturesDataFragment_ViewBinding implements Unbinder {
  private FuturesDataFragment target;

  @UiThread
  public FuturesDataFragment_ViewBinding(FuturesDataFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type. The quoted
    // text names the field in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.id_hrecyclerview, "field 'mRecyclerView'", HRecyclerView.class);
    target.noDataLayout = Utils.findRequiredViewAsType(source, R.id.no_data_layout, "field 'noDataLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FuturesDataFragment target = this.target;
    // unbind works once: it nulls target, so a second call throws instead of touching a released
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.noDataLayout = null;
  }
}
