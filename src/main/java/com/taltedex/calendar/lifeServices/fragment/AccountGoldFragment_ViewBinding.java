/*
 * Looks up the fragment's table and no-data views by id in the given root view and assigns them to
 * its fields. unbind sets both fields back to null and throws if it is called again.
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

public class AccountGoldFragment_ViewBinding implements Unbinder {
  private AccountGoldFragment target;

  @UiThread
  public AccountGoldFragment_ViewBinding(AccountGoldFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.id_hrecyclerview, "field 'mRecyclerView'", HRecyclerView.class);
    target.noDataLayout = Utils.findRequiredViewAsType(source, R.id.no_data_layout, "field 'noDataLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountGoldFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind fail the check above instead of touching the
    // fragment.
    this.target = null;

    target.mRecyclerView = null;
    target.noDataLayout = null;
  }
}
